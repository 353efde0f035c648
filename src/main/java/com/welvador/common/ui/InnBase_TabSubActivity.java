/*
 * Abstract activity base that adds a Refresh hook subclasses must implement.
 */
package com.welvador.common.ui;

public abstract class InnBase_TabSubActivity extends InnBase_Activity{
	
	public abstract void Refresh();
}
