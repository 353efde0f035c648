/*
 * Stores and reads one row per library in the LIBRARY_MASTER SQLite table, keyed by LM_DOMAIN.
 * Each row holds the login ID, password and auto-login flag, plus display data such as the title,
 * logo URL and tag name. The nested DBT_LIBRARY_MASTER class holds the column names and the create
 * script. Every statement in the outer class is built by joining those names with values passed
 * through escapeSql. Each write method (insert, delete and the three updates) opens its own
 * database from the helper, runs one statement in a transaction and closes it. Reads go through
 * hlpr.select and return a list, the first row or a single column, with null or a default when
 * nothing matches.
 */
package com.welvador.abooka.dao;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.welvador.common.dao.InnSQLiteChange_BaseBiz;
import com.welvador.common.dao.InnSQLiteOpenHelper;
import com.welvador.common.debug.InnExceptionLog;

import java.util.ArrayList;
import java.util.HashMap;

public class AbookaSQLiteChange_LibraryMasterBiz extends InnSQLiteChange_BaseBiz{
	private static final String TAG = "inno";
	private static String CLASS = "AbookaSQLiteChange_LibraryMasterBiz";
	private static boolean D = false;
	@Override
	protected String getTableName() {
		// Gives LIBRARY_MASTER as this class's table name, the same constant the create script and
		// every query below use.
		return DBT_LIBRARY_MASTER.TABLE_NAME;
	}

	// 작은따옴표를 이스케이프해서 SQL 문자열 리터럴 안에 넣는다 (null 은 "null" 그대로)
	private static String escapeSql(String value) {
		// String.valueOf turns a null value into the four letters "null", so a missing value is
		// stored as that text rather than SQL NULL. Doubling each quote keeps the value inside its
		// literal, e.g. O'Brien becomes O''Brien and is written as 'O''Brien'.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Holds the column names and the create script for the table. The private constructor keeps it
	 * a holder of constants. The BaseColumns names it inherits are not part of the created
	 * columns.
	 */
	public static final class DBT_LIBRARY_MASTER implements BaseColumns{
		private DBT_LIBRARY_MASTER(){}
		
		public static final String TABLE_NAME = "LIBRARY_MASTER";		
		public static final String LM_DOMAIN = "LM_DOMAIN"; //도메인명 			
		public static final String LM_AUTO_LOGIN= "LM_AUTO_LOGIN";//자동로긴여부	
		public static final String LM_USER_ID= "LM_USER_ID";//회원아이디			
		public static final String LM_USER_PASS = "LM_USER_PASS";	//회원비밀번호					
		public static final String LM_TITLE ="LM_TITLE";	//도메인명			
		public static final String LM_LIBRARY_ID="LM_LIBRARY_ID"; //도서관아이디		
		public static final String LM_LIBRARY_TYPE="LM_LIBRARY_TYPE"; //도서관타입			
		public static final String LM_ISMAIN="LM_ISMAIN"; //메인놔타입			
		public static final String LM_ID="LM_ID"; //naver아이디 네아로용아이디			
		public static final String LM_PROVIDE_TYPE="LM_PROVIDE_TYPE"; //관종말머리 아꼬명 재설정			
		public static final String LM_LOGO_URL="LM_LOGO_URL"; //로고url			
		public static final String LM_TAG_NAME="LM_TAG_NAME"; //태그명	
		/**
		 * Returns three statements that must run in array order: the CREATE TABLE first, then the
		 * two indexes, which refer to the table. Every column is NOT NULL and LM_DOMAIN is the
		 * primary key, so SQLite rejects a second row with the same domain. LM_LIBRARY_ID is the
		 * only INTEGER column; the insert below sends it as a quoted text like '12', and SQLite's
		 * integer affinity stores that as 12.
		 */
		public static String[] GetTableScriptVer1(){
			String[] sql = new String[3];
			sql[0] = "CREATE TABLE "+ TABLE_NAME+ " (";
			sql[0] += " \"" + LM_DOMAIN  	+ "\" TEXT PRIMARY KEY NOT NULL";
			sql[0] += ",\"" + LM_USER_ID    	+ "\" TEXT NOT NULL";
			sql[0] += ",\"" + LM_USER_PASS      	+ "\" TEXT NOT NULL";
			sql[0] += ",\"" + LM_AUTO_LOGIN    + "\" TEXT NOT NULL";					
			sql[0] += ",\"" + LM_TITLE       	+ "\" TEXT NOT NULL";	
			// Integer affinity converts numeric text to an integer. Non-numeric text such as 'abc'
			// is kept as text in this column.
			sql[0] += ",\"" + LM_LIBRARY_ID     	+ "\"  INTEGER NOT NULL";	
			sql[0] += ",\"" + LM_LIBRARY_TYPE     	+ "\" TEXT NOT NULL";				
			sql[0] += ",\"" + LM_ISMAIN     	+ "\" TEXT NOT NULL";						
			sql[0] += ",\"" + LM_ID     	+ "\" TEXT NOT NULL";		
			sql[0] += ",\"" + LM_PROVIDE_TYPE     	+ "\" TEXT NOT NULL";			
			sql[0] += ",\"" + LM_LOGO_URL     	+ "\" TEXT NOT NULL";			
			sql[0] += ",\"" + LM_TAG_NAME     	+ "\" TEXT NOT NULL";			
			sql[0] += ")";
			sql[1] = "CREATE INDEX " + TABLE_NAME + "_IDX1 ON " + TABLE_NAME + "(" + LM_DOMAIN + ");";
			sql[2] = "CREATE INDEX " + TABLE_NAME + "_IDX2 ON " + TABLE_NAME + "(" + LM_TITLE + ");";
			return sql;
		}
	}

	
	   /*******************************************************************************
     * 함수명 : insertLibrary()
     * 설명 : 도서관정보를 저장
     * 인자 : 
     * -S : InnSQLiteOpenHelper   최상위 SQLiteOpenHelper.
     * -Ih :  LM_DOMAIN,LM_USER_ID,LM_USER_PASS,LM_AUTO_LOGIN, LM_TITLE, LM_LIBRARY_ID, LM_LIBRARY_TYPE, LM_ISMAIN, LM_ID, LM_PROVIDE_TYPE, LM_LOGO_URL, LM_TAG_NAME
     *              
     * 반환값 : execSQL 결과
     *******************************************************************************/	


	public static boolean insertLibrary(InnSQLiteOpenHelper hlpr, SQLiteDatabase dbTrans, HashMap<String, String>hmIn)throws Exception{
		String sql = "";
		boolean bResult = false;
		try {
			// The transaction runs on a fresh database from the helper. This same object is ended
			// and closed in the finally block.
			dbTrans = hlpr.getNewDatabase();
			dbTrans.beginTransaction();
			
			sql = "INSERT INTO " + DBT_LIBRARY_MASTER.TABLE_NAME + "(";
			sql += " " + DBT_LIBRARY_MASTER.LM_DOMAIN + ""; 
			sql += "," + DBT_LIBRARY_MASTER.LM_USER_ID +  "";
			sql += "," + DBT_LIBRARY_MASTER.LM_USER_PASS +  "";
			sql += "," + DBT_LIBRARY_MASTER.LM_AUTO_LOGIN + "";
			sql += "," + DBT_LIBRARY_MASTER.LM_TITLE + "";
			sql += "," + DBT_LIBRARY_MASTER.LM_LIBRARY_ID + "";
			sql += "," + DBT_LIBRARY_MASTER.LM_LIBRARY_TYPE + "";
			sql += "," + DBT_LIBRARY_MASTER.LM_ISMAIN + "";
			sql += "," + DBT_LIBRARY_MASTER.LM_ID + "";
			sql += "," + DBT_LIBRARY_MASTER.LM_PROVIDE_TYPE + "";
			sql += "," + DBT_LIBRARY_MASTER.LM_LOGO_URL + "";
			sql += "," + DBT_LIBRARY_MASTER.LM_TAG_NAME + "";
			sql += ") VALUES(";			
			// The values are taken from hmIn by the same column-name keys, in the same order as
			// the column list above. A key missing from the map is stored as the text "null", so
			// the NOT NULL constraints are not triggered by a missing key.
			sql += " '" + escapeSql(hmIn.get(DBT_LIBRARY_MASTER.LM_DOMAIN)) + "'";
			sql += " , '" + escapeSql(hmIn.get(DBT_LIBRARY_MASTER.LM_USER_ID))+ "'";
			sql += " , '" + escapeSql(hmIn.get(DBT_LIBRARY_MASTER.LM_USER_PASS))+ "'";
			sql += " , '" + escapeSql(hmIn.get(DBT_LIBRARY_MASTER.LM_AUTO_LOGIN))+ "'";
			sql += " , '" + escapeSql(hmIn.get(DBT_LIBRARY_MASTER.LM_TITLE))+ "'";
			sql += " , '" + escapeSql(hmIn.get(DBT_LIBRARY_MASTER.LM_LIBRARY_ID))+ "'";
			sql += " , '" + escapeSql(hmIn.get(DBT_LIBRARY_MASTER.LM_LIBRARY_TYPE))+ "'";
			sql += " , '" + escapeSql(hmIn.get(DBT_LIBRARY_MASTER.LM_ISMAIN))+ "'";
			sql += " , '" + escapeSql(hmIn.get(DBT_LIBRARY_MASTER.LM_ID))+ "'";
			sql += " , '" + escapeSql(hmIn.get(DBT_LIBRARY_MASTER.LM_PROVIDE_TYPE))+ "'";
			sql += " , '" + escapeSql(hmIn.get(DBT_LIBRARY_MASTER.LM_LOGO_URL))+ "'";
			sql += " , '" + escapeSql(hmIn.get(DBT_LIBRARY_MASTER.LM_TAG_NAME))+ "'";
			sql += ")";
			// The returned flag comes straight from the helper's execSQL. A duplicate LM_DOMAIN
			// breaks the primary key and is reported however that helper reports SQLite errors.
			bResult = hlpr.execSQL(dbTrans, sql);
			// Marking success only after the statement ran means endTransaction commits. If the
			// statement throws, this line is skipped and endTransaction rolls the insert back.
			dbTrans.setTransactionSuccessful();
		}
		catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			// The exception is logged and rethrown, so callers still see the failure. The finally
			// block still ends the transaction and closes the database.
			throw e;
		}
		finally {
			// endTransaction must run before close. It commits only if setTransactionSuccessful
			// was reached; otherwise it rolls back.
			dbTrans.endTransaction();
			if(dbTrans.isOpen())
				dbTrans.close();
		}
		return bResult;
	}	
	
	 /*******************************************************************************
     * 함수명 : selectLibrary(InnSQLiteOpenHelper hlpr, String LM_AUTO_LOGIN)
     * 설명 : 자동로그인정보를 통해 도서관정보 읽어오기 
     * 인자 : 
     * -S : InnSQLiteOpenHelper   최상위 SQLiteOpenHelper.
     * -I : LM_AUTO_LOGIN//자동로그인저장여부
     * 반환값 : 도서관정보 목록, 없으면 null
     *******************************************************************************/	

	public static ArrayList <HashMap<String, String>> selectLibrary(InnSQLiteOpenHelper hlpr, String LM_AUTO_LOGIN)throws Exception{
		String sql = "";
		ArrayList<HashMap<String, String>> arrResult = null;
		try {

			sql = "SELECT * FROM "+DBT_LIBRARY_MASTER.TABLE_NAME;
			// The auto-login flag is matched as exact text, so the caller must pass the same
			// string that was stored, e.g. the value given as LM_AUTO_LOGIN to insertLibrary or
			// updateLibrary.
			sql +=" WHERE "+DBT_LIBRARY_MASTER.LM_AUTO_LOGIN +" = " + "'"+escapeSql(LM_AUTO_LOGIN)+"'";
			arrResult=hlpr.select(null, sql);
			// No matching rows gives null, not an empty list, so callers must check for null
			// before iterating.
			if(arrResult.size()==0)
			{
				return null;
			}
				
			
		}
		catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		finally {
		}
		return arrResult;
	}	
	
	/*******************************************************************************
     * 함수명 : selectLibrary2()
     * 설명 : 도서관별 정보 가져오기
     * 인자 : 
     * -S : InnSQLiteOpenHelper   최상위 SQLiteOpenHelper.
     * -I : LM_DOMAIN
     *       
     * 반환값 : 첫 번째 도서관정보, 없으면 null
     *******************************************************************************/	

	public static HashMap<String, String> selectLibrary2(InnSQLiteOpenHelper hlpr, String LM_DOMAIN)throws Exception{
		String sql = "";
		HashMap<String, String> hmResult = null;
		try {
			sql = "SELECT * FROM "+DBT_LIBRARY_MASTER.TABLE_NAME;
			// LM_DOMAIN is the primary key, so this matches at most one row. The first element is
			// therefore the only one.
			sql +=" WHERE "+DBT_LIBRARY_MASTER.LM_DOMAIN +" = " + "'"+escapeSql(LM_DOMAIN)+"'";
				
			ArrayList<HashMap<String, String>> arrResult = hlpr.select(null, sql);
			if(arrResult.size() != 0)
			{
				hmResult = arrResult.get(0);
			}
		}
		catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		finally {
		}
		return hmResult;
	}		
	
	/*******************************************************************************
     * 함수명 : selectLibrary2()
     * 설명 : 회원정보 가져오기//auto_login 가져오기
     * 인자 : 
     * -S : InnSQLiteOpenHelper   최상위 SQLiteOpenHelper.
     * -I : LM_DOMAIN
     * - I : LM_USER_ID
     * 반환값 : 첫 번째 도서관정보, 없으면 null
     *******************************************************************************/	

	public static HashMap<String, String> selectLibrary2(InnSQLiteOpenHelper hlpr, String LM_DOMAIN, String LM_USER_ID)throws Exception{
		String sql = "";
		HashMap<String, String> hmResult = null;
		try {
			sql = "SELECT * FROM "+DBT_LIBRARY_MASTER.TABLE_NAME;
			sql +=" WHERE "+DBT_LIBRARY_MASTER.LM_DOMAIN +" = " + "'"+escapeSql(LM_DOMAIN)+"'";
			// Both the domain and the user ID must match. A row whose domain matches but whose
			// stored ID differs gives null.
			sql +=" AND "+DBT_LIBRARY_MASTER.LM_USER_ID +" = " + "'"+escapeSql(LM_USER_ID)+"'";
			ArrayList<HashMap<String, String>> arrResult = hlpr.select(null, sql);
			if(arrResult.size() != 0)
			{
				
				hmResult = arrResult.get(0);
				
			}
		}
		catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		finally {
		}
		return hmResult;
	}		
	/*******************************************************************************
     * 함수명 : getLibrary()
     * 설명 : 도서관정보 important 가져오기
     * 인자 : 
     * -S : InnSQLiteOpenHelper   최상위 SQLiteOpenHelper.
     * -I : LM_DOMAIN
     * - I : LM_LIBRARY_TYPE
     * 반환값 : 첫 번째 도서관정보, 없으면 null
     *******************************************************************************/	

	public static HashMap<String, String> getLibrary(InnSQLiteOpenHelper hlpr, String LM_DOMAIN, String LM_LIBRARY_TYPE)throws Exception{
		String sql = "";
		HashMap<String, String> hmResult = null;
		try {
			sql = "SELECT * FROM "+DBT_LIBRARY_MASTER.TABLE_NAME;
			sql += " WHERE " + DBT_LIBRARY_MASTER.LM_DOMAIN + " = '" + escapeSql(LM_DOMAIN) + "'";
			// The library type is compared as text against LM_LIBRARY_TYPE. A domain stored under
			// another type gives null.
			sql += " AND " + DBT_LIBRARY_MASTER.LM_LIBRARY_TYPE + " = '" + escapeSql(LM_LIBRARY_TYPE) + "'";
			ArrayList<HashMap<String, String>> arrResult = hlpr.select(null, sql);
			if(arrResult.size() != 0)
			{
				
				hmResult = arrResult.get(0);
				
			}
		}
		catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		finally {
		}
		return hmResult;
	}		
	/*******************************************************************************
     * 함수명 : getLibrary()
     * 설명 : 도서관정보 lm_title 가져오기
     * 인자 : 
     * -S : InnSQLiteOpenHelper   최상위 SQLiteOpenHelper.
     * -I : LM_DOMAIN
     * 반환값 : LM_TITLE, 없으면 null
     *******************************************************************************/	

	public static String getLibrary(InnSQLiteOpenHelper hlpr, String LM_DOMAIN)throws Exception{
		String sql = "";
		HashMap<String, String> hmResult = null;
		try {
			sql = "SELECT * FROM "+DBT_LIBRARY_MASTER.TABLE_NAME;
			sql += " WHERE " + DBT_LIBRARY_MASTER.LM_DOMAIN + " = '" + escapeSql(LM_DOMAIN) + "'";
		
			ArrayList<HashMap<String, String>> arrResult = hlpr.select(null, sql);
			if(arrResult.size() != 0)
			{
				
				hmResult = arrResult.get(0);
				
			}
		}
		catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		finally {
		}
		// Only the title column of the matched row is returned. Null means no row has this domain;
		// it does not mean an empty title.
		return hmResult != null ? hmResult.get(DBT_LIBRARY_MASTER.LM_TITLE) : null;
	}		
	/*******************************************************************************
     * 함수명 : getTagName()
     * 설명 : 도서관정보 lm_tag_name 가져오기
     * 인자 : 
     * -S : InnSQLiteOpenHelper   최상위 SQLiteOpenHelper.
     * -I : LM_DOMAIN
     * 반환값 : LM_TAG_NAME, 없으면 "html"
     *******************************************************************************/	

	public static String getTagName(InnSQLiteOpenHelper hlpr, String LM_DOMAIN)throws Exception{
		String sql = "";
		HashMap<String, String> hmResult = null;
		try {
			sql = "SELECT * FROM "+DBT_LIBRARY_MASTER.TABLE_NAME;
			sql += " WHERE " + DBT_LIBRARY_MASTER.LM_DOMAIN + " = '" + escapeSql(LM_DOMAIN) + "'";
		
			ArrayList<HashMap<String, String>> arrResult = hlpr.select(null, sql);
			
			// A domain with no row gets the default "html" instead of null. The check that follows
			// is then always true, so hmResult is set before it is read.
			if(arrResult.size()==0)
				return "html";
			
			if(arrResult.size() != 0)
			{
				
				hmResult = arrResult.get(0);
				
			}
		}
		catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		finally {
		}
		// Returns the stored LM_TAG_NAME of the row with this domain.
		return hmResult.get(DBT_LIBRARY_MASTER.LM_TAG_NAME);
	}		
	/*******************************************************************************
     * 함수명 : selectLibrary()
     * 설명 : 회원정보 위에 관종이미지 가져오기
     * 인자 : 
     * -S : InnSQLiteOpenHelper   최상위 SQLiteOpenHelper.
     *       
     * 반환값 : 제목 순으로 정렬된 도서관정보 목록, 없으면 null
     *******************************************************************************/	

	public static ArrayList<HashMap<String, String>> selectLibrary(InnSQLiteOpenHelper hlpr)throws Exception{
		String sql = "";
		ArrayList<HashMap<String, String>> arrResult = null;
		try {
			sql = "SELECT * FROM "+DBT_LIBRARY_MASTER.TABLE_NAME;
			// Empty titles are excluded. The remaining rows are grouped by the title's first
			// character. Group 1 is a Hangul character, between the first compatibility jamo and
			// the last precomposed syllable. Group 2 is an ASCII letter in either case. Group 3 is
			// anything else. Within each group, rows are ordered by Android's LOCALIZED collation.
			// For example, titles "서울", "busan", "Apple" and "123" come out as 서울, Apple, busan,
			// 123.
			sql += " WHERE " + DBT_LIBRARY_MASTER.LM_TITLE + " NOT IN ('') ORDER BY (CASE WHEN substr(" + DBT_LIBRARY_MASTER.LM_TITLE + " ,1, 1) BETWEEN '\u3131' AND '\uD7A3' THEN 1 WHEN substr(" + DBT_LIBRARY_MASTER.LM_TITLE + ", 1, 1) BETWEEN 'A' AND 'Z' THEN 2 WHEN substr(" + DBT_LIBRARY_MASTER.LM_TITLE + ", 1, 1) BETWEEN 'a' AND 'z' THEN 2 ELSE 3 END),  " +DBT_LIBRARY_MASTER.LM_TITLE +" COLLATE LOCALIZED ASC";
			arrResult=hlpr.select(null, sql);
			// As with the auto-login query, an empty result is returned as null rather than an
			// empty list.
			if(arrResult.size()==0)
			{
				return null;
			}
				
			
		}
		catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		finally {
		}
		return arrResult;
	}		
	/*******************************************************************************
     * 함수명 : deleteLibray()
     * 설명 : 도서관정보 삭제
     * 인자 : 
     * -S : InnSQLiteOpenHelper   최상위 SQLiteOpenHelper.
     * -I : LM_DOMAIN
     *       
     * 반환값 : execSQL 결과
     *******************************************************************************/	
	public static boolean deleteLibray(InnSQLiteOpenHelper hlpr, String LM_DOMAIN)throws Exception{
		String sql = "";
		boolean bResult = false;
		SQLiteDatabase dbTrans = null;
		try {
			// A delete opens and closes its own database, like the insert and the updates, so no
			// caller-held connection is involved.
			dbTrans = hlpr.getNewDatabase();
			dbTrans.beginTransaction();
			
			sql = "DELETE FROM " + DBT_LIBRARY_MASTER.TABLE_NAME;
			sql += " WHERE";
			// Deleting by primary key removes at most one row. A domain with no row still runs the
			// statement, and the flag reports whatever execSQL returns.
			sql += "     " + DBT_LIBRARY_MASTER.LM_DOMAIN + " = '" + escapeSql(LM_DOMAIN) + "'";
			bResult = hlpr.execSQL(dbTrans, sql);
			dbTrans.setTransactionSuccessful();
		}
		catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		finally {
			dbTrans.endTransaction();
			if(dbTrans.isOpen()){
				dbTrans.close();
			}
		}
		return bResult;
	}	
	  
	 /*******************************************************************************
     * 함수명 : updateLibrary2()
     * 설명 : 도서관파일 업데이트하기 중요도순으로
     * 인자 : 
     * -S : InnSQLiteOpenHelper   최상위 SQLiteOpenHelper.
     * -I : LM_DOMAIN//도메인명
     * - I : LM_ISMAIN//메인도서관
     * - I : LM_TITLE
     * - I : LM_ID //회원아이디
     * - I : LM_PROVIDE_TYPE
     * - I : LM_LOGO_URL
     * - I : LM_TAG_NAME
     * 반환값 : execSQL 결과
     *******************************************************************************/	

	public static boolean updateLibrary2(InnSQLiteOpenHelper hlpr, SQLiteDatabase dbTrans, String LM_DOMAIN, String LM_ISMAIN, String LM_TITLE, String LM_ID, String LM_PROVIDE_TYPE, String LM_LOGO_URL, String LM_TAG_NAME)throws Exception{
		String sql = "";
		boolean bResult = false;
		try {
			dbTrans = hlpr.getNewDatabase();
			dbTrans.beginTransaction();
			
			// This update changes only the display and type fields of the library. LM_USER_ID,
			// LM_USER_PASS and LM_AUTO_LOGIN keep their stored values.
			sql = "UPDATE " + DBT_LIBRARY_MASTER.TABLE_NAME;
			sql += " SET " + DBT_LIBRARY_MASTER.LM_ISMAIN + " = '" + escapeSql(LM_ISMAIN) + "'";
			sql += " , " + DBT_LIBRARY_MASTER.LM_TITLE + " = '" + escapeSql(LM_TITLE) + "'";
			sql += " , " + DBT_LIBRARY_MASTER.LM_ID + " = '" + escapeSql(LM_ID) + "'";	
			sql += " , " + DBT_LIBRARY_MASTER.LM_PROVIDE_TYPE + " = '" + escapeSql(LM_PROVIDE_TYPE) + "'";
			sql += " , " + DBT_LIBRARY_MASTER.LM_LOGO_URL + " = '" + escapeSql(LM_LOGO_URL) + "'";
			sql += " , " + DBT_LIBRARY_MASTER.LM_TAG_NAME + " = '" + escapeSql(LM_TAG_NAME) + "'";
			sql += " WHERE";
			// The WHERE clause on the primary key limits the update to one row at most. An unknown
			// domain updates nothing.
			sql += "     " + DBT_LIBRARY_MASTER.LM_DOMAIN + "='" +escapeSql(LM_DOMAIN)+"'";
		
			bResult = hlpr.execSQL(dbTrans, sql);
			// Success is marked only after execSQL returns, so an exception leaves the update
			// rolled back by endTransaction.
			dbTrans.setTransactionSuccessful();
		}
		catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		finally {
			dbTrans.endTransaction();
			if(dbTrans.isOpen()){
				dbTrans.close();
			}
		}
		return bResult;
	}	
	  
	 /*******************************************************************************
     * 함수명 : updateLibrary()
     * 설명 : 도서관파일 업데이트하기
     * 인자 : 
     * -S : InnSQLiteOpenHelper   최상위 SQLiteOpenHelper.
     * -I : LM_DOMAIN//도메인명
     * - I : LM_USER_ID//회원아이디
     * - I : LM_USER_PASS //회원비밀번호
     * - I : LM_AUTO_LOGIN //자동로그인여부
     * 반환값 : execSQL 결과
     *******************************************************************************/	

	public static boolean updateLibrary(InnSQLiteOpenHelper hlpr, SQLiteDatabase dbTrans, String LM_DOMAIN, String LM_USER_ID, String LM_USER_PASS, String LM_AUTO_LOGIN)throws Exception{
		String sql = "";
		boolean bResult = false;
		try {
			dbTrans = hlpr.getNewDatabase();
			dbTrans.beginTransaction();
			
			// This overload changes only the login ID, password and auto-login flag. Title, logo
			// and tag name are left as stored.
			sql = "UPDATE " + DBT_LIBRARY_MASTER.TABLE_NAME;
			sql += " SET " + DBT_LIBRARY_MASTER.LM_USER_ID + " = '" + escapeSql(LM_USER_ID) + "'";
			sql += " , " + DBT_LIBRARY_MASTER.LM_USER_PASS + " = '" + escapeSql(LM_USER_PASS) + "'";
			sql += " , " + DBT_LIBRARY_MASTER.LM_AUTO_LOGIN + " = '" + escapeSql(LM_AUTO_LOGIN) + "'";
			sql += " WHERE";
			// As in the other updates, the row is found by LM_DOMAIN alone, so the old user ID
			// does not need to match.
			sql += "     " + DBT_LIBRARY_MASTER.LM_DOMAIN + "='" +escapeSql(LM_DOMAIN)+"'";
		
			bResult = hlpr.execSQL(dbTrans, sql);
			dbTrans.setTransactionSuccessful();
		}
		catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		finally {
			dbTrans.endTransaction();
			if(dbTrans.isOpen()){
				dbTrans.close();
			}
		}
		return bResult;
	}	
	  
	 /*******************************************************************************
	     * 함수명 : updateLibrary()
	     * 설명 : 도서관파일 업데이트하기
	     * 인자 : 
	     * -S : InnSQLiteOpenHelper   최상위 SQLiteOpenHelper.
	     * -I : LM_DOMAIN//도메인명
	     * - I : LM_USER_ID//회원아이디
	     * - I : LM_USER_PASS //회원비밀번호
	     * - I : LM_AUTO_LOGIN //자동로그인여부
	     * - I : LM_TITLE
	     * - I : LM_ID //회원아이디
	     * - I : LM_PROVIDE_TYPE
	     * 반환값 : execSQL 결과
	     *******************************************************************************/	
	
	public static boolean updateLibrary(InnSQLiteOpenHelper hlpr, SQLiteDatabase dbTrans, String LM_DOMAIN, String LM_USER_ID, String LM_USER_PASS, String LM_AUTO_LOGIN, String LM_TITLE, String LM_ID, String LM_PROVIDE_TYPE)throws Exception{
		String sql = "";
		boolean bResult = false;
		try {
			dbTrans = hlpr.getNewDatabase();
			dbTrans.beginTransaction();
				
			// This overload writes the three login fields together with the title, LM_ID and
			// provide type in one statement. Logo URL, LM_ISMAIN and tag name are left unchanged.
			sql = "UPDATE " + DBT_LIBRARY_MASTER.TABLE_NAME;
			sql += " SET " + DBT_LIBRARY_MASTER.LM_USER_ID + " = '" + escapeSql(LM_USER_ID) + "'";
			sql += " , " + DBT_LIBRARY_MASTER.LM_USER_PASS + " = '" + escapeSql(LM_USER_PASS) + "'";
			sql += " , " + DBT_LIBRARY_MASTER.LM_AUTO_LOGIN + " = '" + escapeSql(LM_AUTO_LOGIN) + "'";
			sql += " , " + DBT_LIBRARY_MASTER.LM_TITLE + " = '" + escapeSql(LM_TITLE) + "'";
			sql += " , " + DBT_LIBRARY_MASTER.LM_ID + " = '" + escapeSql(LM_ID) + "'";	
			sql += " , " + DBT_LIBRARY_MASTER.LM_PROVIDE_TYPE + " = '" + escapeSql(LM_PROVIDE_TYPE) + "'";
			sql += " WHERE";
			// All six SET values are escaped the same way as the domain. A null argument is stored
			// as the text "null", not SQL NULL.
			sql += "     " + DBT_LIBRARY_MASTER.LM_DOMAIN + "='" +escapeSql(LM_DOMAIN)+"'";
			
			bResult = hlpr.execSQL(dbTrans, sql);
			dbTrans.setTransactionSuccessful();
		}
		catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		finally {
			// This follows the same end-then-close order as the other writers, so the update
			// commits only when setTransactionSuccessful ran.
			dbTrans.endTransaction();
			if(dbTrans.isOpen()){
				dbTrans.close();
			}
		}
		return bResult;
	}	
}
