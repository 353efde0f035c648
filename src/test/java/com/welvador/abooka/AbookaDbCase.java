package com.welvador.abooka;

import android.content.Context;

import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.common.dao.InnSQLiteOpenHelper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * The start the shelf tests share: the application and its bookshelf database, opened afresh
 * before each test.
 */
public abstract class AbookaDbCase {
	protected final Context context = RuntimeEnvironment.getApplication();
	protected InnSQLiteOpenHelper helper;

	@Before
	public void openFreshDb() throws Exception {
		AbookaSQLiteManager.uninitHelpers();
		helper = AbookaSQLiteManager.getHelper(context);
	}
}
