/*
 * Shows a message screen: a list whose header is an auto-scrolling banner pager with page dots,
 * followed by a two-tab menu row and then either live-room rows or follow-message rows.
 * onCreateView builds the list and starts two independent loads. The banner request fills
 * mListBanner and then sets up the pager and dots. GetListTask fetches both message lists off the
 * UI thread, appends them to mLiveMsg and mAttMsg, and posts notifyAdapter to mHandler so the
 * adapter redraws. MsgAdapter.currentType decides which of the two lists the rows and item clicks
 * read.
 */
package com.renritix.monster.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MainTabActivity;
import com.renritix.monster.avsdk.player.VideoPlayerActivity;
import com.renritix.monster.bean.BannerBodyInfo;
import com.renritix.monster.bean.BannerInfo;
import com.renritix.monster.bean.Room;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.bean.UserMessage;
import com.renritix.monster.data.loader.DataLoaderHelper;
import com.renritix.monster.data.loader.UKConstant;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.http.HotRoomHttp;
import com.renritix.monster.util.DateTimeUtil;
import com.renritix.monster.util.ImageLoadUtils;
import com.renritix.monster.view.scollviewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MessageView extends Fragment {
	private static final String TAG = FragmentMyself.class.getSimpleName();
	private Activity ctx = null;

	/**
	 * Set by onHiddenChanged and checked in onResume; it only gates a log call.
	 */
	private boolean mHidden = false;
	private AutoScrollViewPager figureViewPager;
	/**
	 * Index of the dot currently drawn orange, so onPageSelected can turn it back to white.
	 */
	private int oldPosition = 0;
	private boolean initPortraitFigure = false;
	private ArrayList<ImageView> pointViews = new ArrayList<ImageView>();
	private LinearLayout pointLinear;
	/**
	 * Shared by the pager adapter, the page click listener and the dot count; it is cleared and
	 * refilled only when a banner response returns code 200.
	 */
	private List<BannerInfo> mListBanner = new ArrayList<BannerInfo>();
	private RelativeLayout mLyContent;

	public SharedPreferences cpPreferences;

	ListView listView;
	MsgAdapter msgAdapter;
	private GetListTask getListTask;
	private HotRoomHttp mHttp;

	/**
	 * Rows shown when currentType is 1; GetListTask appends to this list and to mLiveMsg below
	 * (shown when currentType is 0) but never clears them.
	 */
	private ArrayList<UserMessage> mAttMsg = new ArrayList<UserMessage>();
	private ArrayList<Room> mLiveMsg= new ArrayList<Room>();

	public final int notifyAdapter = 21;
	/**
	 * Created with the fragment, so its messages are handled on the thread that built the
	 * fragment.
	 */
	public MyHandler mHandler = new MyHandler();

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.mHidden = hidden;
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
		View mView = inflater.inflate(R.layout.message, container, false);
		ctx = getActivity();

		msgAdapter = new MsgAdapter(ctx);
		listView = (ListView) mView.findViewById(R.id.listView);
		// The header must be added before setAdapter, and it shifts every list position by
		// getHeaderViewsCount().
		listView.addHeaderView(initFigure());
		listView.setAdapter(msgAdapter);
		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {

						// skip the banner header and the menu row that precede the messages
						int index = position - listView.getHeaderViewsCount() - 1;
						// With one header, list position 3 gives index 3 - 1 - 1 = 1, the second
						// message; the banner header and the menu row both give a negative index
						// and are ignored.
						if (index < 0) {
							return;
						}

						// The tab selected in the adapter decides which list the index is read
						// from, so it matches the rows currently drawn.
						int type = msgAdapter.getCurrentType();
						if (type == 0){
							Room roomInfo = mLiveMsg.get(index);

							Bundle b = new Bundle();
							b.putParcelable("room", roomInfo);

							Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
							intent.putExtras(b);
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(R.anim.dialog_show, 0);
						}else{
							UserMessage user = mAttMsg.get(index);
							UserInfo info = GlobalVariable.getInstance().getUserInfo();
							// Tapping your own follow message switches MainTabActivity to its user
							// tab instead of opening a profile screen.
							if(info.getAccountID() == user.getSubMsg().getAccountID()){
								((MainTabActivity) getActivity()).setUserFragment();
							}else{
								Intent intent = new Intent(getActivity(),UserInfoActivity.class);
								intent.putExtra("userinfo",user.getSubMsg());
								getActivity().startActivity(intent);
							}

						}
					}
				});

		// Both loads are asynchronous and independent, so the banner and the message rows can
		// appear in either order.
		loadBannerList();
		getList();

		return mView;
	}

	/*
	 * 获取关注直播消息
	 */
	void getList(){
		// Each call starts a new task.
		GetListTask task = new GetListTask();
		task.execute();
	}

	/**
	 * 初始化广告条
	 */
	private View initFigure() {
		// Inflates the list header; the banner area stays hidden until loadBannerList delivers at
		// least one banner.
		LinearLayout home_head = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.msg_hitem, null);
		figureViewPager = (AutoScrollViewPager) home_head.findViewById(R.id.figure_pager);
		mLyContent = (RelativeLayout) home_head.findViewById(R.id.home_Content_ly);
		mLyContent.setVisibility(View.GONE);
		pointLinear = (LinearLayout) home_head.findViewById(R.id.gallery_point_linear);
		figureViewPager.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {
			@Override
			public void onPageClick(AutoScrollViewPager autoScrollPager,
					int position) {
				// The pager position indexes mListBanner directly, because the pager adapter is
				// built over that same list.
				BannerInfo info = mListBanner.get(position);
				if (info != null) {
					Intent intent = new Intent(getActivity(),
							UKWebViewActivity.class);
					intent.putExtra("url", info.url);
					startActivity(intent);
				}
			}
		});
		figureViewPager.setOnPageChangeListener(new MyFigurePagerChangeListener());
		return home_head;
	}

	private void initPortraitFigure() {
		// Resetting to 0 matches initPointLinear, which paints the first dot orange.
		oldPosition = 0;
		FigurePagerAdapter portraitFigureAdapter = new FigurePagerAdapter(
				mListBanner);
		if (!initPortraitFigure) {
			// Dots are built only when there is at least one banner, so an empty response leaves
			// the area hidden and without dots.
			if (mListBanner.size() > 0) {
				mLyContent.setVisibility(View.VISIBLE);
				initPortraitFigure = false;
				initPointLinear(mListBanner.size());
			}
		}
		figureViewPager.setAdapter(portraitFigureAdapter);
		figureViewPager.setScrollFactor(10.0);
		figureViewPager.setOffscreenPageLimit(4);
		figureViewPager.startAutoScroll(5000);
	}

	private void initPointLinear(int count) {
		// Rebuilds one dot per banner; onPageSelected relies on the dot count matching the page
		// count.
		pointLinear.removeAllViews();
		pointViews.clear();
		for (int i = 0; i < count; i++) {
			ImageView pointView = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 10;
			pointView.setLayoutParams(params);
			if (i == 0) {
				pointView.setBackgroundResource(R.drawable.dot_orange);
			} else {
				pointView.setBackgroundResource(R.drawable.dot_white);
			}
			pointViews.add(pointView);
			pointLinear.addView(pointView);
		}
	}

	/**
	 * 加载广告列表
	 */
	private void loadBannerList() {
		RequestParams params = UKConstant.geturlParamsList(getActivity());
		DataLoaderHelper.postJsonInfo(getActivity(), UKConstant.getHomeBannerListUrl(), params,
				new DataLoaderHelper.OnDataLoadListener() {

					@Override
					public void onSuccess(int statusCode, Object data) {
						// A null response and onFailure both leave the banner state untouched.
						if (data != null) {
							BannerBodyInfo info = BannerBodyInfo.parseToJson(data);
							// Only code 200 replaces the banner list; any other code shows the
							// server message as a toast and keeps the old banners.
							if (info.msgResult.getCode() == 200) {
								mListBanner.clear();
								mListBanner.addAll(info.listBanner);
								initPortraitFigure();
							} else {
								Toast.makeText(getActivity(), info.msgResult.getMsg() , Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, Object data) {
					}
				});
	}

	// view holder for the rows of the message list
	class Holder {
		public ImageView avatar;
		public TextView textTitle;
		public TextView textSub;
		public TextView textTime;
	}

	/**
	 * Adapter position 0 is the menu row and each later position p shows entry p - 1 of the list
	 * selected by currentType (0 for live rooms, 1 for follow messages).
	 */
	class MsgAdapter extends BaseAdapter {
		Context context;
		LayoutInflater mInflater;
		int currentType;
		public MsgAdapter(Context context) {
			this.context = context;
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public int getCurrentType(){
			return currentType;
		}
		@Override
		public int getItemViewType(int position) {
			// getViewTypeCount() - 1 is 1, so position 0 gets type 0 (menu row) and every later
			// position gets type 1 (message row).
			int menuType = getViewTypeCount() - 1;
			return position >= menuType ? menuType : position;
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public int getCount() {
			// One extra row for the menu; with 3 live rooms the count is 4 and the list is never
			// empty.
			int count = currentType == 0 ? mLiveMsg.size():mAttMsg.size();
			return count + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			Holder holder;
			final int type = getItemViewType(position);
			// For the menu row the holder reuses textTitle and textSub for the live and follow
			// tabs; avatar and textTime stay null.
			if (type == 0) {
				if (view == null) {
					ViewGroup gv = (ViewGroup) mInflater.inflate(
							R.layout.msg_menu, viewGroup, false);
					holder = new Holder();
					gv.setTag(holder);
					// The indicator image is captured here so the tab listener can move it later.
					final ImageView line = (ImageView) gv.findViewById(R.id.imageLine1);
					holder.textTitle = (TextView) gv.findViewById(R.id.textLive);
					holder.textSub = (TextView) gv.findViewById(R.id.textAtt);

				   View.OnClickListener tabClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							int type = 0;
							switch (view.getId()) {
							    case R.id.textLive:
								    type = 0;
								    break;
							    case R.id.textAtt:
								    type = 1;
								    break;
							}

							// Clicking the tab already selected does nothing; otherwise the
							// indicator is removed from its parent, added to the clicked tab's
							// parent, and the list redraws from the other source list.
							if(currentType != type){
								currentType = type;
								((ViewGroup)line.getParent()).removeView(line);
								((ViewGroup)view.getParent()).addView(line);
								notifyDataSetChanged();
							}
						}
					};

					holder.textTitle.setOnClickListener(tabClickListener);
					holder.textSub.setOnClickListener(tabClickListener);
					view = gv;
				} else {
					holder = (Holder) view.getTag();
				}
			} else {
				if (view == null) {
					ViewGroup gv = (ViewGroup) mInflater.inflate(
							R.layout.lmsg_item, viewGroup, false);
					holder = new Holder();
					gv.setTag(holder);
					holder.avatar = (ImageView) gv.findViewById(R.id.imageAvatar);
					holder.textTitle = (TextView) gv.findViewById(R.id.textTitle);
					holder.textSub = (TextView) gv.findViewById(R.id.textSub);
					holder.textTime = (TextView) gv.findViewById(R.id.textTime);
					view = gv;
				} else {
					holder = (Holder) view.getTag();
				}
				// Rows recycled with a convertView keep their old contents if the selected list is
				// empty, since nothing is set in that case.
				if(currentType == 0){
					if(mLiveMsg != null && mLiveMsg.size() >0){
						// position - 1 skips the menu row; adapter position 1 shows
						// mLiveMsg.get(0).
						Room room = mLiveMsg.get(position -1);
						ImageLoadUtils.downImageWithInit(context,
								R.drawable.uk_default_face, room.getAccount().getAvatar(), holder.avatar);
						holder.textTitle.setText(room.getAccount().getNickName());
						holder.textTime.setText(DateTimeUtil
								.getComparedTimeToString(DateTimeUtil.getDate(null, room.dt)));
						// getIsDone of "0" shows the live-now label; any other value, including
						// null, shows the stopped label.
						if("0".equals(room.getIsDone())){
							holder.textSub.setText("正在直播");
						}else{
							holder.textSub.setText("已停止直播");
						}
					}
				}
				else {
					if(mAttMsg != null && mAttMsg.size()>0){
						UserMessage msg = mAttMsg.get(position -1);
						ImageLoadUtils.downImageWithInit(context,
								R.drawable.uk_default_face, msg.getSubMsg().getAvatar(), holder.avatar);
						holder.textTitle.setText(msg.getSubMsg().getNickName());
						holder.textTime.setText(DateTimeUtil
								.getComparedTimeToString(DateTimeUtil.getDate(null, msg.getDt())));
						holder.textSub.setText("关注了你");
					}
				}
			}
			return view;
		}
	}


	/**
	 * getCount uses the list passed in, while instantiateItem reads mListBanner; they agree
	 * because the only caller passes mListBanner.
	 */
	private class FigurePagerAdapter extends PagerAdapter {

		private List<?> list = null;

		public FigurePagerAdapter(List<?> list) {
			setList(list);
		}

		public void setList(List<?> list) {
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the ImageView itself as the page key, so identity comparison
			// is enough.
			return arg0 == arg1;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(getActivity());
			image.setBackgroundResource(R.drawable.defa);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The default drawable is set as the background and is also passed to the image loader
			// with the banner's img address.
			ImageLoadUtils.downImageWithInit(getActivity(),
					R.drawable.defa, mListBanner.get(position).img, image);
			container.addView(image);
			return image;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private class MyFigurePagerChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * The dot index follows the pager position directly, so this needs one dot per page as
		 * built by initPointLinear.
		 */
		public void onPageSelected(int position) {
			pointLinear.getChildAt(oldPosition).setBackgroundResource(R.drawable.dot_white);
			pointLinear.getChildAt(position).setBackgroundResource(R.drawable.dot_orange);
			oldPosition = position;
		}

	}

	/**
	 * Turns a notifyAdapter message into notifyDataSetChanged; other message codes are ignored,
	 * and nothing happens before the adapter exists.
	 */
	public class MyHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == notifyAdapter) {
				if (msgAdapter != null){
					msgAdapter.notifyDataSetChanged();
				}
			}
		};
	}
	/**
	 * Each task gathers results into its own att and live lists, so the lists the adapter reads
	 * are only changed on the UI thread in onPostExecute.
	 */
	protected class GetListTask extends AsyncTask<Integer, Void, String> {
		ArrayList<UserMessage> att = new ArrayList<UserMessage>();
		ArrayList<Room> live = new ArrayList<Room>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The HTTP helper is created on the UI thread before doInBackground uses it, and each
			// task replaces the shared mHttp field.
			mHttp = new HotRoomHttp(null);
		}

		@Override
		protected String doInBackground(Integer... prevID) {
			// Both lists are fetched in the background; the shown lists change in onPostExecute,
			// and the adapter is told to refresh through mHandler.
			mHttp.getAttMsg(att,50);
			mHttp.getLiveMsg(live,50);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Results are appended, so running getList twice shows the same messages twice unless
			// the lists are cleared elsewhere.
			mAttMsg.addAll(att);
			mLiveMsg.addAll(live);
			mHandler.sendEmptyMessage(notifyAdapter);
		}
	}
}
