/*
 * Shows an AlertDialog with a title and a list of items, and passes the tapped item's text to the
 * listener.
 */
package com.renritix.monster.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A list of choices; the tapped item's text goes to the listener.
 */
public class UKDialog {

	public interface DialogItemClickListener {
		void confirm(String result);
	}

	public static void showListDialog(Context context, String title, final String[] items,
			final DialogItemClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the tapped entry in items. The listener must not
						// be null. AlertDialog closes itself after an item is tapped.
						listener.confirm(items[which]);
					}
				}).show();
	}
}
