/*
 * Prepares a book's EPUB content for reading and then serves its files as text, choosing the
 * handling by the DRM type string. Construction stores the parameters and runs init. init derives
 * a temporary extract path from a library lookup. Then, per DRM type, it either decrypts and
 * unzips the book into contentRootPath, or starts a native DRM session from
 * META-INF/encryption.xml, the device ID and the stored license. getReadFile returns a file's
 * text, passing markup files through the native decrypt call for INNODRM and MOADRM. Those decrypt
 * calls come after the matching InitializeForUse call made during construction.
 */
package com.welvador.abooka.abookalib;

import android.content.Context;

import com.welvador.abooka.dao.AbookaSQLiteChange_ContentMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteChange_LibraryMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBizRow;
import com.welvador.abooka.drm.AbookaDrmErrorMessageUtil;
import com.welvador.abooka.drm.AbookaDrmTermExpireException;
import com.welvador.abooka.util.AbookaFilePathUtil;
import com.welvador.abooka.util.AbookaZipUtil;
import com.welvador.abookalib.epub.InnEpub_FileAccessor;
import com.welvador.common.util.InnFilePathUtil;
import com.welvador.common.util.InnFileUtil;
import com.welvador.common.util.InnSerializableUtil;
import com.welvador.innodrmlib.InnoDrmJni;
import com.welvador.innodrmlib.InnoDrmWrapper;
import com.welvador.moadrmlib.MoaDrmJni;
import com.welvador.moadrmlib.MoaDrmWrapper;

import java.io.File;
import java.util.HashMap;

import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.DabookeUrlParam;
import org.bridalor.android.ui.util.TalsaRaUtil;

public class AbookaEpubViewer_FileAccessor extends InnEpub_FileAccessor {
	
	
	private static final String TAG = "inno";
	
	//드림
	private String drmType = "";
	/**
	 * Used in the extract-path key and, for OM, as the temporary EPUB file name.
	 */
	private String lib_cd;
	
	//온라인드림일경우
	private String mainUrl = "";
	
	/**
	 * Set by init to the path derived from "<libraryId or mainUrl>_<lib_cd>"; for example, library
	 * ID "12" and lib_cd "A1" give key "12_A1".
	 */
	private String unzipPath = "";
	
	//캐쉬드림일경우
	private String contentRootPath = "";
	/**
	 * Key for the content row that holds the license; KM also uses it to name its temporary EPUB.
	 */
	private int cm_contentId = -1;
	
	private static String CLASS = "InnEpubViewer_FileAccessor";
	private static boolean D = false;
	
	/**
	 * Any exception from init propagates, so no accessor is created when preparation fails.
	 */
	public AbookaEpubViewer_FileAccessor(Context context, int cm_contentId, String mainUrl, String lib_cd, String drmType, String contentRootPath) throws Exception {
		super();
		this.drmType = drmType;
		this.mainUrl = mainUrl;
		this.contentRootPath = contentRootPath;
		this.lib_cd = lib_cd;
		this.cm_contentId = cm_contentId;
		init(context);
	}
	
	/**
	 * Here mainUrl keeps its empty default and lib_cd stays null before init runs.
	 */
	public AbookaEpubViewer_FileAccessor(Context context, String contentRootPath, int cm_contentId, String drmType) throws Exception {
		super();
		this.drmType = drmType;
		this.contentRootPath = contentRootPath;
		this.cm_contentId = cm_contentId;
		init(context);
	}
	
	
	private void init(Context context) throws Exception  {
		HashMap<String, String> library = null;
		// A failed lookup is only logged; library stays null and the else branch keys the path on
		// mainUrl instead.
		try {
			library = AbookaSQLiteChange_LibraryMasterBiz.selectLibrary2(AbookaSQLiteManager.getHelper(context),
					mainUrl);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
			
		// With a non-null library both branches build the same libraryId-based key, so only a null
		// library changes the result.
		if (!App_DB.getBridalorUse(context).equals("BRIDALOR") && library != null) {
			/////////////////열기
			
			String libraryId = library.get("LM_LIBRARY_ID");
			
			unzipPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(context, libraryId + "_" + lib_cd);
			/////////////////열기 끝
		} else {
			/////////////////다운받기
			
			if(library == null){
				unzipPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(context, mainUrl + "_" + lib_cd);
			} else {
				String libraryId = library.get("LM_LIBRARY_ID");
				unzipPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(context, libraryId + "_" + lib_cd);
			}
			
			/////////////////다운받기 끝
		}
		
		// "NONE" needs no preparation; any type not matched below reaches the final else and
		// throws.
		if(drmType.equals("NONE")){
			/////////////////////////// 무료
		} else if(drmType.equals("KM")){
			/////////////////////////// 타뷰 드림 처리
			
			try{
				
				// The row's cm_drmLicense is a Base64-serialized DabookeUrlParam, deserialized
				// next.
				AbookaSQLiteView_ContentBizRow row = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), cm_contentId);
				
				if (row == null)
					throw new Exception("해당 컨텐츠의 정보를 찾을 수 없습니다.");

				// 드림 라이센스 복호화
				DabookeUrlParam paramDabooke = (DabookeUrlParam) InnSerializableUtil
						.fromBase64(row.cm_drmLicense);

				File contentFolderFile = new File(contentRootPath);
				if (!contentFolderFile.exists())
					contentFolderFile.mkdirs();

				// contentRootPath is concatenated without a separator, so it must already end with
				// one; for example, "/x/book/" and ID 7 give "/x/book/7.epub".
				String tempDecodeFilePath = contentRootPath + cm_contentId + ".epub";
				File tempDecodeFile = new File(tempDecodeFilePath);

				// 드림 라이센스 검사 및 복호화 진행
				if (TalsaRaUtil.checkLicenseAndDecoding(context, paramDabooke, false, tempDecodeFile)) {
					// 정상적으로 복호화 완료되었고, 라이센스가 유효한 경우

					Boolean unzipResult = AbookaZipUtil.unzip(
							tempDecodeFile, contentFolderFile, null, null);
					// The decrypted archive is extracted into contentRootPath itself, where
					// getReadFile later reads plain files.
					if (!unzipResult){
						throw new Exception("압축해제에 실패하였습니다.");
					}
					
					// Deleted only after a successful unzip; on failure the catch below clears
					// temporary files instead.
					InnFilePathUtil.deleteDir(tempDecodeFilePath);
				} else {
					throw new TalsaRaUtil.DrmLicenseUserMessageException("라이선스 오류입니다.");
				}
			} catch(Exception e){
				// Every failure in this branch clears temporary files before rethrowing the same
				// exception.
				TalsaRaUtil.removeTempFile(context);
				throw e;
			}
		} else if(drmType.equals("INNODRM")){
			/////////////////////////// 이노 드림 처리
			
			String deviceId = App_DB.getDeviceID(context);
			// An empty device ID is rejected before any database or native call.
			if(deviceId.equals(""))
				throw new Exception("해당 컨텐츠를 이용하시려면, 최초 1회 WIFI 접속한 상태로 실행을 시켜주시기 바랍니다.");
			
			AbookaSQLiteView_ContentBizRow row = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), cm_contentId);
			if (row == null)
				throw new Exception("해당 컨텐츠의 정보를 찾을 수 없습니다.");
			
			// Reads the encryption descriptor from the extracted book root, which must therefore
			// already be unpacked.
			String strEncryptionInfo = new String(InnFileUtil.ReadFile(contentRootPath + "META-INF/encryption.xml"));
			
			InnoDrmJni.innodrmInitializeForUseRtn rtn = new InnoDrmJni.innodrmInitializeForUseRtn();
			long ret = InnoDrmWrapper.innodrmInitializeForUse(strEncryptionInfo, deviceId, row.cm_drmLicense, row.cm_type, rtn);
			// Any nonzero return code counts as failure.
			if (ret != 0) {
				throw new Exception("innodrm init fail");
			}
		} else if(drmType.equals("MOADRM")){
			/////////////////////////// 모아 드림 처리
			
			String deviceId = App_DB.getDeviceID(context);
			if(deviceId.equals(""))
				throw new Exception("해당 컨텐츠를 이용하시려면, 최초 1회 WIFI 접속한 상태로 실행을 시켜주시기 바랍니다.");
			
			AbookaSQLiteView_ContentBizRow row = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), cm_contentId);
			if (row == null)
				throw new Exception("해당 컨텐츠의 정보를 찾을 수 없습니다.");
			
			String strEncryptionInfo = new String(InnFileUtil.ReadFile(contentRootPath + "META-INF/encryption.xml"));
			
			MoaDrmJni.moadrmInitializeForUseRtn rtn = new MoaDrmJni.moadrmInitializeForUseRtn();
			long ret = MoaDrmWrapper.moadrmInitializeForUse(strEncryptionInfo, deviceId, row.cm_drmLicense, row.cm_type, rtn);
			if (ret != 0) {
				
				// Codes that IsExpireTermErrorCode flags raise AbookaDrmTermExpireException; every
				// other code raises a plain Exception.
				if(AbookaDrmErrorMessageUtil.IsExpireTermErrorCode(ret)){
					
					throw new AbookaDrmTermExpireException("moadrm init fail expire");
					
				} else {
					
					throw new Exception("moadrm init fail");
				}
				
			}
			// When the native call returns a renewed license, it is written back to the content
			// master for this content ID.
			if (rtn.IsSaveLicense_New) {
				
				AbookaSQLiteChange_ContentMasterBiz.UpdateLicense_ForMoaDrm(
						AbookaSQLiteManager.getHelper(context), cm_contentId,
						new String(rtn.arrLicense_New));
			}
		} else if(drmType.equals("OM")){
			/////////////////////////// OM(마크애니)
			
			try{
				AbookaSQLiteView_ContentBizRow row = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), cm_contentId);
				
				if (row == null)
					throw new Exception("해당 컨텐츠의 정보를 찾을 수 없습니다.");

				// 파라미터 복호화
				DabookeUrlParam paramDabooke = (DabookeUrlParam) InnSerializableUtil
						.fromBase64(row.cm_drmLicense);

				File contentFolderFile = new File(contentRootPath);
				if (!contentFolderFile.exists())
					contentFolderFile.mkdirs();

				// The temporary archive is named after lib_cd rather than the content ID.
				String tempDecodeFilePath = contentRootPath + "/" + lib_cd + ".epub";
				
				// An empty result string means success; any other value is thrown as the error
				// message.
				String openning_result = AbookaZipUtil.unzip_opms_talsara(context, paramDabooke.talsara_local_path, tempDecodeFilePath, App_DB.getUDID(context), 1);
	
				if (!"".equals(openning_result)){
					throw new Exception(openning_result);
				} else {
					if (!AbookaZipUtil.unzip(new File(tempDecodeFilePath), contentFolderFile, null, null)) {
						throw new Exception("압축해제에 실패하였습니다.");
					}
					InnFilePathUtil.deleteDir(tempDecodeFilePath);
					if(App_DB.getBridalorUse(context).equals("LIBRARY")){
						
					}
				}
			} catch(Exception e){
				// As in the KM branch, temporary files are removed before the exception is
				// rethrown.
				TalsaRaUtil.removeTempFile(context);
				throw e;
			}
		} else {
			throw new Exception("drm type fail");
		}
	}
	
	/**
	 * Bytes become a String with the platform default charset, and the whole file is read into
	 * memory.
	 */
	@Override
	public String getReadFile(Context context, String filePath) throws Exception {

		String result = "";
		
		try{
			if(drmType.equals("NONE")){
				/////////////////////////// 무료
				result = new String(InnFileUtil.ReadFile(filePath));
			} else if(drmType.equals("KM")){
				/////////////////////////// 타뷰드림
				result = new String(InnFileUtil.ReadFile(filePath));
			} else if(drmType.equals("INNODRM")){
				/////////////////////////// 이노드림
				String testFilePath = filePath.replace(contentRootPath, "");
				
				if (InnoDrmWrapper.innodrmIsEncrypt(testFilePath)/*확장자를 확인해서 드림 헤더가 있는 파일만 해독리딩한다.*/) {
					String sFileName = InnFilePathUtil.GetFileNameFromPath(testFilePath).toLowerCase();
					// Only markup files are decrypted; the "htm" suffix also covers ".htm". Other
					// files flagged as encrypted are read raw.
					if(sFileName.endsWith(".xml") || sFileName.endsWith(".xhtml")
							|| sFileName.endsWith(".html") || sFileName.endsWith("htm")){
						InnoDrmJni.innodrmFileDecryptRtn rtn = new InnoDrmJni.innodrmFileDecryptRtn();
						// Decryption takes the full path, while the encryption check above used
						// the relative one.
						long ret = InnoDrmWrapper.innodrmFileDecrypt(filePath, rtn);
						if (ret != 0) {
							throw new Exception("file decrypt fail");
						}
						result = new String(rtn.arrDecryptData);
					} else {
						result = new String(InnFileUtil.ReadFile(filePath));
					}
				} else {
					result = new String(InnFileUtil.ReadFile(filePath));
				}
			} else if(drmType.equals("MOADRM")){
				/////////////////////////// 모아드림
				String testFilePath = filePath.replace(contentRootPath, "");
				
				if (MoaDrmWrapper.moadrmIsEncrypt(testFilePath)/*확장자를 확인해서 드림 헤더가 있는 파일만 해독리딩한다.*/) {
					// Mirrors the INNODRM branch, using the MoaDrm wrapper.
					String sFileName = InnFilePathUtil.GetFileNameFromPath(testFilePath).toLowerCase();
					if(sFileName.endsWith(".xml") || sFileName.endsWith(".xhtml")
							|| sFileName.endsWith(".html") || sFileName.endsWith("htm")){
						MoaDrmJni.moadrmFileDecryptRtn rtn = new MoaDrmJni.moadrmFileDecryptRtn();
						long ret = MoaDrmWrapper.moadrmFileDecrypt(filePath, rtn);
						if (ret != 0) {
							throw new Exception("file decrypt fail");
						}
						result = new String(rtn.arrDecryptData);
					} else {
						result = new String(InnFileUtil.ReadFile(filePath));
					}
				} else {
					result = new String(InnFileUtil.ReadFile(filePath));
				}
			} else {
				// OM content was already extracted in plain form during init, so it is read
				// directly like KM.
				if(drmType.equals("OM")){
					result = new String(InnFileUtil.ReadFile(filePath));
				} else {
					throw new Exception("drmType error");
				}
			}
			
		} catch(Exception e){
			// Errors are logged and rethrown unchanged.
			e.printStackTrace();
			
			throw e;
		}
		
		return result;
		
	}
}
