/*
 * Imports one book file from local storage into the library on a background thread. It reserves a
 * new content id, copies the file into the app's content folder, reads metadata and a cover
 * thumbnail according to the extension (EPUB, PDF or ZIP), and inserts one content row. The caller
 * passes the file path and a seller book id to execute() and hears back only through three
 * Handlers: progress texts, one success text or one failure text. setCancel raises a stop flag
 * that is handed to the unzip and image-parsing steps and checked between stages. Paths recorded
 * during the run are deleted in the finally block once an error has been flagged.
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
import com.welvador.common.epub.InnEpubMeta_OpfFile_MetaDataItem_IdentifierItem;
import com.welvador.common.util.InnFilePathUtil;
import com.welvador.common.util.InnFileUtil;
import com.welvador.common.util.InnImageUtil;
import com.welvador.common.util.InnThreadStopDataUtil;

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

/**
 * Takes two String parameters (source path, seller book id) and returns 0 on success, -2 for
 * failures it detects itself, and -1000 when an exception escapes, including DRM expiry and
 * cancellation.
 */
public class AbookaLocalFileImport_AsynTask extends AsyncTask<String, String, Integer>{
	private static String CLASS= "AbookaFileImport_AsyncTask";
	private static final String TAG = "inno";
	/**
	 * When false, the Log.v calls that print each insert result are skipped.
	 */
	private static boolean D=false;
	
	/**
	 * Weak references let the Context and Handlers be collected while the task runs; get() then
	 * yields null, and onCancelled drops the references entirely.
	 */
	private WeakReference<Context> refContext;
	private WeakReference<Handler> refProgressHandler;
	private WeakReference<Handler> refSuccessHandler;
	private WeakReference<Handler> refFailHandler;
	
	/**
	 * Stop flag shared by setCancel, the stage checks in doInBackground and the unzip and
	 * zip-parsing helpers it is passed to.
	 */
	private InnThreadStopDataUtil mThreadStop=new InnThreadStopDataUtil();
	
	/**
	 * These inner Handlers use the no-argument Handler constructor, so they bind to the Looper of
	 * the thread that constructs the task; that thread needs a Looper.
	 */
	private Download_Handler mDownloadHandler=new Download_Handler();
	private Unzip_Handler mUnzipHandler=new Unzip_Handler();
	private UnzipImage_Handler mUnzipImageHandler=new UnzipImage_Handler();
	private DrmFileConvert_Handler mDrmFileConvertHandler=new DrmFileConvert_Handler();
	
	public AbookaLocalFileImport_AsynTask(Context ctx,Handler progressHandler,Handler successHandler,Handler failHandler){
		refContext=new WeakReference<Context>(ctx);
		refProgressHandler = new WeakReference<Handler>(progressHandler);
		refSuccessHandler = new WeakReference<Handler>(successHandler);
		refFailHandler = new WeakReference<Handler>(failHandler);
		// Resets the stop flag so a new task starts uncancelled.
		mThreadStop.Init();
	}
	/**
	 * Both steps are needed: cancel(true) interrupts the AsyncTask and leads to onCancelled, while
	 * setCancel marks the shared flag that the helpers working on the files see.
	 */
	public void setCancel(){
			this.cancel(true);
			mThreadStop.setCancel();
	}
	/**
	 * Clears and nulls every weak reference once the task is cancelled, so no Context or Handler
	 * outlives it through this object.
	 */
	protected void onCancelled() {
    	super.onCancelled();
		if(refContext!=null){refContext.clear();refContext=null;}
		if(refProgressHandler!=null){refProgressHandler.clear();refProgressHandler=null;}
		if(refSuccessHandler!=null){refSuccessHandler.clear();refSuccessHandler=null;}
		if(refFailHandler!=null){refFailHandler.clear();refFailHandler=null;}
	}
	/**
	 * Wraps a text in a fresh Message as its obj, which is the form every Handler here receives.
	 */
	private Message getStringMessage(String strValue){
		Message msg=new Message();
		msg.obj = strValue;
		return msg;
	}
	/**
	 * Shows values[0] as a long Toast using the weakly held Context; any failure, such as a
	 * collected Context, is only logged.
	 */
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		try{
			Context ctx=refContext.get();
			String strMegs=values[0];
			Toast.makeText(ctx, strMegs, Toast.LENGTH_LONG).show();
		}catch(Exception ex){InnExceptionLog.LogStackTrace(ex);}
	}
	/**
	 * Runs the whole import and reports through the Handlers rather than through the result value
	 * alone. Each early exit sets isError before returning so the finally block removes the paths
	 * collected so far.
	 */
	@Override
	protected Integer doInBackground(String... vals) {
		boolean isError=false;
		boolean isCoverImportRtn=false;
		File fcovsrc=null,fcovdest=null;
		Bitmap coverBitmap=null;
		FileOutputStream ostream=null;
		Handler failHandler=null;
		// Paths to delete at the end whatever the outcome.
		ArrayList<String> tempFileDeleteOnFinish=new ArrayList<String>();
		// Paths created for this content id; they are deleted only when isError is true.
		ArrayList<String> realFileDeleteOnError=new ArrayList<String>();
		try{
			Context ctx=refContext.get();
			Handler progressHandler=refProgressHandler.get();
			Handler successHandler=refSuccessHandler.get();
			failHandler=refFailHandler.get();
			// A new content id keys the extract folder, thumbnail, cover and, for EPUB, the copied
			// file name.
			int cm_contentId=AbookaSQLiteChange_UniqueKeyMasterBiz.getUniqueKey(AbookaSQLiteManager.getHelper(ctx));
			String contentFolderPath=AbookaFilePathUtil.CheckAndBaseExtractBookPath(ctx,cm_contentId);
			// Recorded before anything is written, so an error at any later stage removes the
			// folder and thumbnail for this id.
			realFileDeleteOnError.add(contentFolderPath);
			File contentFolderFile=new File(contentFolderPath);
			File thumbnailFile=new File(AbookaFilePathUtil.CheckAndBaseThumbFilePath(ctx,cm_contentId));
			realFileDeleteOnError.add(thumbnailFile.getPath());
			
			// vals[0] is the full path of the chosen file and vals[1] the seller book id.
			final String param_tmpfilename=vals[0];
			final String main_url="localFile";
			final String seller_book_id=vals[1];
			
			final String mainPathCompare=param_tmpfilename.toLowerCase();
			
			progressHandler.sendMessage(getStringMessage("\ud30c\uc77c\uc744 \ud655\uc778 \uc911\uc785\ub2c8\ub2e4."));
			final DabookeUrlParam paramDabooke=new DabookeUrlParam();
			paramDabooke.Content_path=mainPathCompare;
			paramDabooke.drm="NONE";
			
			String targetFilePath=param_tmpfilename;
			// A null or empty path fails with -2 before any file is touched.
			if(targetFilePath==null || targetFilePath.length()==0){
				isError=true;
				failHandler.sendMessage(getStringMessage("\ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4."));
				return -2;
			}
			
			final File targetFile=new File(targetFilePath);
			String localFileName=InnFilePathUtil.GetFileNameFromPath(targetFilePath);
			String localFileExt=InnFilePathUtil.GetExtensionByFileName(targetFilePath);
			long localFileSize=0;
			// The size is read only for an existing file and later forms the fallback uuid.
			if(targetFile.exists()){
				localFileSize=targetFile.length();
			}else{
				isError=true;
				failHandler.sendMessage(getStringMessage("\ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4."));
				return -2;
			}
			
			// An existing extract folder for this id is emptied; otherwise it is created.
			if(contentFolderFile.exists()){
				InnFilePathUtil.deleteDir(contentFolderPath);
			}else{
				contentFolderFile.mkdirs();
			}
			
			String cm_deviceId=App_DB.getDeviceID(ctx);
			
			int cm_isRtn=0, cm_isRead=0;
    		double cm_page_index=0, cm_position=0, cm_last_position=0;
    		int cm_isVerticalWriting=0, cm_spRead=0, cm_orientation=0;
    		int cm_isFixedLayout=0;
    		String  cm_LastRead="";
    		
    		Date cm_LibImportdateTime=App_DB.getDate("");
    		
    		String cm_uuid="";
    		
    		// The stored type is the extension in upper case, e.g. "epub" becomes "EPUB"; the
    		// branch below compares without regard to case.
    		String cm_type=localFileExt.toUpperCase();
    		String cm_drmType="NONE";
    		String cm_drmLicense="";
    		String cm_publisher="";
    		String cm_writer="";
    		
    		String cm_ebookData="";
    		
			// EPUB: copy the original, unzip it, read the OPF metadata, save cover and thumbnail,
			// then insert.
			if(localFileExt.equalsIgnoreCase("EPUB")==true){
				//epub타입 책들 처리 부분
				String oriPath=AbookaFilePathUtil.CheckAndBaseTalsaRaContentPath(ctx);
            	File newMarkFilePath=new File(oriPath);
            	newMarkFilePath.mkdirs();
				// The EPUB copy is named by content id, e.g. id 57 gives "57.epub".
				if(seller_book_id!=null){oriPath+=File.separator+cm_contentId+".epub";}
				try {
					AbookaZipUtil.copyFileUsingFileStreams(targetFilePath, oriPath);
				} catch (Exception e3) {
					e3.printStackTrace();
					isError=true;
					failHandler.sendMessage(getStringMessage("\uc6d0\ubcf8 \ud30c\uc77c \ubcf5\uc0ac\uc911 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4."));
					return -2;
				}
				final String cm_oriFileFullpath=oriPath;
				
				// The copied original joins the cleanup list only after the copy succeeded.
				realFileDeleteOnError.add(cm_oriFileFullpath);
				mThreadStop.checkCancel();
				progressHandler.sendMessage(getStringMessage("\uc555\ucd95\ud574\uc81c \uc911\uc785\ub2c8\ub2e4."));
				
				int index=0;
				AbookaEpubFileAccessor fileAccessor=null;
				//epub 압축해제 부분
				if(AbookaZipUtil.unzip(targetFile,contentFolderFile, mUnzipHandler,mThreadStop)==false){
					isError=true;
					failHandler.sendMessage(getStringMessage("\uc555\ucd95\ud574\uc81c\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4."));
					return -2;
				}
				if(index==0){
					// index is 0 at this point, so the accessor is built over the extracted folder
					// with the NONE DRM type.
					fileAccessor=new AbookaEpubFileAccessor(cm_drmType,contentFolderPath,cm_deviceId,cm_drmLicense,cm_type);
				}
				
				//메타정보 읽기부분
				mThreadStop.checkCancel();
				progressHandler.sendMessage(getStringMessage("\uba54\ud0c0\uc815\ubcf4\ub97c \uc77d\uace0 \uc788\uc2b5\ub2c8\ub2e4."));
				
				InnEpubMeta epubMeta=null;
				try {
					// Any metadata error is logged and its message is appended to the failure
					// text.
					epubMeta = InnEpubFileController.getEpubMeta(ctx, fileAccessor, contentFolderPath);
				} catch (Exception ex) {
					InnExceptionLog.LogStackTrace(ex);
					isError=true;
					failHandler.sendMessage(getStringMessage("\uba54\ud0c0\uc815\ubcf4\ub97c \uc77d\ub294\ub370 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4. ("+ex.getMessage()+")"));
					return -2;
				}
				// An OPF version of 3.0 or above whose rendition:layout is pre-paginated marks the
				// book fixed layout; a reflowable "3.0" book and any "2.0" one give 0. A version
				// string that does not parse throws NumberFormatException, which reaches the generic
				// catch and returns -1000.
				float verFloat=Float.parseFloat(epubMeta.OpfFile.Version);
				if(verFloat>=3.0 && InnEpubMetaUtil.isPrePaginated(epubMeta)){
					cm_isFixedLayout=1;
				}else{
					cm_isFixedLayout=0;
				}
				
				// The uuid defaults to file name and size, e.g. "novel.epub" of 52340 bytes gives
				// "novel.epub_52340"; a non-empty uuid from the metadata then replaces it.
				if(cm_uuid.equals("")==true){cm_uuid=localFileName+"_"+localFileSize;}
				final String cm_title=epubMeta.OpfFile.Metadata.Title;
				if(epubMeta.OpfFile.Metadata.Publisher.size()>0)cm_publisher=epubMeta.OpfFile.Metadata.Publisher.get(0);
				if(epubMeta.OpfFile.Metadata.Creator.size()>0)cm_writer=epubMeta.OpfFile.Metadata.Creator.get(0).Value;
				// The ISBN found among the identifiers becomes the stored ebook data, or "" when
				// none matches.
				cm_ebookData=getEanCode(epubMeta.OpfFile.Metadata.Identifier);
				String temp_uuid=InnEpubMetaUtil.getEbookUUID(epubMeta);
				if(!temp_uuid.equals("")){
					cm_uuid=temp_uuid;
				}
				
				// An empty title falls back to the file name, and every '@' is removed from the
				// result.
				String cm_titleFinal=cm_title;
				if(cm_title.equals(""))cm_titleFinal=localFileName;
				cm_titleFinal=cm_titleFinal.replaceAll("\\@", "");
				
				mThreadStop.checkCancel();
				progressHandler.sendMessage(getStringMessage("\ud45c\uc9c0 \uc774\ubbf8\uc9c0\ub97c \uc800\uc7a5 \uc911\uc785\ub2c8\ub2e4."));
				try{
		        		// A missing cover leaves no cover or thumbnail but does not fail the
		        		// import; the outer catch also only logs.
		        		if(!epubMeta.coverImageFilePath.equals("")){
		        			fcovsrc=new File(epubMeta.coverImageFilePath);
		        			fcovdest=new File(AbookaFilePathUtil.CheckAndBaseCoverFilePath(ctx,cm_contentId));
		        			// The cover path is recorded before copying so a later error removes a
		        			// partly written cover.
		        			realFileDeleteOnError.add(fcovdest.getPath());
		        			InnFileUtil.copyFile(fcovsrc, fcovdest, true);
		        		
		        			String destFilePath=AbookaFilePathUtil.CheckAndBaseCoverFilePath(ctx, cm_contentId);
			        		Bitmap bmpOri=null,bmpThumb=null;
			        		OutputStream out = null; 
		        			try{
		        				bmpOri=BitmapFactory.decodeFile(destFilePath);
		        				// The thumbnail is the cover resized to 120 by 170 and written as
		        				// JPEG at quality 70; errors here are only printed, and the
		        				// finally block closes the stream and recycles both bitmaps.
		        				bmpThumb = InnImageUtil.getBitmapResize(bmpOri, 120, 170); 
		        				thumbnailFile.createNewFile();
		        				out = new FileOutputStream(thumbnailFile);
		        			    bmpThumb.compress(Bitmap.CompressFormat.JPEG, 70, out);
		    				} catch (Exception e) {
		    					e.printStackTrace();
		    				} finally {
		    				    if (out != null){
		    				        try{
		    				            out.close();
		    				        }catch(IOException e){
		    				            e.printStackTrace();
		    				        }
		    				    }
		    				    if (bmpOri != null && !bmpOri.isRecycled()) bmpOri.recycle();
		    				    if (bmpThumb != null && !bmpThumb.isRecycled()) bmpThumb.recycle();
		    				}  
		        		}
				}catch(Exception ex){
					InnExceptionLog.LogStackTrace(ex);
				}
				mThreadStop.checkCancel();
				progressHandler.sendMessage(getStringMessage("\ucee8\ud150\uce20\ub97c \ub4f1\ub85d \uc911\uc785\ub2c8\ub2e4."));
				
				long insVal=-1;
				// cm_drmType is "NONE" in every branch, so the insert always runs; insVal stays -1
				// only if it is skipped.
				if(cm_drmType.equalsIgnoreCase("NONE")){
					insVal=AbookaSQLiteChange_ContentMasterBiz.InsertContent_LocalImportBook(AbookaSQLiteManager.getHelper(ctx),cm_contentId, cm_uuid, cm_type, cm_oriFileFullpath, cm_drmType,
	    					cm_titleFinal,cm_publisher,cm_writer,cm_ebookData,main_url,seller_book_id,cm_isRtn,cm_isRead,cm_page_index,cm_position,cm_last_position,cm_isVerticalWriting,cm_spRead,cm_orientation,cm_isFixedLayout,
	    					cm_LastRead,cm_LibImportdateTime);
				}
				if(D){Log.v(TAG,CLASS+", sqlite insert1 ( "+insVal+" )");}
				// A negative insert result marks an error and returns -2, which removes the files
				// written for this id.
				if(insVal>=0){
					
				}else{
					isError=true;
					failHandler.sendMessage(getStringMessage("\ub4f1\ub85d\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4."));
					return -2;
				}
			}else if(localFileExt.equalsIgnoreCase("PDF")==true){
				//pdf타입 책들 처리 부분
				String oriPath=AbookaFilePathUtil.CheckAndBaseTalsaRaContentPath(ctx);
            	File newMarkFilePath=new File(oriPath);
            	newMarkFilePath.mkdirs();
				// PDF and ZIP copies are named by the seller book id, e.g. "B100.pdf", unlike
				// EPUB, which uses the content id.
				if(seller_book_id!=null){oriPath+=File.separator+seller_book_id+".pdf";}
				try {
					AbookaZipUtil.copyFileUsingFileStreams(targetFilePath, oriPath);
				} catch (Exception e3) {
					e3.printStackTrace();
					isError=true;
					failHandler.sendMessage(getStringMessage("\uc6d0\ubcf8 \ud30c\uc77c \ubcf5\uc0ac\uc911 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4."));
					return -2;
				}
				final String cm_oriFileFullpath=oriPath;
				
				String cm_title="";
				// cm_title starts empty, so the seller book id always becomes the title.
				if(cm_title.equals("")==true){cm_title=seller_book_id;}
				
				mThreadStop.checkCancel();
				progressHandler.sendMessage(getStringMessage("\ucee8\ud150\uce20\ub97c \ub4f1\ub85d \uc911\uc785\ub2c8\ub2e4."));
				long insVal=-1;
				if(cm_drmType.equalsIgnoreCase("NONE")){
					insVal=AbookaSQLiteChange_ContentMasterBiz.InsertContent_LocalImportBook(AbookaSQLiteManager.getHelper(ctx),cm_contentId, cm_uuid, cm_type, cm_oriFileFullpath, cm_drmType,
	    					cm_title,cm_publisher,cm_writer,cm_ebookData,main_url,seller_book_id,cm_isRtn,cm_isRead,cm_page_index,cm_position,cm_last_position,cm_isVerticalWriting,cm_spRead,cm_orientation,cm_isFixedLayout,
	    					cm_LastRead,cm_LibImportdateTime);
				}
				if(D){Log.v(TAG,CLASS+", sqlite insert1 ( "+insVal+" )");}
				if(insVal>=0){
					
				}else{
					isError=true;
					failHandler.sendMessage(getStringMessage("\ub4f1\ub85d\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4."));
					return -2;
				}
				
			}else if(localFileExt.equalsIgnoreCase("ZIP")==true){
				//zip 타입의 책들 처리 부분
				//원본파일을 선택된 folder로 복사함
				mThreadStop.checkCancel();
				progressHandler.sendMessage(getStringMessage("\ud30c\uc77c\uc744 \ubcf5\uc0ac\uc911\uc785\ub2c8\ub2e4."));
				String oriPath=AbookaFilePathUtil.CheckAndBaseTalsaRaContentPath(ctx);
            	File newMarkFilePath=new File(oriPath);
            	newMarkFilePath.mkdirs();
				if(seller_book_id!=null){oriPath+=File.separator+seller_book_id+".zip";}
				try {
					AbookaZipUtil.copyFileUsingFileStreams(targetFilePath, oriPath);
				} catch (Exception e3) {
					e3.printStackTrace();
					isError=true;
					failHandler.sendMessage(getStringMessage("\uc6d0\ubcf8 \ud30c\uc77c \ubcf5\uc0ac\uc911 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4."));
					return -2;
				}
				final String cm_oriFileFullpath=oriPath;
				
				String cm_title=localFileName;
				String cm_titleFinal=cm_title;
				
				mThreadStop.checkCancel();
				progressHandler.sendMessage(getStringMessage("\uc774\ubbf8\uc9c0 \uc815\ubcf4\ub97c \ubd84\uc11d\uc911\uc785\ub2c8\ub2e4."));
				// The accessor reads the copied archive, not the source file.
				AbookaImageZipFileAccessor fileAccessor=new AbookaImageZipFileAccessor(cm_drmType,oriPath, cm_deviceId,cm_drmLicense,cm_type);
				
				// The archive counts as a photo book when an entry matching the PHOTO_BOOK name is
				// found, case-insensitively; an empty result means a plain image zip.
				String strFileName_PhotoBookType=fileAccessor.getPathInZip_IgnoreCase(AbookaZipFileTypeUtil.PHOTO_BOOK);
				boolean isPhotoBookType=false;
				if(strFileName_PhotoBookType.equals("")==true)isPhotoBookType=false;
				else isPhotoBookType=true;
				
				AbookaImageViewer_ZipParser.PARSE_IMAGE_ZIP_RTN fileInfo=null;
				AbookPhotoBookOpfXmlParserUtil.OPF_INFO opf_Info=new AbookPhotoBookOpfXmlParserUtil.OPF_INFO();
				if(isPhotoBookType==true){
					// The photo-book parser fills opf_Info from "package.opf"; its title,
					// publisher and creator override the defaults only when they are non-empty.
					fileInfo=AbookaImageViewer_ZipParser.parsePhotoBookZip(ctx,fileAccessor, mUnzipImageHandler, mThreadStop,"package.opf",opf_Info);
					if(opf_Info!=null){
						if(opf_Info.METADATA.TITLE.equals("")==false){cm_titleFinal=opf_Info.METADATA.TITLE;}
						if(opf_Info.METADATA.PUBLISHER.equals("")==false){cm_publisher=opf_Info.METADATA.PUBLISHER;}
						if(opf_Info.METADATA.CREATOR.equals("")==false){cm_writer=opf_Info.METADATA.CREATOR;}
					}
				}else{
					fileInfo=AbookaImageViewer_ZipParser.parseImageZip(ctx,fileAccessor, mUnzipImageHandler, mThreadStop);
				}
				// Summary text from the zip parser is stored as the ebook data.
				cm_ebookData=fileInfo.info;
				
				mThreadStop.checkCancel();
				progressHandler.sendMessage(getStringMessage("\ud45c\uc9c0 \uc774\ubbf8\uc9c0\ub97c \uc800\uc7a5 \uc911\uc785\ub2c8\ub2e4."));
					Bitmap bmpResize=null;
					Bitmap bmpThumb=null;
					OutputStream out = null; 
					try{
						bmpThumb=fileInfo.rtnCover;
		        		// With no usable cover bitmap, no thumbnail is written and the import goes
		        		// on.
		        		if(bmpThumb!=null && bmpThumb.isRecycled()==false){
			        		bmpResize = InnImageUtil.getBitmapResize(bmpThumb, 120, 170); 
			        		thumbnailFile.createNewFile();
			        		out = new FileOutputStream(thumbnailFile);
			        		bmpResize.compress(Bitmap.CompressFormat.JPEG, 70, out);
					}
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			} finally {
	    			    if (out != null){
	    			        try{
	    			            out.close();
	    			        }catch(IOException e){
	    			            e.printStackTrace();
	    			        }
	    			    }
	    			    if (bmpResize != null && !bmpResize.isRecycled()) bmpResize.recycle();
	    			    // The cover bitmap from the parser is recycled here as well, after it was
	    			    // resized.
	    			    if (bmpThumb != null && !bmpThumb.isRecycled()) bmpThumb.recycle();
	    			}  
		        	
				mThreadStop.checkCancel();
				progressHandler.sendMessage(getStringMessage("\ucee8\ud150\uce20\ub97c \ub4f1\ub85d \uc911\uc785\ub2c8\ub2e4."));
				long insVal=-1;
				if(cm_drmType.equalsIgnoreCase("NONE")){
					insVal=AbookaSQLiteChange_ContentMasterBiz.InsertContent_LocalImportBook(AbookaSQLiteManager.getHelper(ctx),cm_contentId, cm_uuid, cm_type, cm_oriFileFullpath, cm_drmType,
	    					cm_titleFinal,cm_publisher,cm_writer,cm_ebookData,main_url,seller_book_id,cm_isRtn,cm_isRead,cm_page_index,cm_position,cm_last_position,cm_isVerticalWriting,cm_spRead,cm_orientation,cm_isFixedLayout,
	    					cm_LastRead,cm_LibImportdateTime);
				}
				if(D){Log.v(TAG,CLASS+", sqlite insert1 ( "+insVal+" )");}
				if(insVal>=0){
					
				}else{
					isError=true;
					failHandler.sendMessage(getStringMessage("\ub4f1\ub85d\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4."));
					return -2;
				}
			}else{
				//지원할 수 없는 타입의 파일들 처리 부분
				isError=true;
				failHandler.sendMessage(getStringMessage("\uc9c0\uc6d0\ud558\uc9c0 \uc54a\ub294 \ud30c\uc77c\ud615\uc2dd\uc785\ub2c8\ub2e4."));
				return -2;
			}
			
			// Only reached when one of the three branches completed its insert.
			successHandler.sendMessage(getStringMessage("\ucee8\ud150\uce20\ub97c \ub4f1\ub85d\ud558\uc600\uc2b5\ub2c8\ub2e4."));
			return 0;
		}catch(AbookaDrmTermExpireException drmEx){
			drmEx.printStackTrace();
			InnExceptionLog.LogStackTrace(drmEx);
			failHandler.sendMessage(getStringMessage("\uae30\uac04\uc774 \ub9cc\ub8cc\ub41c \ucee8\ud150\uce20 \uc785\ub2c8\ub2e4. \ub4f1\ub85d\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4."));
			return -1000;
		}catch(Exception ex){
			ex.printStackTrace();
			InnExceptionLog.LogStackTrace(ex);
			isError=true;
			// After setCancel, the failure text reports cancellation instead of a generic error.
			if(mThreadStop.isCancel()){
				failHandler.sendMessage(getStringMessage("\uc9c4\ud589\uc744 \ucde8\uc18c\ud558\uc600\uc2b5\ub2c8\ub2e4."));
			}else{
				failHandler.sendMessage(getStringMessage("\ucee8\ud150\uce20 \ub4f1\ub85d\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4."));
			}
			return -1000;
		}finally{
			// Each deletion has its own try so one failure does not stop the rest.
			if(tempFileDeleteOnFinish.size()!=0){
				for(int ii=0;ii<tempFileDeleteOnFinish.size();ii++){
					try{InnFilePathUtil.deleteDir(tempFileDeleteOnFinish.get(ii));}catch(Exception exx){InnExceptionLog.LogStackTrace(exx);}
				}
			}
			// Removes the content folder, thumbnail, copied original and cover recorded for this
			// id, in the order they were added.
			if(isError==true && realFileDeleteOnError.size()!=0){
				//에러가 발생될 경우, 필요없는 파일 지우기
				for(int ii=0;ii<realFileDeleteOnError.size();ii++){
					try{InnFilePathUtil.deleteDir(realFileDeleteOnError.get(ii));}catch(Exception exx){InnExceptionLog.LogStackTrace(exx);}
				}
			}
			if(isCoverImportRtn){
				if(coverBitmap!=null && !coverBitmap.isRecycled()){coverBitmap.recycle();}
			}
			if(ostream!=null){
				try{ostream.close();}catch(Exception ex){InnExceptionLog.LogStackTrace(ex);}
			}
		}
	}
	
	/**
	 * Returns the first identifier that matches either rule, or "" for a null or empty list; each
	 * entry is tested by Id before Value, so list order decides. An entry with Id "ISBN" and Value
	 * "978-89-1234-567-8" is returned unchanged, hyphens included.
	 */
	private String getEanCode(List<InnEpubMeta_OpfFile_MetaDataItem_IdentifierItem> lstIdentifier){
		String strRtn="";
		try{
			if(lstIdentifier!=null && lstIdentifier.size()>0){
				for(int ii=0;ii<lstIdentifier.size();ii++){
					if(lstIdentifier.get(ii).Id!=null && lstIdentifier.get(ii).Id.equalsIgnoreCase("isbn")){
						strRtn=lstIdentifier.get(ii).Value;
						break;
					}
					if(lstIdentifier.get(ii).Value!=null && lstIdentifier.get(ii).Value.startsWith("ISBN")){
						// Worked example: "ISBN:978-89-1234-567-8" loses "ISBN:" and the hyphens
						// to become "9788912345678", which is kept whole.
						strRtn=lstIdentifier.get(ii).Value.replaceAll("ISBN:", "").replaceAll("-","");
						break;
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return strRtn;
	}
	
	/**
	 * Turns size updates into a percentage text on the progress Handler. The map must hold
	 * TOTAL_FILE_SIZE and CURRENT_FILE_SIZE; a missing key or non-numeric value is only logged.
	 */
	private class Download_Handler extends Handler {
	    @Override
	    public void handleMessage(Message msg) {
	    	super.handleMessage(msg);
	    	try{
	    		Handler progressHandler=refProgressHandler.get();
	    		HashMap<String,Object> map=(HashMap<String, Object>)msg.obj;
	    		long total=Long.parseLong(map.get("TOTAL_FILE_SIZE").toString());
	    		long cur=Long.parseLong(map.get("CURRENT_FILE_SIZE").toString());
	    		// Multiplies before dividing to keep integer precision, e.g. 2500 of 10000 bytes
	    		// gives 25; a total of 0 throws ArithmeticException, which the catch logs, so no
	    		// text is sent.
	    		int per=(int)(100*cur/total);
	    		progressHandler.sendMessage(getStringMessage("\ud30c\uc77c\uc744 \ub2e4\uc6b4\ub85c\ub4dc \uc911 \uc785\ub2c8\ub2e4. ("+per+"%)"));
	    	}catch(Exception ex){
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
	    	}
	    }
	}
	
	/**
	 * Forwards a count text "cur/total" built from the TOTAL_FILE_COUNT and CURRENT_FILE_COUNT
	 * entries.
	 */
	private class DrmFileConvert_Handler extends Handler {
	    @Override
	    public void handleMessage(Message msg) {
	    	super.handleMessage(msg);
	    	try{
	    		Handler progressHandler=refProgressHandler.get();
	    		HashMap<String,Object> map=(HashMap<String, Object>)msg.obj;
	    		long total=Long.parseLong(map.get("TOTAL_FILE_COUNT").toString());
	    		long cur=Long.parseLong(map.get("CURRENT_FILE_COUNT").toString());
	    		progressHandler.sendMessage(getStringMessage("\ud30c\uc77c\uc744 \ud655\uc778 \uc911\uc785\ub2c8\ub2e4. ("+cur+"/"+total+")"));
	    	}catch(Exception ex){
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
	    	}
	    }
	}
	
	/**
	 * Receives progress from the zip image parsers and forwards "cur/total" from the size keys as
	 * an image-check text.
	 */
	private class UnzipImage_Handler extends Handler {
	    @Override
	    public void handleMessage(Message msg) {
	    	super.handleMessage(msg);
	    	try{
	    		Handler progressHandler=refProgressHandler.get();
	    		HashMap<String,Object> map=(HashMap<String, Object>)msg.obj;
	    		long total=Long.parseLong(map.get("TOTAL_FILE_SIZE").toString());
	    		long cur=Long.parseLong(map.get("CURRENT_FILE_SIZE").toString());
	    		
	    		progressHandler.sendMessage(getStringMessage("\uc774\ubbf8\uc9c0 \ud655\uc778\uc911\uc785\ub2c8\ub2e4. ("+cur+"/"+total+")"));
	    	}catch(Exception ex){
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
	    	}
	    }
	}
	
	/**
	 * Receives progress from the EPUB unzip and forwards "cur/total" from the size keys; no
	 * percentage is computed, so a zero total is harmless here.
	 */
	private class Unzip_Handler extends Handler {
	    @Override
	    public void handleMessage(Message msg) {
	    	super.handleMessage(msg);
	    	try{
	    		Handler progressHandler=refProgressHandler.get();
	    		HashMap<String,Object> map=(HashMap<String, Object>)msg.obj;
	    		long total=Long.parseLong(map.get("TOTAL_FILE_SIZE").toString());
	    		long cur=Long.parseLong(map.get("CURRENT_FILE_SIZE").toString());
	    		progressHandler.sendMessage(getStringMessage("\uc555\ucd95\uc744 \ud574\uc81c \uc911\uc785\ub2c8\ub2e4. ("+cur+"/"+total+")"));
	    	}catch(Exception ex){
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
	    	}
	    }
	}
}
