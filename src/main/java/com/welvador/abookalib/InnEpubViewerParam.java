package com.welvador.abookalib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Everything the viewer keeps for one book: what to open, where reading stopped, bookmarks,
 * highlights, page counts and the view options. Passed in the intent and stored as Base64 text
 * (InnEpubViewerParamUtil).
 * version 1000 kept textSizeIndex as a position in the dpi size table; 1001 keeps the font size.
 */
public class InnEpubViewerParam implements Serializable {
	private static final long serialVersionUID = 1L;

	public int version = 1001;
	public int scriptPagingVersion = 0;
	public int osVersion = 0;
	public ContentInfo contentInfo = new ContentInfo();
	public ViewOptionInfo viewOptionInfo = new ViewOptionInfo();

	public static class ContentInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public String contentId = "";
		public String contentRootPath = "";
		public String contentDrmName = "";
		public String lastReadSpineId = "0";
		public String lastReadCfi = "";
		public int lastReadPageNo = -1;
		public ArrayList<BookmarkInfo> arrBookmarkInfo = new ArrayList<BookmarkInfo>();
		public ArrayList<HighlightInfo> arrHighlightInfo = new ArrayList<HighlightInfo>();
		/** Last key handed out to a bookmark or highlight (they share one sequence). */
		public int lastSequenceKey = 0;
		/** Page count per spine (-1 = not counted yet), one array per paging key. */
		public HashMap<String, int[]> pageInfo = new HashMap<String, int[]>();
	}

	/**
	 * Indexes into the InnEpubViewerParam_Config tables; textSizeIndex is a font size since 1001.
	 * themeModeIndex -1 means the options were never set.
	 */
	public static class ViewOptionInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public int textSizeIndex = 0;
		public int textLineSizeIndex = 0;
		public int themeModeIndex = -1;
		public int screenOrientationIndex = 1;
		public int pageEffectIndex = 0;
		public int cssOptionIndex = 0;
	}

	public static class HighlightInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public int spineIndex;
		public int id;
		public String startCfi;
		public String endCfi;
		public String selectedText;
		public String memo;
		public String color;
		public String createDate;

		public HighlightInfo(int spineIndex, int id, String startCfi, String endCfi, String selectedText, String memo, String color, String createDate) {
			this.spineIndex = spineIndex;
			this.id = id;
			this.startCfi = startCfi;
			this.endCfi = endCfi;
			this.selectedText = selectedText;
			this.memo = memo;
			this.color = color;
			this.createDate = createDate;
		}
	}

	public static class BookmarkInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public int spineIndex;
		public int id;
		public String cfi;
		public String headline;
		public String createDate;

		public BookmarkInfo(int spineIndex, int id, String cfi, String headline, String createDate) {
			this.spineIndex = spineIndex;
			this.id = id;
			this.cfi = cfi;
			this.headline = headline;
			this.createDate = createDate;
		}
	}
}
