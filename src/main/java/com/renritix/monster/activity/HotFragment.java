/*
 * Shows a pull-to-refresh list of rooms fetched a page at a time by HotRoomHttp on a background
 * AsyncTask. Each task fills a fresh mPage, and its onPostExecute either replaces mList (when
 * isRefresh is set) or appends to it before notifying the adapter. isRefresh is set by a pull-down
 * or by a HOME_ACTION broadcast and cleared when a task finishes. Loading more uses the last
 * room's id as the cursor and its next flag as the go-ahead. Starting a task cancels any running
 * one, and tapping a room opens a live detail screen or a video player depending on its isDone
 * value.
 */
package com.renritix.monster.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.renritix.monster.R;
import com.renritix.monster.adapter.MainListAdapter;
import com.renritix.monster.avsdk.player.VideoPlayerActivity;
import com.renritix.monster.bean.Room;
import com.renritix.monster.data.loader.UKConstant;
import com.renritix.monster.http.HotRoomHttp;
import com.renritix.monster.http.SuperHttp;
import com.renritix.monster.view.PullImageToRefreshListView;

import java.util.ArrayList;

public class HotFragment extends Fragment implements
		PullImageToRefreshListView.IPullListViewListener, AdapterView.OnItemClickListener {

	private static final String TAG = HotFragment.class.getSimpleName();
	private HotRoomHttp mHttp;
	/**
	 * The "BeastCam" preferences, passed to every getHotRoom call.
	 */
	public SharedPreferences cpPreferences;

	private PullImageToRefreshListView mPullRefresh;
	private GetListTask getListTask;
	/**
	 * mList is what the adapter shows; mPage is the buffer a single task fills.
	 */
	private ArrayList<Room> mList, mPage;
	private MainListAdapter mAdapter;

	/**
	 * Tracked from onHiddenChanged; it only decides whether onResume logs.
	 */
	private boolean mHidden = false;
	private Activity ctx = null;

	public MyHandler mHandler;
	public final int notifyAdapter = 21;
	private boolean isRefresh = false;
	/**
	 * moreData is the last room's next flag, where 1 means another page exists. pageIndex counts
	 * pages asked for since the last refresh.
	 */
	public int moreData = 0, pageIndex = 0;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		mHidden = hidden;
		if (!mHidden) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!mHidden) {
			Log.d(TAG, "activity resume ,refresh list");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.activity_hot, container, false);
		// Set before initView, which needs it for the adapter, the preferences and HotRoomHttp.
		ctx = getActivity();
		initView(mView);
		// Paired with the unregister in onDestroy.
		registerBroadcastReceiver();
		return mView;
	}

	private void initView(View mView) {
		mPullRefresh = (PullImageToRefreshListView) mView
				.findViewById(R.id.bd_pullToRefreshListView);
		mPullRefresh.setFastScrollEnabled(false);
		mPullRefresh.setDivider(null);
		mList = new ArrayList<Room>();
		// The adapter starts with this list; after a refresh mList is a new object, which is
		// passed on through notifyDataChanged.
		mAdapter = new MainListAdapter(ctx, mList);
		mPullRefresh.setAdapter(mAdapter);
		cpPreferences = ctx.getSharedPreferences("BeastCam",
				android.content.Context.MODE_PRIVATE);
		mPullRefresh.setOnItemClickListener(this);
		mPullRefresh.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (mHandler != null) {
						if (mPullRefresh.getFirstVisiblePosition() == 0) {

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
		mHttp = new HotRoomHttp(ctx);
		mHandler = new MyHandler();
		// With hotPageJson null the else branch runs, so the first page is always fetched with
		// prevRoomID 0 and appended to the empty list.
		String hotPageJson = null;
		if (hotPageJson != null && !"".equals(hotPageJson)) {
			mList = mHttp.parseRoomFromJson(mList, hotPageJson);
			mHandler.sendEmptyMessage(notifyAdapter);
		} else {
			startDownloadTask(0);
		}
	}

	@Override
	public void onRefresh() {
		refreshData();
	}

	/*
	 * 01重置数据 02 启动更新
	 */
	private void refreshData() {
		// Makes onPostExecute replace the list instead of appending; the counters restart for the
		// new first page.
		isRefresh = true;
		moreData = 0;
		pageIndex = 0;
		startDownloadTask(0);
	}

	/*
	 * 启动更新
	 */
	public void startDownloadTask(int prevRoomID) {
		if (getListTask != null) {
			// A cancelled AsyncTask does not reach onPostExecute, so an older page can never land
			// after the newer one.
			getListTask.cancel(true);
			getListTask = null;
		}
		getListTask = new GetListTask();
		// The thread pool lets this task run alongside other AsyncTasks instead of queuing behind
		// them on the default serial executor.
		getListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				prevRoomID);
	}

	/*
	 * 上啦启动
	 */
	@Override
	public void onLoadMore() {
		// Example: with 20 rooms whose last has id 512 and next 1, pageIndex goes up and a task
		// fetches the page after 512. With an empty list, prevRoomID stays 0 and moreData keeps
		// its old value.
		int prevRoomID = 0;
		if (mList != null) {
			int size = mList.size();
			if (size > 0) {
				Room room = mList.get(size - 1);
				prevRoomID = room.getId();
				moreData = room.getRcm().getNext();
			}
		}
		if (SuperHttp.isDebug)
			Log.i("hot---loadmore", moreData + "=" + pageIndex + "=" + prevRoomID);
		// No page is asked for while a refresh runs: it would cancel the refresh and, taken for
		// it, replace the list with the page after the old last room.
		if (moreData == 1 && !isRefresh) {
			pageIndex++;
			startDownloadTask(prevRoomID);
		} else {
			// Passes the flag to the list so its footer can show whether more can load.
			mPullRefresh.setPullLoadMore(moreData);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mList != null && position > 0 && position <= mList.size()) {
			// Position 0 belongs to the list's header and the position after the last room to its
			// footer, so tapping the first room gives position 1, which is index 0.
			Room room = mList.get(position - 1);
			Intent intent;
			// isDone "0" opens LiveDetailActivity with the room id, stream id and isDone; any
			// other value opens VideoPlayerActivity. Both get the whole room as the "room" extra.
			if ("0".equals(room.getIsDone())) 
			{
				intent = new Intent(ctx, LiveDetailActivity.class);
				intent.putExtra("roomID", room.getId());
				intent.putExtra("room_streamID", room.getStreamID());
				intent.putExtra("room_isDone", room.getIsDone());
			} else 
			{
				intent = new Intent(ctx, VideoPlayerActivity.class);
			}
			
			intent.putExtra("room", room);
			ctx.startActivity(intent);
			// Uses dialog_show as the enter animation and 0 for no exit animation; this must
			// follow startActivity.
			ctx.overridePendingTransition(R.anim.dialog_show, 0);
		}
	}

	/**
	 * Created in initView on the main thread, so messages are handled there; only notifyAdapter is
	 * acted on.
	 */
	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			int what = msg.what;
			if (what == notifyAdapter) {
				if (mAdapter != null && mList != null) {
					mAdapter.notifyDataChanged(mList);
				}
			}

		}
	}

	protected class GetListTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work, giving each task its own empty
			// page.
			mPage = new ArrayList<Room>();
		}

		@Override
		protected String doInBackground(Integer... prevID) {
			// Blocks on the network off the main thread, filling mPage with rooms after prevID[0];
			// the task returns null.
			mHttp.getHotRoom(mPage, "", prevID[0], cpPreferences);
			if (SuperHttp.isDebug)
				Log.i("main----", mPage.size() + "=" + prevID[0] + "="
						+ cpPreferences.getString("landed_sig", ""));
			return null;
		}

		@Override
		protected void onPostExecute(String resultJson) {
			super.onPostExecute(resultJson);
			// A refresh starts a new list, so the first page replaces the old rooms; otherwise the
			// page is appended.
			if (isRefresh) {
				mList = new ArrayList<Room>();
			}
			mList.addAll(mPage);
			// Told at once, not through a message: a layout before the message would find the
			// adapter's list changed without a notification.
			mAdapter.notifyDataChanged(mList);
			if (mPullRefresh != null) {
				mPullRefresh.stopRefresh();
				// moreData here is the flag read in the last onLoadMore, or 0 after a refresh.
				mPullRefresh.setPullLoadMore(moreData);
				mPullRefresh.setPullLoadEnable(true);
				mPullRefresh.setPullLoadVisible(true);
			}
			// Clearing this reopens onLoadMore for the next page.
			isRefresh = false;
		}
	}

	/**
	 * 接收界面发送过来的广播
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (UKConstant.HOME_ACTION.equals(intent.getAction())) {
				// Unlike refreshData, this leaves moreData and pageIndex as they are.
				isRefresh = true;
				startDownloadTask(0);
			}
		}
	};

	/**
	 * 注册自定义广播
	 */
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(UKConstant.HOME_ACTION);
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销监听
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

}
