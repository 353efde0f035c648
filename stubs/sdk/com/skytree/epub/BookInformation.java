package com.skytree.epub;

import android.util.Log;

/*
 * Stand-in for the ePub renderer SDK's BookInformation (com.skytree.epub): reads an EPUB's package
 * document to tell whether the book is fixed layout, its title, creator and reading direction.
 */
public class BookInformation {
	public boolean isFixedLayout = false;
	public boolean isRTL = false;
	public String title = "";
	public String creator = "";

	private Book book = new Book();
	private String fileName;
	private String baseDirectory;
	private String coverPath;
	private SkyProvider contentProvider;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setBaseDirectory(String baseDirectory) {
		this.baseDirectory = baseDirectory;
	}

	public void setContentProvider(SkyProvider contentProvider) {
		this.contentProvider = contentProvider;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public Book getBook() {
		return book;
	}

	/**
	 * Reads the book. A book that cannot be read leaves the defaults: reflowable, no title.
	 */
	public void makeInformation() {
		try {
			book.load(baseDirectory, fileName);
		} catch (Exception e) {
			Log.w("EPub", "book not read: " + e);
		}
		isFixedLayout = book.isFixedLayout;
		isRTL = book.isRTL;
		title = book.title;
		creator = book.creator;
	}
}
