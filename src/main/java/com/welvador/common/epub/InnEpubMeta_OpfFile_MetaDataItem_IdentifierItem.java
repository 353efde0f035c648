/*
 * One identifier element: Value is its text; Scheme and Id come from attributes.
 */
package com.welvador.common.epub;

public class InnEpubMeta_OpfFile_MetaDataItem_IdentifierItem
{
  public String Id = "";

  public String Scheme = "";

  public String Value = "";
}
