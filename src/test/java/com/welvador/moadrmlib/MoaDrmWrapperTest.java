/*
 * Calls each static entry point of MoaDrmWrapper in purchase order (process, result, licence) and
 * then in reading order (initialise, encryption check, decrypt). The test's own result objects are
 * passed in to be filled. Each call with a long code must return non-zero, and each output must
 * keep its empty value.
 */
package com.welvador.moadrmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The purchase steps of a MOADRM book (ticket, licence) and the reading steps (initialise,
 * decrypt) refuse on a device without a licence, and hand back neither a licence nor a download.
 */
@RunWith(RobolectricTestRunner.class)
public class MoaDrmWrapperTest {

	@Test
	public void unlicensedDeviceIsRefused() {
		assertNotEquals(0L, MoaDrmWrapper.moadrmProcess("<MEBL/>"));
		MoaDrmWrapper.getMoadrmProcessResultRtn result = new MoaDrmWrapper.getMoadrmProcessResultRtn();
		assertNotEquals(0L, MoaDrmWrapper.getMoadrmProcessResult(result));
		// Both the download URL and the UUID stay empty strings, not null, after the refusal.
		assertEquals("", result.DOWN_URL);
		assertEquals("", result.UUID);

		MoaDrmJni.moadrmLicenseRtn licence = new MoaDrmJni.moadrmLicenseRtn();
		assertNotEquals(0L, MoaDrmWrapper.moadrmLicense("device-1", licence));
		assertNull(licence.arrLicense);

		MoaDrmJni.moadrmInitializeForUseRtn init = new MoaDrmJni.moadrmInitializeForUseRtn();
		assertNotEquals(0L, MoaDrmWrapper.moadrmInitializeForUse("<encryption/>", "device-1", "licence", "EPUB", init));
		// IsSaveLicense_New stays false, so after a refused initialise there is no new licence to
		// store.
		assertFalse(init.IsSaveLicense_New);
		// Unlike the other calls, moadrmIsEncrypt returns a boolean, false here for the chapter
		// path.
		assertFalse(MoaDrmWrapper.moadrmIsEncrypt("OEBPS/ch1.xhtml"));
		// Only the return code is checked for memory decryption; the file decryption below also
		// checks that its output array stays null.
		assertNotEquals(0L, MoaDrmWrapper.moadrmDecryptMem(new byte[] { 1, 2, 3 }, new MoaDrmJni.moadrmDecryptMemRtn()));
		MoaDrmJni.moadrmFileDecryptRtn plain = new MoaDrmJni.moadrmFileDecryptRtn();
		assertNotEquals(0L, MoaDrmWrapper.moadrmFileDecrypt("/sdcard/book/ch1.xhtml", plain));
		assertNull(plain.arrDecryptData);
	}
}
