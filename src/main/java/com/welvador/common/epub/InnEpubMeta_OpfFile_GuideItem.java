package com.welvador.common.epub;

/**
 * opf의 guide를 담는 클래스 
 */
public class InnEpubMeta_OpfFile_GuideItem {
	/**
	 * Type is the lookup key in InnEpubMeta_OpfFile_GuideItemList.
	 */
	String Type		= "";
	String Href		= "";
	String Title	= "";
}
