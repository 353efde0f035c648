/*
 * Extends Android's SQLiteOpenHelper with synchronized insert, update, delete, raw SQL and select
 * methods, each running on either a caller-supplied database or a writable one it obtains itself.
 * When the caller passes null, the method opens the writable database and closes it in its finally
 * block. A caller-supplied handle is left open, so several calls can share a transaction the
 * caller manages. Every failure is logged through InnExceptionLog and then rethrown. The select
 * method turns each cursor row into a map from column name to string value.
 */
package com.welvador.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welvador.common.debug.InnExceptionLog;

import java.util.ArrayList;
import java.util.HashMap;

abstract public class InnSQLiteOpenHelper extends SQLiteOpenHelper {
    
	private static final String TAG = "inno";
	
	// local class name for debugging
	private static String CLASS = "InnSQLiteOpenHelper";
	private static boolean D = false;
	
	public void echo() {
		return;
	}
	
	public InnSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * Returns the writable database without closing it, so the caller is responsible for closing
	 * it; this is the handle to pass as dbTrans to the methods below.
	 */
	public synchronized SQLiteDatabase getNewDatabase() throws Exception {
		SQLiteDatabase checkDb = null;	
		
		try {
        	checkDb = getWritableDatabase();
        	if (checkDb == null) throw new Exception("SQLite getWritableDatabase fail.");
        	
		} catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}

		return checkDb;
	}

	public synchronized long insert(SQLiteDatabase dbTrans, String tablename, ContentValues values) throws Exception {

		SQLiteDatabase checkDb = null;	
		long recIndex = 0;

		try {
        	if(dbTrans != null){
        		checkDb = dbTrans;
            }
            else{
            	checkDb = getWritableDatabase();
            }
        
        	if (checkDb == null) throw new Exception("SQLite getWritableDatabase fail.");
        	// SQLiteDatabase.insert returns the new row ID, or -1 on failure instead of throwing,
        	// so a -1 reaches the caller as the result.
        	recIndex = checkDb.insert(tablename, null, values);   
        	
		} catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		} finally {
        	
            // Closes only a handle this method opened itself; closing a caller's handle would end
            // its transaction and break later calls that share it.
            if (dbTrans == null && checkDb != null) {
            	checkDb.close();
            }
        }

		return recIndex;
	}
	
 	
	public synchronized int update(SQLiteDatabase dbTrans, String tablename, ContentValues values, String wherefield, String[] whereValue) throws Exception {

		SQLiteDatabase checkDb = null;		
		int recCount = 0;
	    
		try {
			if(dbTrans != null){
            	checkDb = dbTrans;
            }
            else{
            	checkDb = getWritableDatabase();
            }
            
        	if (checkDb == null) throw new Exception("SQLite getWritableDatabase fail.");
        	// Returns the number of rows affected; a null where clause updates every row in the
        	// table.
        	recCount = checkDb.update(tablename, values, wherefield, whereValue);
        	
		} catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		} finally {
        	
            if (dbTrans == null && checkDb != null) {
            	checkDb.close();
            }
        }

		return recCount;
	}
	
	public synchronized int delete(SQLiteDatabase dbTrans, String tablename, String wherefield, String[] whereValue) throws Exception {
		
		SQLiteDatabase checkDb = null;		
		int recCount = 0;
	    
		try {

			if(dbTrans != null){
            	checkDb = dbTrans;
            }
            else{
            	checkDb = getWritableDatabase();
            }
            
        	if (checkDb == null) throw new Exception("SQLite getWritableDatabase fail.");
        	recCount = checkDb.delete(tablename, wherefield, whereValue);
        	
		} catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		} finally {
        	
            if (dbTrans == null && checkDb != null) {
            	checkDb.close();
            }
        }

		return recCount;
	}
	
	public synchronized boolean execSQL(SQLiteDatabase dbTrans, String query) throws Exception {

		if (D) Log.v(TAG, CLASS + ", execSQL > " + query);
		
		SQLiteDatabase checkDb = null;		

		try {
			
			if(dbTrans != null){
            	checkDb = dbTrans;
            }
            else{
            	checkDb = getWritableDatabase();
            }
            
        	if (checkDb == null) throw new Exception("SQLite getWritableDatabase fail.");
        	checkDb.execSQL(query);
        	
		} catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		} finally {
        	
            if (dbTrans == null && checkDb != null) {
            	checkDb.close();
            }
        }

		// Always true on return, since any failure leaves through the rethrown exception.
		return true;
	}

	public synchronized ArrayList<HashMap<String, String>> select(SQLiteDatabase dbTrans, String query) throws Exception {
		
		ArrayList<HashMap<String, String>> queryData = null;
		SQLiteDatabase checkDb = null;
		Cursor cursor = null;
	    
		try {
			queryData = new ArrayList<HashMap<String, String>>();
			
			if(dbTrans != null){
            	checkDb = dbTrans;
            }
            else{
            	checkDb = getWritableDatabase();
            }
        	
        	if (checkDb == null) throw new Exception("SQLite getWritableDatabase fail.");
        	cursor = checkDb.rawQuery(query, null);

			while (cursor.moveToNext()) {
				HashMap<String, String> row = new HashMap<String, String>();

				// Each map gets one entry per column, keyed by column name; if the result has
				// duplicate column names, only the last value is kept.
				final int nCol = cursor.getColumnCount();

				for (int i = 0; i < nCol; i++) {
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}

				queryData.add(row);
			}
        	
		} catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		} finally {
			
			// The cursor is released before the database close below, and this also happens when
			// the row loop threw.
			if (cursor != null) {
				cursor.deactivate();
				cursor.close();
			}
        	
            if (dbTrans == null && checkDb != null) {
            	checkDb.close();
            }
            
        }
		
		return queryData;
	}
	
}
