/*
 * Binds a list of Room objects to rows of main_listitem. Each row is sized from the screen width
 * and shows the live or ended badge, the host's avatar and name, the title, the like count and a
 * follow button. Taps open the host's profile (or the user's own tab), open the video player, open
 * a share dialog, or start a FollowTask on the thread pool. FollowTask sends the follow request
 * with the account's current flag, stores the result on the Room, and hands itself to MyHandler.
 * On code 200 MyHandler flips the flag on every listed room of that account and redraws; otherwise
 * it shows a toast.
 */
package com.renritix.monster.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renritix.monster.R;
import com.renritix.monster.activity.UserInfoActivity;
import com.renritix.monster.avsdk.activity.MainTabActivity;
import com.renritix.monster.avsdk.player.VideoPlayerActivity;
import com.renritix.monster.bean.ResultCodeMsg;
import com.renritix.monster.bean.Room;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.data.loader.UKConstant;
import com.renritix.monster.global.GlobalDevice;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.http.HotRoomHttp;
import com.renritix.monster.util.AlertUserFollow;
import com.renritix.monster.util.ImageLoadUtils;
import com.renritix.monster.util.ViewUtil;
import com.renritix.monster.util.WXShare;
import com.renritix.monster.view.UKDialog;

import java.util.List;

public class MainListAdapter  extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<Room> mylist;
	private Context context;
	private AlertUserFollow uf;
	/**
	 * One holder shared by the whole adapter; getView reassigns it on every call, so it only
	 * refers to the row currently being bound.
	 */
	private HolderView holderView;
	
	/**
	 * When true, avatars get no click listener and the follow button is always hidden.
	 */
	private boolean isSelfLive = false; //是否是我的直播
	
	private boolean isRun = false;
	
	/**
	 * Message code that FollowTask sends to MyHandler, with the finished task itself as the
	 * message object.
	 */
	final int notifyAdapter = 0;
	public MyHandler mHandler = new MyHandler();
	
	/**
	 * Used by FollowTask off the UI thread to send the follow or unfollow request.
	 */
	HotRoomHttp mHttp; 
	
	/**
	 * The list is kept by reference, so MyHandler's follow-flag changes are made on the caller's
	 * Room objects; the image loader is initialised here, before any getView downloads.
	 */
	public MainListAdapter(Context context, List<Room> mylist) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mylist = mylist;
		this.context = context;
		ImageLoadUtils.initImageLoader(context);
		uf = new AlertUserFollow(context);
		mHttp = new HotRoomHttp(context);
	}
	
	public void setIsSelfLive(boolean isSelfLive){
		this.isSelfLive = isSelfLive;
	}
	
	/**
	 * Swaps in a new list and redraws; MyHandler also calls it with the same list after changing
	 * follow flags in place.
	 */
	public void notifyDataChanged(List<Room> mylist){
		this.mylist = mylist;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mylist != null ? mylist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the Room, so callers that need the Room must
		// index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Sizing happens only when a row is inflated; recycled rows keep the dimensions already
		// set.
		if (convertView == null) {
			holderView = new HolderView(); 
			convertView = mInflater.inflate(R.layout.main_listitem, parent, false);
			
			//图片的宽高
			GlobalDevice gdevice = GlobalDevice.getInstance();
			// Integer arithmetic, e.g. a 1080-pixel-wide screen gives 1080 * 44 / 320 = 148 (148.5
			// truncated).
			int hTop = gdevice.getScreenWidth() * 44 / 320;
			// Bottom bar height is whatever the inflated layout declares, read before the row is
			// resized.
			int hBottom = convertView.findViewById(R.id.bottomView).getLayoutParams().height;
			
			//顶部
			View topView=convertView.findViewById(R.id.topView);
			ViewUtil.setViewHeight(topView, hTop);
			
			// Row height is top bar + screen width + bottom bar, so the band between the two bars
			// is exactly one screen width tall.
			ViewUtil.setViewHeight(convertView, gdevice.getScreenWidth() + hTop + hBottom);
			//直播图片
			View middleView=convertView.findViewById(R.id.middleView);
			// Pushes the picture area down by the top bar height so it starts just below it.
			ViewUtil.setViewMargin(middleView, -1, hTop, -1, -1);
			
			//关注按钮
			holderView.attBtn = (Button)convertView.findViewById(R.id.attBtn);
			
			holderView.user_avatarimg = (ImageView)convertView.findViewById(R.id.user_avatarimg);
			// The avatar is made as wide as the top bar is tall, minus getDp(10).
			ViewUtil.setViewWidth(holderView.user_avatarimg, hTop-GlobalDevice.getInstance().getDp(10));
			holderView.userNameTxt = (TextView)convertView.findViewById(R.id.userNameTxt);
			
			holderView.userFansTxt = (TextView)convertView.findViewById(R.id.userFansTxt);
			holderView.contentTxt = (TextView)convertView.findViewById(R.id.contentTxt); 
			holderView.contentPicImg = (ImageView)convertView.findViewById(R.id.contentPicImg); 
			holderView.liveTextView = (TextView)convertView.findViewById(R.id.liveTextView);
			holderView.zanView = (TextView)convertView.findViewById(R.id.zanView);
			holderView.imgShare= convertView.findViewById(R.id.reportButton);
			
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView)convertView.getTag();
		}
		
		// Positions past the end of the list leave the row showing whatever it was last bound to.
		if(mylist != null && position < mylist.size()){
			final Room room = mylist.get(position);
			
			//直播信息
			//正在直播
			if(room.getIsDone().equals("0")){
				ViewUtil.setCorner(holderView.liveTextView, 0, 6, null, "#F0ff0000");
				holderView.liveTextView.setText("LIVE");
			}
			//已结束直播
			else{
				ViewUtil.setCorner(holderView.liveTextView, 0, 6, null, "#40000000");
				holderView.liveTextView.setText("END");
			}
			Log.v("123","rpl-->"+room.getReplayInfo());
			
			// Listeners are reattached on every bind so a recycled row acts on the room it now
			// shows.
			holderView.imgShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shareWx(room);
				}
			});
			
            
            // The cover picture also uses the host's avatar URL, and a null or empty URL clears
            // the cover and shows the default avatar, so a recycled row keeps no other room's.
            String poster = room.getAccount().getAvatar();
            if(poster != null && !"".equals(poster)){
            	ImageLoadUtils.downImage(poster, holderView.contentPicImg);
            }else{
            	holderView.contentPicImg.setImageDrawable(null);
            }
			// Without an avatar URL the default avatar icon is shown, so a recycled row does not
			// keep another host's picture.
			if(room.getAccount().getAvatar() != null && !"".equals(room.getAccount().getAvatar())){
            	ImageLoadUtils.downImage(room.getAccount().getAvatar(), holderView.user_avatarimg);
            }else{
            	holderView.user_avatarimg.setImageResource(R.drawable.home_avatar_icon);
            }
			holderView.userNameTxt.setText(room.getAccount().getNickName());
			
			holderView.contentTxt.setText(room.getTitle());
			
			
			// Concatenating with "" turns the count into text; setText with a bare int would be
			// read as a string resource id.
			holderView.zanView.setText(room.getLikeCount()+"");
			
			//直播头像点击
			if(!isSelfLive){
				holderView.user_avatarimg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Matching account IDs switch the tab (context must be a MainTabActivity
						// here); otherwise UserInfoActivity opens with the host's account under
						// "userinfo".
						UserInfo myInfo = GlobalVariable.getInstance().getUserInfo();
						//进入主播或自己的用户界面
						if(myInfo.getAccountID() == room.getAccount().getAccountID()){
							((MainTabActivity)context).setUserFragment();
						}
						//进入访客界面
						else{
							Intent intent = new Intent(context, UserInfoActivity.class);
							intent.putExtra("userinfo", room.getAccount());
							context.startActivity(intent);
						}
					}
				});
			}
			
			//直播点击进入观看页面
			holderView.contentPicImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The Room travels as a Parcelable under "room"; context must be an Activity
					// for the transition call that follows.
					Bundle b = new Bundle();
					b.putParcelable("room", room);
					Intent intent = new Intent(context, VideoPlayerActivity.class);
					intent.putExtras(b);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.dialog_show, 0);
				}
			});
			
			//关注按钮
			if(GlobalVariable.getInstance().getUserInfo().getAccountID() == room.getAccount().getAccountID()){
				holderView.attBtn.setVisibility(View.INVISIBLE);
			}else{
				holderView.attBtn.setVisibility(View.VISIBLE);
				if(room.getAccount().getIsFollow() == 1){
					holderView.attBtn.setText("√ 已关注");
					ViewUtil.setCorner(holderView.attBtn, 3, 1000, "#FF000000", "#FFB0B0B0");
				}else{
					holderView.attBtn.setText("＋ 关注");
					ViewUtil.setCorner(holderView.attBtn, 3, 1000, "#FF000000", null);
				}
			}
			
			holderView.attBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.v("123","FollowTask touch ");
         			// Each tap starts a separate task on the shared thread pool.
         			FollowTask task = new FollowTask();
         			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, room);
				}
			});
			
			// Placed after the own-account check so the self-live mode overrides it.
			if(isSelfLive){
				holderView.attBtn.setVisibility(View.INVISIBLE);
			}
			
		}
		
		return convertView;
	}
	
	 /**
	  * Sends one follow request in the background and keeps room, the flag sent, and the result as
	  * fields for MyHandler to read.
	  */
	 protected class FollowTask extends AsyncTask<Object, Void, String> {
			public Room room;
			public int isFollow;
			public ResultCodeMsg rcm;
			
			 @Override
			protected void onPreExecute() {
	 			super.onPreExecute();
	 			Log.v("123","FollowTask onPreExecute ");
	 		}
	         @Override
	         protected String doInBackground(Object... params) {
	 			room = (Room) params[0];
	 			// Records the flag as sent, so MyHandler flips from this value, e.g. 1 becomes 0.
	 			isFollow = room.getAccount().getIsFollow();
	 			Log.v("123","doInBackground1 "+room.getAccount().getIsFollow());
	 			// Sends the account ID and its current follow flag; the result may be null, which
	 			// MyHandler reports as a generic error.
	 			rcm = mHttp.doFollowUser(room.getAccount().getAccountID(), room.getAccount().getIsFollow());
	 			room.setRcm(rcm);
	 			Log.v("123","doInBackground2 "+room.getAccount().getIsFollow());
	 			return null;
	         }
	         @Override
	         protected void onPostExecute(String result) {
	 			super.onPostExecute(result);
	 			// Runs on the UI thread and passes the task itself as the message object.
	 			mHandler.sendMessage(mHandler.obtainMessage(notifyAdapter, this));
	         }
	 }
	 
	 /**
	  * Applies finished follow requests to the list on the thread the adapter was created on.
	  */
	 public class MyHandler extends Handler{

			@Override
			public void handleMessage(Message msg) {
				
				//设置adapter	
				if(msg.what == notifyAdapter){
					FollowTask task = (FollowTask)msg.obj;
					Room room = task.room;
					ResultCodeMsg rcm = room.getRcm();
					
					if (rcm != null) {
						if (rcm.getCode() == 200) {
							// The same host can own several listed rooms, so every room with that
							// account ID is flipped. For example, if 1 was sent, each matching
							// account becomes 0 and shows "＋ 关注" after the redraw.
							for(Room r : mylist){
								if(r.getAccount().getAccountID() == room.getAccount().getAccountID()){
									Log.v("123","for(Room r : mylist) "+r.getAccount());
									if(task.isFollow == 1){
										r.getAccount().setIsFollow(0);
									}else{
										r.getAccount().setIsFollow(1);
									}
								}
							}
							notifyDataChanged(mylist);
						} else {
							// A non-200 code shows the server's message; the flags stay unchanged.
							Toast.makeText(context,rcm.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(context, "出错了，请重试~", Toast.LENGTH_SHORT).show();
					}
				}
			}
	 }
	 
	/**
	 * Views of one row, cached in its tag so recycled rows skip findViewById.
	 */
	class HolderView {	
		TextView userNameTxt;  //昵称
		TextView userFansTxt;
		ImageView user_avatarimg; //用户头像
		TextView user_liveTxt;
		Button attBtn; //关注按钮
		TextView contentTxt; //直播标题
		ImageView contentPicImg; //直播图片
		TextView liveTextView; //是否在直播中
		TextView zanView; //点赞数
		View imgShare;
	}
	
	/**
	 * Shows a one-item list dialog; confirming marks UKConstant.isShare and shares the room's
	 * share_url with its title as a web page.
	 */
	private void shareWx(final Room roomInfo){
 		String[] items = {"分享直播"};
		UKDialog.showListDialog(context, "提示", items, new UKDialog.DialogItemClickListener() {
			
			@Override
			public void confirm(String result) {
				UKConstant.isShare = true;
				WXShare.getInstance(context).shareWebPage(true, roomInfo.share_url, roomInfo.getTitle(), null);
			}
		});
 		
 	}
}
