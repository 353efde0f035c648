/*
 * Calls checkLicenseAndDecoding on a plain EPUB that is marked as KM DRM but has no licence, once
 * with a far end date and once with an end date already past. For the far date, either a false
 * result or an exception whose isDrmTermExpire is false is accepted, and no output may be written.
 * For the past date, the call must throw with isDrmTermExpire set, which the caller uses to tell
 * an ended term apart from a missing licence.
 */
package com.welvador.abooka.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.welvador.abooka.AbookaTestBooks;

import java.io.File;

import org.bridalor.android.ui.util.DabookeUrlParam;
import org.bridalor.android.ui.util.TalsaRaUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The KM licence check that import and viewer rest on: no licence, no book; an ended term is
 * told apart so the caller removes the book.
 */
@RunWith(RobolectricTestRunner.class)
public class TalsaRaLicenseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only the DRM type, the book path and the end date are set; the end date is eight-digit
	 * year-month-day text.
	 */
	private DabookeUrlParam param(File book, String endDate) {
		DabookeUrlParam p = new DabookeUrlParam();
		p.drm = "KM";
		p.talsara_local_path = book.getAbsolutePath();
		p.end_date = endDate;
		return p;
	}

	@Test
	public void bookWithoutLicenceIsRefused() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File book = AbookaTestBooks.makeEpub(tmp.getRoot(), "km.epub", "T", "A");
		File out = new File(tmp.getRoot(), "out/km.epub");
		try {
			// The third argument is true here and false in the next test; both tests expect the
			// book to be refused either way.
			boolean ok = TalsaRaUtil.checkLicenseAndDecoding(context, param(book, "99991231"), true, out);
			assertFalse(ok);
		} catch (TalsaRaUtil.DrmLicenseUserMessageException ex) {
			assertFalse(ex.isDrmTermExpire);
		}
		// Passes whether the output file was never created or was left empty.
		assertFalse(out.exists() && out.length() > 0);
	}

	@Test
	public void endedTermIsReportedAsExpired() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File book = AbookaTestBooks.makeEpub(tmp.getRoot(), "km.epub", "T", "A");
		try {
			// The end date lies in the past, so the call may not return normally; fail runs only
			// if it does.
			TalsaRaUtil.checkLicenseAndDecoding(context, param(book, "20000101"), false, new File(tmp.getRoot(), "o.epub"));
			fail("an ended term must not pass");
		} catch (TalsaRaUtil.DrmLicenseUserMessageException ex) {
			assertTrue(ex.isDrmTermExpire);
		}
	}
}
