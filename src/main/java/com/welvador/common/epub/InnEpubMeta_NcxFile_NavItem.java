package com.welvador.common.epub;

/**
 * 네비게이션 목차가 들어있는 ncx 파일의 단위 아이템
 */
public class InnEpubMeta_NcxFile_NavItem {
	/**
	 * Set only by the EPUB 2 handler, 1 for top-level entries.
	 */
	public int		depth		= 0;
	public String 	Class		= "";
	public String 	Id			= "";
	public int 		PlayOrder	= 0;
	public String 	Text		= "";		// 목차명
	public String 	ContentSrc	= "";		// 목차에 연결된 파일 이름과 anchor 정보
}
