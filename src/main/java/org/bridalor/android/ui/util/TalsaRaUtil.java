package org.bridalor.android.ui.util;

import android.content.Context;

import com.talsara.xsync.XSyncException;
import com.talsara.xsync.core.XSyncCipher;
import com.talsara.xsync.core.XSyncContent;
import com.welvador.abooka.util.AbookaFilePathUtil;
import com.welvador.common.debug.InnExceptionLog;
import com.welvador.common.util.InnFilePathUtil;
import com.welvador.common.util.InnFileUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

/**
 * KM (TalsaRa) books: the licence check and decryption of a downloaded book through XSync, and the
 * clean-up of the decrypted temp files. The licence inside the book decides; nothing here lets a
 * book pass without it.
 */
public class TalsaRaUtil {

	private static final long ONE_DAY = 24L * 60L * 60L * 1000L;

	/**
	 * A message for the user. isDrmTermExpire is set when the book's term has ended, so the caller
	 * removes the content.
	 */
	public static class DrmLicenseUserMessageException extends Exception {
		private static final long serialVersionUID = 1L;
		public boolean isDrmTermExpire = false;

		public DrmLicenseUserMessageException(String msg) {
			super(msg);
		}
	}

	/**
	 * Removes the decrypted books under the temp folder (.ma_temp). The encrypted originals stay.
	 */
	public static void removeTempFile(Context context) {
		String tempPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempPath(context);
		if (tempPath == null) return;
		File[] files = new File(tempPath).listFiles();
		if (files == null) return;
		for (int i = 0; i < files.length; i++) {
			try {
				InnFilePathUtil.deleteDir(files[i].getAbsolutePath());
			} catch (Exception ex) {
				InnExceptionLog.LogStackTrace(ex);
			}
		}
	}

	/**
	 * Removes the page images kept for one book (contentId).
	 */
	public static void removeImageFile(Context context, String contentId) {
		String imagePath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempImagePath(context, contentId);
		if (imagePath == null) return;
		try {
			if (new File(imagePath).exists()) InnFilePathUtil.deleteDir(imagePath);
		} catch (Exception ex) {
			InnExceptionLog.LogStackTrace(ex);
		}
	}

	/**
	 * Checks the licence of the downloaded book param.talsara_local_path and writes the decrypted
	 * book to outFile. isImport is true while the book is registered, false when it is opened; the
	 * check is the same. Returns false when nothing could be written.
	 */
	public static boolean checkLicenseAndDecoding(Context context, DabookeUrlParam param, boolean isImport, File outFile)
			throws DrmLicenseUserMessageException {

		if (param == null || param.talsara_local_path == null || param.talsara_local_path.equals(""))
			throw new DrmLicenseUserMessageException("라이선스 정보를 찾을 수 없습니다.");

		File drmFile = new File(param.talsara_local_path);
		if (!drmFile.exists())
			throw new DrmLicenseUserMessageException("파일을 찾을 수 없습니다.");

		// The term ends with the end day itself.
		if (param.end_date != null && !param.end_date.equals("")) {
			Date endDate = App_DB.getDate(param.end_date);
			if (endDate.getTime() + ONE_DAY < new Date().getTime()) {
				DrmLicenseUserMessageException ex = new DrmLicenseUserMessageException("기간이 만료된 컨텐츠 입니다.");
				ex.isDrmTermExpire = true;
				throw ex;
			}
		}

		InputStream is = null;
		try {
			XSyncContent content = new XSyncContent(drmFile, App_DB.getUDID(context), XSyncCipher.RUNNING_JAVA);
			is = content.getInputStream(context);

			File parent = outFile.getParentFile();
			if (parent != null && !parent.exists()) parent.mkdirs();
			if (!InnFileUtil.copyToFile(is, outFile, false)) {
				outFile.delete();
				return false;
			}
		} catch (XSyncException ex) {
			InnExceptionLog.LogStackTrace(ex);
			outFile.delete();
			DrmLicenseUserMessageException userEx = new DrmLicenseUserMessageException("라이선스 오류입니다. (" + ex.getMessage() + ")");
			userEx.isDrmTermExpire = ex.getMessage() != null && ex.getMessage().startsWith("license expired");
			throw userEx;
		} catch (Exception ex) {
			InnExceptionLog.LogStackTrace(ex);
			outFile.delete();
			return false;
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception ex) {}
		}

		return outFile.exists() && outFile.length() > 0;
	}
}
