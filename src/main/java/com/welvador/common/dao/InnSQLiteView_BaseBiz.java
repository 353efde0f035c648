package com.welvador.common.dao;

/**
 * Holds only the logging tag and debug switch; subclasses have nothing to override.
 */
public abstract class InnSQLiteView_BaseBiz {

	private static final String TAG = "inno";
	
	// local class name for debugging
	private static String CLASS = "DbView_BaseBiz";
	private static boolean D = false;
		
}
