package com.welvador.common.epub;

/**
 * opf의 spine itemref 하나를 담는 클래스
 */
public class InnEpubMeta_OpfFile_SpineItem {
	public String	idHref	= "";
	public boolean	Linear	= false;
}
