/*
 * Defines the app's SQLite file and schema version, creating the tables and seed rows on first
 * open. onCreate runs each table's create script and then its seed rows in a fixed order.
 * onUpgrade picks a single branch from the target version, applies column additions or table drops
 * through execSql, which swallows errors, and then reruns onCreate.
 */
package com.welvador.abooka.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welvador.common.dao.InnSQLiteOpenHelper;
import com.welvador.common.debug.InnExceptionLog;

public class AbookaSQLiteOpenHelper extends InnSQLiteOpenHelper {

	public static final String DB_NAME = "abooka7.db";
	/**
	 * Raising DB_VERSION above the version stored in the file makes SQLiteOpenHelper call
	 * onUpgrade with this value as newVersion.
	 */
	public static final int DB_VERSION = 12;

	public AbookaSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

	}
	public AbookaSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}




	/**
	 * The empty body means a close() call, such as the one from AbookaSQLiteManager.uninitHelpers,
	 * leaves the underlying database open.
	 */
	@Override
	public synchronized void close() {
		//nothing...
	};

	@Override
	public void onCreate(SQLiteDatabase db) {
		String[] queryArray = null;
		String query = null;
		// Each table is created before its seed rows. The whole list shares one try block, so the
		// first failing statement is logged, every later statement is skipped, and onCreate still
		// returns normally.
		try {

			queryArray = AbookaSQLiteChange_StorageMasterBiz.DBT_STORAGE_MASTER.GetTableScriptVer1();
			for(int i=0;i<queryArray.length;i++) {
				db.execSQL(queryArray[i]);
			}

			queryArray = AbookaSQLiteChange_ContentMasterBiz.DBT_CONTENT_MASTER.GetTableScriptVer1();
			for(int i=0;i<queryArray.length;i++) {
				db.execSQL(queryArray[i]);
			}

			query = AbookaSQLiteChange_UniqueKeyMasterBiz.DBT_UNIQUE_KEY_MASTER.GetTableScriptVer1();
			db.execSQL(query);

			queryArray = AbookaSQLiteChange_StorageMasterBiz.DBT_STORAGE_MASTER.InitRowScriptVer1();
			for(int i=0;i<queryArray.length;i++) {
				db.execSQL(queryArray[i]);
			}

			queryArray = AbookaSQLiteChange_UniqueKeyMasterBiz.DBT_UNIQUE_KEY_MASTER.InitRowScriptVer1();
			for(int i=0;i<queryArray.length;i++) {
				db.execSQL(queryArray[i]);
			}

			queryArray = AbookaSQLiteChange_LibraryMasterBiz.DBT_LIBRARY_MASTER.GetTableScriptVer1();
			for(int i=0;i<queryArray.length;i++) {
				db.execSQL(queryArray[i]);
			}
			
			queryArray = AbookaSQLiteChange_BookGroupMasterBiz.DBT_BOOKGROUP_MASTER.GetTableScriptVer1();
			for(int i=0;i<queryArray.length;i++) {
				db.execSQL(queryArray[i]);
			}

			queryArray = AbookaSQLiteChange_BookGroupMasterBiz.DBT_BOOKGROUP_MASTER.InitRowScriptVer1();
			for(int i=0;i<queryArray.length;i++) {
				db.execSQL(queryArray[i]);
			}

		} catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
		}
	}


	// 업그레이드 처리 하는곳
	//
	// 버전 별 변경된 점들을 추가해 주면 된다.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if(db == null || !db.isOpen()){
			db = this.getWritableDatabase();
		}

		// Only newVersion is checked, never oldVersion; with the one-argument constructor it is
		// 12.
		if(newVersion==8){

			// 테이블 삭제
			execSql(db, "DROP TABLE IF EXISTS STORAGE_MASTER");
			execSql(db, "DROP TABLE IF EXISTS CONTENT_MASTER");
			execSql(db, "DROP TABLE IF EXISTS LIBRARY_MASTER");
			execSql(db, "DROP TABLE IF EXISTS UNIQUE_KEY_MASTER");
			execSql(db, "DROP TABLE IF EXISTS BOOKGROUP_MASTER");
			
			// Version 8 drops all five tables, discarding their rows, and rebuilds them with fresh
			// seed data.
			onCreate(db);
		} 
		// Version 9 : LM_ISMAIN 추가 
		else if (newVersion == 9) {
			execSql(db, "ALTER TABLE LIBRARY_MASTER ADD COLUMN LM_ISMAIN");
			onCreate(db);
		} 
		// Version 10 : LM_ID, LM_PROVIDE_TYPE 추가 
		else if (newVersion == 10) {
			execSql(db, "ALTER TABLE LIBRARY_MASTER ADD COLUMN LM_ISMAIN");
			execSql(db, "ALTER TABLE LIBRARY_MASTER ADD COLUMN LM_ID");
			execSql(db, "ALTER TABLE LIBRARY_MASTER ADD COLUMN LM_PROVIDE_TYPE");
			
			onCreate(db);
		}
		// 도서관 로고 URL  Version 11 추가 
		else if (newVersion == 11) {
			execSql(db, "ALTER TABLE LIBRARY_MASTER ADD COLUMN LM_ISMAIN");
			execSql(db, "ALTER TABLE LIBRARY_MASTER ADD COLUMN LM_ID");
			execSql(db, "ALTER TABLE LIBRARY_MASTER ADD COLUMN LM_PROVIDE_TYPE");
			execSql(db, "ALTER TABLE LIBRARY_MASTER ADD COLUMN LM_LOGO_URL");
			
			onCreate(db);
		}
		// 도서관 TAG 추가  Version 12 추가 
		else if (newVersion == 12) {
			// Each ALTER runs through execSql, so a column that already exists makes only that
			// statement fail and be printed. The added columns get no declared type, which SQLite
			// accepts.
			execSql(db, "ALTER TABLE LIBRARY_MASTER ADD COLUMN LM_ISMAIN");
			execSql(db, "ALTER TABLE LIBRARY_MASTER ADD COLUMN LM_ID");
			execSql(db, "ALTER TABLE LIBRARY_MASTER ADD COLUMN LM_PROVIDE_TYPE");
			execSql(db, "ALTER TABLE LIBRARY_MASTER ADD COLUMN LM_LOGO_URL");
			execSql(db, "ALTER TABLE LIBRARY_MASTER ADD COLUMN LM_TAG_NAME");
			// When STORAGE_MASTER already exists, onCreate's first CREATE TABLE throws and is
			// caught. This call then creates and seeds nothing, and the existing rows are kept.
			onCreate(db);
		}
	}


	/**
	 * Runs one statement and prints any exception instead of throwing, which lets onUpgrade
	 * continue past statements that fail.
	 */
	public void execSql(SQLiteDatabase db, String query){
		try {
			db.execSQL(query);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

}
