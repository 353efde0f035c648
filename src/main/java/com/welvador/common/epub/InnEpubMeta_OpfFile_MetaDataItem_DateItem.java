/*
 * One date element: Value is its text; Event holds opf:event.
 */
package com.welvador.common.epub;

public class InnEpubMeta_OpfFile_MetaDataItem_DateItem
{
  public String Event = "";

  public String Value = "";
}
