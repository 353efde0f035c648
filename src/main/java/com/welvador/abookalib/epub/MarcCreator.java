/*
 * Holds one creator entry: its value, label and note, plus a MARC role type that defaults to
 * Author.
 */
package com.welvador.abookalib.epub;

import com.welvador.common.epub.InnEpubCode;

public final class MarcCreator {
	public String value = "";
	public String label = "";
	public InnEpubCode.InnEpub_MarcType_Enum marcType = InnEpubCode.InnEpub_MarcType_Enum.Author;
	public String note = "";


	public MarcCreator() {
		;
	}

}
