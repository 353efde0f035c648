package com.welvador.common.epub;

/**
 * Value holds the content attribute; Name and Value are null if absent.
 */
public class InnEpubMeta_OpfFile_MetaDataItem_MetaItem{
	public String                Name = "";
	public String                Value = "";
	public InnEpubCode.InnEpub_MetaType_Enum  type = InnEpubCode.InnEpub_MetaType_Enum.TEXT;
}
