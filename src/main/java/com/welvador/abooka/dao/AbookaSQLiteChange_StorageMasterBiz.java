/*
 * Builds and runs the SQL for the STORAGE_MASTER table: inserting a storage row, deleting one,
 * renaming it, changing its password and adjusting its content count. Each statement is assembled
 * as a string and passed to the InnSQLiteOpenHelper's execSQL. Most methods map a true result to 1
 * and a false result to 0, and every method logs and then rethrows any exception. Methods that
 * take a SQLiteDatabase argument run inside the caller's transaction. DeleteStorage opens its own
 * transaction so that the content update and the delete succeed or fail together. The nested
 * DBT_STORAGE_MASTER class holds the column names and the create and seed scripts that the open
 * helper runs.
 */
package com.welvador.abooka.dao;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.welvador.common.dao.InnSQLiteChange_BaseBiz;
import com.welvador.common.dao.InnSQLiteOpenHelper;
import com.welvador.common.dao.InnSQLiteQueryValueUtil;
import com.welvador.common.debug.InnExceptionLog;

import java.util.Date;

public class AbookaSQLiteChange_StorageMasterBiz  extends InnSQLiteChange_BaseBiz {
	//요게 있으면 로그 출력... 없으면 출력 안함.
	private static final String TAG = "inno";
	private static String CLASS = "AbookaSQLiteChange_StorageMasterBiz";
	private static boolean D = false;
	
	/**
	 * Reports STORAGE_MASTER to InnSQLiteChange_BaseBiz as this class's table.
	 */
	@Override
	protected String getTableName() {
		return DBT_STORAGE_MASTER.TABLE_NAME;
	}
	
	/**
	 * Inserts one row with an explicit id, so the AUTOINCREMENT column does not pick it, and an
	 * sm_storageId already in the table breaks the primary key constraint. The result is 1 when
	 * execSQL reports success and 0 otherwise.
	 */
	private static long _InsertContent(
			InnSQLiteOpenHelper dbhelper,
			SQLiteDatabase dbTrans,
			int 	sm_storageId,
			String	sm_storageTitle,
			String	sm_storagePassword,
			int		sm_storageOrder,
			int		sm_contentCount)  throws Exception {
		
		String query;
		// A single timestamp feeds both SM_REG_DATE and SM_MOD_DATE, so a new row's two dates are
		// equal.
		Date date_now = new Date();
		
		try {
			query = "";
			query += "INSERT INTO "+DBT_STORAGE_MASTER.TABLE_NAME+"(";
			query += " " + DBT_STORAGE_MASTER.SM_STORAGE_ID;
			query += "," + DBT_STORAGE_MASTER.SM_STORAGE_TITLE;
			query += "," + DBT_STORAGE_MASTER.SM_STORAGE_PASSWORD;
			query += "," + DBT_STORAGE_MASTER.SM_STORAGE_ORDER;
			query += "," + DBT_STORAGE_MASTER.SM_CONTENT_COUNT;
			query += "," + DBT_STORAGE_MASTER.SM_REG_DATE;
			query += "," + DBT_STORAGE_MASTER.SM_MOD_DATE;
			query += ") VALUES(";
			query += " " + sm_storageId;
			// The strings and the date go through InnSQLiteQueryValueUtil.get to become SQL
			// literals, while the int values are concatenated as they are.
			query += "," + InnSQLiteQueryValueUtil.get(sm_storageTitle);
			query += "," + InnSQLiteQueryValueUtil.get(sm_storagePassword);
			query += "," + sm_storageOrder;
			query += "," + sm_contentCount;
			query += "," + InnSQLiteQueryValueUtil.get(date_now);
			query += "," + InnSQLiteQueryValueUtil.get(date_now);
			query += ")";
			boolean bVal = dbhelper.execSQL(dbTrans,query);
			
			if(bVal) {
				return 1;
			} else {
				return 0;
			}
			
		} catch(Exception e) {
			// Logging here and then rethrowing means a caller inside a transaction still sees the
			// failure and never reaches its setTransactionSuccessful.
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		
	}

	/**
	 * Creates a storage with the caller's id and title, an empty password (the column is NOT
	 * NULL), order 3 and a count of 0. It passes null in place of a transaction.
	 */
	public static long InsertStorage(
			InnSQLiteOpenHelper dbhelper,
			int 	sm_storageId,
			String	sm_storageTitle) throws Exception {
		return _InsertContent(dbhelper,null,sm_storageId,sm_storageTitle,"",3,0);
	}
	
	
	/**
	 * 보관함 삭제
	 */
	public static int DeleteStorage(
			InnSQLiteOpenHelper dbhelper,
			int sm_storageid) throws Exception {
		
		SQLiteDatabase dbTrans = null;
		
		try {
			// A fresh database handle carries the transaction, and both steps below receive it.
			dbTrans = dbhelper.getNewDatabase();
			dbTrans.beginTransaction();
			
			String query;
			
			{
				//contents of the storage
				AbookaSQLiteChange_ContentMasterBiz._UpdateDeleteStorage(dbhelper,dbTrans,sm_storageid);
			}
			
			{
				//storage delete
				query = "";
				// The row is deleted only after the contents step has run on the same dbTrans, so
				// if either step throws, neither change is kept.
				query += "DELETE FROM "+DBT_STORAGE_MASTER.TABLE_NAME;
				query += " WHERE";
				query += "     "+DBT_STORAGE_MASTER.SM_STORAGE_ID+"="+sm_storageid;
				dbhelper.execSQL(dbTrans,query);
			}
			
			// This line is reached only when both statements returned without throwing.
			// endTransaction in the finally block then commits; on any other path it rolls back.
			dbTrans.setTransactionSuccessful();
			
		} catch(Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		} finally {
			dbTrans.endTransaction();
			if(dbTrans.isOpen()) {
				dbTrans.close();
			}
		}
		
		// The method returns 1 whenever no exception occurred, because the delete's execSQL result
		// is not consulted.
		return 1;
	}
	
	
	/**
	 * 보관함 이름 변경
	 */
	public static int UpdateGroupName(
			InnSQLiteOpenHelper dbhelper,
			int 	sm_storageId,
			String sm_storageTitle) throws Exception {
		
		String query;
		Date date_now = new Date();
		
		try {
			query = "";
			query += "UPDATE "+DBT_STORAGE_MASTER.TABLE_NAME;
			// Only the title column changes, so SM_MOD_DATE keeps its earlier value.
			query += " SET "+DBT_STORAGE_MASTER.SM_STORAGE_TITLE+"="+InnSQLiteQueryValueUtil.get(sm_storageTitle);
			query += " WHERE";
			query += "     "+DBT_STORAGE_MASTER.SM_STORAGE_ID+"="+sm_storageId;
			// As in InsertStorage, null is passed where other methods pass a transaction.
			boolean bVal = dbhelper.execSQL(null,query);
			if(bVal) {
				return 1;
			} else {
				return 0;
			}
			
		} catch(Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		
	}
	/**
	 * 보관함 비밀번호 변경
	 */
	public static int UpdatePassword(
			InnSQLiteOpenHelper dbhelper,
			int 	sm_storageId,
			String sm_storagePassword) throws Exception {
		
		String query;
		Date date_now = new Date();
		
		try {
			query = "";
			query += "UPDATE "+DBT_STORAGE_MASTER.TABLE_NAME;
			// Same shape as UpdateGroupName but writes the password column; the seed rows and
			// InsertStorage store an empty string here.
			query += " SET "+DBT_STORAGE_MASTER.SM_STORAGE_PASSWORD+"="+InnSQLiteQueryValueUtil.get(sm_storagePassword);
			query += " WHERE";
			query += "     "+DBT_STORAGE_MASTER.SM_STORAGE_ID+"="+sm_storageId;
			boolean bVal = dbhelper.execSQL(null,query);
			if(bVal) {
				return 1;
			} else {
				return 0;
			}
			
		} catch(Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		
	}

	/**
	 * Column-name constants and schema scripts for STORAGE_MASTER; the private constructor keeps
	 * the class from being instantiated.
	 */
	public static final class DBT_STORAGE_MASTER implements BaseColumns {
		
		private DBT_STORAGE_MASTER() {	}
		
		public static final String TABLE_NAME = "STORAGE_MASTER";
		public static final String SM_STORAGE_ID = "SM_STORAGE_ID";
		public static final String SM_STORAGE_TITLE = "SM_STORAGE_TITLE";
		public static final String SM_STORAGE_PASSWORD = "SM_STORAGE_PASSWORD";
		public static final String SM_STORAGE_ORDER = "SM_STORAGE_ORDER";
		public static final String SM_CONTENT_COUNT = "SM_CONTENT_COUNT";
		public static final String SM_REG_DATE = "SM_REG_DATE";
		public static final String SM_MOD_DATE = "SM_MOD_DATE";

		/**
		 * Returns the CREATE TABLE statement followed by three CREATE INDEX statements. They must
		 * run in array order, because each index needs the table to exist. With INTEGER PRIMARY
		 * KEY AUTOINCREMENT, a row inserted without an id gets one larger than any id used before.
		 */
		public static String[] GetTableScriptVer1() {
			String[] sql  = new String[4];
			sql[0] = "CREATE TABLE "+DBT_STORAGE_MASTER.TABLE_NAME+" (";
			sql[0] += " \""+DBT_STORAGE_MASTER.SM_STORAGE_ID+"\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE";
			sql[0] += ",\""+DBT_STORAGE_MASTER.SM_STORAGE_TITLE+"\" TEXT NOT NULL";
			sql[0] += ",\""+DBT_STORAGE_MASTER.SM_STORAGE_PASSWORD+"\" TEXT NOT NULL";
			sql[0] += ",\""+DBT_STORAGE_MASTER.SM_STORAGE_ORDER+"\" INTEGER NOT NULL";
			sql[0] += ",\""+DBT_STORAGE_MASTER.SM_CONTENT_COUNT+"\" INTEGER NOT NULL";
			sql[0] += ",\""+DBT_STORAGE_MASTER.SM_REG_DATE+"\" DATETIME NOT NULL";
			sql[0] += ",\""+DBT_STORAGE_MASTER.SM_MOD_DATE+"\" DATETIME NOT NULL";
			sql[0] += ")";
			
			sql[1] = "CREATE INDEX "+DBT_STORAGE_MASTER.TABLE_NAME+"_IDX1 ON "+DBT_STORAGE_MASTER.TABLE_NAME+"("+DBT_STORAGE_MASTER.SM_STORAGE_ID+");";
			sql[2] = "CREATE INDEX "+DBT_STORAGE_MASTER.TABLE_NAME+"_IDX2 ON "+DBT_STORAGE_MASTER.TABLE_NAME+"("+DBT_STORAGE_MASTER.SM_REG_DATE+");";
			sql[3] = "CREATE INDEX "+DBT_STORAGE_MASTER.TABLE_NAME+"_IDX3 ON "+DBT_STORAGE_MASTER.TABLE_NAME+"("+DBT_STORAGE_MASTER.SM_STORAGE_TITLE+");";
			return sql;
			
		}
		
		/**
		 * Seeds the two default storages at orders 1 and 2, with an empty password and a count of
		 * 0. No id is given, so on a fresh table they get 1 and 2. A third default storage takes
		 * id 0, the group every import goes into (the same id as the default BOOKGROUP_MASTER row).
		 */
		public static String[] InitRowScriptVer1() {
			
			// All three seed rows use this one timestamp for both of their date columns.
			Date date_now = new Date();
			String[] sql  = new String[3];
			{
				sql[0] = "INSERT INTO "+DBT_STORAGE_MASTER.TABLE_NAME+" ("
							+DBT_STORAGE_MASTER.SM_STORAGE_TITLE
							+", "+DBT_STORAGE_MASTER.SM_STORAGE_PASSWORD
							+", "+DBT_STORAGE_MASTER.SM_STORAGE_ORDER
							+", "+DBT_STORAGE_MASTER.SM_CONTENT_COUNT
							+", "+DBT_STORAGE_MASTER.SM_REG_DATE
							+", "+DBT_STORAGE_MASTER.SM_MOD_DATE
							+")" + "  VALUES (" 
							+ "'책 보관함', '', "+1+", 0, "
							+InnSQLiteQueryValueUtil.get(date_now)
							+","+InnSQLiteQueryValueUtil.get(date_now)
							+" )";
				sql[1] = "INSERT INTO "+DBT_STORAGE_MASTER.TABLE_NAME+" ("
							+DBT_STORAGE_MASTER.SM_STORAGE_TITLE
							+", "+DBT_STORAGE_MASTER.SM_STORAGE_PASSWORD
							+", "+DBT_STORAGE_MASTER.SM_STORAGE_ORDER
							+", "+DBT_STORAGE_MASTER.SM_CONTENT_COUNT
							+", "+DBT_STORAGE_MASTER.SM_REG_DATE
							+", "+DBT_STORAGE_MASTER.SM_MOD_DATE
							+")" + "  VALUES (" 
							+ "'파일 보관함', '', "+2+", 0, "
							+InnSQLiteQueryValueUtil.get(date_now)
							+","+InnSQLiteQueryValueUtil.get(date_now)
							+" )";
				// Explicit id 0 is below the sequence reached by the first two rows, so it does
				// not move the next automatic id, which stays 3.
				sql[2] = "INSERT INTO "+DBT_STORAGE_MASTER.TABLE_NAME+" ("
							+DBT_STORAGE_MASTER.SM_STORAGE_ID
							+", "+DBT_STORAGE_MASTER.SM_STORAGE_TITLE
							+", "+DBT_STORAGE_MASTER.SM_STORAGE_PASSWORD
							+", "+DBT_STORAGE_MASTER.SM_STORAGE_ORDER
							+", "+DBT_STORAGE_MASTER.SM_CONTENT_COUNT
							+", "+DBT_STORAGE_MASTER.SM_REG_DATE
							+", "+DBT_STORAGE_MASTER.SM_MOD_DATE
							+")" + "  VALUES (" 
							+ "0, '기본 책장', '', "+0+", 0, "
							+InnSQLiteQueryValueUtil.get(date_now)
							+","+InnSQLiteQueryValueUtil.get(date_now)
							+" )";
			}
			return sql;
		}
	}
	
	
	//카운트 감소
	public static int _UpdateContentCountMinus(
			InnSQLiteOpenHelper dbhelper,
			SQLiteDatabase dbTrans,
			int 	sm_storageId) throws Exception {
		
		String query;
		Date date_now = new Date();
		
		try {
			query = "";
			query += "UPDATE "+DBT_STORAGE_MASTER.TABLE_NAME;
			// The decrement is computed in SQL against the stored value, so no read is needed
			// first; a count of 5 becomes 4. An id with no row changes nothing.
			query += " SET "+DBT_STORAGE_MASTER.SM_CONTENT_COUNT+" = "+DBT_STORAGE_MASTER.SM_CONTENT_COUNT+" - 1";
			query += " WHERE";
			query += "     "+DBT_STORAGE_MASTER.SM_STORAGE_ID+"="+sm_storageId;
			boolean bVal = dbhelper.execSQL(dbTrans,query);
			if(bVal) {
				return 1;
			} else {
				return 0;
			}
			
		} catch(Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		
	}
	
	//카운트 증가
	public static int _UpdateContentCountPlus(
			InnSQLiteOpenHelper dbhelper,
			SQLiteDatabase dbTrans,
			int 	sm_storageId) throws Exception {
		
		String query;
		Date date_now = new Date();
		
		try {
			query = "";
			query += "UPDATE "+DBT_STORAGE_MASTER.TABLE_NAME;
			// Mirrors the decrement: a count of 4 becomes 5, inside the caller's dbTrans.
			query += " SET "+DBT_STORAGE_MASTER.SM_CONTENT_COUNT+" = "+DBT_STORAGE_MASTER.SM_CONTENT_COUNT+" + 1";
			query += " WHERE";
			query += "     "+DBT_STORAGE_MASTER.SM_STORAGE_ID+"="+sm_storageId;
			boolean bVal = dbhelper.execSQL(dbTrans,query);
			if(bVal) {
				return 1;
			} else {
				return 0;
			}
			
		} catch(Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		
	}
	
	//카운트 설정
	public static int _UpdateContentTotalCount(
			InnSQLiteOpenHelper dbhelper,
			SQLiteDatabase dbTrans,
			int sm_storageId,
			int total_count) throws Exception {
		
		String query;
		Date date_now = new Date();
		
		try {
			query = "";
			query += "UPDATE "+DBT_STORAGE_MASTER.TABLE_NAME;
			// Overwrites the count with an absolute value rather than adjusting it; a stored 9
			// becomes 3 when total_count is 3.
			query += " SET "+DBT_STORAGE_MASTER.SM_CONTENT_COUNT+" = "+total_count;
			query += " WHERE";
			query += "     "+DBT_STORAGE_MASTER.SM_STORAGE_ID+"="+sm_storageId;
			boolean bVal = dbhelper.execSQL(dbTrans,query);
			if(bVal) {
				return 1;
			} else {
				return 0;
			}
			
		} catch(Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		
	}
	
	
}
