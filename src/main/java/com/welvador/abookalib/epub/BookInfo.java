package com.welvador.abookalib.epub;

public final class BookInfo {
	public String uid = "";
	public String language = "";
	/** The NCX's docTitle and docAuthor text. */
	public String title = "";
	public String author = "";
	/**
	 * Created up front so it is never null when navigation entries are appended.
	 */
	public NavPointList navList;


	public BookInfo() {
		navList = new NavPointList();
	}

}
