/*
 * Provides static helpers that insert, rename, delete and read rows of the book-group table. Each
 * method builds its SQL by string concatenation and runs it through the helper object passed in.
 * Title values go through InnSQLiteQueryValueUtil.get, while integer ids are appended as digits.
 * Only the delete opens its own database handle and transaction; the other methods pass a null
 * handle to the helper. The nested DBT_BOOKGROUP_MASTER class holds the table and column names
 * plus the version-1 create and seed scripts.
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

public class AbookaSQLiteChange_BookGroupMasterBiz extends InnSQLiteChange_BaseBiz { 
	
	private static String CLASS = AbookaSQLiteChange_BookGroupMasterBiz.class.getSimpleName();
	private static boolean D	= false;
	private static final String TAG = "inno";
		
	/**
	 * Supplies the nested class's table name to the base class.
	 */
	@Override
	protected String getTableName() { return DBT_BOOKGROUP_MASTER.TABLE_NAME; }

	/**
	 * Leaves the id column out, so the autoincrement primary key assigns it. Returns 1 when the
	 * helper's execSQL reports true and 0 otherwise, so the long result is not the new row id.
	 * InsertBookGroup passes a null handle here.
	 */
	private static long _InsertBookGroup(InnSQLiteOpenHelper db,SQLiteDatabase dbt,String BM_GROUP_TITLE) throws Exception
	{
		Date tc = new Date();
		try
		{
			String sql	=	"INSERT INTO "+DBT_BOOKGROUP_MASTER.TABLE_NAME+"(";
			sql		+=	" "+DBT_BOOKGROUP_MASTER.BM_GROUP_TITLE;
			sql		+=	") VALUES(";
			sql		+=	" "+InnSQLiteQueryValueUtil.get(BM_GROUP_TITLE);
			sql		+=	")";
			
			boolean result = db.execSQL(dbt, sql);
			return result?1:0;
		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		
	}
	
	public static long InsertBookGroup(InnSQLiteOpenHelper db,String BM_GROUP_TITLE) throws Exception
	{
		return _InsertBookGroup(db, null, BM_GROUP_TITLE);
	}
	


	/**
	 * Runs the delete on a new handle inside a transaction. setTransactionSuccessful is reached
	 * only after execSQL returns, so if execSQL throws, the endTransaction in finally ends the
	 * transaction without committing it. Returns 1 even when no row has the id.
	 */
	public static int DeleteStorage(InnSQLiteOpenHelper db, int BM_GROUP_ID) throws Exception
	{
		SQLiteDatabase dbt	= null;

		try
		{
			dbt	= db.getNewDatabase();
			dbt.beginTransaction();
			
			
			String sql	=	"DELETE FROM "+DBT_BOOKGROUP_MASTER.TABLE_NAME;
			sql		+=	" WHERE";
			sql		+=	"     "+DBT_BOOKGROUP_MASTER.BM_GROUP_ID+"="+BM_GROUP_ID;
			
			db.execSQL(dbt, sql);

			dbt.setTransactionSuccessful();
			
			return 1;
		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}finally{
			dbt.endTransaction();
			if (dbt.isOpen())
				dbt.close();
		}
	}
	
	/**
	 * Returns 1 or 0 from the helper's execSQL flag, without a transaction of its own.
	 */
	public static int UpdateGroupName(InnSQLiteOpenHelper db, int BM_GROUP_ID, String BM_GROUP_TITLE) throws Exception
	{
		Date tc 				= new Date();

		try
		{
			

			String sql	=	"UPDATE "+DBT_BOOKGROUP_MASTER.TABLE_NAME;
			sql		+=	" SET "+DBT_BOOKGROUP_MASTER.BM_GROUP_TITLE+" = "+InnSQLiteQueryValueUtil.get(BM_GROUP_TITLE)+"";
			sql		+=	" WHERE";
			sql		+=	"     "+DBT_BOOKGROUP_MASTER.BM_GROUP_ID+"="+BM_GROUP_ID;
			
			boolean result = db.execSQL(null, sql); 

			return result?1:0;
		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
	}
	
	/**
	 * Because the id is the primary key, at most one row matches. Returns that row's title, or
	 * null when no row has the id. A failing select is logged by both catch blocks before it is
	 * rethrown.
	 */
	public static String selectBookGroupName(InnSQLiteOpenHelper db, int BM_GROUP_ID) throws Exception
	{
		String result = null;
		
		try
		{
			String sql	=	"SELECT *";
			sql		+=	" FROM "+DBT_BOOKGROUP_MASTER.TABLE_NAME;
			sql		+=	" WHERE";
			sql		+=	"     "+DBT_BOOKGROUP_MASTER.BM_GROUP_ID+"="+BM_GROUP_ID;
			
			try
			{
				ArrayList<HashMap<String,String>> array = db.select(null, sql);
				if (array.size()==0)
					return result;
				else
					return array.get(0).get(DBT_BOOKGROUP_MASTER.BM_GROUP_TITLE);
			}catch(Exception e){
				InnExceptionLog.LogStackTrace(e);
				throw e;
			}
		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
	}
	
	/**
	 * Returns null rather than an empty list when the table has no rows, so callers must check for
	 * null.
	 */
	public static ArrayList<HashMap<String,String>> selectBookGroupList(InnSQLiteOpenHelper db) throws Exception
	{
		ArrayList<HashMap<String,String>> result = null;
		
		try
		{
			String sql	=	"SELECT *";
			sql		+=	" FROM "+DBT_BOOKGROUP_MASTER.TABLE_NAME;
			
			try
			{
				ArrayList<HashMap<String,String>> array = db.select(null, sql);
				if (array.size()==0)
					return result;
				else
					return array;
			}catch(Exception e){
				InnExceptionLog.LogStackTrace(e);
				throw e;
			}
		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
	}
	
	/**
	 * Holds only constants and static scripts, and its private constructor blocks instances.
	 */
	public static final class DBT_BOOKGROUP_MASTER implements BaseColumns {
		public static final String TABLE_NAME = "BOOKGROUP_MASTER";
		public static final String  BM_GROUP_ID   = "BM_GROUP_ID";
		public static final String  BM_GROUP_TITLE   = "BM_GROUP_TITLE";

		/**
		 * This class cannot be instantiated
		 */
		private DBT_BOOKGROUP_MASTER() {
		}
		
		/**
		 * Returns three statements to run in order: the table first, then the two indexes that
		 * depend on it. pre is empty before the first column and a comma after it, which separates
		 * the column definitions.
		 */
		public static String[] GetTableScriptVer1()
		{
			String[] sql = new String[3];
			String pre = "";
			
			sql[0] = "";
			sql[0] = "CREATE TABLE "+TABLE_NAME+" (";
			sql[0] += pre+" \""+DBT_BOOKGROUP_MASTER.BM_GROUP_ID+"\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE"; pre=",";
			sql[0] += pre+"\""+DBT_BOOKGROUP_MASTER.BM_GROUP_TITLE+"\" TEXT NOT NULL"; pre=",";
			sql[0] += ")";
			
			sql[1] = "";
			sql[1] = "CREATE INDEX "+TABLE_NAME+"_IDX1 ON "+TABLE_NAME+"("+DBT_BOOKGROUP_MASTER.BM_GROUP_ID+");";
			
			sql[2] = "";
			sql[2] = "CREATE INDEX "+TABLE_NAME+"_IDX2 ON "+TABLE_NAME+"("+DBT_BOOKGROUP_MASTER.BM_GROUP_TITLE+");";

			return sql;
		}
		
		/**
		 * Gives the seeded row the explicit id 0. Autoincrement starts at 1 for later inserts, so
		 * this default group keeps an id that no added group receives.
		 */
		public static String[] InitRowScriptVer1()
		{
			Date tc = new Date();
			String[] sql = new String[1];
			String pre = "";

			pre 		= "";
			sql[0] 		= "";
			sql[0] += "INSERT INTO "+TABLE_NAME+" ("+DBT_BOOKGROUP_MASTER.BM_GROUP_ID+","+DBT_BOOKGROUP_MASTER.BM_GROUP_TITLE+")";
			// default group row with id 0
			sql[0] += "  VALUES ("+0+",'"+"기본 책장"+"')"; pre=",";

			return sql;
		}
	}
	
}
