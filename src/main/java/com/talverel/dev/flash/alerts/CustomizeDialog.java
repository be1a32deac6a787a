/*
 * Title-less dialog in a transparent-background style; its text view shows a fixed "Testing,
 * please wait..." message as soon as it is constructed, so callers only show and dismiss it.
 */
package com.talverel.dev.flash.alerts;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Window;
import android.widget.TextView;

public class CustomizeDialog extends Dialog{

		Typeface tftitleg;
		TextView displaytitle;
	public CustomizeDialog(Context context) {
		super(context,R.style.TransparentBackground);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customizedialogbox);
		displaytitle=(TextView)findViewById(R.id.customdialogboxtxt);
		displaytitle.setText("Testing, please wait...");
	}

}
