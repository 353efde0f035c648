/*
 * An exception whose message is a string resource resolved through the given Context at
 * construction; getMessage returns that text, which callers pass to loadFailAndFinish.
 */
package com.welvador.abookalib;

import android.content.Context;

public class InnEpubViewer_Main_CloseActivity_UIException extends Exception
{
  private static final long serialVersionUID = 1L;
  private String message;

  public InnEpubViewer_Main_CloseActivity_UIException(Context context, int messageResId)
  {
    this.message = context.getResources().getString(messageResId);
  }

  @Override
  public String getMessage()
  {
    return this.message;
  }
}
