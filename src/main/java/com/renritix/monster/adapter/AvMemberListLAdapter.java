/*
 * Shows a list of members as rows with an avatar and a nickname, reading each UserInfo from a list
 * the caller owns and can swap through notifyDataChanged, which then asks the list view to redraw.
 * getView reuses rows through a tag-held HolderView and picks a border drawable from where the row
 * sits in the list.
 */
package com.renritix.monster.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritix.monster.R;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.util.ImageLoadUtils;

import java.util.ArrayList;

public class AvMemberListLAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<UserInfo> mylist;
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound in that call.
	 */
	private HolderView holderView;
	private Activity context;

	public AvMemberListLAdapter(Activity context, ArrayList<UserInfo> list) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mylist = list;
		this.context = context;
		// The image loader is set up here so it is ready before getView asks it to load avatars.
		ImageLoadUtils.initImageLoader(context);
	}

	/**
	 * 设置新的数据内容
	 * 
	 * @param mylist
	 */
	public void notifyDataChanged(ArrayList<UserInfo> mylist) {
		this.mylist = mylist;
		notifyDataSetChanged(); // 通知ListView，Adapter已经改变
	}

	@Override
	public int getCount() {
		return mylist != null ? mylist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the UserInfo, so callers must look the member up in the
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.av_member_listitem, parent,false);
			holderView.avMemberLayout = (RelativeLayout) convertView.findViewById(R.id.avMemberLayout);
			holderView.avMember_AvatarImg = (ImageView) convertView.findViewById(R.id.avMember_AvatarImg);
			holderView.avMember_userNameTxt = (TextView) convertView.findViewById(R.id.avMember_userNameTxt);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// With no list, or a position past its end, a recycled row keeps whatever it showed
		// before.
		if (mylist != null && position < mylist.size()) {
			UserInfo member = mylist.get(position);
			// The first row gets a top border and the last a bottom border, while others have
			// their background cleared with 0 so a recycled view drops an old border; with a
			// single member, position 0 is both and the top border wins.
			if (position == 0) {
				holderView.avMemberLayout.setBackgroundResource(R.drawable.member_top_border);
			}else if(position == mylist.size()-1){
				holderView.avMemberLayout.setBackgroundResource(R.drawable.member_bottom_border);
			}else{
				holderView.avMemberLayout.setBackgroundResource(0);
			}
			// A null or empty avatar falls back to the default icon, which also replaces an image
			// left on a recycled view.
			if (member.getAvatar() != null&&!"".equals(member.getAvatar())) {
				ImageLoadUtils.downImage(member.getAvatar(),holderView.avMember_AvatarImg);
			}else{
				holderView.avMember_AvatarImg.setImageResource(R.drawable.home_avatar_icon);
			}
			holderView.avMember_userNameTxt.setText(member.getNickName());
		}
		return convertView;
	}

	class HolderView {
		RelativeLayout avMemberLayout;
		ImageView avMember_AvatarImg;
		TextView avMember_userNameTxt;
	}

}
