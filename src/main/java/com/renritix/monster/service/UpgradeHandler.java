/*
 * Main-thread handler that turns upgrade-check messages into UI. what 10 shows a waiting dialog, 2
 * closes it with an up-to-date toast, and 1 closes it and asks whether to upgrade using the value
 * in msg.obj. Choosing to upgrade now starts UpgradeService with that value as the updatepackage
 * extra. Choosing later stores a time three days ahead under UpgradeLater.
 */
package com.renritix.monster.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.renritix.monster.R;

public class UpgradeHandler extends Handler {
	private Context context;
	/**
	 * A single waiting dialog, created by the first what-10 message and reused by later shows and
	 * cancels.
	 */
	private Dialog mDialog;
	
	public UpgradeHandler(Context context){
		this.context=context;
	}

	@Override
	public void handleMessage(Message msg) {

		if (msg.what == 1) {// 有新版本
			// msg.obj must be non-null for what 1; its text is the package location handed to
			// UpgradeService.
			final String contentStr=msg.obj.toString();
			dismissDialog(mDialog);
			new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.upgrade_Reminder))
			.setMessage(context.getString(R.string.upgrade_update))
			.setNeutralButton(context.getString(R.string.upgrade_Now), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent upgrade = new Intent(context,UpgradeService.class);
					
					upgrade.putExtra("updatepackage", contentStr);
					context.startService(upgrade);
				}
			})
			.setNegativeButton(context.getString(R.string.upgrade_Later), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//忽略更新3天
					
					SharedPreferences preferences=context.getSharedPreferences("photocus", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor=preferences.edit();
					// 259200000 ms is 3 × 24 × 3600 × 1000, so the stored value is the moment
					// three days from now.
					editor.putLong("UpgradeLater", System.currentTimeMillis()+259200000L);
					editor.commit();
					editor.clear();
				}
			})
				.show();
		} else if (msg.what == 2) {// 无需升级
			Toast.makeText(context, R.string.upgrade_current, Toast.LENGTH_SHORT).show();
			dismissDialog(mDialog);
		}else if (msg.what == 10) {//等待网络响应
			createDialog(context,R.string.upgrade_version);
		}
	}
	/**
	 * 创建默认对话框
	 * @param context
	 * @return
	 */
	public Dialog createDialog(Context context){
		Dialog dialog = new Dialog(context,R.style.Theme_CustomDialog_LOGIN);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
		    public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
		    	// Returning false passes every key, Back included, on to the dialog's default
		    	// handling.
		    	return false;//不拦截按键
		    }
		});
		return dialog;
	}
	private void createDialog(Context context,int strR) {
		// Any failure while creating or showing the dialog is caught and printed, so the handler
		// keeps processing messages.
		try {
			if (mDialog==null) {
				mDialog = createDialog(context);
			}
			mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void dismissDialog(Dialog mDialog) {
		if(mDialog!=null){
			try {
				mDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
