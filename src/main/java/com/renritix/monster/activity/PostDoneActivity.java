/*
 * Shows the post-done layout, whose title-bar left image closes the screen. initView creates
 * MyHandler, and GetListTask's onPostExecute, running on the main thread, posts notifyAdapter and
 * then notifyUserInfo to it.
 */
package com.renritix.monster.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renritix.monster.R;

public class PostDoneActivity extends Activity{
	
	private static final String TAG = PostDoneActivity.class.getSimpleName();
	
	
	private GetListTask getListTask;
	
	public PostDoneActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postdone);
		initView();
	}
	
	
	private void initView() {
		// Because mHandler is assigned here during onCreate, any GetListTask that completes
		// afterwards finds it non-null.
		mHandler = new MyHandler();
		Button sendUrlBtn = (Button) findViewById(R.id.sendUrlBtn);
		sendUrlBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		ImageView titlebar_left_tv = (ImageView) findViewById(R.id.titlebar_left_tv);
		titlebar_left_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Message codes sent by GetListTask and matched in MyHandler; they are instance fields and
	 * reuse the values 21 and 22 that the other activities' handlers use.
	 */
	public final int notifyAdapter= 21;
	public final int notifyUserInfo=22;
	public MyHandler mHandler;
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what==notifyAdapter){
				}
			if(msg.what==notifyUserInfo){
			}
		}
	}
	
	
	protected class GetListTask extends AsyncTask<Object, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... prevID) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Sent in this order, so the handler sees notifyAdapter before notifyUserInfo.
			mHandler.sendEmptyMessage(notifyAdapter);
			mHandler.sendEmptyMessage(notifyUserInfo);
		}
	}
}
