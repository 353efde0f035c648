package com.welvador.abooka.util;

import android.content.Context;

import com.welvador.abooka.dao.AbookaSQLiteView_ContentBizRow;
import com.welvador.common.util.InnFilePathUtil;

import java.io.File;

import org.bridalor.android.ui.util.TalsaRaUtil;

public class AbookaContentFileDeleteUtil {

	/**
	 * Removes one content row's files from disk. "KM" rows keep their body under the TalsaRa
	 * content folder, and other rows keep it under the extracted book folder; the original file
	 * the import kept (cm_oriFileFullpath) goes too. cm_drmType must be non-null. Each path
	 * getter also creates its parent folder when it is missing.
	 */
	public static void deleteContent(Context context, AbookaSQLiteView_ContentBizRow row) throws Exception {
		if (row.cm_drmType.equalsIgnoreCase("KM")) {
			TalsaRaUtil.removeTempFile(context);
			
			// 폴더를 삭제한다.
			String talsaRaContentFilePath = AbookaFilePathUtil.CheckAndBaseTalsaRaContentFilePath(context, row.cm_contentId);
			File talsaRaContentFile = new File(talsaRaContentFilePath);
			if (talsaRaContentFile.exists()) {
				InnFilePathUtil.deleteDir(talsaRaContentFilePath);
			}
			
			// Cover and thumbnail are removed in both branches; only where the body lives differs.
			String sCoverPath = AbookaFilePathUtil.CheckAndBaseCoverFilePath(context,  row.cm_contentId);
			File coverFile = new File(sCoverPath);
			if (coverFile.exists()) {
				InnFilePathUtil.deleteDir(sCoverPath);
			}
			String sThumbPath = AbookaFilePathUtil.CheckAndBaseThumbFilePath(context,  row.cm_contentId);
			File thumbFile = new File(sThumbPath);
			if (thumbFile.exists()) {
				InnFilePathUtil.deleteDir(sThumbPath);
			}					
		} else {
			// 폴더를 삭제한다.
			String unzipPath = AbookaFilePathUtil.CheckAndBaseExtractBookPath(context,  row.cm_contentId);
			File unzipFile = new File(unzipPath);
			if (unzipFile.exists()) {
				InnFilePathUtil.deleteDir(unzipPath);
			}
			String sCoverPath = AbookaFilePathUtil.CheckAndBaseCoverFilePath(context,  row.cm_contentId);
			File coverFile = new File(sCoverPath);
			if (coverFile.exists()) {
				InnFilePathUtil.deleteDir(sCoverPath);
			}
			String sThumbPath = AbookaFilePathUtil.CheckAndBaseThumbFilePath(context,  row.cm_contentId);
			File thumbFile = new File(sThumbPath);
			if (thumbFile.exists()) {
				InnFilePathUtil.deleteDir(sThumbPath);
			}					
		}
		File oriFile = new File(row.cm_oriFileFullpath);
		if (oriFile.isFile()) {
			oriFile.delete();
		}
	}
	
}
