/*
 * Keeps one process-wide InnSQLiteOpenHelper in a static field, builds it on first use and hands
 * it out. getHelper calls echo() on it, and on any exception rebuilds the helper through init once
 * more before rethrowing the second failure.
 */
package com.welvador.abooka.dao;

import android.content.Context;
import android.util.Log;

import com.welvador.common.dao.InnSQLiteOpenHelper;
import com.welvador.common.debug.InnExceptionLog;

public class AbookaSQLiteManager {
	//요게 있으면 로그 출력... 없으면 출력 안함.
	private static final String TAG = "inno";
	private static String CLASS = "AbookaSQLiteManager";
	private static boolean D = false;
	
	
	private static InnSQLiteOpenHelper sqlhelper = null;
	
	/**
	 * Calls to init are serialized by the class lock. Any existing helper goes through
	 * uninitHelpers before a new one is built from the context.
	 */
	private static synchronized void init(Context context) throws Exception {
		try {
			
			if(sqlhelper != null) {
				uninitHelpers();
			}
			sqlhelper = null;
			sqlhelper = new AbookaSQLiteOpenHelper(context);
			
		} catch (Exception e) {
			Log.e(TAG,CLASS+", Exception : "+e.getMessage());
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
	}
	
	public static InnSQLiteOpenHelper getHelper(Context context) throws Exception {
		try {
			if(sqlhelper==null) {
				init(context);
			}
			
			sqlhelper.echo(); //혹시나 SQLiteOpenHelper가 이상할까봐..
			return sqlhelper;
			
		} catch (Exception e) {
			// Any failure, including one from init, gets one retry with a fresh helper.
			Log.e(TAG,CLASS+", Exception : but retry, "+e.getMessage());
			InnExceptionLog.LogStackTrace(e);
			
			//1번더 시활 해보고
			try {
				init(context);
				sqlhelper.echo(); //혹시나 SQLiteOpenHelper가 이상할까봐..
				return sqlhelper;
			} catch(Exception e_sub) {
				Log.e(TAG,CLASS+", Exception : retry fail, "+e.getMessage());
				throw e_sub;
			}
			
		}
	}
	public static void uninitHelpers() throws Exception {
		if(sqlhelper!=null) {
			// sqlhelper only ever holds an AbookaSQLiteOpenHelper, whose close() is empty, so this
			// call just forgets the instance.
			sqlhelper.close();
			sqlhelper = null;
		}
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.e(TAG,CLASS+",                   STATIC      KILL                   ");
	}
	
}
