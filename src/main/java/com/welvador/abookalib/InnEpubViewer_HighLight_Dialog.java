/*
 * Dialog that shows a selected passage with an editable memo and up to five action buttons.
 * onCreate dims the window, inflates the layout and looks up views through the InnR ids.
 * setButtonListeners, setTexts, getMessage and dismiss use those views, so they need onCreate to
 * have run first; before that the view fields are null. A null listener hides its control.
 */
package com.welvador.abookalib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InnEpubViewer_HighLight_Dialog extends Dialog {
	/**
	 * Supplies the style, layout and view ids, so this dialog takes its resource ids from the
	 * caller rather than a fixed resource class.
	 */
	private InnR resourceIds = null;

	private ImageView regButton, modButton, deleteButton, closeButton, memoMoveButton;

	private TextView selectedText;
	private EditText messageEdit;

	public InnEpubViewer_HighLight_Dialog (Context context, InnR r) {
		super (context, r.style.abookalib_dialog_trans);
		resourceIds = r;
	}

	public final String getMessage() {
		return messageEdit.getText().toString();
	}

	/**
	 * All five listeners are cleared first, so a button hidden on this call keeps no listener from
	 * an earlier call.
	 */
	public final void setButtonListeners(View.OnClickListener regListener, View.OnClickListener modListener, View.OnClickListener deleteListener, View.OnClickListener closeListener, View.OnClickListener memoMoveListener) {
		regButton.setOnClickListener(null);
		modButton.setOnClickListener(null);
		deleteButton.setOnClickListener(null);
		closeButton.setOnClickListener(null);
		memoMoveButton.setOnClickListener(null);
		
		if (regListener == null) {
			regButton.setVisibility(View.GONE);
		} else {
			regButton.setVisibility(View.VISIBLE);
			regButton.setOnClickListener(regListener);
		}
		if (modListener == null) {
			modButton.setVisibility(View.GONE);
		} else {
			modButton.setVisibility(View.VISIBLE);
			modButton.setOnClickListener(modListener);
		}
		if (deleteListener == null) {
			deleteButton.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(deleteListener);
		}
		if (closeListener == null) {
			closeButton.setVisibility(View.GONE);
		} else {
			closeButton.setVisibility(View.VISIBLE);
			closeButton.setOnClickListener(closeListener);
		}

		// memo move
		RelativeLayout memoMoveLayer = (RelativeLayout) findViewById(resourceIds.id.abookalib_memo_move_layer);
		// For memo move, the whole surrounding layer is shown or hidden, not the button itself.
		if (memoMoveListener == null) {
			memoMoveLayer.setVisibility (View.GONE);
		} else {
			memoMoveLayer.setVisibility (View.VISIBLE);
			memoMoveButton.setOnClickListener (memoMoveListener);
		}
	}

	public final void setTexts(String selText, String msg) {
		selectedText.setText(selText);
		messageEdit.setText(msg);
	}

	/**
	 * Drops every listener before closing, so the dialog's views stop holding the caller's click
	 * handlers.
	 */
	@Override
	public void dismiss() {
		regButton.setOnClickListener (null);
		modButton.setOnClickListener (null);
		deleteButton.setOnClickListener (null);
		closeButton.setOnClickListener (null);
		memoMoveButton.setOnClickListener (null);
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh LayoutParams replaces the window's attributes as a whole, and its 0.8 dim amount
		// strongly darkens the content behind the dialog.
		WindowManager.LayoutParams lpNoti = new WindowManager.LayoutParams();
		lpNoti.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpNoti.dimAmount = 0.8f;
		getWindow().setAttributes(lpNoti);
		
		setContentView (resourceIds.layout.abookalib_dialog_epubviewer_highlight);

		regButton = (ImageView) findViewById(resourceIds.id.abookalib_reg_btn);
		modButton = (ImageView) findViewById(resourceIds.id.abookalib_mod_btn);
		deleteButton = (ImageView) findViewById(resourceIds.id.abookalib_del_btn);
		closeButton = (ImageView) findViewById(resourceIds.id.abookalib_close_btn);
		memoMoveButton = (ImageView) findViewById(resourceIds.id.abookalib_memo_move_btn);
		
		selectedText = (TextView) findViewById(resourceIds.id.abookalib_selected_text);
		messageEdit = (EditText) findViewById(resourceIds.id.abookalib_msg_edit);
	}

}
