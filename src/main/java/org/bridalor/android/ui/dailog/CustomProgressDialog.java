/*
 * A plain dialog that shows the custom_progress layout on a transparent window and serves as
 * BaseDialog's loading overlay.
 */
package org.bridalor.android.ui.dailog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.bridalor.android.ui.R;

public class CustomProgressDialog extends Dialog{

	public CustomProgressDialog(Context context) {
		super(context);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.custom_progress);
	}

}
