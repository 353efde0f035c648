package com.welvador.abookalib.epub;

/**
 * One table-of-contents entry, from an NCX navPoint (EPUB 2) or a nav li (EPUB 3).
 */
public class NavItem {
	public String id = "";
	public String navClass = "";
	public int depth = 0;
	public int playOrder = 0;
	public String text = "";		// 목차명
	public String contentSrc = "";	// 목차에 연결된 파일 이름과 anchor 정보
}
