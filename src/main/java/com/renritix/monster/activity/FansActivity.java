/*
 * Shows a paged list of one user's fans or followed users, 20 per page, and lets each row's follow
 * state be flipped. onCreate reads the list type and the user from the intent, wires a UserAadpter
 * that holds mHandler, and loads the first page. A pull-up load calls loadNextPage again. ListTask
 * fetches a page in the background, appends it to uList on the UI thread and posts NOTIFY_GETLIST,
 * and the handler then redraws and sets whether more can load. Message 25 carries a UserInfo and
 * starts FollowTask, which sends the follow request and, on code 200, flips isFollow in uList.
 */
package com.renritix.monster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.renritix.monster.R;
import com.renritix.monster.adapter.UserAadpter;
import com.renritix.monster.avsdk.activity.MyBaseActivity;
import com.renritix.monster.bean.ResultCodeMsg;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.http.HotRoomHttp;
import com.renritix.monster.http.UserHttp;
import com.renritix.monster.view.PullImageToRefreshListView;
import com.renritix.monster.view.TitleBar;

import java.util.ArrayList;

public class FansActivity extends MyBaseActivity implements AdapterView.OnItemClickListener, PullImageToRefreshListView.IPullListViewListener{

	UserAadpter mAdapter;
	
	/**
	 * Every user loaded so far, in page order. ListTask.onPostExecute is the only place that adds
	 * to it, and loadNextPage uses its last entry as the cursor.
	 */
	ArrayList<UserInfo> uList;
	
	/**
	 * What-code for a finished page. The handler reads msg.obj as the ResultCodeMsg, which may be
	 * null.
	 */
	static int NOTIFY_GETLIST = 0;
	
	
	PullImageToRefreshListView mPullRefresh;
	
	Context ctx;

	FollowTask fTask;
	
	ListTask task;
	
	private UserInfo userInfo; 
	
	public static final int FANS_TYPE = 0;
	
	public static final int FOLLOW_TYPE = 1;
	
	public int type;
	
	/**
	 * What-code the handler treats as a follow toggle, with msg.obj as the UserInfo. The adapter
	 * is given mHandler when it is built.
	 */
	public static final int searchfollowUserInfo = 25;
	/**
	 * Built with the activity, so the no-argument Handler binds to the main looper and
	 * handleMessage runs on the UI thread.
	 */
	public MyHandler mHandler = new MyHandler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans);
		final Intent intent = getIntent();
		// The list type comes from the "type" extra. 0 shows fans; any other value is titled as follows.
		type  = intent.getIntExtra("type", FANS_TYPE);
		userInfo = intent.getParcelableExtra("userinfo");

		mPullRefresh = (PullImageToRefreshListView) findViewById(R.id.bd_pullToRefreshListView);

		mPullRefresh.setOnItemClickListener(this);
		
		mPullRefresh.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
			
		});

		// 设置可上拉加载更多
		mPullRefresh.setPullLoadEnable(true);
		
		mPullRefresh.setPullListViewListener(this);


		ctx = this;
		
		mAdapter = new UserAadpter(ctx,mHandler);

		mPullRefresh.setAdapter(mAdapter);
		

		loadNextPage();

		mPullRefresh.setPullRefreshEnable(false);
		
		initTitleBar();
		
	}
	
	private void initTitleBar(){
		
		TitleBar tBar = new TitleBar(this);
		tBar.mTitle.setText(type == FANS_TYPE?"粉丝":"关注"); 
		tBar.mLeft.setOnClickListener(
		new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//返回时结束这个page
				FansActivity.this.finish();
				GlobalVariable.getInstance().pop(FansActivity.this);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	
	

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		loadNextPage();
	}
	
	
	/**
	 * Starts the next page and cancels the previous request, so its onPostExecute never posts.
	 * Once users are loaded, the last user's account ID is the cursor; with none, pid is 0.
	 */
	void loadNextPage(){
		if(uList == null )uList = new ArrayList<UserInfo>();
		if(task != null)
			task.cancel(false);
		task = new ListTask();
		if(uList != null && uList.size()> 0){
			// Example: with 40 users loaded and the last one having account ID 9001, the next
			// request passes pid 9001.
			UserInfo r =  uList.get(uList.size() -1);
			task.execute(new Integer(r.getAccountID()));
		}else{
			task.execute();
		}
	}
	
	
	protected class ListTask extends AsyncTask<Object, Void, String> {
		private UserHttp mHttp;
		ResultCodeMsg rcm;
		// the fetched page; a cancelled task never adds it to uList
		ArrayList<UserInfo> page = new ArrayList<UserInfo>();
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Object... obj) {
			if (mHttp == null) {
				mHttp = new UserHttp(ctx);
			}
			
			int pid = 0;
			
			// execute() with no arguments gives an empty array, so the first page keeps pid 0.
			if(obj!=null && obj.length >0 ){
				Integer pidObj = (Integer)obj[0];
				pid = pidObj;
				
			}
			// The handler draws uList itself and reads only getNext() from rcm, so rows reach the
			// screen through uList, which takes the page in onPostExecute. A page holds 20.
			rcm = mHttp.getUserFollowsOrFans(page,userInfo.getAccountID(),20,pid,type);
	
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so uList only grows there. The message that
			// follows makes the handler redraw from it.
			uList.addAll(page);
			Message msg = Message.obtain(mHandler, NOTIFY_GETLIST,rcm);
			mHandler.sendMessage(msg);
		}
	}

	
	protected class FollowTask extends AsyncTask<Object, Void, String> {
		private HotRoomHttp mHttp;
		ResultCodeMsg rcm;
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Object... obj) {
			if (mHttp == null) {
				mHttp = new HotRoomHttp(ctx);
			}
			UserInfo user = (UserInfo) obj[0];
			
			// The user's current isFollow is sent along with the account ID.
			rcm = mHttp.doFollowUser(user.getAccountID(), user.getIsFollow());
			// Only result code 200 flips the flag, for each loaded entry with that account ID: 1
			// becomes 0, and any other value becomes 1.
			if(rcm!=null && rcm.getCode() == 200){

				for(UserInfo r : uList){
					if(r.getAccountID() == user.getAccountID()){
						if(r.getIsFollow() == 1){
							r.setIsFollow(0);
						}else{
							r.setIsFollow(1);
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		
			// Redraws whether or not the request succeeded.
			mAdapter.notifyDataSetChanged(uList);
		}
	}
	
	
	public class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
		
			if(msg.what == NOTIFY_GETLIST){
				ResultCodeMsg rcm = (ResultCodeMsg)msg.obj;
				if(uList!= null && mAdapter!= null ){
					
					mAdapter.notifyDataSetChanged(uList);	
					
					if(rcm!= null){
						// The server's getNext() sets whether pull-up loading stays on. With no
						// result, 0 is passed.
						mPullRefresh.setPullLoadMore(rcm.getNext());
					}else{
						mPullRefresh.setPullLoadMore(0);
					}
				}
			}
			
			if(msg.what == searchfollowUserInfo){
				UserInfo user = (UserInfo) msg.obj;
				// A follow request still running is cancelled with interrupt allowed, so its
				// onPostExecute is skipped and only the newest one redraws.
				if(fTask!= null){
					fTask.cancel(true);
					fTask = null;
				}
				fTask = new FollowTask();
				fTask.execute(user);
			}
		}
	}
	

}
