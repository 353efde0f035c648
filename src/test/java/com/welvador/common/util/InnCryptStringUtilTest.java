/*
 * Encrypts text that mixes ASCII and Hangul and decrypts it again. It also checks that the
 * ciphertext hides the plain text, that another key string does not give the text back, and that
 * malformed input throws.
 */
package com.welvador.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InnCryptStringUtilTest {

	@Test
	public void storedStringDecryptsWithItsKeyOnly() throws Exception {
		String stored = InnCryptStringUtil.encrypt("idinnolibrary", "reader01 한글");

		assertFalse(stored.contains("reader01"));
		assertEquals("reader01 한글", InnCryptStringUtil.decrypt("idinnolibrary", stored));
		// A wrong key may either throw or return different text; the test accepts both.
		try {
			String other = InnCryptStringUtil.decrypt("pwinnolibrary", stored);
			assertFalse("reader01 한글".equals(other));
		} catch (Exception expected) {
			// a wrong key most often fails the padding check
		}
		try {
			// Spaces and "!" are not Base64 characters. The AssertionError from fail is not an
			// Exception, so it escapes the catch.
			InnCryptStringUtil.decrypt("idinnolibrary", "not base64 !!");
			fail("decrypted garbage");
		} catch (Exception expected) {
		}
	}
}
