package com.welvador.abookalib.epub;

import android.util.Log;

import com.welvador.abookalib.util.FileUtil;

import java.util.HashMap;

public final class EpubMetaUtil {
	private static String TAG = "InnEpubMetaUtil";
	private static boolean debugEnabled = false;


	// 맵에서 값이 일치하는 항목의 인덱스(키)를 리턴한다. 없으면 -1.
	public static int indexOfFile(HashMap map, String value) {
		// Every Integer key present is checked, so gaps in the spine-index keys built by
		// collectFilePaths are skipped and the smallest matching key is returned. A null value
		// throws, the exception is caught, and -1 is returned.
		int i = -1;
		try {
			if(map == null) { return i; }

			for(Object key : map.keySet()){
				String temp = (String)map.get(key);
				if(temp.equals(value) && (i < 0 || (Integer)key < i)) {
					i = (Integer)key;
				}
			}
			if(i >= 0) {
				return i;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		i = -1; //: not found
		return i;
	}



	// 본문 파일 리스트를 구성한다. (spine 순서 인덱스 -> 존재하는 파일 경로)
	public static HashMap collectFilePaths(EpubMeta meta) throws Exception {
		try {
			String basePath = meta.basePath;

			// 각 본문 파일 리스트를 구한다.
			HashMap srcs = new HashMap();
			{
				int n = meta.epubPackage.spine.itemCount(); // <itemref> 개수와 같음.
				for(int i = 0; i < n; i++) {
					SpineItemRef sref = meta.epubPackage.spine.getItem(i);
					if(sref == null) {
						continue;
					}

					ManifestItem2 mitem = meta.epubPackage.manifest.getItemById(sref.idRef);
					if(mitem == null) {
						continue;
					}

					// The path is joined by plain concatenation, so basePath must already end with
					// a separator.
					String fpath = basePath + mitem.href;

					if(FileUtil.fileExists(fpath)) {
						if(debugEnabled) Log.v("inno", TAG + ", [" + i + "] file : " + fpath);

						// Keys keep the spine index, so files that do not exist leave gaps. For
						// example, if index 2 is missing, the keys are 0, 1 and 3.
						srcs.put(i, fpath);
					}
				}
			}

			return srcs;
		}catch(Exception e) {
			throw e;
		}
	}
}
