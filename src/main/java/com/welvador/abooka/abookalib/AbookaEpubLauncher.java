/*
 * Builds the Intent that opens an EPUB content row in AbookaEpubViewerActivity. getIntentOpenEbook
 * turns the row into an InnEpubViewerParam and passes it as the CONTENT_INFO extra. The param is
 * either restored from saved reading state, or created from the content id, a root path chosen by
 * DRM type, and the DRM type itself. Any exception is printed and rethrown, so callers get either
 * a ready Intent or the error.
 */
package com.welvador.abooka.abookalib;

import android.content.Context;
import android.content.Intent;

import com.welvador.abooka.dao.AbookaSQLiteView_ContentBizRow;
import com.welvador.abooka.util.AbookaFilePathUtil;
import com.welvador.abookalib.InnEpubViewerParam;
import com.welvador.abookalib.InnEpubViewerParamUtil;

public class AbookaEpubLauncher {
	
	public static Intent getIntentOpenEbook(Context context, AbookaSQLiteView_ContentBizRow contentRecord) throws Exception {
		Intent intentResult = null;
		
		try {
			InnEpubViewerParam innEpubViewerParam = null;
			
			// A state the viewer saved (UpdateLastReadStatus_Epub keeps it in CM_LAST_READ, as
			// CM_EBOOK_INFO holds the ISBN) wins over the DRM type; the viewer param is rebuilt from
			// that base64 text, not from a path.
			if(contentRecord.cm_LastRead != null && !contentRecord.cm_LastRead.equals("")) {
				innEpubViewerParam = InnEpubViewerParamUtil.createNewObjectFromBase64(
						context, 
						contentRecord.cm_LastRead);
				
			} else {
				// KM and OM content gets its root path from CheckAndBaseTalsaRaTempExtractPath for
				// the content id. Every other DRM type uses the base extract path plus
				// "/<contentId>/", so id 42 gives <extractPath>/42/.
				if(contentRecord.cm_drmType.equalsIgnoreCase("KM")) {
					innEpubViewerParam = InnEpubViewerParamUtil.createNewObject(
							context,
							String.valueOf(contentRecord.cm_contentId),
							AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(context, contentRecord.cm_contentId),
							contentRecord.cm_drmType);
				}else if(contentRecord.cm_drmType.equalsIgnoreCase("OM")) {
					innEpubViewerParam = InnEpubViewerParamUtil.createNewObject(
							context,
							String.valueOf(contentRecord.cm_contentId),
							AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(context, contentRecord.cm_contentId),
							contentRecord.cm_drmType);
				}else {
					innEpubViewerParam = InnEpubViewerParamUtil.createNewObject(
							context,
							String.valueOf(contentRecord.cm_contentId),
							AbookaFilePathUtil.CheckAndBaseExtractPath(context) + "/" + contentRecord.cm_contentId + "/",
							contentRecord.cm_drmType);
				}
			}
			
			intentResult =
					new Intent().setClass(context, AbookaEpubViewerActivity.class);
	        intentResult.putExtra("CONTENT_INFO", innEpubViewerParam);
	        // Reading state reaches the viewer only through this Parcel/Serializable extra, so the
	        // key CONTENT_INFO must match what the viewer reads.
	        intentResult.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
		} catch (Exception exception) {
			exception.printStackTrace();
			throw exception;
		}
		
		return intentResult;
	}
}
