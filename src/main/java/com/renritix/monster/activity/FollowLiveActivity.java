/*
 * Shows followed live rooms and some random users in one list, plus a search box that swaps in a
 * second list of found users while it has focus. GetListTask loads rooms and users into temporary
 * fields, and MyHandler copies them into the adapter's lists on the UI thread. Typing re-arms a
 * 100 ms timer. After about a second without edits it runs SearchTask, which replaces searchList
 * and redraws. Follow toggles arrive as what-codes 23 or 25 carrying a UserInfo. They start
 * FollowTask, which calls the server and, on code 200, flips isFollow on the passed user or on the
 * matching search entries.
 */
package com.renritix.monster.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renritix.monster.R;
import com.renritix.monster.adapter.FollowLiveAdapter;
import com.renritix.monster.adapter.UserAadpter;
import com.renritix.monster.avsdk.activity.MainTabActivity;
import com.renritix.monster.bean.ResultCodeMsg;
import com.renritix.monster.bean.Room;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.http.HotRoomHttp;
import com.renritix.monster.http.UserHttp;
import com.renritix.monster.util.ImageLoadUtils;
import com.renritix.monster.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FollowLiveActivity extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Static and reassigned in each initView. The search adapter receives this handler, and
	 * handleMessage dispatches on what-codes 21 to 25.
	 */
	public static MyHandler mHandler;
	
	private static final String TAG = FollowLiveActivity.class.getSimpleName();
	
	private Activity ctx = null;
	
	private HotRoomHttp mHttp; // 数据抓取工具

	private UserHttp userHttp; // 数据抓取工具
	
	private ListView mPullRefresh; // 下拉数据lisview
	
	private UserAadpter searchUserAdapter;
	
	ListView listUserView;
	
	private ArrayList<Room> mList; // 根据请求存储进该列表,用于adapter更新
	
	private ArrayList<UserInfo> uList; // 根据请求存储进该列表,用于adapter更新
	
	private ArrayList<UserInfo> searchList; // 根据请求存储进该列表,用于adapter更新
	
	private FollowLiveAdapter mAdapter;// 数据展现
	
	/**
	 * Filled by GetListTask on a worker thread. The handler copies them into mList and uList on
	 * notifyAdapter.
	 */
	private List<Room> mTempListRoom; // 临时存储请求到的数据,用于传输

	private List<UserInfo> mTempListUser; // 临时存储请求到的数据,用于传输
	
	LinearLayout noLiveLayout;
	
	public static int roomCount;
	
	private UserInfo userinfo;
	
	/**
	 * What-code for a follow toggle from the main list; msg.obj must be the UserInfo.
	 */
	public static final int followUserInfo = 23;
	
	/**
	 * The same as followUserInfo, but FollowTask then flips the matching entries in searchList
	 * instead.
	 */
	public static final int searchfollowUserInfo = 25;
	
	SearchTask sTask;
	
	FollowTask fTask;
	
	
	

	public FollowLiveActivity() {
		super();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	public void updateFollowLive() {
		startDownloadTask();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.follow_live, container, false);
		ctx = getActivity();
		// initView must run first, because it creates mHandler and the lists that the load task's
		// message touches.
		initView(mView);
		updateFollowLive();
		return mView;
	}

	private void initView(View mView) {
		
		// 初始化listview
		ImageLoadUtils.initImageLoader(ctx);
		mPullRefresh = (ListView) mView.findViewById(R.id.bd_pullToRefreshListView);
		
		mPullRefresh.setFastScrollEnabled(false); // 快速滚动关闭
		mList = new ArrayList<Room>(); // 要展现的数据
		uList = new ArrayList<UserInfo>();
		searchList = new ArrayList<UserInfo>();
		mAdapter = new FollowLiveAdapter(ctx,
				mList,uList);
		mPullRefresh.setAdapter(mAdapter);
		mPullRefresh.setOnItemClickListener(mOnitemClickListener);// 设置点击事件
		
		userHttp = new UserHttp(ctx);
		userinfo = new UserInfo();
		mHttp = new HotRoomHttp(ctx);
		// Made before searchUserAdapter, which receives it a few lines below.
		mHandler = new MyHandler();
		
		final EditText searchView = (EditText)mView.findViewById(R.id.search_textview);
		
		listUserView = (ListView)mView.findViewById(R.id.listUser);
		searchUserAdapter = new UserAadpter(ctx,mHandler);
		listUserView.setAdapter(searchUserAdapter);
		listUserView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0); 
				// Returning false lets the list still handle the touch, such as a scroll, after
				// the keyboard is hidden.
				return false;
			}
		});
		
		listUserView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
					// The search list has no header rows, so position indexes searchList
					// directly.
					UserInfo r = searchList.get(position);
					if(r !=null){
						
						
						UserInfo loginUser = GlobalVariable.getInstance().getUserInfo();
						
						// Tapping one's own account calls setUserFragment on the host, which must
						// be a MainTabActivity, instead of opening a profile.
						if(loginUser.getAccountID() ==  r.getAccountID()){
							((MainTabActivity)getActivity()).setUserFragment();
							return;
						}
						
						Intent intent = new Intent(getActivity(),
								UserInfoActivity.class);
						intent.putExtra("userinfo", r);
						getActivity().startActivity(intent);
						
					}
			}});
		
		
		final View iconLayout = mView.findViewById(R.id.icon_layout);
		final View textViewSearch = mView.findViewById(R.id.textViewSearch);
		
		searchView.addTextChangedListener(new TextWatcher() {
			
			// Shared by the timer thread and the text callbacks.
			int count;
			boolean search;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int len) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int len,
					int after) {
				
				// 文字停止变化约1秒后再搜索
				if (timer==null)
				{
					// One timer per view, made on the first edit, ticks every 100 ms. Each edit
					// sets count to 0 and search to true in afterTextChanged. After 10 ticks with
					// no edit, about a second, one search runs and search is cleared, so the next
					// search waits for another edit.
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							count++;
							if (count >= 10 && search ) {
								search = false;
								String keyword = searchView.getText().toString();
								// An empty box starts no search.
								if(!"".equals(keyword)){
									Log.v("123", "xxx-->"+ keyword);
									searchUser(keyword);
								}
							}
						}
					}, 0, 100);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				count = 0;
				search = true;
				Log.v("123", "sear count-->"+ count);
				String keyword = searchView.getText().toString();
				// The hint text shows only while the box is empty.
				textViewSearch.setVisibility("".equals(keyword)?View.VISIBLE:View.INVISIBLE);
			}
		});
		
		
		final View searchBGView = mView.findViewById(R.id.search_bg);
		ViewUtil.setCorner(searchBGView, 0, 10, null, "#20505050");
		final View btnCancel = mView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undoes the focused layout from the focus listener. Clearing searchList empties
				// the old results.
				searchView.clearFocus();
				// Clearing the text runs afterTextChanged, which re-arms the timer, but the empty
				// keyword then stops a search.
				searchView.setText("");
				FrameLayout.LayoutParams sparams = (FrameLayout.LayoutParams) searchBGView.getLayoutParams();
				sparams.rightMargin = 0;
				searchBGView.setLayoutParams(sparams);
				
				btnCancel.setVisibility(View.INVISIBLE);
				
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iconLayout.getLayoutParams();
				params.gravity = Gravity.CENTER;
				iconLayout.setLayoutParams(params);
				InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0); 
				
				textViewSearch.setVisibility(View.VISIBLE);
				
				listUserView.setVisibility(View.INVISIBLE);
				mPullRefresh.setVisibility(View.VISIBLE);
				
				searchList.clear();
				searchUserAdapter.notifyDataSetChanged(searchList);
				
			}
		});
		searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View view, boolean b) {
				// Only gaining focus changes the layout. Losing it leaves the search layout in
				// place until cancel restores it.
				if(b){
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iconLayout.getLayoutParams();
					params.gravity = Gravity.LEFT;
					iconLayout.setLayoutParams(params);
					
					FrameLayout.LayoutParams sparams = (FrameLayout.LayoutParams) searchBGView.getLayoutParams();
					// Leaves room on the right for the cancel button plus 10 pixels.
					sparams.rightMargin = btnCancel.getWidth() + 10;
					searchBGView.setLayoutParams(sparams);
					btnCancel.setVisibility(View.VISIBLE);
					
					listUserView.setVisibility(View.VISIBLE);
					mPullRefresh.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	
	// 开始下拉数据
	public void startDownloadTask() {
		// A load still running is cancelled with interrupt allowed, so its onPostExecute is
		// skipped and only the newest load posts notifyAdapter.
		if (getListTask != null) {
			getListTask.cancel(true);
			getListTask = null;
		}
		getListTask = new GetListTask();

		getListTask.execute();
	}

	private boolean isRefresh = false;
	
	public final int notifyAdapter = 21;
	
	public final int notifyUserInfo = 22;
	
	public final int searchUser = 24;
	
	// 线程数据类
	protected class GetListTask extends AsyncTask<Object, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... prevID) {
			// Both results go to fields, not to the screen. Followed rooms are asked for from 0,
			// and 20 random users are requested.
			if (mHttp != null ) {
				mTempListRoom = mHttp.getFollowRoom(0);
				mTempListUser = userHttp.getRandomUser(20);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The handler copies the fields into the adapter's lists on the UI thread.
			mHandler.sendEmptyMessage(notifyAdapter);
			isRefresh = false;
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.v("123", "onItemClick ");
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	public class MyHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == notifyAdapter){
				
				// An empty or missing user result keeps the previous users. The room list is
				// replaced whenever a result exists, even an empty one.
				if(mTempListUser !=null && mTempListUser.size() >0){
					uList.clear();
					uList.addAll(mTempListUser);
				}
				
				if(mTempListRoom !=  null){
					mList.clear();
					mList.addAll(mTempListRoom);	
				}
				
				if(mAdapter!= null && mList != null){
					mAdapter.notifyDataChanged(mList,uList);
				}
				if(mPullRefresh != null)
					mPullRefresh.setDividerHeight(1);
				
			}
			
			if(msg.what == notifyUserInfo){
				if(userinfo != null){
					
				}
			}
			if(msg.what == searchUser ){
				if(searchList!= null ){
					searchUserAdapter.notifyDataSetChanged(searchList);
				}
			}
			
			// Each follow request cancels the one before, which then skips its onPostExecute. The
			// what-code tells the new task which list to update.
			if(msg.what == followUserInfo){
				UserInfo user = (UserInfo) msg.obj;
				if(fTask!= null){
					fTask.cancel(true);
					fTask = null;
				}
				fTask = new FollowTask(followUserInfo);
				fTask.execute(user);
			}
			if(msg.what == searchfollowUserInfo){
				UserInfo user = (UserInfo) msg.obj;
				if(fTask!= null){
					fTask.cancel(true);
					fTask = null;
				}
				fTask = new FollowTask(searchfollowUserInfo);
				fTask.execute(user);
			}
		}
	}
	
	
	
	private GetListTask getListTask;
	
	
	private boolean mHidden = false;

	private AdapterView.OnItemClickListener mOnitemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Positions 0 and 1 are not users, so position 2 maps to uList index 0 and position 5
			// to index 3.
			if(position > 1){
				UserInfo r = uList.get(position -2);
				if(r !=null){
					
					UserInfo loginUser = GlobalVariable.getInstance().getUserInfo();
					
					if(loginUser.getAccountID() ==  r.getAccountID()){
						((MainTabActivity)getActivity()).setUserFragment();
						return;
					}
					
					Intent intent = new Intent(getActivity(),
							UserInfoActivity.class);
					intent.putExtra("userinfo", r);
					getActivity().startActivity(intent);
					
				}
			}

		}
	};
	
	@Override
	public void onDestroyView() {
		// The search timer belongs to the view's search box; the next view's box starts its own.
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
	
		// onDestroyView may already have cancelled and cleared the timer.
		if(timer!=null){
			timer.cancel();
		}
		
		super.onDestroy();
	}

	Timer timer;
	
	/**
	 * cancel(false) stops an older search's onPostExecute, so its results never overwrite those
	 * for a newer keyword.
	 */
	void searchUser(String name){
		
		if(sTask != null){
			sTask.cancel(false);
		}
		sTask = new SearchTask();
		sTask.execute(name);
	}
	
	
	
	protected class SearchTask extends AsyncTask<Object, Void, String> {
		private UserHttp mHttp;
		ResultCodeMsg rcm;
		ArrayList<UserInfo> found = new ArrayList<UserInfo>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Object... obj) {
			if (mHttp == null) {
				mHttp = new UserHttp(ctx);
			}
			String name = (String)obj[0];
			// Results reach the screen only through searchList, which onPostExecute fills and
			// redraws. At most 10 are asked for.
			mHttp.searchUser(found,name,10);
	
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			searchList.clear();
			searchList.addAll(found);
			// Told at once, not through a message: a layout before the message would find the
			// adapter's list changed without a notification.
			searchUserAdapter.notifyDataSetChanged(searchList);
		}
	}
	
	protected class FollowTask extends AsyncTask<Object, Void, String> {
		private HotRoomHttp mHttp;
		ResultCodeMsg rcm;
		
		/**
		 * Either followUserInfo or searchfollowUserInfo. It decides whether the passed user itself
		 * or the matching searchList entries are flipped.
		 */
		int type;
		
		public FollowTask(int type) {
			super();
			this.type = type;
		}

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
			
			rcm = mHttp.doFollowUser(user.getAccountID(), user.getIsFollow());
			
			// Only code 200 counts. Then 1 becomes 0, and any other value becomes 1.
			if(rcm!=null && rcm.getCode() == 200){
				if(type == followUserInfo){
					if(user.getIsFollow() == 1){
						user.setIsFollow(0);
					}else{
						user.setIsFollow(1);
					}
				}
				else if(type == searchfollowUserInfo){
					// doInBackground runs on a worker thread, and the UI thread changes searchList,
					// so the list is walked and the adapter refreshed on the UI thread. ctx, unlike
					// getActivity(), is still set once the user has left the screen.
					ctx.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							for(UserInfo r : searchList){
								if(r.getAccountID() == user.getAccountID()){
									Log.v("123", "for(Room r : mylist) "+r.getAccountID());
									if(r.getIsFollow() == 1){
										r.setIsFollow(0);
									}else{
										r.setIsFollow(1);
									}
								}
							}
							searchUserAdapter.notifyDataSetChanged(searchList);
						}});
					
					
				}
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the main-list case reloads through notifyAdapter. The search case has already
			// redrawn inside its posted runnable.
			if(type == followUserInfo){
				mHandler.sendEmptyMessage(notifyAdapter);
			}
			
		}
	}
	
	
	
}
