/*
 * Middle screen of the posting flow, opened by PostActivity. Its post-done button opens
 * PostDoneActivity, and the title bar's left image finishes this activity, returning to whatever
 * started it. The handler and task wiring match the other post screens: initView creates
 * MyHandler, and GetListTask's onPostExecute posts the two notify codes to it.
 */
package com.renritix.monster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renritix.monster.R;

public class PostUActivity extends Activity{
	
	private static final String TAG = PostUActivity.class.getSimpleName();
	
	private GetListTask getListTask;
	
	public PostUActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postu);
		initView();
	}
	
	
	private void initView() {
		mHandler = new MyHandler();
		Button postDoneBtn = (Button) findViewById(R.id.postDoneBtn);
		postDoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostUActivity.this, PostDoneActivity.class);
				// startActivity without finish keeps this screen on the back stack, so closing
				// PostDoneActivity returns here.
				startActivity(intent);
			}
		});
		
		ImageView titlebar_left_tv = (ImageView) findViewById(R.id.titlebar_left_tv);
		titlebar_left_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish pops only this activity, so its caller reappears.
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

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
			// onPostExecute runs on the main thread, so these messages go to the main looper and
			// are handled only after this method returns.
			mHandler.sendEmptyMessage(notifyAdapter);
			mHandler.sendEmptyMessage(notifyUserInfo);
		}
	}
}
