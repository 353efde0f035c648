package com.sky.epub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.skytree.epub.PageInformation;

import java.util.ArrayList;

/**
 * The reader's own database: its settings and the bookmarks of each book. A bookmark is keyed by
 * book code and chapterIndex.
 */
public class SkyDatabase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "sky.db";
	private static final int DATABASE_VERSION = 1;

	public SkyDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Setting (LockRotation INTEGER NOT NULL)");
		db.execSQL("INSERT INTO Setting (LockRotation) VALUES (0)");
		db.execSQL("CREATE TABLE Bookmark (BookCode INTEGER NOT NULL, ChapterIndex INTEGER NOT NULL, PageIndex INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SkySetting fetchSetting() {
		SkySetting setting = new SkySetting();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT LockRotation FROM Setting", null);
		try {
			if (cursor.moveToFirst()) {
				setting.lockRotation = cursor.getInt(0) != 0;
			}
		} finally {
			cursor.close();
		}
		return setting;
	}

	public void updateSetting(SkySetting setting) {
		ContentValues values = new ContentValues();
		values.put("LockRotation", setting.lockRotation ? 1 : 0);
		getWritableDatabase().update("Setting", values, null, null);
	}

	/**
	 * Removes the page's bookmark if there is one, else adds it.
	 */
	public void toggleBookmark(PageInformation pi) {
		SQLiteDatabase db = getWritableDatabase();
		String[] key = new String[] { String.valueOf(pi.bookCode), String.valueOf(pi.chapterIndex) };
		int deleted = db.delete("Bookmark", "BookCode=? AND ChapterIndex=?", key);
		if (deleted == 0) {
			ContentValues values = new ContentValues();
			values.put("BookCode", pi.bookCode);
			values.put("ChapterIndex", pi.chapterIndex);
			values.put("PageIndex", pi.pageIndex);
			db.insert("Bookmark", null, values);
		}
	}

	/**
	 * The bookmark of the page, or null if it has none.
	 */
	public PageInformation fetchBookmarks(int bookCode, int chapterIndex) {
		ArrayList<PageInformation> list = query("BookCode=? AND ChapterIndex=?",
				new String[] { String.valueOf(bookCode), String.valueOf(chapterIndex) });
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * All bookmarks of the book in page order.
	 */
	public ArrayList<PageInformation> fetchBookmarks(int bookCode) {
		return query("BookCode=?", new String[] { String.valueOf(bookCode) });
	}

	private ArrayList<PageInformation> query(String where, String[] args) {
		ArrayList<PageInformation> list = new ArrayList<PageInformation>();
		Cursor cursor = getReadableDatabase().query("Bookmark",
				new String[] { "BookCode", "ChapterIndex", "PageIndex" }, where, args, null, null, "ChapterIndex");
		try {
			while (cursor.moveToNext()) {
				PageInformation pi = new PageInformation();
				pi.bookCode = cursor.getInt(0);
				pi.chapterIndex = cursor.getInt(1);
				pi.pageIndex = cursor.getInt(2);
				list.add(pi);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
