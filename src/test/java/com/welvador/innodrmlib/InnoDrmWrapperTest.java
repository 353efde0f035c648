/*
 * Calls each static entry point of InnoDrmWrapper with placeholder input and a result object the
 * test creates. It then checks that every call returning a long code returns non-zero, and that
 * the result objects keep their empty values: an empty string for DOWN_URL and null for the byte
 * arrays.
 */
package com.welvador.innodrmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Without a licence on this device, every ticket, licence, initialise and decrypt call refuses. */
@RunWith(RobolectricTestRunner.class)
public class InnoDrmWrapperTest {

	@Test
	public void unlicensedDeviceIsRefused() {
		InnoDrmWrapper.getInnodrmProcessResultRtn result = new InnoDrmWrapper.getInnodrmProcessResultRtn();
		// The test treats any non-zero return code as a refusal.
		assertNotEquals(0L, InnoDrmWrapper.innodrmProcess("<IEBL/>"));
		assertNotEquals(0L, InnoDrmWrapper.getInnodrmProcessResult(result));
		// After the refusal DOWN_URL is the empty string, not null.
		assertEquals("", result.DOWN_URL);

		InnoDrmJni.innodrmLicenseRtn licence = new InnoDrmJni.innodrmLicenseRtn();
		assertNotEquals(0L, InnoDrmWrapper.innodrmLicense("device-1", licence));
		assertNull(licence.arrLicense);
		assertNotEquals(0L, InnoDrmWrapper.innodrmInitializeForUse("<encryption/>", "device-1", "licence", "EPUB",
				new InnoDrmJni.innodrmInitializeForUseRtn()));
		// innodrmIsEncrypt returns a boolean instead of a code, and reports false for the chapter
		// path.
		assertFalse(InnoDrmWrapper.innodrmIsEncrypt("OEBPS/ch1.xhtml"));
		InnoDrmJni.innodrmDecryptMemRtn plain = new InnoDrmJni.innodrmDecryptMemRtn();
		// Three arbitrary bytes stand in for encrypted data; the output array must stay null.
		assertNotEquals(0L, InnoDrmWrapper.innodrmDecryptMem(new byte[] { 1, 2, 3 }, plain));
		assertNull(plain.arrDecryptData);
		assertNotEquals(0L, InnoDrmWrapper.innodrmFileDecrypt("/sdcard/book/ch1.xhtml", new InnoDrmJni.innodrmFileDecryptRtn()));
	}
}
