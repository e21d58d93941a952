/*
 * Passes control straight through to the audio/video screen. onCreate opens the "BeastCam"
 * preferences, reads the room number and stream ID from the launching intent and registers a
 * broadcast receiver. It then copies every extra of that intent into a new intent for AvActivity,
 * starts it and finishes itself. Because finish() runs inside onCreate, this activity shows no
 * content of its own, and onDestroy soon follows to unregister the receiver that onCreate
 * registered.
 */
package com.renritix.monster.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.renritix.monster.avsdk.activity.AvActivity;
import com.renritix.monster.avsdk.activity.MyBaseActivity;

public class AvPrepareActivity extends MyBaseActivity
{
	private static String TAG = AvPrepareActivity.class.getSimpleName();
	/**
	 * These dialog ids go to onCreateDialog and onPrepareDialog, and onCreateDialog returns null
	 * for every one of them.
	 */
	private static final int DIALOG_WAITING = 0;
	private static final int DIALOG_INVITE = 1;
	private static final int DIALOG_CREATE_ROOM = 2;
	private static final int DIALOG_CLOSE_ROOM = 3;
	private static final int DIALOG_CREATE_ROOM_ERROR = 4;
	private static final int DIALOG_CLOSE_ROOM_ERROR = 5;
	private static final int DIALOG_AT_ACCEPT = 6;
	private static final int DIALOG_ACCEPT_ERROR = 7;
	private static final int DIALOG_AT_INVITE = 8;
	private static final int DIALOG_INVITE_ERROR = 9;
	private static final int DIALOG_AT_REFUSE = 10;
	private static final int DIALOG_REFUSE_ERROR = 11;
	private static final int DIALOG_AT_JOIN_ROOM = 12;
	private static final int DIALOG_JOIN_ROOM_ERROR = 13;
	private static final int DIALOG_LOGIN_ERROR = 14;
	private static final int DIALOG_LOGIN = 15;
	private static final int DIALOG_LOGOUT = 16;
	
	public SharedPreferences cpPreferences;
	private AlertDialog mDialogInvite = null;
	private ProgressDialog mDialogWaiting = null;
	private ProgressDialog mDialogCreateRoom = null;
	private ProgressDialog mDialogCloseRoom = null;
	private ProgressDialog mDialogAtAccept = null;
	private ProgressDialog mDialogAtInvite = null;
	private ProgressDialog mDialogAtRefuse = null;
	private ProgressDialog mDialogAtJoinRoom = null;
	private ProgressDialog mDialogLogin = null;
	private ProgressDialog mDialogLogout = null;
	
	
	private Context ctx = null;
	private boolean mIsVideo = true;
	private String mSelfIdentifier = "";
	private String mPeerIdentifier = "";
	int roomID ;
	String room_streamID;
	private boolean isSender = false;
	private boolean isReceiver = false;

	private static final int MAX_SECONDS = 30;
	private static final int MAX_PROGRESS = 100;
	private static final int FOR_START_AVCHAT = 4;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cpPreferences =getSharedPreferences("BeastCam", MODE_PRIVATE);

		
		// If the extras are missing, roomID is 0 and room_streamID is null. startAVActivity
		// forwards both values unchanged in either case.
		roomID = getIntent().getIntExtra("roomID",0);
		room_streamID = getIntent().getStringExtra("room_streamID");
		// Registering here gives the unregisterReceiver call in onDestroy a matching registration.
		// The receiver field is assigned when the object is built and never set to null, so the
		// null check in onDestroy always passes.
		registerReceiver(mBroadcastReceiver, new IntentFilter());
		startAVActivity();
	}
	@Override
	protected void onDestroy()
	{
		Log.e(TAG, "WL_DEBUG onDestroy");
		super.onDestroy();
		if(mBroadcastReceiver != null)
			unregisterReceiver(mBroadcastReceiver);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void startAVActivity()
	{
		Intent intent = new Intent(this, AvActivity.class);
		// putExtras(Intent) copies every extra of the launching intent, so AvActivity receives
		// roomID, room_streamID and anything else the caller set.
		intent.putExtras(getIntent());
		startActivity(intent);
		// Finishing takes this activity off the back stack, so pressing back in AvActivity does
		// not land here again.
		finish();
	}
	protected Dialog onCreateDialog(int id)
	{
		return null;	
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
	}
	private void refreshWaitingDialog(){
		runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}
	private void dismissAllWaitingDialog(){
		runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}
	private void closeRoom()
	{
		refreshWaitingDialog();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

}
