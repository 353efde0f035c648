/*
 * Formats Java values as SQL literals for building query strings: numbers as plain text, strings
 * and dates in single quotes, and null as the keyword null.
 */
package com.welvador.common.dao;

import com.welvador.common.util.InnDateUtil;

import java.util.Date;

public class InnSQLiteQueryValueUtil {
	
	public static String get(String arg) {
		
		if(arg == null) return "null";

		return String.format("'%s'", escapeSQLString(arg));
	}
	
	public static String get(int arg) {
		return String.valueOf(arg);
	}
	
	public static String get(long arg) {
		return String.valueOf(arg);
	}
	
	public static String get(double arg) {
		return String.valueOf(arg);
	}
	
	public static String get(Date arg) {
		
		if(arg == null) return "null";
				
		return String.format("'%s'", InnDateUtil.getDateString(arg));
	}
		
	private static String escapeSQLString(String value){
		
		String returnStr = value;
		// Doubling each quote turns it's into 'it''s', so the literal does not end early.
		returnStr = returnStr.replace("'", "''");
		
		return returnStr;
	}

}
