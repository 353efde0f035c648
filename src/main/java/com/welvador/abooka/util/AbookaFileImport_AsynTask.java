/*
 * Imports one book into the local library on a background thread. It takes a download URL, an
 * XmlDom of DRM fields and a map of catalogue info, downloads the file, decides the DRM path, then
 * decrypts and unpacks the book. After that it reads its title, author and cover, writes a
 * thumbnail and inserts a content row. doInBackground runs the whole pipeline, sends status text
 * to progressHandler and its closing text to the success or fail handler, and returns 0, -2 or
 * -1000. The inner Handler classes turn progress maps from the download, unzip, image-zip and
 * convert utilities into that status text. Cancellation is the shared mThreadStop flag, and files
 * made on the way are removed in doInBackground's finally block.
 */
package com.welvador.abooka.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.util.XmlDom;
import com.welvador.abooka.dao.AbookaSQLiteChange_ContentMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteChange_LibraryMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteChange_UniqueKeyMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.drm.AbookaDrmErrorMessageUtil;
import com.welvador.abooka.drm.AbookaDrmTermExpireException;
import com.welvador.abooka.drm.AbookaEpubFileAccessor;
import com.welvador.abooka.drm.AbookaEpubFileConverter;
import com.welvador.abooka.drm.AbookaImageZipFileAccessor;
import com.welvador.abooka.imageviewer.AbookPhotoBookOpfXmlParserUtil;
import com.welvador.abooka.imageviewer.AbookaImageViewer_ZipParser;
import com.welvador.common.dao.InnSQLiteOpenHelper;
import com.welvador.common.debug.InnExceptionLog;
import com.welvador.common.epub.InnEpubFileController;
import com.welvador.common.epub.InnEpubMeta;
import com.welvador.common.epub.InnEpubMetaUtil;
import com.welvador.common.epub.InnEpubMeta_OpfFile_MetaDataItem_IdentifierItem;
import com.welvador.common.util.InnFilePathUtil;
import com.welvador.common.util.InnFileUtil;
import com.welvador.common.util.InnImageUtil;
import com.welvador.common.util.InnNetworkStatusUtil;
import com.welvador.common.util.InnSerializableUtil;
import com.welvador.common.util.InnThreadStopDataUtil;
import com.welvador.common.util.InnWebFileDownloadUtil;
import com.welvador.moadrmlib.MoaDrmJni;
import com.welvador.moadrmlib.MoaDrmWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.DabookeUrlParam;
import org.bridalor.android.ui.util.TalsaRaUtil;

/**
 * Params are, in order, the content URL (String), the XmlDom with SPID, CID, SPPID, DRM, ENDDAY
 * and FILETYPE, and a HashMap of CM_* catalogue fields. The String progress type carries toast
 * text, and the Integer result is 0 on success, -2 on a handled failure and -1000 on an exception
 * or expired content.
 */
public class AbookaFileImport_AsynTask extends AsyncTask<Object, String, Integer> {
	/**
	 * Context and handlers are held weakly so a running import does not keep them alive. Each
	 * get() may return null once they are collected or cleared by onCancelled.
	 */
	protected WeakReference<Context> refContext;
	protected WeakReference<Handler> refProgressHandler;
	protected WeakReference<Handler> refSuccessHandler;
	protected WeakReference<Handler> refFailHandler;

	/**
	 * Shared cancel flag. It is passed into every download, unzip and convert call and polled by
	 * checkCancel before each stage. After a cancel, any exception reaching a catch block is
	 * reported with the cancel message instead of the failure message.
	 */
	protected InnThreadStopDataUtil mThreadStop = new InnThreadStopDataUtil();
	/**
	 * These handlers are built with the no-argument Handler constructor when the task object is
	 * created, so they bind to the Looper of the constructing thread. The task therefore has to be
	 * created on a thread that has one, normally the main thread.
	 */
	protected Download_Handler mDownloadHandler = new Download_Handler();
	protected Unzip_Handler mUnzipHandler = new Unzip_Handler();
	private UnzipImage_Handler mUnzipImageHandler = new UnzipImage_Handler();
	private DrmFileConvert_Handler mDrmFileConvertHandler = new DrmFileConvert_Handler();
	
	/**
	 * TAG and CLASS only prefix the insert-result log lines, which are written only while D is
	 * true.
	 */
	private static final String TAG = "inno";
	private static String CLASS = "AbookaFileImport_AsyncTask";
	private static boolean D = false;

	/**
	 * Init resets the stop flag so a new task starts uncancelled.
	 */
	public AbookaFileImport_AsynTask(Context context, Handler progressHandler, Handler success, Handler fail) {
		refContext = new WeakReference<Context>(context);
		this.refProgressHandler = new WeakReference<Handler>(progressHandler);
		this.refSuccessHandler = new WeakReference<Handler>(success);
		this.refFailHandler = new WeakReference<Handler>(fail);
		mThreadStop.Init();
	}
	
	/**
	 * cancel(true) stops the AsyncTask itself, while setCancel raises the shared flag that the
	 * download, unzip and convert loops check on their own. Both are needed for a stop to reach
	 * work already inside those utilities.
	 */
	public void setCancel() {
		cancel(true);
		mThreadStop.setCancel();
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Runs on the UI thread after a cancel and drops every reference. Any inner handler
		// message that arrives later finds a null field, throws, and the exception is only logged.
		if(refContext!=null) { refContext.clear(); refContext=null; }
		if(refProgressHandler!=null) { refProgressHandler.clear(); refProgressHandler=null;	}
		if(refSuccessHandler!=null) { refSuccessHandler.clear(); refSuccessHandler=null; }
		if(refFailHandler!=null) { refFailHandler.clear(); refFailHandler=null; }
	}

	/**
	 * A fresh Message is built for every send, because a Message cannot be sent twice. The text
	 * travels in obj for the receiving handlers to read.
	 */
	protected Message getStringMessage(String msg) {
		Message retMsg = new Message();
		retMsg.obj = msg;
		return retMsg;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		try {
			Context context = refContext.get();
    		String msg = values[0];
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		} catch (Exception ex) {
			InnExceptionLog.LogStackTrace(ex);
		}
	}

	@Override
	protected Integer doInBackground(Object... params) {

		// isError decides whether the finally block also deletes the new book's own files. Every
		// failure path sets it before returning.
		boolean isError = false;
		
		// tempFileDeleteOnFinish is deleted on every exit, success included, so paths that must
		// survive are removed from it before the end. realFileDeleteOnError holds the new book's
		// folder, thumbnail and cover paths, which are deleted only when isError is set.
		ArrayList<String> tempFileDeleteOnFinish = new ArrayList<String>();
		ArrayList<String> realFileDeleteOnError = new ArrayList<String>();

		boolean coverRecycleFlag = false;
		Bitmap coverBitmap = null;
		boolean ostreamOpened = false;
		FileOutputStream ostream = null;

		// Declared outside the try so both catch blocks can still report through it.
		Handler failHandler = null;

		try {
			// Each reference is read once here, and the same objects are used for the rest of the
			// run.
			Context context = refContext.get();
			Handler progressHandler = refProgressHandler.get();
			Handler successHandler = refSuccessHandler.get();
			failHandler = refFailHandler.get();
			
			boolean isNetworkGuideMessageShow = false;

			// 생성할 도서 정보			
			int cm_contentId = AbookaSQLiteChange_UniqueKeyMasterBiz.getUniqueKey(AbookaSQLiteManager.getHelper(context));
			// Every path below is keyed by the new content id from the unique-key table, e.g. id
			// 57 gives its own book folder, thumbnail and cover paths. These three are queued for
			// deletion if the import fails.
			String contentFolderPath = AbookaFilePathUtil.CheckAndBaseExtractBookPath(context, cm_contentId);
			realFileDeleteOnError.add(contentFolderPath);
			File contentFolderFile = new File(contentFolderPath);
			File thumbnailFile = new File(AbookaFilePathUtil.CheckAndBaseThumbFilePath(context, cm_contentId));
			realFileDeleteOnError.add(thumbnailFile.getPath());
			realFileDeleteOnError.add(AbookaFilePathUtil.CheckAndBaseCoverFilePath(context, cm_contentId));
			
			// 파라메터 패킹
			String downUrl = (String)params[0];
			// The DRM descriptor for this content; its SPID, CID and SPPID fields fill the
			// matching DabookeUrlParam ids below.
			XmlDom xmlDom = (XmlDom)params[1];
			// Catalogue info for the book. CM_MAIN_URL and CM_LIB_CD identify the library and
			// book, CM_IMAGE is the PDF thumbnail URL, and CM_TITLE, CM_PUBLISHER and CM_WRITER
			// name a PDF.
			HashMap<String, String> infoMap = (HashMap<String, String>)params[2];
	
			String cm_mainUrl = infoMap.get("CM_MAIN_URL");				// 메인 URL
			String cm_libCd = infoMap.get("CM_LIB_CD");					// 도서 코드

			// Stays empty unless the http(s) download below succeeds. The check after the download
			// turns an empty value into a "file not found" failure, so only remote content can be
			// imported.
			String talsara_local_path = "";
			// Path of the downloaded PDF thumbnail. The PDF branch later uses it as the cover
			// source and treats "" or a missing file as no cover.
			String download_local_path = "";
			
			progressHandler.sendMessage(getStringMessage("파일을 확인 중입니다."));
			
			DabookeUrlParam dParam = new DabookeUrlParam();
			
			// 정책받음 
			dParam.Content_path = downUrl;
			dParam.SPID = xmlDom.text("SPID");
			dParam.SPCID = xmlDom.text("CID");
			dParam.SPLID = xmlDom.text("SPPID");
			// A missing or empty DRM element falls back to "OM", so an XmlDom with no DRM value is
			// handled as an OM book.
			dParam.drm = xmlDom.text("DRM") != null && !"".equals(xmlDom.text("DRM")) ? xmlDom.text("DRM") : "OM";
			dParam.end_date = xmlDom.text("ENDDAY");
			// The ENDDAY text is parsed once here and stored with the content row as its DRM end
			// date.
			Date cm_drmDate = App_DB.getDate(xmlDom.text("ENDDAY"));
			
			// 마크애니 다운로드 
			if (dParam.Content_path.startsWith("http://") || dParam.Content_path.startsWith("https://")) {
				// The network warning is shown at most once per run. Type 0 gives the
				// no-connection toast, any type other than 0 or 1 gives the mobile-data toast, and
				// type 1 shows nothing.
				if (!isNetworkGuideMessageShow) {
					isNetworkGuideMessageShow = true;
					int connType = InnNetworkStatusUtil.checkNetworkConnectType(context);
					if (connType == 0) {
						publishProgress("현재 네트워크에 연결되어 있지 않습니다.");
					} else if (connType != 1) {
						publishProgress("이동통신사의 3G/4G로 연결되어 있습니다.");
					}
				}
				
				mThreadStop.checkCancel(); // cancel 인지 확인함 
				progressHandler.sendMessage(getStringMessage("파일을 다운로드 합니다."));
				try {
					// 마크애니 다운로드 
					String file_name = "";
					// Defaults to the general download folder. KM and OM switch to the TalsaRa
					// content folder and name the file "<contentId>.<FILETYPE>", while MOADRM
					// stays in the download folder as "<contentId>.mebl".
					String talsara_file_path = AbookaFilePathUtil.CheckAndBaseDownloadPath(context);
					
					//talsara_file_path 초기화를 위한 if문 
					if (dParam.drm.equals("KM")) {
						talsara_file_path = AbookaFilePathUtil.CheckAndBaseTalsaRaContentPath(context);
						File folder = new File(talsara_file_path);
						folder.mkdirs();
						file_name = cm_contentId + "." + xmlDom.text("FILETYPE");
					}
					else if (dParam.drm.equals("MOADRM")) {
						File folder = new File(talsara_file_path);
						folder.mkdirs();
						file_name = cm_contentId + ".mebl";
					}
					else if (dParam.drm.equals("OM")) {
						talsara_file_path = AbookaFilePathUtil.CheckAndBaseTalsaRaContentPath(context);
						File folder = new File(talsara_file_path);
						folder.mkdirs();
						file_name = cm_contentId + "." + xmlDom.text("FILETYPE");
					}
				
					// Blocks until the file is saved or fails. Byte progress goes to
					// mDownloadHandler and cancellation is checked through mThreadStop.
					InnWebFileDownloadUtil.DOWNLOAD_FILEINFO downloadInfo = InnWebFileDownloadUtil.download(context, dParam.Content_path, talsara_file_path, file_name, mDownloadHandler, mThreadStop);
					// For a PDF with a thumbnail URL CM_IMAGE (a dabook:// link gives none), the
					// thumbnail is downloaded as "<contentId>.png" next to the book.
					// talsara_local_path is set only if that download also succeeds, so a failed
					// thumbnail fails the whole import.
					if (downloadInfo.isFileDownloadSuccess) {
						// PDF 이면 썸네일 이미지도 다운로드 
						if(xmlDom.text("FILETYPE").equalsIgnoreCase("PDF") && infoMap.get("CM_IMAGE") != null){
							mThreadStop.checkCancel(); // cancel 인지 확인함 
							progressHandler.sendMessage(getStringMessage("썸네일 이미지를 다운로드 중입니다."));
	
							// The thumbnail goes into the same folder as the book, so
							// download_local_path is set before the download and later tested for
							// existence.
							String thumbDownUrl = infoMap.get("CM_IMAGE");			// 썸네일 URL
							String thumbFileName = cm_contentId + ".png";
							download_local_path = talsara_file_path + "/" + thumbFileName;
							InnWebFileDownloadUtil.DOWNLOAD_FILEINFO thumbDownloadInfo = InnWebFileDownloadUtil.download(context, thumbDownUrl, talsara_file_path, thumbFileName, mDownloadHandler, mThreadStop);
							if (thumbDownloadInfo.isFileDownloadSuccess) {
								talsara_local_path = downloadInfo.saveFileFullPath;
								// Both branches set the same field. dParam is serialized into
								// cm_drmLicense further down, so talsara_local_path has to be set
								// here first. The same field is removed from
								// tempFileDeleteOnFinish at the end, so the KM/OM original is
								// kept.
								if (dParam.drm.equals("KM"))
									dParam.talsara_local_path = talsara_local_path;
								else if (dParam.drm.equals("OM"))
									dParam.talsara_local_path = talsara_local_path;
								// The downloaded file is queued for deletion. KM and OM remove it
								// from the queue again at the end so their original survives.
								tempFileDeleteOnFinish.add(downloadInfo.saveFileFullPath);
							} else {
								isError = true;
								try {
									// Removes the partial thumbnail before reporting the utility's
									// own error text.
									if (thumbDownloadInfo.saveFileFullPath != null && !thumbDownloadInfo.saveFileFullPath.equals("")) InnFilePathUtil.deleteDir(thumbDownloadInfo.saveFileFullPath);
								} catch (Exception ex) {
									InnExceptionLog.LogStackTrace(ex);
								}
								failHandler.sendMessage(getStringMessage(thumbDownloadInfo.errorMsg));
								return -2;
							}
						} else {
							// 나머지 
							talsara_local_path = downloadInfo.saveFileFullPath;
							if (dParam.drm.equals("KM"))
								dParam.talsara_local_path = talsara_local_path;
							else if (dParam.drm.equals("OM"))
								dParam.talsara_local_path = talsara_local_path;
							// For MOADRM this queues the .mebl licence file, which is no longer
							// needed once the real content has been downloaded with it.
							tempFileDeleteOnFinish.add(downloadInfo.saveFileFullPath);
						}
						
					} else {
						isError = true;
						try {
							// Removes whatever partial file the failed download left, then reports
							// the utility's error text.
							if (downloadInfo.saveFileFullPath != null && !downloadInfo.saveFileFullPath.equals("")) InnFilePathUtil.deleteDir(downloadInfo.saveFileFullPath);
						} catch (Exception ex) {
							InnExceptionLog.LogStackTrace(ex);
						}
						failHandler.sendMessage(getStringMessage(downloadInfo.errorMsg));
						return -2;
					}
				} catch (Exception ex) {
					// Any exception from the download step ends the import with -2. The message
					// depends only on whether the stop flag was raised.
					if (mThreadStop.isCancel()) {
						isError = true;
						failHandler.sendMessage(getStringMessage("진행을 취소하였습니다."));
					} else {
						isError = true;
						failHandler.sendMessage(getStringMessage("파일 다운로드에 실패하였습니다."));
					}
					return -2;
				}
			}
					
			// Guards every case where no content was downloaded, including non-http paths.
			if(talsara_local_path == null || talsara_local_path.length() == 0){

				isError = true;
				failHandler.sendMessage(getStringMessage("파일을 찾을 수 없습니다."));
				return -2;
			}

			// 압축을 풀 임시 폴더
			String unzipPath = AbookaFilePathUtil.CheckAndBaseTalsaRaUnzipxtractPath(context, cm_contentId);
			File unzipFolderFile = new File(unzipPath);
			if (!unzipFolderFile.exists()) {
				unzipFolderFile.mkdir();
			}
			 
			String contentExt = "";
			String contentRealName = "";
			// From here contentFile, contentRealName and contentExt describe the downloaded file.
			// contentExt selects the EPUB, PDF or ZIP branch below.
			File contentFile = new File(talsara_local_path);
		
			contentRealName = InnFilePathUtil.GetFileNameFromPath(talsara_local_path);
			contentExt = InnFilePathUtil.GetExtensionByFileName(talsara_local_path);
			
			if(!contentFile.exists()) {
				
				isError = true;
				failHandler.sendMessage(getStringMessage("파일을 찾을 수 없습니다."));
				return -2;
			}
			// The size feeds the ZIP fallback uuid "<name>_<size>".
			long contentFileSize = contentFile.length();
			
			// 1. 압축파일을 풀 폴더를 생성
			if (contentFolderFile.exists()) {
				InnFilePathUtil.deleteDir(contentFolderPath);
			} else {
				contentFolderFile.mkdirs();
			}

			// The device id is passed to every decoder and file accessor below, binding decryption
			// to this device.
			String deviceID = App_DB.getUDID(context);
		
			// 2. 복호화 진행
			String cm_uuid = "";
			String cm_type = "";
			String cm_oriFileFullpath = "";
			String cm_storeName = "";
			String cm_storeUrl = "";
			String cm_drmType = "";
			String cm_drmLicense = "";
			String cm_ebookData = "";
			String cm_title = "";
			String cm_writer = "";
			String cm_publisher = "";
			int cm_isRtn = 0;
			int cm_isRead = 0;
			double cm_page_index = 0;
			double cm_position = 0;
			double cm_last_position = 0;
			int cm_isVerticalWriting = 0;
			int cm_spRead = 0;
			int cm_orientation = 0;
			int cm_isFixedLayout = 0;
			String cm_LastRead = "";

			// Filled only in the OM EPUB branch from the library lookup. Elsewhere it stays "", so
			// uuids built from it look like "_B001".
			String kimLibraryId = "";
			
			// cm_type, 복호화, 압축해제
			if (dParam.drm.equalsIgnoreCase("KM")) { // 킴 도서이면
				cm_uuid = "";
				cm_type = contentExt;
				cm_oriFileFullpath = talsara_local_path;
				cm_drmType = "KM";
				cm_storeName = "";
				cm_storeUrl = "";
				// The stored license is the whole Base64-serialized dParam. That covers the
				// content path, the SP ids, drm, end_date and talsara_local_path, so any later
				// change to dParam is not reflected.
				cm_drmLicense = InnSerializableUtil.toBase64(dParam);
				cm_ebookData = "";

			} else if (dParam.drm.equalsIgnoreCase("OM")) { // OM 도서이면
				cm_uuid = "";
				cm_type = contentExt;
				cm_oriFileFullpath = talsara_local_path;
				cm_drmType = "OM";
				cm_storeName = "";
				cm_storeUrl = "";
				cm_drmLicense = InnSerializableUtil.toBase64(dParam);
				cm_ebookData = "";

			} else if (dParam.drm.equalsIgnoreCase("MOADRM")) {	// MOADRM 사용이면
				mThreadStop.checkCancel(); // cancel 인지 확인함 
				progressHandler.sendMessage(getStringMessage("인증서를 확인 중입니다."));
				
				// For MOADRM the downloaded .mebl is an XML licence, which is read as UTF-8 text
				// and processed by the DRM library.
				String strXML = new String(InnFileUtil.ReadFile(talsara_local_path), "UTF8");
				
				// A non-zero code is turned into a user message by AbookaDrmErrorMessageUtil, with
				// the given text as the fallback.
				long rtn = MoaDrmWrapper.moadrmProcess(strXML);
				if (rtn != 0) {
					isError = true;
					String err_moadrm_msg = AbookaDrmErrorMessageUtil.getErrorMessageForMoaDrm(rtn, "MEBL의 인증서에 오류가 있습니다.");
					failHandler.sendMessage(getStringMessage(err_moadrm_msg));
					return -2;
				}		
				// The processed licence supplies F_TYPE, DOWN_URL and UUID for the real content
				// download.
				MoaDrmWrapper.getMoadrmProcessResultRtn rtn_1stLicense = new MoaDrmWrapper.getMoadrmProcessResultRtn();			
				rtn = MoaDrmWrapper.getMoadrmProcessResult(rtn_1stLicense);
				if (rtn != 0) {
					isError = true;
					String err_moadrm_msg = AbookaDrmErrorMessageUtil.getErrorMessageForMoaDrm(rtn, "MEBL의 인증서에 오류가 있습니다.");
					failHandler.sendMessage(getStringMessage(err_moadrm_msg));
					return -2;
				}

				// Only EPUB and IMAN content types are accepted; any other F_TYPE ends the import.
				if(rtn_1stLicense.F_TYPE.equalsIgnoreCase("EPUB") == false){
					if(rtn_1stLicense.F_TYPE.equalsIgnoreCase("IMAN") == false){
						isError = true;
						failHandler.sendMessage(getStringMessage("지원하지 않는 형식의 파일입니다."));
						return -2;		
					}
				}		
				
				if (!isNetworkGuideMessageShow) {
					int connType = InnNetworkStatusUtil.checkNetworkConnectType(context);
					if (connType == 0) {
						publishProgress("현재 네트워크에 연결되어 있지 않습니다.");
					} else if (connType != 1) {
						publishProgress("이동통신사의 3G/4G로 연결되어 있습니다.");
					}
				}

				mThreadStop.checkCancel(); // cancel 인지 확인함 
				progressHandler.sendMessage(getStringMessage("파일을 다운로드 합니다."));
				
				// The real content is saved as "<UUID>.<F_TYPE>" in the download folder, e.g. UUID
				// "ab12" with F_TYPE "EPUB" gives "ab12.EPUB".
				InnWebFileDownloadUtil.DOWNLOAD_FILEINFO df = InnWebFileDownloadUtil.download(
						context,
						rtn_1stLicense.DOWN_URL,
						AbookaFilePathUtil.CheckAndBaseDownloadPath(context),
						rtn_1stLicense.UUID + "." + rtn_1stLicense.F_TYPE,
						mDownloadHandler,
						mThreadStop);
				
				if (!df.isFileDownloadSuccess) {
					isError = true;
					failHandler.sendMessage(getStringMessage("파일 다운로드에 실패하였습니다."));
					return -2;
				}
				
				MoaDrmJni.moadrmLicenseRtn rtn_2stLicense = new MoaDrmJni.moadrmLicenseRtn();
				// The second licence is bound to this device id; its bytes become cm_drmLicense
				// below.
				rtn = MoaDrmWrapper.moadrmLicense(deviceID, rtn_2stLicense);
				if (rtn != 0) {
					isError = true;
					String err_moadrm_msg = AbookaDrmErrorMessageUtil.getErrorMessageForMoaDrm(rtn, "인증에 실패하였습니다.");
					failHandler.sendMessage(getStringMessage(err_moadrm_msg));
					return -2;
				}
				// The downloaded archive is only a source for unzipping into the book folder, so
				// it is queued for deletion.
				tempFileDeleteOnFinish.add(df.saveFileFullPath);
				
				// From here on, talsara_local_path, contentExt and contentFileSize describe the
				// downloaded content, not the .mebl file.
				talsara_local_path = df.saveFileFullPath;

				if(talsara_local_path == null || talsara_local_path.length() == 0){
					isError = true;
					failHandler.sendMessage(getStringMessage("파일을 찾을 수 없습니다."));
					return -2;
				}
				
				// 로컬도서경로 생성
				contentFile = new File(talsara_local_path);
				
				// 도서 타입을 추출한다.
				contentRealName = InnFilePathUtil.GetFileNameFromPath(talsara_local_path);
				contentExt = InnFilePathUtil.GetExtensionByFileName(talsara_local_path);
				
				if(!contentFile.exists()) {
					
					isError = true;
					failHandler.sendMessage(getStringMessage("파일을 찾을 수 없습니다."));
					return -2;
				}
				contentFileSize = contentFile.length();					
				
				// The licence UUID fills cm_uuid, so the library-id/book-code fallback in the EPUB
				// branch does not apply to MOADRM.
				cm_uuid = rtn_1stLicense.UUID;
				cm_type = rtn_1stLicense.F_TYPE;
				cm_oriFileFullpath = "";
				cm_storeName = "";
				cm_storeUrl = "";
				cm_drmType = "MOADRM";
				// The licence bytes are turned into a String with the platform default charset.
				cm_drmLicense = new String(rtn_2stLicense.arrLicense);
				cm_ebookData = "";					
			} else {
				// 원본도서
				cm_uuid = "";
				cm_type = contentExt;
				cm_oriFileFullpath = talsara_local_path;
				cm_drmType = "NONE";
				cm_storeName = "";
				cm_storeUrl = "";
				cm_drmLicense = "";
				cm_ebookData = "";
			}
			
			// EPUB 
			if (contentExt.equalsIgnoreCase("EPUB")) {
				mThreadStop.checkCancel(); // cancel 인지 확인함 
				progressHandler.sendMessage(getStringMessage("압축해제 중입니다."));
				// Stays null for KM and unprotected books until after the DRM switch, where one is
				// built over contentFolderPath.
				AbookaEpubFileAccessor epubFileAccessor = null;
				
				if(cm_drmType.equalsIgnoreCase("KM")) {

					mThreadStop.checkCancel(); //cancel 인지 확인함 
					progressHandler.sendMessage(getStringMessage("파일정보를 읽고 있습니다."));
					// 복호화한 도서는 임시 폴더에 풀고 그 폴더를 도서 폴더로 사용함
					contentFolderPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(context, cm_contentId);
					tempFileDeleteOnFinish.add(contentFolderPath);
					contentFolderFile = new File(contentFolderPath);
					if (!contentFolderFile.exists()) {
						contentFolderFile.mkdirs();
					}
	
					String localTempEpubPath = contentFolderPath + cm_contentId + "." + xmlDom.text("FILETYPE");
					File localTempEpubFile = new File(localTempEpubPath);
	
					try {
						// Checks the licence in dParam and writes the decrypted EPUB to
						// localTempEpubFile. A false result and a user-message exception both end
						// the import with -2.
						if (!TalsaRaUtil.checkLicenseAndDecoding(context, dParam, true, localTempEpubFile)) {
							isError = true;
							failHandler.sendMessage(getStringMessage("복호화에 실패하였습니다."));
							return -2;
						}
					} catch (TalsaRaUtil.DrmLicenseUserMessageException ex) {
						isError = true;
						failHandler.sendMessage(getStringMessage(ex.getMessage()));
						return -2;
					}

					// Unzips the decrypted EPUB into the temp book folder that the accessor and
					// meta reader use next.
					if (!AbookaZipUtil.unzip(localTempEpubFile, contentFolderFile, mUnzipHandler, mThreadStop)) {
						isError = true;
						failHandler.sendMessage(getStringMessage("압축해제에 실패하였습니다."));
						return -2;
					}
				} else if(cm_drmType.equalsIgnoreCase("OM")) {
					
					mThreadStop.checkCancel(); //cancel 인지 확인함 
					progressHandler.sendMessage(getStringMessage("파일정보를 읽고 있습니다."));
					
					// The main URL is looked up against the library table only to name the temp
					// folder.
					InnSQLiteOpenHelper abookaDb = AbookaSQLiteManager.getHelper(context);
	
					// The library is looked up by CM_MAIN_URL. Its id plus the book code names the
					// temp folder, e.g. "12_B001"; a book of no registered library (a store book) has no id.
					HashMap<String, String> libraryData = AbookaSQLiteChange_LibraryMasterBiz.selectLibrary2(abookaDb, cm_mainUrl);
					kimLibraryId = libraryData != null ? libraryData.get("LM_LIBRARY_ID") : "";
					String temp_unzip_path = kimLibraryId + "_" + cm_libCd;
					
					String localTempPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(context, temp_unzip_path);
					// The whole temp folder, including the decoded EPUB, is removed when the task
					// ends.
					tempFileDeleteOnFinish.add(localTempPath);
					File localTempFile = new File(localTempPath);
					if (!localTempFile.exists()) {
						localTempFile.mkdirs();
					}
	
					// Unlike KM, the decoded file is named after the book code, e.g. "B001.epub"
					// for CM_LIB_CD "B001" and FILETYPE "epub".
					String localTempEpubPath = localTempPath + "/" + cm_libCd + "." + xmlDom.text("FILETYPE");
					
					// unzip_opms_talsara returns "" on success; any other string is the message to
					// show.
					String error_msg = AbookaZipUtil.unzip_opms_talsara(context, talsara_local_path, localTempEpubPath, deviceID, 1);
					if(!"".equals(error_msg)) {
						isError = true;
						failHandler.sendMessage(getStringMessage(error_msg));
						return -2;
					}
					File localTempEpubFile = new File(localTempEpubPath);
					
					// Unzip EPUB file to file system
					if (!AbookaZipUtil.unzip(localTempEpubFile, unzipFolderFile, mUnzipHandler, mThreadStop)) {
						isError = true;
						failHandler.sendMessage(getStringMessage("압축해제에 실패하였습니다."));
						return -2;
					}

					// This accessor reads the OM book from unzipPath, matching the folder given to
					// getEpubMeta.
					epubFileAccessor = new AbookaEpubFileAccessor(cm_drmType, unzipPath, deviceID, cm_drmLicense, cm_type);
					
				} else if(cm_drmType.equalsIgnoreCase("MOADRM")) {

					// The MOADRM content is a zip of the book, unzipped straight into the book
					// folder.
					if (!AbookaZipUtil.unzip(contentFile, contentFolderFile, mUnzipHandler, mThreadStop)) {
						isError = true;
						failHandler.sendMessage(getStringMessage("압축해제에 실패하였습니다."));
						return -2;
					}
	
					// The converter needs this accessor; it is kept for the meta read below.
					epubFileAccessor = new AbookaEpubFileAccessor(cm_drmType, contentFolderPath, deviceID, cm_drmLicense, cm_type);
					
					mThreadStop.checkCancel(); //cancel 인지 확인함 
					progressHandler.sendMessage(getStringMessage("파일정보를 읽고 있습니다."));
					//파일 컨버팅
					if(!AbookaEpubFileConverter.CovertForAbookaLib(context, epubFileAccessor , mDrmFileConvertHandler, mThreadStop))
					{
						isError = true;
						failHandler.sendMessage(getStringMessage("파일정보를 읽는데 실패하였습니다."));
						return -2;
					}
				} else {
					// An unprotected EPUB is unzipped straight into the book folder, where it
					// stays.
					if (!AbookaZipUtil.unzip(contentFile, contentFolderFile, mUnzipHandler, mThreadStop)) {
						isError = true;
						failHandler.sendMessage(getStringMessage("압축해제에 실패하였습니다."));
						return -2;
					}
				}
				
				// KM and unprotected EPUBs reach this point without an accessor and read from
				// contentFolderPath; only OM unzipped into unzipPath.
				if (epubFileAccessor == null)
					epubFileAccessor = new AbookaEpubFileAccessor(cm_drmType, contentFolderPath, deviceID, cm_drmLicense, cm_type);
				
				mThreadStop.checkCancel(); //cancel 인지 확인함 
				progressHandler.sendMessage(getStringMessage("메타정보를 읽고 있습니다."));
				
				InnEpubMeta epubMeta = null;
				try {
					// The folder passed must be where the branch unzipped the book, which is
					// unzipPath for OM and contentFolderPath otherwise.
					epubMeta = InnEpubFileController.getEpubMeta(context, epubFileAccessor, cm_drmType.equalsIgnoreCase("OM") ? unzipPath : contentFolderPath);
				} catch (Exception ex) {
					InnExceptionLog.LogStackTrace(ex);
					isError = true;
					failHandler.sendMessage(getStringMessage("메타정보를 읽는데 실패하였습니다. ("+ex.getMessage()+")"));
					return -2;
				}

				// An OPF version of 3.0 or higher whose rendition:layout is pre-paginated marks the
				// book as fixed layout; a reflowable "3.0" book and any "2.0" one give 0. A
				// non-numeric version throws NumberFormatException and ends in the generic catch
				// with -1000.
				float f = Float.parseFloat(epubMeta.OpfFile.Version);
				if(f >= 3.0 && InnEpubMetaUtil.isPrePaginated(epubMeta)){
					cm_isFixedLayout = 1;
				} else {
					cm_isFixedLayout = 0;
				}
			
				// KM and unprotected EPUBs have no uuid yet and get "<libraryId>_<bookCode>". For
				// KM kimLibraryId is "", giving e.g. "_B001".
				if (cm_uuid.equals("")) {
					cm_uuid = kimLibraryId + "_" + cm_libCd;
				}
				
				// Only the first publisher and creator are kept, and empty lists give "".
				cm_title = epubMeta.OpfFile.Metadata.Title;
				if (epubMeta.OpfFile.Metadata.Publisher.size() > 0) {								
					cm_publisher = epubMeta.OpfFile.Metadata.Publisher.get(0);
				} else {
					cm_publisher = "";
				}
				
				if (epubMeta.OpfFile.Metadata.Creator.size() > 0) {								
					cm_writer = epubMeta.OpfFile.Metadata.Creator.get(0).Value;
				} else {
					cm_writer = "";
				}
				
				// cm_ebookData holds the ISBN-based code found by getEanCode, or "" when none
				// qualifies.
				cm_ebookData = getEanCode(epubMeta.OpfFile.Metadata.Identifier);
				
				// An empty OPF title falls back to the content file's name.
				if (cm_title.equals("")) {
					cm_title = contentRealName;
				}

				// Removes every '@' from the title, e.g. "A@B" becomes "AB".
				cm_title = cm_title.replaceAll("\\@","");
				
				mThreadStop.checkCancel(); //cancel 인지 확인함 
				progressHandler.sendMessage(getStringMessage("표지 이미지를 저장 중입니다."));
				
				// The cover is copied to the book's cover path, then resized to a 120x170 JPEG
				// thumbnail at quality 70. A failure here is logged and the import continues
				// without a thumbnail.
				if (!epubMeta.coverImageFilePath.equals("")) {
					try {
						File coverSrcFile = new File(epubMeta.coverImageFilePath);
						File coverDestFile = new File(AbookaFilePathUtil.CheckAndBaseCoverFilePath(context, cm_contentId));
						
						InnFileUtil.copyFile(coverSrcFile, coverDestFile, true);
						
						Bitmap coverImage = null;
						Bitmap thumbBitmap = null;
						FileOutputStream out = null;
						
						try {
							// Decodes from the copied cover, not the source file, so the thumbnail
							// matches what is kept.
							coverImage = BitmapFactory.decodeFile(AbookaFilePathUtil.CheckAndBaseCoverFilePath(context, cm_contentId));
							thumbBitmap = InnImageUtil.getBitmapResize(coverImage, 120, 170);
							
							thumbnailFile.createNewFile();
							out = new FileOutputStream(thumbnailFile);
							thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
						}catch(Exception ex){
							ex.printStackTrace();
						}finally {
							// Closes the stream and recycles both bitmaps whatever happened,
							// keeping the large cover bitmap from holding memory.
							try {
								if (out != null) out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (coverImage != null) {
								if (coverImage.isRecycled() == false) {
									coverImage.recycle();
								}
							}
							if (thumbBitmap != null) {
								if (thumbBitmap.isRecycled() == false) {
									thumbBitmap.recycle();
								}
							}
						}													
					} catch (Exception ex) {
						InnExceptionLog.LogStackTrace(ex);
					} 
				}
			
				mThreadStop.checkCancel(); //cancel 인지 확인함 
				progressHandler.sendMessage(getStringMessage("컨텐츠를 등록 중입니다."));
				
				// Stays -1 when the drm type matches neither insert, which then fails the import.
				long rtn = -1;
				// NONE books use the local-import insert. DRM books use the DRM insert, which also
				// stores the store name, store URL and licence.
				if (cm_drmType.equalsIgnoreCase("NONE"))
					rtn = AbookaSQLiteChange_ContentMasterBiz.InsertContent_LocalImportBook(AbookaSQLiteManager.getHelper(context)
							, cm_contentId, cm_uuid, cm_type, cm_oriFileFullpath, cm_drmType, cm_title, cm_publisher, cm_writer
							, cm_ebookData, cm_mainUrl, cm_libCd, cm_isRtn, cm_isRead, cm_page_index, cm_position, cm_last_position, cm_isVerticalWriting
							, cm_spRead, cm_orientation, cm_isFixedLayout, cm_LastRead, cm_drmDate);
				else if (cm_drmType.equalsIgnoreCase("KM") || cm_drmType.equalsIgnoreCase("OM") || cm_drmType.equalsIgnoreCase("MOADRM")) 
					rtn = AbookaSQLiteChange_ContentMasterBiz.InsertContent_InnoDrmImportBook(AbookaSQLiteManager.getHelper(context)
							, cm_contentId, cm_uuid, cm_type, cm_oriFileFullpath, cm_drmType, cm_title, cm_publisher, cm_writer
							, cm_storeName, cm_storeUrl, cm_drmLicense, cm_ebookData, cm_mainUrl, cm_libCd, cm_isRtn, cm_isRead
							, cm_page_index, cm_position, cm_last_position, cm_isVerticalWriting, cm_spRead, cm_orientation, cm_isFixedLayout, cm_LastRead 
							, cm_drmDate);
				
				if (D) Log.v(TAG, CLASS + ", sqlite insert1" + " ( " + rtn + " )");
	
				// A failed insert leaves isError set, so the new book's folder, thumbnail and
				// cover are deleted in the finally block.
				if (rtn < 0) {
					isError = true;
					failHandler.sendMessage(getStringMessage("등록에 실패하였습니다."));
					return -2;
				}
		
			// PDF 
			} else if (contentExt.equalsIgnoreCase("PDF")) {					
				// PDF branch: no EPUB metadata is read; title, publisher and writer come from the
				// catalogue map and the cover from the downloaded thumbnail.
				AbookaEpubFileAccessor epubFileAccessor = null;
				
				if(cm_drmType.equalsIgnoreCase("KM")) {

					mThreadStop.checkCancel(); //cancel 인지 확인함 
					progressHandler.sendMessage(getStringMessage("파일정보를 읽고 있습니다."));
					
					// The decrypted PDF goes to a temp folder that is queued for deletion.
					String localTempPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(context, cm_contentId);
					tempFileDeleteOnFinish.add(localTempPath);
					File localTempFile = new File(localTempPath);
					if (!localTempFile.exists()) {
						localTempFile.mkdirs();
					}
	
					String localTempEpubPath = localTempPath + cm_contentId + "." + xmlDom.text("FILETYPE");
					File localTempEpubFile = new File(localTempEpubPath);
	
					try {
						if (!TalsaRaUtil.checkLicenseAndDecoding(context, dParam, true, localTempEpubFile)) {
							isError = true;
							failHandler.sendMessage(getStringMessage("복호화에 실패하였습니다."));
							return -2;
						}
					} catch (TalsaRaUtil.DrmLicenseUserMessageException ex) {
						isError = true;
						failHandler.sendMessage(getStringMessage(ex.getMessage()));
						return -2;
					}
				} else if(cm_drmType.equalsIgnoreCase("OM")) {
					
					mThreadStop.checkCancel(); //cancel 인지 확인함 
					progressHandler.sendMessage(getStringMessage("파일정보를 읽고 있습니다."));
					
					String localTempPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(context, cm_contentId);
					tempFileDeleteOnFinish.add(localTempPath);
					File localTempFile = new File(localTempPath);
					if (!localTempFile.exists()) {
						localTempFile.mkdirs();
					}
	
					String localTempEpubPath = localTempPath + cm_contentId + "." + xmlDom.text("FILETYPE");
					
					// "" means the OM PDF was decoded; any other text is shown as the failure
					// message.
					String error_msg = AbookaZipUtil.unzip_opms_talsara(context, talsara_local_path, localTempEpubPath, deviceID, 1);
					if(!"".equals(error_msg)) {
						isError = true;
						failHandler.sendMessage(getStringMessage(error_msg));
						return -2;
					}
					
				} else if(cm_drmType.equalsIgnoreCase("MOADRM")) {
						
					// Unzips the MOADRM content into the book folder before the conversion step.
					if (!AbookaZipUtil.unzip(contentFile, contentFolderFile, mUnzipHandler, mThreadStop)) {
						isError = true;
						failHandler.sendMessage(getStringMessage("압축해제에 실패하였습니다."));
						return -2;
					}
					
					mThreadStop.checkCancel(); //cancel 인지 확인함 
					progressHandler.sendMessage(getStringMessage("파일정보를 읽고 있습니다."));
					//파일 컨버팅
					if(AbookaEpubFileConverter.CovertForAbookaLib(context, epubFileAccessor , mDrmFileConvertHandler, mThreadStop) == false)	
					{
						isError = true;
						failHandler.sendMessage(getStringMessage("파일정보를 읽는데 실패하였습니다."));
						return -2;
					}
					
				} else {
					// An unprotected PDF is read as it is: the download is the book and stays.
					tempFileDeleteOnFinish.remove(talsara_local_path);
				}
				
				mThreadStop.checkCancel(); //cancel 인지 확인함 
				progressHandler.sendMessage(getStringMessage("파일정보를 읽고 있습니다."));
				// The PDF uuid is always "<libraryId>_<bookCode>", replacing a MOADRM licence UUID
				// too. kimLibraryId is never set on this path, so CM_LIB_CD "B001" gives "_B001".
				cm_uuid = kimLibraryId + "_" + cm_libCd;
				
				// These catalogue values are stored as given, null included.
				cm_title = infoMap.get("CM_TITLE");
				cm_publisher = infoMap.get("CM_PUBLISHER");
				cm_writer = infoMap.get("CM_WRITER");
				
				mThreadStop.checkCancel(); //cancel 인지 확인함 
				progressHandler.sendMessage(getStringMessage("표지 이미지를 저장 중입니다."));
				
				// Without a thumbnail download the path is "", new File("") does not exist, and
				// the cover step is skipped.
				File coverSrcFile = new File(download_local_path);
				if (!coverSrcFile.exists()) download_local_path = "";
				
				if (!download_local_path.equals("")) {
					
					try {
						File coverDestFile = new File(AbookaFilePathUtil.CheckAndBaseCoverFilePath(context, cm_contentId));
						
						InnFileUtil.copyFile(coverSrcFile, coverDestFile, true);
						
						Bitmap coverImage = null;
						Bitmap thumbBitmap = null;
						FileOutputStream out = null;
						
						try {
							coverImage = BitmapFactory.decodeFile(AbookaFilePathUtil.CheckAndBaseCoverFilePath(context, cm_contentId));
							thumbBitmap = InnImageUtil.getBitmapResize(coverImage, 120, 170);
							
							thumbnailFile.createNewFile();
							out = new FileOutputStream(thumbnailFile);
							thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
						}catch(Exception ex){
							ex.printStackTrace();
						}finally {
							try {
								if (out != null) out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (coverImage != null) {
								if (coverImage.isRecycled() == false) {
									coverImage.recycle();
								}
							}
							if (thumbBitmap != null) {
								if (thumbBitmap.isRecycled() == false) {
									thumbBitmap.recycle();
								}
							}
						}	
								
					} catch (Exception ex) {
						InnExceptionLog.LogStackTrace(ex);
					} 
				}
				
				mThreadStop.checkCancel(); //cancel 인지 확인함 
				progressHandler.sendMessage(getStringMessage("컨텐츠를 등록 중입니다."));
				
				long rtn = -1;
				if (cm_drmType.equalsIgnoreCase("NONE"))
					rtn = AbookaSQLiteChange_ContentMasterBiz.InsertContent_LocalImportBook(AbookaSQLiteManager.getHelper(context)
							, cm_contentId, cm_uuid, cm_type, cm_oriFileFullpath, cm_drmType, cm_title, cm_publisher, cm_writer
							, cm_ebookData, cm_mainUrl, cm_libCd, cm_isRtn, cm_isRead, cm_page_index, cm_position, cm_last_position, cm_isVerticalWriting
							, cm_spRead, cm_orientation, cm_isFixedLayout, cm_LastRead, cm_drmDate);
				else if (cm_drmType.equalsIgnoreCase("KM") || cm_drmType.equalsIgnoreCase("OM") || cm_drmType.equalsIgnoreCase("MOADRM")) 
					rtn = AbookaSQLiteChange_ContentMasterBiz.InsertContent_InnoDrmImportBook(AbookaSQLiteManager.getHelper(context)
							, cm_contentId, cm_uuid, cm_type, cm_oriFileFullpath, cm_drmType, cm_title, cm_publisher, cm_writer
							, cm_storeName, cm_storeUrl, cm_drmLicense, cm_ebookData, cm_mainUrl, cm_libCd, cm_isRtn, cm_isRead
							, cm_page_index, cm_position, cm_last_position, cm_isVerticalWriting, cm_spRead, cm_orientation, cm_isFixedLayout, cm_LastRead 
							, cm_drmDate);
				
				if (D) Log.v(TAG, CLASS + ", sqlite insert1" + " ( " + rtn + " )");
	
				if (rtn < 0) {
					isError = true;
					failHandler.sendMessage(getStringMessage("등록에 실패하였습니다."));
					return -2;
				}

			// zip 
			} else if (contentExt.equalsIgnoreCase("ZIP")) {
				// An unprotected archive is copied into the book folder as "<contentId>.<ext>",
				// e.g. "57.zip", and read from there; the source download is queued for deletion.
				// KM and OM archives are first decrypted to the temp folder through their licence
				// check, as in the EPUB branch, and read from there; their original stays.
				String zipFile = contentFolderPath + File.separator + cm_contentId + "." + contentExt;
				// After a KM or OM file is decoded, the accessor must read it as plain, so its
				// type becomes NONE while the row keeps the real DRM type.
				String zipDrmType = cm_drmType;
				if (cm_drmType.equalsIgnoreCase("KM") || cm_drmType.equalsIgnoreCase("OM")) {
					String localTempPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(context, cm_contentId);
					tempFileDeleteOnFinish.add(localTempPath);
					new File(localTempPath).mkdirs();
					zipFile = localTempPath + cm_contentId + "." + contentExt;
					// Writes the plain archive to the temp file, so a decode failure stops the
					// import before anything is parsed.
					String error_msg = decodeBook(context, dParam, talsara_local_path, zipFile, deviceID);
					if (!"".equals(error_msg)) {
						isError = true;
						failHandler.sendMessage(getStringMessage(error_msg));
						return -2;
					}
					zipDrmType = "NONE";
				}

				// A ZIP without a licence uuid gets "<name>_<size>", e.g. name "book" with 1048576
				// bytes gives "book_1048576".
				if (cm_uuid.equals("")) {
					cm_uuid = new StringBuilder().append(contentRealName).append("_").append(contentFileSize).toString();
				}

				cm_title = contentRealName;
				cm_publisher = "";
				cm_writer = "";

				mThreadStop.checkCancel(); //cancel 인지 확인함 
				progressHandler.sendMessage(getStringMessage("파일을 복사중입니다."));
				// Only archives that were not decoded are copied into the book folder, and
				// cm_oriFileFullpath then points at that copy.
				if (zipDrmType.equals(cm_drmType)) {
					InnFileUtil.copyFile(contentFile, new File(zipFile), true);
					cm_oriFileFullpath = zipFile;
				}

				mThreadStop.checkCancel(); //cancel 인지 확인함 
				progressHandler.sendMessage(getStringMessage("이미지 정보를 분석중입니다."));
				// Reads images straight out of zipFile without unpacking it, using the plain or
				// DRM route given by zipDrmType.
				AbookaImageZipFileAccessor fileAccessor = new AbookaImageZipFileAccessor(zipDrmType, zipFile, deviceID, cm_drmLicense, cm_type);

				// zip 안에 포토북 파일이 있으면 포토북으로 처리함
				String photoBookPath = fileAccessor.getPathInZip_IgnoreCase(AbookaZipFileTypeUtil.PHOTO_BOOK);
				boolean isPhotoBook = !photoBookPath.equals("");

				AbookPhotoBookOpfXmlParserUtil.OPF_INFO opf_info = new AbookPhotoBookOpfXmlParserUtil.OPF_INFO();
				AbookaImageViewer_ZipParser.PARSE_IMAGE_ZIP_RTN rtn = null;
				if (isPhotoBook) {
					// Parses "package.opf" into opf_info; each non-empty title, publisher or
					// creator replaces the file-name defaults.
					rtn = AbookaImageViewer_ZipParser.parsePhotoBookZip(context, fileAccessor, mUnzipImageHandler, mThreadStop, "package.opf", opf_info);
					if (opf_info != null) {
						if (opf_info.METADATA.TITLE.equals("") == false) cm_title = opf_info.METADATA.TITLE;
						if (opf_info.METADATA.PUBLISHER.equals("") == false) cm_publisher = opf_info.METADATA.PUBLISHER;
						if (opf_info.METADATA.CREATOR.equals("") == false) cm_writer = opf_info.METADATA.CREATOR;
					}
				} else {
					rtn = AbookaImageViewer_ZipParser.parseImageZip(context, fileAccessor, mUnzipImageHandler, mThreadStop);
				}
				// The parser's info string is what the row stores as ebook data for image books.
				cm_ebookData = rtn.info;
				
				mThreadStop.checkCancel(); //cancel 인지 확인함 
				progressHandler.sendMessage(getStringMessage("표지 이미지를 저장 중입니다."));
				
				OutputStream out = null;
				Bitmap bmpOri = null;
				Bitmap bmpThumb = null;
				
				try {	
					// The parser's cover bitmap is resized into the thumbnail. Both bitmaps are
					// recycled afterwards because the row keeps only the file.
					bmpThumb = rtn.rtnCover;
					if (bmpThumb != null && !bmpThumb.isRecycled()) {
						bmpOri = InnImageUtil.getBitmapResize(bmpThumb, 120, 170);
						thumbnailFile.createNewFile();
						out = new FileOutputStream(thumbnailFile);
						bmpOri.compress(Bitmap.CompressFormat.JPEG, 70, out);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (bmpOri != null && !bmpOri.isRecycled()) {
						bmpOri.recycle();
					}
					if (bmpThumb != null && !bmpThumb.isRecycled()) {
						bmpThumb.recycle();
					}
				}
				
				mThreadStop.checkCancel(); //cancel 인지 확인함 
				progressHandler.sendMessage(getStringMessage("컨텐츠를 등록 중입니다."));
				
				long rtn2 = -1;
				// Same two insert routes as the other branches, but NONE and INNODRM are matched
				// by exact case here.
				if (cm_drmType.equals("NONE"))
					rtn2 = AbookaSQLiteChange_ContentMasterBiz.InsertContent_LocalImportBook(AbookaSQLiteManager.getHelper(context)
							, cm_contentId, cm_uuid, cm_type, cm_oriFileFullpath, cm_drmType, cm_title, cm_publisher, cm_writer
							, cm_ebookData, cm_mainUrl, cm_libCd, cm_isRtn, cm_isRead, cm_page_index, cm_position, cm_last_position, cm_isVerticalWriting
							, cm_spRead, cm_orientation, cm_isFixedLayout, cm_LastRead, cm_drmDate);
				else if (cm_drmType.equals("INNODRM") || cm_drmType.equalsIgnoreCase("MOADRM") || cm_drmType.equalsIgnoreCase("KM") || cm_drmType.equalsIgnoreCase("OM")) 
					rtn2 = AbookaSQLiteChange_ContentMasterBiz.InsertContent_InnoDrmImportBook(AbookaSQLiteManager.getHelper(context)
							, cm_contentId, cm_uuid, cm_type, cm_oriFileFullpath, cm_drmType, cm_title, cm_publisher, cm_writer
							, cm_storeName, cm_storeUrl, cm_drmLicense, cm_ebookData, cm_mainUrl, cm_libCd, cm_isRtn, cm_isRead
							, cm_page_index, cm_position, cm_last_position, cm_isVerticalWriting, cm_spRead, cm_orientation, cm_isFixedLayout, cm_LastRead 
							, cm_drmDate);
			
				if (D) Log.v(TAG, CLASS + ", sqlite insert1" + " ( " + rtn2 + " )");
	
				if (rtn2 < 0) {
					isError = true;
					failHandler.sendMessage(getStringMessage("등록에 실패하였습니다."));
					return -2;
				}
			} else {
				// Any extension other than EPUB, PDF or ZIP is rejected, and the finally block
				// removes the new book's files.
				isError = true;
				failHandler.sendMessage(getStringMessage("지원하지 않는 파일형식입니다."));
				return -2;
			}

			// 마크애니 도서는 다운로드한 원본 파일을 남겨둠
			if (cm_drmType.equalsIgnoreCase("KM")) {
				// Takes the KM or OM original off the deletion queue so it stays as the stored
				// original, then clears TalsaRa's own temp files.
				tempFileDeleteOnFinish.remove(dParam.talsara_local_path);
				TalsaRaUtil.removeTempFile(context);
			} else if (cm_drmType.equalsIgnoreCase("OM")) {
				tempFileDeleteOnFinish.remove(dParam.talsara_local_path);
				TalsaRaUtil.removeTempFile(context);
				try {
					// The OM EPUB was unpacked here only for reading metadata, so the folder is
					// removed; other types never use it.
					InnFilePathUtil.deleteDir(unzipPath);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Success is reported only after the row insert, after which the finally block still
			// removes queued temp files.
			successHandler.sendMessage(getStringMessage("컨텐츠를 등록하였습니다."));
			return 0;
		} catch (AbookaDrmTermExpireException ex) {
			// 사용기한만료
			isError = true;
			ex.printStackTrace();
			InnExceptionLog.LogStackTrace(ex);
			failHandler.sendMessage(getStringMessage("기간이 만료된 컨텐츠 입니다. 등록에 실패하였습니다."));
			return -1000;
		} catch (Exception ex) {
			// Any other exception ends with -1000 and uses the stop flag to choose between the
			// cancel and failure messages.
			ex.printStackTrace();
			InnExceptionLog.LogStackTrace(ex);
			if (mThreadStop.isCancel()) {
				isError = true;
				failHandler.sendMessage(getStringMessage("진행을 취소하였습니다."));
			} else {
				isError = true;
				failHandler.sendMessage(getStringMessage("컨텐츠 등록에 실패하였습니다."));
			}
			return -1000;
		} finally {
			// Runs on every exit, including success and early returns, and deletes each queued
			// temp path one by one, logging failures so one bad path does not stop the rest.
			if (tempFileDeleteOnFinish.size() != 0) {
				for (int i = 0; i < tempFileDeleteOnFinish.size(); i++) {
					try {
						InnFilePathUtil.deleteDir(tempFileDeleteOnFinish.get(i));
					} catch (Exception e) {
						InnExceptionLog.LogStackTrace(e);
					}
				}
			}			
			// 오류반환을 청소함 
			if (isError && realFileDeleteOnError.size() != 0) {
				// Only on error, the folder, thumbnail and cover under the new content id are
				// removed, so a failed import leaves no files behind.
				for (int i = 0; i < realFileDeleteOnError.size(); i++) {
					try {
						InnFilePathUtil.deleteDir(realFileDeleteOnError.get(i));
					} catch (Exception e) {
						InnExceptionLog.LogStackTrace(e);
					}
				}
			}
			
			if (coverRecycleFlag && !coverBitmap.isRecycled()) {
				coverBitmap.recycle();
			}
			if (ostreamOpened) {
				try {
					ostream.close();
				} catch (Exception e) {
					InnExceptionLog.LogStackTrace(e);
				}
			}
		}
	}
 
	/**
	 * Turns the download utility's byte counts into a percentage, e.g. 512 of 2048 bytes gives
	 * 25%. The multiply happens in long before dividing, and a total of 0 throws
	 * ArithmeticException, which is only logged.
	 */
	private class Download_Handler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				Handler progressHandler = refProgressHandler.get();
				HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
				long totalFileSize = Long.parseLong(map.get("TOTAL_FILE_SIZE").toString());
				long currentFileSize = Long.parseLong(map.get("CURRENT_FILE_SIZE").toString());
				
				int percent = (int)((currentFileSize*100/totalFileSize));
				
				progressHandler.sendMessage(getStringMessage("파일을 다운로드 중 입니다. (" + percent + "%)"));
			} catch (Exception ex) {
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
			}
		}
	};

	/**
	 * Reports image-parse progress as a count, e.g. "3/40". The map reuses the size key names for
	 * file counts.
	 */
	private class UnzipImage_Handler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				Handler progressHandler = refProgressHandler.get();
				HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
				long totalFileCount = Long.parseLong(map.get("TOTAL_FILE_SIZE").toString());
				long currentFileCount = Long.parseLong(map.get("CURRENT_FILE_SIZE").toString());
				
				progressHandler.sendMessage(getStringMessage("이미지 확인중입니다. (" + currentFileCount + "/"+totalFileCount+")"));
			} catch (Exception ex) {
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
			}
		}
	};

	/**
	 * Forwards unzip progress as current over total, taken from the same TOTAL_FILE_SIZE and
	 * CURRENT_FILE_SIZE keys as downloads.
	 */
	private class Unzip_Handler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				Handler progressHandler = refProgressHandler.get();
				HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
				long totalFileSize = Long.parseLong(map.get("TOTAL_FILE_SIZE").toString());
				long currentFileSize = Long.parseLong(map.get("CURRENT_FILE_SIZE").toString());
				
				progressHandler.sendMessage(getStringMessage("압축을 해제 중입니다. (" + currentFileSize + "/" + totalFileSize + ")"));
			} catch (Exception ex) {
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
			}
		}
	};

	/**
	 * Unlike the other handlers, the converter's map uses TOTAL_FILE_COUNT and CURRENT_FILE_COUNT,
	 * which are shown as "current/total".
	 */
	private class DrmFileConvert_Handler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				Handler progressHandler = refProgressHandler.get();
				HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
				long totalFileSize = Long.parseLong(map.get("TOTAL_FILE_COUNT").toString());
				long currentFileSize = Long.parseLong(map.get("CURRENT_FILE_COUNT").toString());
				
				progressHandler.sendMessage(getStringMessage("파일을 확인 중입니다. (" + currentFileSize + "/" + totalFileSize + ")"));
			} catch (Exception ex) {
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
			}
		}
	};
	
	/**
	 * Checks the licence and writes the plain book to outPath. Returns "" on success, otherwise
	 * the message to show.
	 */
	protected String decodeBook(Context context, DabookeUrlParam dParam, String srcPath, String outPath, String deviceID) {
		// Chooses by dParam.drm, not by the caller's type. KM decrypts from dParam and ignores
		// srcPath, OM decodes srcPath to outPath, and NONE copies it unchanged.
		if (dParam.drm.equalsIgnoreCase("KM")) {
			try {
				if (!TalsaRaUtil.checkLicenseAndDecoding(context, dParam, true, new File(outPath)))
					return "복호화에 실패하였습니다.";
			} catch (TalsaRaUtil.DrmLicenseUserMessageException ex) {
				return ex.getMessage();
			}
			return "";
		} else if (dParam.drm.equalsIgnoreCase("OM")) {
			return AbookaZipUtil.unzip_opms_talsara(context, srcPath, outPath, deviceID, 1);
		} else if (dParam.drm.equalsIgnoreCase("NONE")) {
			try {
				AbookaZipUtil.copyFileUsingFileStreams(srcPath, outPath);
			} catch (IOException ex) {
				InnExceptionLog.LogStackTrace(ex);
				return "원본 파일 복사중 에러가 발생하였습니다.";
			}
			return "";
		}
		// Any other drm value leaves outPath unwritten and returns the unsupported-DRM message.
		return "지원하지 않는 DRM 형식입니다.";
	}

	/**
	 * Returns the first identifier that qualifies, scanning in list order. An item whose Id is
	 * "isbn" (any case) is returned unchanged. Otherwise a Value starting with "ISBN" has "ISBN:"
	 * and hyphens removed and is kept whole, e.g. "ISBN:978-89-1234-567-8" gives
	 * "9788912345678". A null or empty list yields "".
	 */
	private String getEanCode(List<InnEpubMeta_OpfFile_MetaDataItem_IdentifierItem> Identifier){
		// An exception during the scan is only printed, and the value found so far, normally "",
		// is returned.
		String eanCode = "";
		try{
			if(Identifier != null && Identifier.size() > 0){
				for(int sn = 0; sn < Identifier.size(); sn++){
					// The first item that matches either test wins, so an "isbn" Id later in the
					// list never overrides an earlier "ISBN" Value.
					if(Identifier.get(sn).Id != null && Identifier.get(sn).Id.equalsIgnoreCase("isbn")){
						eanCode = Identifier.get(sn).Value;
						break;
					} else if (Identifier.get(sn).Value != null && Identifier.get(sn).Value.startsWith("ISBN")) {
						// Only the exact "ISBN:" prefix is removed, so "ISBN 978-1" becomes "ISBN
						// 9781".
						eanCode = Identifier.get(sn).Value.replaceAll("ISBN:", "").replaceAll("-", "");
						break;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return eanCode;
	}
}
