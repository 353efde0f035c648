/*
 * Subclass of the base activity that adds no members of its own.
 */
package com.welvador.abookalib.ui;

public abstract class InnBase_TabSubActivity extends InnBase_Activity {
}
