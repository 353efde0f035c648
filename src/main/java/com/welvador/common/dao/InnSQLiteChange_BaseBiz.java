/*
 * Abstract base for write operations on a single table: a subclass supplies the table name, and
 * each method forwards to the open helper with that name. It passes along the caller's transaction
 * database so that several changes can share it.
 */
package com.welvador.common.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class InnSQLiteChange_BaseBiz {
	
	private static final String TAG = "inno";
	
	// local class name for debugging
	private static String CLASS = "DbChange_BaseBiz";
	private static boolean D = false;

	protected abstract String getTableName();
		
	protected long insert(InnSQLiteOpenHelper helper, SQLiteDatabase dbTrans, ContentValues values) throws Exception {
		return helper.insert(dbTrans, getTableName(), values);
	}
	
	protected int update(InnSQLiteOpenHelper helper, SQLiteDatabase dbTrans, ContentValues values, String wherefield, String[] whereValue) throws Exception {
		return helper.update(dbTrans, getTableName(), values, wherefield, whereValue);
	}

	protected int delete(InnSQLiteOpenHelper helper, SQLiteDatabase dbTrans, String wherefield, String[] whereValue) throws Exception {
		return helper.delete(dbTrans, getTableName(), wherefield, whereValue);
	}
	
	/**
	 * Returns the result of the helper's execSQL, which is true whenever it completes without
	 * throwing; the table name plays no part here.
	 */
	protected boolean executeQuery(InnSQLiteOpenHelper helper, SQLiteDatabase dbTrans, String query) throws Exception {
		return helper.execSQL(dbTrans, query);
	}

}
