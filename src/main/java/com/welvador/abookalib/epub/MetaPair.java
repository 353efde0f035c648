package com.welvador.abookalib.epub;

// 형식이 다른 메타 데이터(name-content 쌍)
public final class MetaPair {
	/**
	 * Both start empty rather than null.
	 */
	public String name = "";
	public String content = "";


	public MetaPair() {
		;
	}
}
