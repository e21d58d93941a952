/*
 * Shows a pull-to-refresh list of rooms fetched page by page over HTTP, and opens a detail screen
 * when a room is tapped, while bottom-bar tabs open the camera or tab screens. Each fetch goes
 * through startDownloadTask, which runs one GetListTask at a time: it fills mPage on a background
 * thread, then on the main thread appends that page to mList, or replaces mList during a refresh,
 * and hands the list to the adapter. Paging uses the last room's id as the cursor and its next
 * flag (moreData) to decide whether another page exists. MyHandler, created in initView before the
 * first fetch, re-notifies the adapter and reacts to the room message posted by LiveTask.
 */
package com.renritix.monster.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renritix.monster.R;
import com.renritix.monster.adapter.MainListAdapter;
import com.renritix.monster.avsdk.activity.MainTabActivity;
import com.renritix.monster.avsdk.activity.MyBaseActivity;
import com.renritix.monster.bean.Room;
import com.renritix.monster.http.HotRoomHttp;
import com.renritix.monster.http.SuperHttp;
import com.renritix.monster.view.PullImageToRefreshListView;

import java.util.ArrayList;

public class MainActivity extends MyBaseActivity implements
		PullImageToRefreshListView.IPullListViewListener, AdapterView.OnItemClickListener {
	private static final String TAG = MainActivity.class.getSimpleName();
	private static final int REQUEST_CODE_CREATE_ACTIVITY = 0;
	private Context ctx = null;

	private PullImageToRefreshListView mPullRefresh;
	private MainListAdapter mAdapter;
	/**
	 * Rooms currently shown; appended to on load-more and swapped for a new list on refresh, so
	 * the adapter gets each new list through notifyDataChanged.
	 */
	private ArrayList<Room> mList;
	/**
	 * Page being fetched by the current GetListTask, read back in its onPostExecute.
	 */
	private ArrayList<Room> mPage;
	private HotRoomHttp mHttp;
	public MyHandler mHandler;
	/**
	 * At most one fetch is live; starting another cancels this one first.
	 */
	private GetListTask getListTask;

	public SharedPreferences cpPreferences;
	private ProgressDialog mDialogLogin = null;
	private ProgressDialog mDialogLogout = null;
	private static final int DIALOG_LOGIN = 0;
	private static final int DIALOG_LOGOUT = 1;
	private static final int DIALOG_LOGIN_ERROR = 2;
	private static final int DIALOG_CREATE_ROOM = 0;
	private static final int DIALOG_CLOSE_ROOM = 1;
	private static final int DIALOG_CREATE_ROOM_ERROR = 2;
	private static final int DIALOG_CLOSE_ROOM_ERROR = 3;
	public static final int MAX_TIMEOUT = 5 * 1000;
	public static final int MSG_CREATEROOM_TIMEOUT = 1;

	private LiveTask lTask;
	private static final int REQUEST_CODE_ADD = 1;
	public final int notifyToRoomLive = 31;
	public final int notifyAdapter = 21;
	/**
	 * True from refreshData until the refresh's onPostExecute finishes; tells onPostExecute to
	 * replace the list instead of appending to it.
	 */
	private boolean isRefresh = false;
	public int pageIndex = 0;
	/**
	 * Next flag copied from the last room, reset to 0 on refresh and here; 1 means another page
	 * can be fetched.
	 */
	public int moreData = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot);
		ctx = this;

		// initialize views at first
		initView();
	}

	private void refreshWaitingDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return null;
	}

	private void createRoom(int roomID) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "WL_DEBUG onActivityResult");
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			Log.e(TAG, "WL_DEBUG onReceive action = " + action);
			Log.e(TAG, "WL_DEBUG ANR StartContextActivity onReceive action = " + action + " In");
		}
	};

	private void initView() {
		mPullRefresh = (PullImageToRefreshListView) findViewById(R.id.bd_pullToRefreshListView);
		mPullRefresh.setFastScrollEnabled(true);
		mList = new ArrayList<Room>();
		// The adapter starts on this first list; lists created later by a refresh reach it only
		// through notifyDataChanged.
		mAdapter = new MainListAdapter(this, mList);
		mPullRefresh.setAdapter(mAdapter);
		// The same preferences object goes to every HotRoomHttp request and supplies the account
		// id logged on tab clicks.
		cpPreferences = getSharedPreferences("BeastCam", MODE_PRIVATE);
		mPullRefresh.setOnItemClickListener(this);
		mPullRefresh.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// refresh the list once scrolling stops at the top
				if (scrollState == SCROLL_STATE_IDLE) {
					// Scroll events can arrive before mHandler is created further down initView.
					if (mHandler != null) {
						if (mPullRefresh.getFirstVisiblePosition() == 0) {
							mHandler.sendEmptyMessage(notifyAdapter);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		moreData = 0;
		mPullRefresh.setPullLoadEnable(true);
		mPullRefresh.setPullListViewListener(this);

		LinearLayout hotPage = (LinearLayout) findViewById(R.id.hotPage);
		hotPage.setBackgroundColor(getResources().getColor(R.color.bg_orange));
		ImageView hotPageimg = (ImageView) findViewById(R.id.hotPageimg);
		hotPageimg.setImageResource(R.drawable.root2s_2x);

		LinearLayout vedioPage = (LinearLayout) findViewById(R.id.vedioPage);
		vedioPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.i("notifyToRoomLive------",
						cpPreferences.getString("landed_AccountID", ""));
				Intent intent = new Intent(MainActivity.this,
						CameraActivity.class);
				startActivity(intent);
			}
		});

		mHttp = new HotRoomHttp(this);
		// The handler is created before the first fetch so the scroll listener and LiveTask can
		// post to it.
		mHandler = new MyHandler();
		// A cursor of 0 is the same one refreshData uses, so this loads the first page.
		startDownloadTask(0);

		LinearLayout userPage = (LinearLayout) findViewById(R.id.userPage);
		userPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,
						MainTabActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout followPage = (LinearLayout) findViewById(R.id.followPage);
		followPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,
						MainTabActivity.class);
				startActivity(intent);
			}
		});
	}

	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == notifyAdapter) {
				if (mAdapter != null && mList != null) {
					// Passes the current mList, which may be a newer list than the one the adapter
					// was built with.
					mAdapter.notifyDataChanged(mList);
				}
			}
			if (msg.what == MSG_CREATEROOM_TIMEOUT) {

			}
			if (msg.what == notifyToRoomLive) {
				// cRoom is set by LiveTask's background step, which posts this message only after
				// cRoom is non-null.
				createRoom(cRoom.getId());
				Log.i("notifyToRoomLive------"
						+ cpPreferences.getString("landed_AccountID", ""),
						cRoom.getTitle() + "=" + cRoom.getId());
			}
		}
	}

	@Override
	public void onRefresh() {
		refreshData();
	}

	/**
	 * Resets paging to the first page; onPostExecute reads isRefresh and clears it.
	 */
	private void refreshData() {
		isRefresh = true;
		moreData = 0;
		pageIndex = 0;
		startDownloadTask(0);
	}

	/**
	 * The previous room id is the paging cursor; 0 fetches the first page.
	 */
	private void startDownloadTask(int prevRoomID) {
		if (getListTask != null) {
			// AsyncTask.cancel(true) interrupts the old fetch, and a cancelled task skips
			// onPostExecute, so its page is never added to mList.
			getListTask.cancel(true);
			getListTask = null;
		}
		getListTask = new GetListTask();
		getListTask.execute(prevRoomID);
	}

	protected class GetListTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh list each run, so the page appended later holds only this fetch's rooms.
			mPage = new ArrayList<Room>();

		}

		@Override
		protected String doInBackground(Integer... prevID) {
			// getHotRoom fills mPage in place; its return value is not used, and prevID[0] is the
			// cursor passed to startDownloadTask.
			mHttp.getHotRoom(mPage, "", prevID[0], cpPreferences);
			if (SuperHttp.isDebug) {
				Log.i("main----", mPage.size() + "=" + prevID[0]);
			}
			return null;
		}
 
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Example: with 20 rooms shown, a refresh returning 10 rooms leaves 10, while a
			// load-more returning 10 leaves 30.
			if (isRefresh) {
				mList = new ArrayList<Room>();
			}
			mList.addAll(mPage);
			// This runs on the main thread, so the adapter only receives the new mList after the
			// background fetch has finished. It is told at once, not through a message: a layout
			// before the message would find the adapter's list changed without a notification.
			mAdapter.notifyDataChanged(mList);
			if (mPullRefresh != null) {
				mPullRefresh.stopRefresh();
				// Passes the current flag to the list so its footer shows whether more rooms can
				// be loaded.
				mPullRefresh.setPullLoadMore(moreData);
				mPullRefresh.setPullLoadEnable(true);
			}
			isRefresh = false;
		}

	}

	@Override
	public void onLoadMore() {

		// Example: if the last room has id 57 and next flag 1, the next fetch uses cursor 57. With
		// an empty list the cursor stays 0 and moreData keeps its earlier value.
		int prevRoomID = 0;
		if (mList != null) {
			int size = mList.size();
			if (size > 0) {
				Room room = mList.get(size - 1);
				prevRoomID = room.getId();
				moreData = room.getRcm().getNext();
			}
		}
		// Only a next flag of 1 on the last room fetches another page; any other value stops
		// paging. No page is asked for while a refresh runs: it would cancel the refresh and,
		// taken for it, replace the list with the page after the old last room.
		if (moreData == 1 && !isRefresh) {
			pageIndex++;
			startDownloadTask(prevRoomID);
		} else {
			// Lets the footer show the end-of-list state for the flag just read.
			mPullRefresh.setPullLoadMore(moreData);
		}

	}

	protected class LiveTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... prevID) {
			// Builds the room locally instead of fetching it, with zero coordinates and a fixed
			// stream id.
			cRoom = new Room();
			cRoom.setTitle("tester");
			cRoom.setLat(0);
			cRoom.setLng(0);
			cRoom.setStreamID("@TGS#35HCKPAEB");
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (cRoom != null) {
				// onPostExecute runs on the main thread, and the handler then calls createRoom
				// with this room.
				mHandler.sendEmptyMessage(notifyToRoomLive);
			}
		}

	}

	/**
	 * Written by LiveTask on a background thread and read by MyHandler on the main thread.
	 */
	Room cRoom;

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Example: with 5 rooms, positions 1 to 5 open a room, while 0 and 6 are ignored.
		if (mList != null && position > 0 && position <= mList.size()) {
			Intent intent = new Intent(this, LiveDetailActivity.class);
			// The list position runs one ahead of the mList index, so the item at position p is
			// mList.get(p - 1). Position 0 is the list's header and the one after the last room
			// its footer.
			intent.putExtra("roomID", mList.get(position - 1).getId());
			startActivity(intent);
		}

	}
}
