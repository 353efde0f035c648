package com.welvador.abookalib.epub;

/**
 * package.opf 파일의 <manifest><item> 항목.
 */
public final class ManifestItem {
	String id = ""; // 아이템 id 값
	String href = ""; // 아이템 파일의 상대경로
	String mediaType = ""; // 아이템 파일 media-type


	/**
	 * Fields start empty rather than null.
	 */
	public ManifestItem() {
		;
	}

}
