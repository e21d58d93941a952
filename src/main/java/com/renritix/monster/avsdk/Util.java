/*
 * Builds the dialogs of the AV screen: a non-cancelable spinner whose message comes from a string
 * resource, an error alert with a title and an OK button, and a switch that either shows the
 * waiting dialog through the activity's managed dialogs or dismisses it.
 */
package com.renritix.monster.avsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/** Dialog helpers of the AV screen. */
public class Util {

	public static ProgressDialog newProgressDialog(Context context, int messageId) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		// Back cannot close it, so it stays up until switchWaitingDialog is called with show false
		// or dismiss is called directly.
		dialog.setCancelable(false);
		dialog.setMessage(context.getString(messageId));
		return dialog;
	}

	public static AlertDialog newErrorDialog(Context context, int titleId) {
		return new AlertDialog.Builder(context).setTitle(titleId).setMessage("")
				.setPositiveButton(android.R.string.ok, null).create();
	}

	/** Shows the dialog (through showDialog, which creates it) or dismisses it. */
	@SuppressWarnings("deprecation")
	public static void switchWaitingDialog(Activity ctx, ProgressDialog dialog, int dialogId, boolean show) {
		if (show) {
			// While the dialog is still null, showDialog has the activity create it through
			// onCreateDialog with this id.
			if (dialog == null || !dialog.isShowing()) {
				ctx.showDialog(dialogId);
			}
		} else if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
