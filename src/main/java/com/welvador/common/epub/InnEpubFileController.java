/*
 * Checks that a directory holding an unpacked EPUB is valid and fills an InnEpubMeta from it.
 * getEpubMeta first requires the mimetype file to match the EPUB type. ParseXml then reads
 * META-INF/container.xml, requires exactly one rootfile of the OEBPS package type, parses that
 * OPF, and records the OPF's directory. It then looks for the cover image and the
 * table-of-contents file, and parses the latter with the EPUB2 or EPUB3 handler chosen by the OPF
 * version. The static methods share state only through the InnEpubMeta passed along, so each step
 * relies on the fields the earlier handlers wrote into it.
 */
package com.welvador.common.epub;

import android.content.Context;
import android.util.Log;

import com.welvador.common.debug.InnExceptionLog;
import com.welvador.common.util.InnFilePathUtil;

import java.io.File;

/**
 * @brief 
 *        - EPUB의 META 정보를 가져와 \n
 *        - Epub2/Epub3 인지 검사한다.
 */

public class InnEpubFileController {
	private static final String TAG			= "inno";
	
	private static String CLASS				= "InnEpubFileController";
	/**
	 * When true, enables the Log.i and Log.v traces in this class; when false, those calls are
	 * skipped.
	 */
	private static boolean D				= false;
	
	/**
	 * Compared case-insensitively with OpfFile.Version to choose the NCX handler. Any other
	 * version string makes ParseXml throw once a table-of-contents file has been found.
	 */
	public static final String EPUB2_VERSION  	= "2.0";
	public static final String EPUB3_VERSION  	= "3.0";

	// ====================================================================
	/**
	 * @fun getEpubMeta				: 
	 * 								  - MetaData를 가져와 mime type,xml format을 확인한다.
	 * @param context
	 * @param fileAccessor
	 * @param targetPath
	 * @return InnEpubMeta Info
	 */
	public static InnEpubMeta getEpubMeta(Context context, 
											InnEpub_FileAccessor fileAccessor, 
											String targetPath) throws Exception {
		try {
			InnEpubMeta epubMeta = new InnEpubMeta();
			
			// The mimetype check runs before any XML is read, so a wrong mimetype fails fast. A
			// false result (content differs from the EPUB type) becomes an exception here.
			if (false == CheckMimeType(context, fileAccessor, targetPath, epubMeta)) {
				String msg = CLASS +", error mine type";
				Log.e(TAG, msg);
				throw new Exception("error mine type");
			}
			
			if( false == ParseXml(context, fileAccessor, targetPath, epubMeta) )
			{
				String msg = CLASS +", error xml parser";
				Log.e(TAG, msg);
				throw new Exception("error xml parser");
			}
			
			if (D) Log.i(TAG, CLASS+", InnEpubMeta Create Success!!!");
			return epubMeta;
		} catch (Exception e) {
			Log.e(TAG, CLASS+", getEpubMeta Exception : "+ e.getMessage() );
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
	}

	/**
	 * @fun CheckMimeType			: 
	 * 								  - mime type을 확인한다.EPUB
	 * @param context
	 * @param fileAccessor
	 * @param targetPath
	 * @return mime type이 EPUB인지 여부
	 */
	private static boolean CheckMimeType(Context context, 
											InnEpub_FileAccessor fileAccessor, 
											String targetPath, 
											InnEpubMeta epubMeta) throws Exception {
		try {
			String mimetype_str = "";;
			// targetPath is the directory of the extracted EPUB. For example, "/data/book" gives
			// "/data/book/mimetype".
			String strFilename = targetPath + File.separator + "mimetype";
			
			// A missing file throws here instead of returning false, so the caller sees "mimetype
			// file not found" rather than the mimetype error.
			if (!InnFilePathUtil.IsFileExist(strFilename)) {
				String msg = CLASS +", file path error : file not found";
				Log.e(TAG, msg);
				throw new Exception("mimetype file not found");
			}
			
			mimetype_str = fileAccessor.getReadFile(context, strFilename);
	
			// The whole text read from the file is compared exactly (case-sensitive and untrimmed)
			// with the EPUB enum's string.
			if (mimetype_str.equals(InnEpubCode.InnEpub_FileMimeType_Enum.EPUB.toString())) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		// Reached only when the file content differs from the EPUB type.
		return false;
	}
	
	/**
	 * @fun ParseXml				: 
	 * 								  - xml를 파싱한다.
	 * @param context
	 * @param fileAccessor
	 * @param targetPath
	 * @return parse 성공 여부
	 */
	private static boolean ParseXml(Context context, 
											InnEpub_FileAccessor fileAccessor, 
											String targetPath, 
											InnEpubMeta epubMeta) throws Exception {
		try {
			String basefile = "";
			// Makes basefile end with one separator, so "/data/book" and "/data/book/" both give
			// "/data/book/".
			if( targetPath.endsWith(File.separator))
				 basefile = targetPath;
			else
				 basefile = targetPath + File.separator;
	
			// For example, "/data/book/META-INF/container.xml".
			String inFilePath = basefile + InnEpubFileList.META_INF + File.separator + InnEpubFileList.XML_CONTAINER;
			if (!InnFilePathUtil.IsFileExist(inFilePath)) {
				throw new Exception("container.xml file not found");
			}
			
			// 1. contaner metafile parser
			InnEpubMeta_ContainerFile_SAXHandler containerFileInfo = new InnEpubMeta_ContainerFile_SAXHandler(epubMeta);
			// The handler writes Version and the rootfile entries into epubMeta.ContainerFile,
			// which the checks below read.
			if (false == containerFileInfo.Parse(context, fileAccessor, inFilePath) ) {
				throw new Exception("container.xml file parse error.");
			}
			// rootfile은 하나만 허용한다.
			int nContainer = epubMeta.ContainerFile.RootFiles.GetCount();			
			// Zero rootfiles and several rootfiles are both rejected, so the loop below runs
			// exactly once.
			if( nContainer != 1 ) {
				throw new Exception("container.xml file invalid rootfile tag.");
			}
			
			// Rootfile Paths 처리
			for( int nIndex = 0; nIndex < nContainer; nIndex++ ) {
				/*
				 * full-path : opsp-path, media-type : application/oebps-package+xml
				 */
				if(D)Log.v(TAG,CLASS+" Parse Container : "+epubMeta.ContainerFile.Version+", "+epubMeta.ContainerFile.RootFiles.GetItem(0).FullPath);
				InnEpubMeta_ContainerFile_RootFileItem item = epubMeta.ContainerFile.RootFiles.GetItem(nIndex);
				// If the media-type attribute was absent, MediaType is null and this call throws
				// NullPointerException, which the outer catch logs and rethrows.
				if(false == item.MediaType.equals(InnEpubCode.InnEpub_FileMimeType_Enum.OEBPS_PACKAGE.toString()))
				{
					throw new Exception("container.xml file invalid rootfile mimetype.");
				}
					
				// full-path is relative to the container root. For example, "OEBPS/content.opf"
				// gives "/data/book/OEBPS/content.opf".
				String opfFilePath = basefile + item.FullPath;
				
				if (!InnFilePathUtil.IsFileExist(opfFilePath)) {
					throw new Exception("opf file not found.");
				}

				// 2. opf metafile parser
				InnEpubMeta_OpfFile_SAXHandler opfFileInfo = new InnEpubMeta_OpfFile_SAXHandler(epubMeta);
				if( true == opfFileInfo.Parse(context, fileAccessor, opfFilePath) )
				{
					// Opf 파일 root 경로저장
					int nlast = opfFilePath.lastIndexOf(File.separator);
					// Keeps the OPF directory with a trailing separator, e.g. "/data/book/OEBPS/".
					// FindCover, FindNcxFile and InnEpubMetaUtil.getPlayList prefix manifest hrefs
					// with it, so it must be set before they run.
					epubMeta.opfRootPath = opfFilePath.substring(0, nlast) + File.separator;
	
					// 3. Epub 자료저장(표지, ncx 경로)
					FindCover(context, fileAccessor, targetPath, epubMeta);
					
					// The version is checked and the table of contents parsed only when a TOC file
					// was found. Otherwise control falls through to the final return true, with no
					// NCX parsing and no version check.
					if( true == FindNcxFile(context, fileAccessor, targetPath, epubMeta) )
					{
						/* Epub Data Version별 ncx Epub Parser */
						if(null != epubMeta.OpfFile.Version)
						{
							// 4. ncx metafile parser 
							if( EPUB2_VERSION.equalsIgnoreCase(epubMeta.OpfFile.Version) ) //Epub2.x
							{
								InnEpubMeta_NcxFile_Epub2_SAXHandler ncxFileInfo = new InnEpubMeta_NcxFile_Epub2_SAXHandler(epubMeta);
								if( false == ncxFileInfo.Parse(context, fileAccessor, epubMeta.ncxFilePath) )
								{
									throw new Exception("ncx file invalid format.");
								}
							}
							else if( EPUB3_VERSION.equalsIgnoreCase(epubMeta.OpfFile.Version) )
							{
								InnEpubMeta_NcxFile_Epub3_SAXHandler ncxFileInfo = new InnEpubMeta_NcxFile_Epub3_SAXHandler(epubMeta);
								if( false == ncxFileInfo.Parse(context, fileAccessor, epubMeta.ncxFilePath) )
								{
									throw new Exception("ncx file invalid format.");
								}
							}
							else {
								// OPF File Data, Version Invailed
								throw new Exception("opf file invalid version.");
							}
						}
						else {
							throw new Exception("opf file invalid version.");
						}
	
						return true;
					}
				} else {
					throw new Exception("opf file invalid format.");
				}
			} 
		} catch (Exception e) {
			// Every failure path in this method is an exception; it is logged here and rethrown
			// unchanged.
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		// Reached when FindNcxFile returned false.
		return true;
	}
	
	/**
	 * @fun FindCover				: 
	 * 								  - Cover file의 위치를 찾아 저장
	 * @param context
	 * @param fileAccessor
	 * @return boolean
	 */
	private static boolean FindCover(Context context, 
										InnEpub_FileAccessor fileAccessor, 
										String targetPath, 
										InnEpubMeta epubMeta) {
		
		// Three lookups are tried in order: the cover/cover-image metadata entry, then a manifest
		// image whose id is cover or thumbnail, then a guide entry typed cover or thumbnail. The
		// first path that exists on disk is stored.
		String CoverImgPath, sMetaContent;
		
		try {
			String basefile = epubMeta.opfRootPath;
			int nSize = 0;
			
			/* metadata의 cover / cover-image meta가 가리키는 manifest 항목 */
			nSize = epubMeta.OpfFile.Metadata.mMeta.size();
			sMetaContent = "";
			// The loop does not break, so when both cover and cover-image entries exist, the last
			// one in metadata order supplies the manifest id.
			for( int j =0; j< nSize; j++) {
				InnEpubMeta_OpfFile_MetaDataItem_MetaItem item = epubMeta.OpfFile.Metadata.mMeta.get(j);
				if(null != item && item.Name != null && item.Name != "") {
					if (InnEpubCode.InnEpub_MetaType_Enum.COVER.toString().equalsIgnoreCase(item.Name) ) {
						sMetaContent = item.Value; 
					}
					else if (InnEpubCode.InnEpub_MetaType_Enum.COVERIMAGE.toString().equalsIgnoreCase(item.Name) ) {
						sMetaContent = item.Value; 
					}
				}
			}
			
			if( sMetaContent != "" )
			{
				// The metadata value is a manifest id, looked up through the manifest's key index.
				InnEpubMeta_OpfFile_ManifestItem item = epubMeta.OpfFile.Manifest.GetItem(sMetaContent);
				if( item != null )
				{
					CoverImgPath = basefile + item.Href;
					// Collapses doubled slashes. For example, "/data/book/OEBPS/" + "/img/c.jpg"
					// gives "/data/book/OEBPS//img/c.jpg", which becomes
					// "/data/book/OEBPS/img/c.jpg".
					CoverImgPath = CoverImgPath.replace("//", "/");
					if( InnFilePathUtil.IsFileExist(CoverImgPath) ) {
						if( D )
							Log.v( TAG, CLASS + " Find Cover : " + CoverImgPath );
						epubMeta.coverImageFilePath = CoverImgPath;
						return true;
					}
				}
			}
			
			/* id가 cover/thumbnail인 이미지 manifest 항목 */
			nSize = epubMeta.OpfFile.Manifest.GetCount();
			for( int i = 0; i < nSize ; i++ )
			{
				InnEpubMeta_OpfFile_ManifestItem item = epubMeta.OpfFile.Manifest.GetItem(i);
				if (item != null) {
					if ("cover".equalsIgnoreCase(item.Id) || "thumbnail".equalsIgnoreCase(item.Id)) 
					{
						// Only JPEG, GIF or PNG manifest items qualify, compared
						// case-insensitively. A null Media_Type throws, and the catch ends the
						// whole search with false.
						if (item.Media_Type.equalsIgnoreCase(InnEpubCode.InnEpub_FileMimeType_Enum.IMAGE_JPEG.toString())
								|| item.Media_Type.equalsIgnoreCase(InnEpubCode.InnEpub_FileMimeType_Enum.IMAGE_GIF.toString())
								|| item.Media_Type.equalsIgnoreCase(InnEpubCode.InnEpub_FileMimeType_Enum.IMAGE_PNG.toString())
								) {
							// basefile already ends with a separator, so this yields a doubled
							// one, which the following replace collapses when the separator is
							// "/".
							CoverImgPath = basefile + File.separator + item.Href;
							CoverImgPath = CoverImgPath.replace("//", "/");

							if (InnFilePathUtil.IsFileExist(CoverImgPath)) {
								if( D )
									Log.v(TAG, CLASS + " Find Cover : " + CoverImgPath);
								epubMeta.coverImageFilePath = CoverImgPath;
								return true;
							}
						}
					}
				}
			}
			
			/* guide의 type이 cover/thumbnail인 항목 */
			nSize = epubMeta.OpfFile.GuideData.GetCount();
			for (int i = 0; i < nSize ; ++i)
			{
				InnEpubMeta_OpfFile_GuideItem item = epubMeta.OpfFile.GuideData.GetItem(i);
				// Guide hrefs are resolved against the OPF directory like the metadata case.
				if (item != null && ("cover".equalsIgnoreCase(item.Type) || "thumbnail".equalsIgnoreCase(item.Type))) 
				{
					CoverImgPath = basefile + item.Href;
					CoverImgPath = CoverImgPath.replace("//", "/");
					if ( InnFilePathUtil.IsFileExist(CoverImgPath) ) 
					{
						if( D )
							Log.v( TAG, CLASS + " Find Cover : " + CoverImgPath);
						epubMeta.coverImageFilePath = CoverImgPath;
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			InnExceptionLog.LogStackTrace(e);
		}
		return false;
	}
	
	/**
	 * @fun FindNcxFile				: 
	 * 								  - ncx file의 위치를 찾아 저장
	 * 								    opf spine의 참조정보인 toc값을 먼저 찾고, 
	 * 									없는 경우, spine에서 idref가 toc인 항목을 찾는다.
	 * @param context
	 * @param fileAccessor
	 * @return boolean
	 */
	private static boolean FindNcxFile(Context context, 
											InnEpub_FileAccessor fileAccessor, 
											String targetPath, 
											InnEpubMeta epubMeta) {
		String basefile = "";
	
		try {
			basefile = epubMeta.opfRootPath;
			// Holds the manifest id of the table-of-contents file; it stays empty until one of the
			// lookups below fills it.
			String sTocId = "";
			
			// The spine's toc attribute names the NCX manifest id; a blank value counts as absent.
			if (epubMeta.OpfFile.SpineData.Toc != null && !epubMeta.OpfFile.SpineData.Toc.trim().equals("") )
			{
				sTocId = epubMeta.OpfFile.SpineData.Toc;
			}
			
			// Fallback: the first spine entry whose idref is "toc" (case-insensitive).
			if(sTocId.equals("") )
			{
				int nSize = epubMeta.OpfFile.SpineData.GetItemCount();
				for( int i = 0 ; i < nSize ; i++ )
				{
					InnEpubMeta_OpfFile_SpineItem item = epubMeta.OpfFile.SpineData.GetItem(i);
					if (item != null && "toc".equalsIgnoreCase(item.idHref)) {
						sTocId = item.idHref;
						break;
					}
				}
			}
			
			// EPUB 3: 목차는 manifest에서 properties가 nav인 navigation document (EPUB3 nav parser가 읽는다)
			if (EPUB3_VERSION.equalsIgnoreCase(epubMeta.OpfFile.Version)) {
				for (int i = 0 ; i < epubMeta.OpfFile.Manifest.GetCount() ; i++) {
					InnEpubMeta_OpfFile_ManifestItem item = epubMeta.OpfFile.Manifest.GetItem(i);
					if (item.Properties != null && (" " + item.Properties + " ").contains(" nav "))
						sTocId = item.Id;
				}
			}
			
			// The id is matched case-insensitively against manifest ids, and the href is resolved
			// against opfRootPath.
			if(false == sTocId.equals("") )
			{
				int nSize = epubMeta.OpfFile.Manifest.GetCount();
				for( int i = 0 ; i < nSize ; i++ )
				{
					InnEpubMeta_OpfFile_ManifestItem item = epubMeta.OpfFile.Manifest.GetItem(i);
					if(null != item)
					{
						if( sTocId.equalsIgnoreCase(item.Id) ) 
						{
							String CoverImgPath = basefile + item.Href;
							
							// If a matching item's file is missing, the loop continues and can
							// still accept a later item with the same id.
							if ( InnFilePathUtil.IsFileExist(CoverImgPath) ) {
								if( D )
									Log.v( TAG, CLASS + " Find ncx : " + CoverImgPath);
								epubMeta.ncxFilePath = CoverImgPath;
								return true;
							}
						}
					}
				}
			}
    	} catch (Exception e) {
			// An exception ends the search, and the method returns false like a failed lookup.
			e.printStackTrace();
			InnExceptionLog.LogStackTrace(e);
		 }
		
		return false;
	}
}
