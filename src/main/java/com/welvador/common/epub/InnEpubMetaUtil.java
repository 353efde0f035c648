/*
 * Provides static helpers that read an InnEpubMeta already filled by InnEpubFileController.
 * getPlayList maps spine positions to existing content file paths, and getSpineIndexFromPlayList
 * finds a path's position in that map. Other helpers pick a book identifier and detect
 * pre-paginated layout. getPlayList depends on opfRootPath having been set.
 */
package com.welvador.common.epub;

import android.content.Context;
import android.util.Log;

import com.welvador.common.debug.InnExceptionLog;
import com.welvador.common.util.InnFilePathUtil;

import java.util.HashMap;
import java.util.List;

public class InnEpubMetaUtil {
	private static final String TAG          			= "inno";
	
	private static String CLASS							= "InnEpubMetaUtil";
	private static boolean D							= false;
	
	// ====================================================================
	/**
	 * @fun getSpineIndexFromPlayList	: 
	 * 								  - simplespinelist fullpath만으로 spine index를 찾아냄.
	 * @param epubMeta
	 * @return index ( non-> -1 )
	 */
	public static int getSpineIndexFromPlayList(Context context,
												InnEpubMeta epubMeta,
												HashMap<Integer, String> simplespinelist,
												String fullpath ) {
		
		int index = -1;
		try {
			if(simplespinelist == null )
				return index;
			
			for(Integer key : simplespinelist.keySet() )
			{
				// HashMap iteration order is unspecified, so the smallest matching key is kept
				// explicitly. For example, {2:"a.html", 5:"a.html"} gives 2. A null map value
				// throws, and the catch turns that into -1.
				if(simplespinelist.get(key).equals(fullpath) && (index == -1 || key < index))
				{
					index = key;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			index = -1;
		}
		return index;
	}

	/**
	 * @fun getEbookUUID			: 
	 * 								  - EBOOK UUID를 반환한다.
	 * @param epubMeta
	 * @return Ebook UUIDv
	 */
	public static String getEbookUUID(InnEpubMeta epubMeta) {
		String s_uuid = "";
		List<InnEpubMeta_OpfFile_MetaDataItem_IdentifierItem> iden = epubMeta.OpfFile.Metadata.Identifier;
		for(int i = 0; i<iden.size(); i++ )
		{
			InnEpubMeta_OpfFile_MetaDataItem_IdentifierItem item = iden.get(i);
			// Only identifiers whose id is ISBN or BOOKID (case-insensitive) count. The first one
			// with a non-blank value is returned untrimmed, and "" is returned when none matches.
			if(item.Id != null && (item.Id.equalsIgnoreCase("ISBN") || item.Id.equalsIgnoreCase("BOOKID")))
			{
				if( item.Value != null )
				{
					if(item.Value.trim().equals(""))
					{}else {
						s_uuid = item.Value; 
						break;
					}
				}
			}
		}

		return s_uuid;
	}

	/**
	 * @fun isPrePaginated			: 
	 * 								  - EPUB 3 rendition:layout 이 pre-paginated(고정 레이아웃)인지 반환한다.
	 * @param epubMeta
	 * @return true if pre-paginated
	 */
	public static boolean isPrePaginated(InnEpubMeta epubMeta) {
		for (InnEpubMeta_OpfFile_MetaDataItem_MetaItem item : epubMeta.OpfFile.Metadata.mMeta) {
			// The meta name must match exactly, including case, while the value is trimmed before
			// comparison.
			if ("rendition:layout".equals(item.Name) && item.Value != null && item.Value.trim().equals("pre-paginated")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @fun getPlayList				: 
	 * 								  - playlist를 반환한다.
	 * @param epubMeta
	 * @return list
	 */
	public static HashMap<Integer, String> getPlayList( Context context,
														InnEpubMeta epubMeta ) throws Exception {
		
		try {
			String fullpath = "";
			String basefile = epubMeta.opfRootPath;
			HashMap<Integer, String> simplespinelist = new HashMap<Integer, String>();
			
			int nSize = epubMeta.OpfFile.SpineData.GetItemCount();
			for (int i = 0; i < nSize; i++)
			{
				InnEpubMeta_OpfFile_SpineItem itemSpine = epubMeta.OpfFile.SpineData.GetItem(i);
				if (itemSpine != null)
				{
					InnEpubMeta_OpfFile_ManifestItem itemManifest = epubMeta.OpfFile.Manifest.GetItem(itemSpine.idHref);
					if (itemManifest != null)
					{
						// Manifest hrefs are relative to the OPF directory, e.g.
						// "/data/book/OEBPS/" + "text/ch1.xhtml".
						fullpath = (basefile + itemManifest.Href);

						if (InnFilePathUtil.IsFileExist(fullpath) ) 
						{
							if( D )
								Log.v(TAG, CLASS + ", [" + i + "] file : " + fullpath);
							// Keys are spine positions, so skipped entries leave gaps. For
							// example, a 4-item spine whose third file is missing yields keys 0, 1
							// and 3.
							simplespinelist.put(i,fullpath);
						}
					}
				}
			}

			return simplespinelist;
		} catch (Exception e) {
			e.printStackTrace();
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
	}
}
