package com.welvador.abooka.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.androidquery.util.XmlDom;
import com.welvador.abooka.dao.AbookaSQLiteChange_ContentMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteChange_UniqueKeyMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.drm.AbookaDrmTermExpireException;
import com.welvador.abooka.drm.AbookaEpubFileAccessor;
import com.welvador.abooka.drm.AbookaImageZipFileAccessor;
import com.welvador.abooka.imageviewer.AbookPhotoBookOpfXmlParserUtil;
import com.welvador.abooka.imageviewer.AbookaImageViewer_ZipParser;
import com.welvador.common.debug.InnExceptionLog;
import com.welvador.common.epub.InnEpubFileController;
import com.welvador.common.epub.InnEpubMeta;
import com.welvador.common.epub.InnEpubMetaUtil;
import com.welvador.common.util.InnFilePathUtil;
import com.welvador.common.util.InnFileUtil;
import com.welvador.common.util.InnImageUtil;
import com.welvador.common.util.InnNetworkStatusUtil;
import com.welvador.common.util.InnSerializableUtil;
import com.welvador.common.util.InnWebFileDownloadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.DabookeUrlParam;

/**
 * Imports one purchased store book in the background. It takes the download import's fields,
 * handlers and cancel from AbookaFileImport_AsynTask and replaces only its doInBackground.
 * params: the download URL, the licence XmlDom (SPID, CID, PID, ENDDAY, FILETYPE), the DRM type,
 * the book code (PID) and the cover image URL. The downloaded original is kept under .ma_content;
 * the row gets CM_MAIN_URL = SPID and CM_LIB_CD = the book code, by which the store finds it. The
 * licence is checked while the book is registered (KM/OM); the viewers decrypt it again when
 * they open it. Returns 0 on success, -2 on a reported failure, -1000 on an exception.
 */
public class AbookaBuyFileImport_AsynTask extends AbookaFileImport_AsynTask {
	private static final String TAG = "inno";
	private static String CLASS = "AbookaBuyFileImport_AsynTask";
	private static boolean D = false;

	public AbookaBuyFileImport_AsynTask(Context context, Handler progressHandler, Handler success, Handler fail) {
		super(context, progressHandler, success, fail);
	}

	@Override
	protected Integer doInBackground(Object... params) {

		boolean isError = false;
		ArrayList<String> tempFileDeleteOnFinish = new ArrayList<String>();
		ArrayList<String> realFileDeleteOnError = new ArrayList<String>();
		Handler failHandler = null;

		try {
			Context context = refContext.get();
			Handler progressHandler = refProgressHandler.get();
			Handler successHandler = refSuccessHandler.get();
			failHandler = refFailHandler.get();

			String downUrl = (String)params[0];
			XmlDom xmlDom = (XmlDom)params[1];
			String drmType = (String)params[2];
			String cm_libCd = (String)params[3];
			String imageUrl = (String)params[4];

			int cm_contentId = AbookaSQLiteChange_UniqueKeyMasterBiz.getUniqueKey(AbookaSQLiteManager.getHelper(context));
			File thumbnailFile = new File(AbookaFilePathUtil.CheckAndBaseThumbFilePath(context, cm_contentId));
			realFileDeleteOnError.add(thumbnailFile.getPath());
			realFileDeleteOnError.add(AbookaFilePathUtil.CheckAndBaseCoverFilePath(context, cm_contentId));
			String fileType = xmlDom.text("FILETYPE") == null ? "" : xmlDom.text("FILETYPE");
			String cm_mainUrl = xmlDom.text("SPID");

			progressHandler.sendMessage(getStringMessage("파일을 확인 중입니다."));

			DabookeUrlParam dParam = new DabookeUrlParam();
			dParam.Content_path = downUrl;
			dParam.SPID = cm_mainUrl;
			dParam.SPCID = xmlDom.text("CID");
			dParam.SPLID = cm_libCd;
			// A missing DRM type is treated as "OM", as in the download import.
			dParam.drm = drmType != null && !"".equals(drmType) ? drmType.toUpperCase() : "OM";
			dParam.end_date = xmlDom.text("ENDDAY");
			Date cm_drmDate = App_DB.getDate(xmlDom.text("ENDDAY"));

			int connType = InnNetworkStatusUtil.checkNetworkConnectType(context);
			if (connType == 0) {
				publishProgress("현재 네트워크에 연결되어 있지 않습니다.");
			} else if (connType != 1) {
				publishProgress("이동통신사의 3G/4G로 연결되어 있습니다.");
			}

			// 1. 다운로드: the original stays in .ma_content as "<contentId>.<FILETYPE>".
			mThreadStop.checkCancel();
			progressHandler.sendMessage(getStringMessage("파일을 다운로드 합니다."));
			String contentPath = AbookaFilePathUtil.CheckAndBaseTalsaRaContentPath(context);
			new File(contentPath).mkdirs();
			InnWebFileDownloadUtil.DOWNLOAD_FILEINFO downloadInfo = null;
			try {
				downloadInfo = InnWebFileDownloadUtil.download(context, downUrl, contentPath, cm_contentId + "." + fileType, mDownloadHandler, mThreadStop);
			} catch (Exception ex) {
				InnExceptionLog.LogStackTrace(ex);
				isError = true;
				failHandler.sendMessage(getStringMessage(mThreadStop.isCancel() ? "진행을 취소하였습니다." : "파일 다운로드에 실패하였습니다."));
				return -2;
			}
			if (!downloadInfo.isFileDownloadSuccess) {
				isError = true;
				if (downloadInfo.saveFileFullPath != null && !downloadInfo.saveFileFullPath.equals("")) realFileDeleteOnError.add(downloadInfo.saveFileFullPath);
				failHandler.sendMessage(getStringMessage(downloadInfo.errorMsg));
				return -2;
			}

			String talsara_local_path = downloadInfo.saveFileFullPath;
			realFileDeleteOnError.add(talsara_local_path);
			File contentFile = new File(talsara_local_path);
			if (!contentFile.exists()) {
				isError = true;
				failHandler.sendMessage(getStringMessage("파일을 찾을 수 없습니다."));
				return -2;
			}
			dParam.talsara_local_path = talsara_local_path;

			String contentExt = InnFilePathUtil.GetExtensionByFileName(talsara_local_path);
			String contentRealName = InnFilePathUtil.GetFileNameFromPath(talsara_local_path);
			String deviceID = App_DB.getUDID(context);

			String cm_uuid = cm_mainUrl + "_" + cm_libCd;
			String cm_type = contentExt;
			String cm_drmType = dParam.drm;
			String cm_drmLicense = InnSerializableUtil.toBase64(dParam);
			String cm_ebookData = "";
			String cm_title = "";
			String cm_publisher = "";
			String cm_writer = "";
			int cm_isFixedLayout = 0;

			// 2. 라이선스 확인 및 복호화: the decrypted copy goes to the store's temp folder
			// "<SPID>_<code>", where the store's viewer looks for it.
			mThreadStop.checkCancel();
			progressHandler.sendMessage(getStringMessage("파일정보를 읽고 있습니다."));
			String localTempPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(context, cm_mainUrl + "_" + cm_libCd);
			tempFileDeleteOnFinish.add(localTempPath);
			new File(localTempPath).mkdirs();
			String localTempFilePath = localTempPath + File.separator + cm_libCd + "." + contentExt;

			String error_msg = decodeBook(context, dParam, talsara_local_path, localTempFilePath, deviceID);
			if (!"".equals(error_msg)) {
				isError = true;
				failHandler.sendMessage(getStringMessage(error_msg));
				return -2;
			}
			File localTempFile = new File(localTempFilePath);

			if (contentExt.equalsIgnoreCase("EPUB")) {
				String unzipPath = AbookaFilePathUtil.CheckAndBaseTalsaRaUnzipxtractPath(context, cm_contentId);
				tempFileDeleteOnFinish.add(unzipPath);
				File unzipFolderFile = new File(unzipPath);
				unzipFolderFile.mkdirs();

				mThreadStop.checkCancel();
				progressHandler.sendMessage(getStringMessage("압축해제 중입니다."));
				if (!AbookaZipUtil.unzip(localTempFile, unzipFolderFile, mUnzipHandler, mThreadStop)) {
					isError = true;
					failHandler.sendMessage(getStringMessage("압축해제에 실패하였습니다."));
					return -2;
				}

				mThreadStop.checkCancel();
				progressHandler.sendMessage(getStringMessage("메타정보를 읽고 있습니다."));
				InnEpubMeta epubMeta = null;
				try {
					// The unzipped copy is plain, so it is read as a book without DRM.
					AbookaEpubFileAccessor epubFileAccessor = new AbookaEpubFileAccessor("NONE", unzipPath, deviceID, "", cm_type);
					epubMeta = InnEpubFileController.getEpubMeta(context, epubFileAccessor, unzipPath);
				} catch (Exception ex) {
					InnExceptionLog.LogStackTrace(ex);
					isError = true;
					failHandler.sendMessage(getStringMessage("메타정보를 읽는데 실패하였습니다. ("+ex.getMessage()+")"));
					return -2;
				}

				float f = Float.parseFloat(epubMeta.OpfFile.Version);
				cm_isFixedLayout = f >= 3.0 && InnEpubMetaUtil.isPrePaginated(epubMeta) ? 1 : 0;

				cm_title = epubMeta.OpfFile.Metadata.Title;
				if (epubMeta.OpfFile.Metadata.Publisher.size() > 0) cm_publisher = epubMeta.OpfFile.Metadata.Publisher.get(0);
				if (epubMeta.OpfFile.Metadata.Creator.size() > 0) cm_writer = epubMeta.OpfFile.Metadata.Creator.get(0).Value;
				if (cm_title.equals("")) cm_title = contentRealName;
				cm_title = cm_title.replaceAll("\\@","");

				mThreadStop.checkCancel();
				progressHandler.sendMessage(getStringMessage("표지 이미지를 저장 중입니다."));
				if (!epubMeta.coverImageFilePath.equals("")) {
					saveCover(context, epubMeta.coverImageFilePath, cm_contentId, thumbnailFile);
				}
			} else if (contentExt.equalsIgnoreCase("PDF")) {
				// The store hands no title for a PDF; the book code stands for it, as for local PDFs.
				cm_title = cm_libCd;

				if (imageUrl != null && !imageUrl.equals("")) {
					mThreadStop.checkCancel();
					progressHandler.sendMessage(getStringMessage("썸네일 이미지를 다운로드 중입니다."));
					try {
						InnWebFileDownloadUtil.DOWNLOAD_FILEINFO thumbInfo = InnWebFileDownloadUtil.download(context, imageUrl, localTempPath, cm_contentId + ".png", mDownloadHandler, mThreadStop);
						if (thumbInfo.isFileDownloadSuccess) {
							saveCover(context, thumbInfo.saveFileFullPath, cm_contentId, thumbnailFile);
						}
					} catch (Exception ex) {
						// 썸네일이 없어도 등록은 계속함
						InnExceptionLog.LogStackTrace(ex);
					}
				}
			} else if (contentExt.equalsIgnoreCase("ZIP")) {
				cm_title = contentRealName;

				mThreadStop.checkCancel();
				progressHandler.sendMessage(getStringMessage("이미지 정보를 분석중입니다."));
				AbookaImageZipFileAccessor fileAccessor = new AbookaImageZipFileAccessor("NONE", localTempFilePath, deviceID, "", cm_type);
				String photoBookPath = fileAccessor.getPathInZip_IgnoreCase(AbookaZipFileTypeUtil.PHOTO_BOOK);
				AbookPhotoBookOpfXmlParserUtil.OPF_INFO opf_info = new AbookPhotoBookOpfXmlParserUtil.OPF_INFO();
				AbookaImageViewer_ZipParser.PARSE_IMAGE_ZIP_RTN rtn = null;
				if (!photoBookPath.equals("")) {
					rtn = AbookaImageViewer_ZipParser.parsePhotoBookZip(context, fileAccessor, mUnzipHandler, mThreadStop, "package.opf", opf_info);
					if (!opf_info.METADATA.TITLE.equals("")) cm_title = opf_info.METADATA.TITLE;
					if (!opf_info.METADATA.PUBLISHER.equals("")) cm_publisher = opf_info.METADATA.PUBLISHER;
					if (!opf_info.METADATA.CREATOR.equals("")) cm_writer = opf_info.METADATA.CREATOR;
				} else {
					rtn = AbookaImageViewer_ZipParser.parseImageZip(context, fileAccessor, mUnzipHandler, mThreadStop);
				}
				cm_ebookData = rtn.info;

				mThreadStop.checkCancel();
				progressHandler.sendMessage(getStringMessage("표지 이미지를 저장 중입니다."));
				saveThumb(rtn.rtnCover, thumbnailFile);
			} else {
				isError = true;
				failHandler.sendMessage(getStringMessage("지원하지 않는 파일형식입니다."));
				return -2;
			}

			mThreadStop.checkCancel();
			progressHandler.sendMessage(getStringMessage("컨텐츠를 등록 중입니다."));

			long rtn = -1;
			if (cm_drmType.equals("NONE"))
				rtn = AbookaSQLiteChange_ContentMasterBiz.InsertContent_LocalImportBook(AbookaSQLiteManager.getHelper(context)
						, cm_contentId, cm_uuid, cm_type, talsara_local_path, cm_drmType, cm_title, cm_publisher, cm_writer
						, cm_ebookData, cm_mainUrl, cm_libCd, 0, 0, 0, 0, 0, 0
						, 0, 0, cm_isFixedLayout, "", cm_drmDate);
			else
				rtn = AbookaSQLiteChange_ContentMasterBiz.InsertContent_InnoDrmImportBook(AbookaSQLiteManager.getHelper(context)
						, cm_contentId, cm_uuid, cm_type, talsara_local_path, cm_drmType, cm_title, cm_publisher, cm_writer
						, "", "", cm_drmLicense, cm_ebookData, cm_mainUrl, cm_libCd, 0, 0
						, 0, 0, 0, 0, 0, 0, cm_isFixedLayout, ""
						, cm_drmDate);

			if (D) Log.v(TAG, CLASS + ", sqlite insert" + " ( " + rtn + " )");

			if (rtn < 0) {
				isError = true;
				failHandler.sendMessage(getStringMessage("등록에 실패하였습니다."));
				return -2;
			}

			successHandler.sendMessage(getStringMessage("컨텐츠를 등록하였습니다."));
			return 0;
		} catch (AbookaDrmTermExpireException ex) {
			InnExceptionLog.LogStackTrace(ex);
			isError = true;
			failHandler.sendMessage(getStringMessage("기간이 만료된 컨텐츠 입니다. 등록에 실패하였습니다."));
			return -1000;
		} catch (Exception ex) {
			InnExceptionLog.LogStackTrace(ex);
			isError = true;
			if (failHandler != null) {
				failHandler.sendMessage(getStringMessage(mThreadStop.isCancel() ? "진행을 취소하였습니다." : "컨텐츠 등록에 실패하였습니다."));
			}
			return -1000;
		} finally {
			for (int i = 0; i < tempFileDeleteOnFinish.size(); i++) {
				try {
					InnFilePathUtil.deleteDir(tempFileDeleteOnFinish.get(i));
				} catch (Exception e) {
					InnExceptionLog.LogStackTrace(e);
				}
			}
			if (isError) {
				for (int i = 0; i < realFileDeleteOnError.size(); i++) {
					try {
						InnFilePathUtil.deleteDir(realFileDeleteOnError.get(i));
					} catch (Exception e) {
						InnExceptionLog.LogStackTrace(e);
					}
				}
			}
		}
	}

	/**
	 * Keeps the cover image and writes its thumbnail. A failure is only logged; the book is
	 * registered without it.
	 */
	private void saveCover(Context context, String coverSrcPath, int cm_contentId, File thumbnailFile) {
		try {
			String coverDestPath = AbookaFilePathUtil.CheckAndBaseCoverFilePath(context, cm_contentId);
			InnFileUtil.copyFile(new File(coverSrcPath), new File(coverDestPath), true);
			saveThumb(BitmapFactory.decodeFile(coverDestPath), thumbnailFile);
		} catch (Exception ex) {
			InnExceptionLog.LogStackTrace(ex);
		}
	}

	/**
	 * Writes the 120x170 JPEG thumbnail of the image, then recycles both bitmaps. A failure is
	 * only logged.
	 */
	private void saveThumb(Bitmap image, File thumbnailFile) {
		Bitmap thumbBitmap = null;
		FileOutputStream out = null;
		try {
			if (image != null && !image.isRecycled()) {
				thumbBitmap = InnImageUtil.getBitmapResize(image, 120, 170);
				thumbnailFile.createNewFile();
				out = new FileOutputStream(thumbnailFile);
				thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			}
		} catch (Exception ex) {
			InnExceptionLog.LogStackTrace(ex);
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (thumbBitmap != null && !thumbBitmap.isRecycled()) thumbBitmap.recycle();
			if (image != null && !image.isRecycled()) image.recycle();
		}
	}
}
