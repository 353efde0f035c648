/*
 * Hands out increasing integers from named counters kept in UNIQUE_KEY_MASTER. getUniqueKey opens
 * its own connection and transaction, raises a counter by one, reads it back and returns that
 * number. The one-argument form uses the GLOBAL row that InitRowScriptVer1 seeds. A key must
 * already have a row, because nothing here inserts one on demand.
 */
package com.welvador.abooka.dao;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.welvador.common.dao.InnSQLiteChange_BaseBiz;
import com.welvador.common.dao.InnSQLiteOpenHelper;
import com.welvador.common.dao.InnSQLiteQueryValueUtil;
import com.welvador.common.debug.InnExceptionLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 유니크 키를 도와주는 이라...
 */
public class AbookaSQLiteChange_UniqueKeyMasterBiz extends InnSQLiteChange_BaseBiz {
	//요게 있으면 로그 출력... 없으면 출력 안함.
	private static final String TAG = "inno";
	private static String CLASS = "AbookaSQLiteChange_UniqueKeyMasterBiz";
	private static boolean D = false;
	
	public static final class DBT_UNIQUE_KEY_MASTER implements BaseColumns {
		
		private DBT_UNIQUE_KEY_MASTER() {	}
		
		public static final String TABLE_NAME = "UNIQUE_KEY_MASTER";
		public static final String UKM_KEY = "UKM_KEY";
		public static final String UKM_VALUE = "UKM_VALUE";

		public static String GetTableScriptVer1() {
			String sql  = "";
			sql +="CREATE TABLE "+DBT_UNIQUE_KEY_MASTER.TABLE_NAME+" (";
			// UKM_KEY is the text primary key, so each key name holds exactly one value and the
			// SELECT below returns at most one row.
			sql +=" \""+DBT_UNIQUE_KEY_MASTER.UKM_KEY+"\" TEXT PRIMARY KEY NOT NULL UNIQUE";
			sql +=",\""+DBT_UNIQUE_KEY_MASTER.UKM_VALUE+"\" INTEGER NOT NULL";
			sql +=")";
			return sql;
			
		}
		
		/**
		 * Seeds the GLOBAL counter at 2, so the first getUniqueKey call returns 3: new storages
		 * take their id from it and must not meet the seeded storages 1 and 2.
		 */
		public static String[] InitRowScriptVer1() {
			
			String[] sql  = new String[1];
			{
				//초기화
				sql[0] = "INSERT INTO "+DBT_UNIQUE_KEY_MASTER.TABLE_NAME+" ("
					+DBT_UNIQUE_KEY_MASTER.UKM_KEY
					+", "+DBT_UNIQUE_KEY_MASTER.UKM_VALUE
					+")" + "  VALUES (" 
					+ "'GLOBAL', 2)";
			}
			return sql;
		}
	}
	
	@Override
	protected String getTableName() {
		return DBT_UNIQUE_KEY_MASTER.TABLE_NAME;
	}
	
	/**
	 * 적당히 유니크키 만들어서
	 */
	public static int getUniqueKey(
			InnSQLiteOpenHelper dbhelper) throws Exception {
		return getUniqueKey(dbhelper,"GLOBAL");
	}
	/**
	 * 적당히 유니크키 만들어서
	 */
	public static int getUniqueKey(
			InnSQLiteOpenHelper dbhelper,
			String ukmkey
			) throws Exception {
		
		String query;
		Date date_now = new Date();
		SQLiteDatabase dbTrans = null;
		
		try {
			// The increment and the read share one transaction, so the value read is the one this
			// UPDATE wrote. The increment is kept only if the read also succeeds.
			dbTrans = dbhelper.getNewDatabase();
			dbTrans.beginTransaction();
			
			query = "";
			query += "UPDATE "+DBT_UNIQUE_KEY_MASTER.TABLE_NAME;
			query += " SET "+DBT_UNIQUE_KEY_MASTER.UKM_VALUE+" = "+DBT_UNIQUE_KEY_MASTER.UKM_VALUE+" + 1";
			query += " WHERE "+DBT_UNIQUE_KEY_MASTER.UKM_KEY+"="+InnSQLiteQueryValueUtil.get(ukmkey);
			boolean bVal = dbhelper.execSQL(dbTrans,query);
			// A false result from execSQL becomes an exception before any read happens.
			if(!bVal) {
				throw new Exception("unique key make fail");
			}
			
			query = "";
			query += "SELECT "+DBT_UNIQUE_KEY_MASTER.UKM_VALUE+" FROM "+DBT_UNIQUE_KEY_MASTER.TABLE_NAME;
			query += " WHERE "+DBT_UNIQUE_KEY_MASTER.UKM_KEY+"="+InnSQLiteQueryValueUtil.get(ukmkey);
			ArrayList<HashMap<String, String>> array = dbhelper.select(dbTrans,query);
			// An empty result means the key was never seeded. Throwing here skips
			// setTransactionSuccessful, so endTransaction rolls the UPDATE back.
			if(array.size()==0) {
				throw new Exception("need key registed.");
			}
			
			dbTrans.setTransactionSuccessful();
			
			// select yields strings, which are parsed back to int: a stored 10 is raised to 11
			// above, read as "11" and returned as 11. The finally block then commits.
			return Integer.valueOf(array.get(0).get(DBT_UNIQUE_KEY_MASTER.UKM_VALUE));
			
		} catch(Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		} finally {
			dbTrans.endTransaction();
			if(dbTrans.isOpen()) {
				dbTrans.close();
			}
		}
		
	}
	
	
	
}
