/*
 * Loads the book's metadata off the main thread and then prepares the viewer. In the background it
 * opens a file accessor for the content's DRM name, reads the epub metadata, collects the spine
 * file paths and creates the viewer windows. It then asks webViewLoadHandler to load the last-read
 * spine at its CFI and calls postStartMessage(5000). A stop helper is checked between steps so a
 * stop request ends the work without a failure report. onPreExecute sets the loading text and
 * onPostExecute copies the trimmed book title into five layers.
 */
package com.welvador.abookalib;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.welvador.abookalib.epub.EpubMetaReader;
import com.welvador.abookalib.epub.EpubMetaUtil;
import com.welvador.abookalib.log.ExceptionLogger;
import com.welvador.abookalib.util.InnThreadStopDataUtil;

import java.util.HashMap;

final class LoadEpubMetaTask extends AsyncTask {
	final InnEpubViewer_Main_Activity activity;
	
	private LoadEpubMetaTask(InnEpubViewer_Main_Activity activity) {this.activity=activity;}
	
	LoadEpubMetaTask(InnEpubViewer_Main_Activity activity, byte unused) {this(activity);}
	
	/**
	 * checkStop throws InnThreadStopException when a stop applies, as the catch below tests. Each
	 * call is therefore a point where the load can end early.
	 */
	InnThreadStopDataUtil threadStopDataUtil=new InnThreadStopDataUtil();
	
	/**
	 * Returns false and sends a load-fail message on a parse error or any exception but a stop. Otherwise
	 * returns true.
	 */
	private Boolean loadEpubMeta() {
		// Starts true; only a null parse result or an exception sets it false.
		Boolean result = true;
		try {
			// Runs between each step. A stop it throws ends in the catch below, which then
			// reports no failure.
			threadStopDataUtil.checkStop();
			
			activity.fileAccessor = activity.getNewFileAccessor(activity.paramEpubViewer.contentInfo.contentDrmName);
			
			threadStopDataUtil.checkStop();
			activity.epubMeta=EpubMetaReader.readEpubMeta(activity.getApplicationContext(), activity.fileAccessor, activity.paramEpubViewer.contentInfo.contentRootPath);
			
			// A null result means the epub could not be parsed. The failure is reported here and
			// the method returns, so no later step runs with a missing epubMeta.
			if(activity.epubMeta==null) {
				result=false;
				activity.loadFailAndFinish("epub parsing error");
				return result;
			}
			
			activity.getApplicationContext();
			activity.spineMap=EpubMetaUtil.collectFilePaths(activity.epubMeta);
			
			threadStopDataUtil.checkStop();
			activity.createViewerWindows();
			threadStopDataUtil.checkStop();
			
			// Message 101 with spine index, target type and target value, the same keys the search
			// and TOC click handlers send. Here the index is the lastReadSpineId string and the
			// target is the saved CFI.
			HashMap dataMap = new HashMap();
			dataMap.put("MSG_PARAM_EPUB_SPINE_INDEX", activity.paramEpubViewer.contentInfo.lastReadSpineId);
			dataMap.put("MSG_PARAM_EPUB_SPINE_TARGET_TYPE", "CFI");
			dataMap.put("MSG_PARAM_EPUB_SPINE_TARGET_VALUE", activity.paramEpubViewer.contentInfo.lastReadCfi);
			Message msg = new Message();
			msg.what = 101;
			msg.obj = dataMap; 
			activity.webViewLoadHandler.sendMessage(msg);
			
			threadStopDataUtil.checkStop();
			activity.postStartMessage(5000);
			
			return result;
		} 
		
		catch(Exception e) {
			Log.e("inno", InnEpubViewer_Main_Activity.TAG + ", InnEpubViewer_LoadEpubMeta_Task, Exception, " + e.getMessage());
			ExceptionLogger.logException(e);
			result=false;
			// A stop request (a newer load, or the screen's end) is no load failure.
			if (!(e instanceof InnThreadStopDataUtil.InnThreadStopException))
				activity.loadFailAndFinish("epub parsing exception : " + e.getMessage());
		}
		
		// Reached only through the catch, so the value here is false.
		return result;
	}
	
	/**
	 * The Boolean goes to onPostExecute, which does not read it.
	 */
	protected Object doInBackground(Object... params) {return loadEpubMeta();}
	
	/**
	 * Runs after a failed or stopped load too. If epubMeta is null there, the first access throws;
	 * the exception is caught and logged, and no title is set.
	 */
	protected void onPostExecute(Object result) {
		try {
			// A null or blank title gives every layer an empty title; otherwise each gets it
			// trimmed, e.g. " My Book " becomes "My Book".
			if (activity.epubMeta.epubPackage.metadata.title==null || activity.epubMeta.epubPackage.metadata.title.trim().equals("")) {
				activity.menuLayer.setTitle("");
				activity.tocLayer.setTitle("");
				activity.searchLayer.setTitle("");
				activity.bookMarkLayer.setTitle("");
				activity.memoLayer.setTitle("");
			} else {
				activity.menuLayer.setTitle(activity.epubMeta.epubPackage.metadata.title.trim());
				activity.tocLayer.setTitle(activity.epubMeta.epubPackage.metadata.title.trim());
				activity.searchLayer.setTitle(activity.epubMeta.epubPackage.metadata.title.trim());
				activity.bookMarkLayer.setTitle(activity.epubMeta.epubPackage.metadata.title.trim());
				activity.memoLayer.setTitle(activity.epubMeta.epubPackage.metadata.title.trim());
			}
		} 
		catch(Exception e) {
			e.printStackTrace();
			ExceptionLogger.logException(e);
		}
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the main thread before doInBackground starts.
		activity.loadingLayer.setProgressText(activity.getApplicationContext().getResources().getString(activity.resources.string.abookalib_loading_text_get_epub_info));
	}
}
