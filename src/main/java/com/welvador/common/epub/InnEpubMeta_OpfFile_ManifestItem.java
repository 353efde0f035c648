/*
 * Holds one manifest entry's attributes as strings, each starting empty rather than null.
 */
package com.welvador.common.epub;

/**
 * opf의 manifest 개별 아이템를 담는 클래스
 */
public class InnEpubMeta_OpfFile_ManifestItem {
	public String Id 					= "";
	public String Href 					= "";
	public String Media_Type 			= "";
	public String Fallback 				= "";
	public String FallbackStyle 		= "";
	public String RequiredNamspace 		= "";
	public String RequiredModules 		= "";
	public String Properties 			= "";
}
