/*
 * Holds a named metadata property value with a type tag that defaults to TEXT.
 */
package com.welvador.abookalib.epub;

import com.welvador.common.epub.InnEpubCode;

public final class MetaProperty {
	public String name = "";
	public String value = "";
	public InnEpubCode.InnEpub_MetaType_Enum metaType = InnEpubCode.InnEpub_MetaType_Enum.TEXT;


	public MetaProperty() {
		;
	}
}
