/*
 * Builds a follow page as one list: row 0 shows a strip of avatars from the live rooms, row 1 is a
 * fixed title, and each later row shows one user with counts and a follow button. Both lists come
 * from the caller and are replaced together by notifyDataChanged. getItemViewType maps positions
 * to these three kinds so the list view hands back a recycled view of the matching kind. Pressing
 * a follow button posts the user to FollowLiveActivity's handler instead of acting here.
 */
package com.renritix.monster.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritix.monster.R;
import com.renritix.monster.activity.FollowLiveActivity;
import com.renritix.monster.activity.UserLiveActivity;
import com.renritix.monster.bean.Room;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.global.GlobalDevice;
import com.renritix.monster.util.AlertUserFollow;
import com.renritix.monster.util.ImageLoadUtils;
import com.renritix.monster.util.ViewUtil;
import com.renritix.monster.view.RoundImageView;

import java.util.ArrayList;

public class FollowLiveAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Room> mylist;
	private ArrayList<UserInfo> ulist;
	private HolderView holderView;
	private Activity context;
	private AlertUserFollow uf;
	private View liveHeadView;
	private View titleHeadView;

	public FollowLiveAdapter(Activity context, ArrayList<Room> list,
			ArrayList<UserInfo> ulist) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mylist = list;
		this.ulist = ulist;
		this.context = context;
		ImageLoadUtils.initImageLoader(context);
		uf = new AlertUserFollow(context);
	}

	/**
	 * 设置新的数据内容
	 * 
	 * @param mylist
	 * @param ulist
	 */
	public void notifyDataChanged(ArrayList<Room> mylist,
			ArrayList<UserInfo> ulist) {
		this.mylist = mylist;
		this.ulist = ulist;
		notifyDataSetChanged(); // 通知ListView，Adapter已经改变
	}

	@Override
	public int getCount() {
		// Two fixed rows precede the users, so 5 users give 7 rows and a null list still gives the
		// avatar strip and title.
		return ulist != null ? ulist.size() + 2 : 2;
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
	public int getViewTypeCount() {
		// Must match the three values getItemViewType returns, or a recycled view of one kind
		// could be handed to another.
		return 3;
	}

	// 0: 直播头像行, 1: 标题行, 2: 用户条目
	@Override
	public int getItemViewType(int position) {
		// Position 0 maps to 0, 1 to 1, and 5 to 2.
		return position >= 2 ? 2 : position;
	}

	@Override
	public View getView(final int position, View param, ViewGroup parent) {
		final GlobalDevice gd = GlobalDevice.getInstance();
		final int type = getItemViewType(position);
		Log.v("123", type + " ppppp " + position);
		if (type == 0) {
			// mylist must be non-null here, since its size is read to fill the avatar strip.
			Log.v("123", " type == 0 " + position + " size" + mylist.size());
			ViewGroup convertView = (ViewGroup) param;

			if (param == null) {
				new HolderView();
				convertView = (ViewGroup) mInflater.inflate(
						R.layout.layout_flive_item, parent, false);
				param = convertView;
			}

			LinearLayout imgLayout = (LinearLayout) convertView
					.findViewById(R.id.imglayout);
			int swidth = GlobalDevice.getInstance().getScreenWidth();

			// A recycled strip still holds the avatars from its last bind, so they are removed
			// before new ones are added.
			imgLayout.removeAllViews();
			int w = gd.getDp(4);
			int iwidth = gd.getDp(40);
			// The strip fits as many 40dp slots as the screen holds after leaving one slot free:
			// at 1080 px wide with 40dp equal to 120 px, (1080 - 120) / 120 gives 8, then capped
			// by the number of rooms.
			int icount = (swidth - iwidth) / iwidth;
			int size = Math.min(icount, mylist.size());
			Log.v("123", " convertView == null" + size);
			for (int i = 0; i < size; ++i) {
				ImageView iv = new RoundImageView(context);
				imgLayout.addView(iv);
				// Each avatar gets w on both sides and a size of iwidth - 2w, so it takes exactly
				// one iwidth slot.
				ViewUtil.setViewMargin(iv, w, -1, w, -1);
				ViewUtil.setViewSize(iv, iwidth - w * 2, iwidth - w * 2);

				final Room room = mylist.get(i);
				ImageLoadUtils.downImage(room.getAccount().getAvatar(), iv);
				// The listener is set on the whole strip, so each pass replaces the one before and
				// the last room's listener is the one kept; the intent it starts carries only the
				// type extra.
				imgLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						UserInfo userinfo = room.getAccount();
						if (userinfo != null) {
							Intent i = new Intent(context,
									UserLiveActivity.class);
							i.putExtra("type", 1);
							context.startActivity(i);
						}
					}
				});

			}

			return convertView;
		} else if (type == 1) {
			// The title row has no data to bind, so a recycled view is returned as is.
			return param == null ? mInflater.inflate(R.layout.layout_ftext_item,
					parent, false) : param;
		} else {
			if (param == null) {
				holderView = new HolderView();
				param = mInflater.inflate(R.layout.follow_live_listitem, parent,
						false);
				holderView.tofollowAvatarImg = (ImageView) param.findViewById(R.id.tofollowAvatarImg);
				holderView.tofollow_contentTxt = (TextView) param.findViewById(R.id.tofollowContentText);
				holderView.tofollow_userNameTxt = (TextView) param.findViewById(R.id.tofollowNameText);
				holderView.tofollow_AddImg = (Button) param.findViewById(R.id.tofollow_AddImg);
				param.setTag(holderView);
			} else {
				holderView = (HolderView) param.getTag();
			}

			if (ulist != null) {
				// Users start at position 2, so position 2 shows ulist entry 0.
				final UserInfo user = ulist.get(position - 2);
				if (user.getAvatar() != null && !"".equals(user.getAvatar())) {
					ImageLoadUtils.downImage(user.getAvatar(),holderView.tofollowAvatarImg);
				}else{
					holderView.tofollowAvatarImg.setImageResource(R.drawable.home_avatar_icon);
				}
																								
				holderView.tofollowAvatarImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
					}
				});

				// For counts 3, 10 and 2 this reads "关注 3 | 粉丝 10 | 直播 2".
				holderView.tofollow_contentTxt.setText("关注 "
						+ user.getFollowCount() + " | 粉丝 "
						+ user.getFansCount() + " | 直播 " + user.getLiveCount());

				holderView.tofollow_userNameTxt.setText(user.getNickName());
				// isFollow 0 shows the add label; any other value shows the followed label and
				// passes an extra colour string to setCorner instead of null.
				if (user.getIsFollow() == 0) {
					holderView.tofollow_AddImg.setText("＋ 关注");
					ViewUtil.setCorner(holderView.tofollow_AddImg, 3, 1000,
							"#FF000000", null);
				} else {
					holderView.tofollow_AddImg.setText("√ 已关注");
					ViewUtil.setCorner(holderView.tofollow_AddImg, 3, 1000,
							"#FF000000", "#FFB0B0B0");
				}

				holderView.tofollow_AddImg.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// The message carries followUserInfo as what and the user as obj;
								// the follow itself is left to whatever handles that message.
								FollowLiveActivity.mHandler.sendMessage(FollowLiveActivity.mHandler.obtainMessage(FollowLiveActivity.followUserInfo, user));
							}
						});
			}

			return param;
		}

	}

	class HolderView {
		ImageView tofollowAvatarImg;
		TextView tofollow_userNameTxt;
		TextView tofollow_contentTxt;
		Button tofollow_AddImg;
	}

}
