/*
 * Shows a pull-to-refresh list of live rooms fetched from the server 20 at a time. onCreate builds
 * the list and starts the first load. onRefresh and onLoadMore both call loadOtherLive, which
 * shares mListRoom with the adapter and keeps the paging cursor mLastId and the mode flag isDown
 * between calls. Each successful response either replaces or extends the list, then moves the
 * cursor on and updates the list view's pull state.
 */
package com.renritix.monster.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.renritix.monster.R;
import com.renritix.monster.adapter.MainListAdapter;
import com.renritix.monster.avsdk.activity.MyBaseActivity;
import com.renritix.monster.bean.Room;
import com.renritix.monster.bean.RoomBodyInfo;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.data.loader.DataLoaderHelper;
import com.renritix.monster.data.loader.UKConstant;
import com.renritix.monster.view.PullImageToRefreshListView;
import com.renritix.monster.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class UserLiveActivity extends MyBaseActivity implements PullImageToRefreshListView.IPullListViewListener {

	private PullImageToRefreshListView mPullToRefresh;
	private MainListAdapter mAdapter;
	/**
	 * Paging cursor: the id of the last room received, sent as prevRoomID; 0 asks for the first
	 * page.
	 */
	private int mLastId = 0;
	private List<Room> mListRoom = new ArrayList<Room>();
	/**
	 * True while a pull-down refresh is in flight, so the next successful response clears the list
	 * before adding rooms.
	 */
	private boolean isDown = false;
	private UserInfo mUserInfo;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserInfo = getIntent().getParcelableExtra("userinfo");
		// Type 1 selects the followed-rooms URL; any other value, including the default 0, loads
		// the given user's own rooms.
		type = getIntent().getIntExtra("type", 0);
		setContentView(R.layout.activity_user_live);
		mPullToRefresh = (PullImageToRefreshListView) findViewById(R.id.bd_pullToRefreshListView);
		mPullToRefresh.setFastScrollEnabled(false);
		mPullToRefresh.setDivider(null);
		mPullToRefresh.setPullLoadEnable(true);
		mPullToRefresh.setPullListViewListener(this);
		mAdapter = new MainListAdapter(this, mListRoom);
		mAdapter.setIsSelfLive(true);
		mPullToRefresh.setAdapter(mAdapter);

		loadOtherLive();
		initTitleBar();
		
	}
	
	private void initTitleBar() {
		TitleBar bar = new TitleBar(this);
		bar.mTitle.setText("直播");
	}
	
	@Override
	public void onRefresh() {
		// Resetting the cursor to 0 makes the request start again from the first page.
		mLastId = 0;
		isDown = true;
		loadOtherLive();
	}

	@Override
	public void onLoadMore() {
		isDown = false;
		loadOtherLive();
	}

	private void loadOtherLive() {
		RequestParams params = UKConstant.geturlParamsList(this);
		String url;
		if(type ==1){
			url = UKConstant.getFollowRoomUrl();
		}else{
			url = UKConstant.getSelfLiveUrl();
			// Only this branch reads mUserInfo, so the "userinfo" extra must be present whenever
			// type is not 1.
			params.put("targetAccountID", ""+mUserInfo.getAccountID());
		}
		params.put("prevRoomID", "" + mLastId);
		params.put("count", "20");
		DataLoaderHelper.postJsonInfo(this, url, params,
				new DataLoaderHelper.OnDataLoadListener() {
					@Override
					public void onSuccess(int statusCode, Object data) {
						if (data != null) {
							RoomBodyInfo info = RoomBodyInfo.parseToJSON(data);
							if (info.resultMsg.getCode() == 200) {
								if (isDown) {
									mListRoom.clear();
								}
								// An empty page leaves both the list and mLastId unchanged, so a
								// later load-more sends the same prevRoomID again.
								if (info.listRoom.size() > 0) {
									mListRoom.addAll(info.listRoom);
									// For example, if the page ends with a room whose id is 57,
									// the next load-more sends prevRoomID=57.
									mLastId = info.listRoom.get(
											info.listRoom.size() - 1).getId();
								}
								mAdapter.notifyDataSetChanged();
								if (mPullToRefresh != null) {
									mPullToRefresh.stopRefresh();
									// info.next from the server decides whether pulling up may
									// load another page.
									mPullToRefresh.setPullLoadMore(info.next);
									mPullToRefresh.setPullLoadEnable(true);
									mPullToRefresh.setPullLoadVisible(true);
								}
							} else {
								mPullToRefresh.stopLoadMore();
								mPullToRefresh.stopRefresh();
								Toast.makeText(UserLiveActivity.this, info.resultMsg.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, Object data) {
						// Both stop calls are made because the failed request could have come from
						// either a refresh or a load-more.
						mPullToRefresh.stopLoadMore();
						mPullToRefresh.stopRefresh();
						Toast.makeText(UserLiveActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

}
