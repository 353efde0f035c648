package com.welvador.abookalib.epub;

public final class BookInfo {
	public String uid = "";
	public String language = "";
	/**
	 * Created up front so it is never null when navigation entries are appended.
	 */
	public NavPointList navList;


	public BookInfo() {
		navList = new NavPointList();
	}

}
