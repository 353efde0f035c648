package com.welvador.common.epub;

/**
 * Name holds the name attribute, or else the property attribute (EPUB 3). Value holds the content
 * attribute, or else the element's text. Either is null if absent.
 */
public class InnEpubMeta_OpfFile_MetaDataItem_MetaItem{
	public String                Name = "";
	public String                Value = "";
	public InnEpubCode.InnEpub_MetaType_Enum  type = InnEpubCode.InnEpub_MetaType_Enum.TEXT;
}
