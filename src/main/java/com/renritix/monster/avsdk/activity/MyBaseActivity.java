/*
 * Gives each screen a log tag taken from its class's simple name, plus one loading dialog. The
 * dialog is built on first use, shown only while it is hidden and the screen is not finishing, and
 * dismissed when the screen is destroyed.
 */
package com.renritix.monster.avsdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.renritix.monster.view.UKLoadDialog;

/**
 * Base of the app's screens: a tag for logs and one loading dialog. Sets no content.
 */
public class MyBaseActivity extends Activity {

	protected String TAG = getClass().getSimpleName();

	protected Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void startLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new UKLoadDialog(this).createDialog(this);
		}
		// The isFinishing check keeps the dialog from being shown over a screen that is closing,
		// where its window could fail to attach.
		if (!loadingDialog.isShowing() && !isFinishing()) {
			loadingDialog.show();
		}
	}

	public void stopLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so that its window does not outlive the
		// activity.
		stopLoadingDialog();
		super.onDestroy();
	}
}
