/*
 * One contributor element: Value is its text; ROLE and FileAS are null when absent.
 */
package com.welvador.common.epub;

public class InnEpubMeta_OpfFile_MetaDataItem_ContributorItem
{
    public String                         ROLE   = "";
    public String                         FileAS = "";
    public InnEpubCode.InnEpub_MarcType_Enum type   = InnEpubCode.InnEpub_MarcType_Enum.Author;
    public String                         Value  = "";
}
