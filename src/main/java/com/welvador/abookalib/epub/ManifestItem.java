package com.welvador.abookalib.epub;

/**
 * package.opf 파일의 <guide><reference> 항목.
 */
public final class ManifestItem {
	String type = ""; // <guide><reference> type (cover, toc, ...)
	String href = ""; // 아이템 파일의 상대경로
	String title = ""; // <guide><reference> title


	/**
	 * Fields start empty rather than null.
	 */
	public ManifestItem() {
		;
	}

}
