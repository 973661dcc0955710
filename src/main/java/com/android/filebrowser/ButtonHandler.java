/*
 * Routes each of the three dialog-button messages to the OnClickListener carried in msg.obj and
 * hands it the dialog given at construction. Messages with any other code are ignored.
 */
package com.android.filebrowser;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

/**
 * Set by reflection as an AlertDialog's button handler. A button tap runs the button's listener
 * and, unlike the stock handler, leaves the dialog open, so a refused name keeps the dialog up;
 * the listeners dismiss the dialog themselves.
 */
public class ButtonHandler extends Handler {

	private DialogInterface mDialog;

	public ButtonHandler(DialogInterface dialog) {
		mDialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DialogInterface.BUTTON_POSITIVE:
		case DialogInterface.BUTTON_NEGATIVE:
		case DialogInterface.BUTTON_NEUTRAL:
			((DialogInterface.OnClickListener) msg.obj).onClick(mDialog, msg.what);
			break;
		}
	}
}
