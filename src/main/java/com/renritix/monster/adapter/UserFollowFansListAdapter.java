/*
 * Binds a list of UserInfo objects to user_follow_fans_listitem rows showing the avatar, the
 * nickname and a follow icon. Tapping an avatar opens the AlertUserFollow dialog for that user.
 * Tapping the icon posts a message to the owning AlertUserFollowFansList's handler, whose message
 * code comes from its getFollowUserInfo(). The adapter only reads follow state; changes come back
 * through notifyDataChanged.
 */
package com.renritix.monster.adapter;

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
import com.renritix.monster.util.AlertUserFollow;
import com.renritix.monster.util.AlertUserFollowFansList;
import com.renritix.monster.util.ImageLoadUtils;

import java.util.ArrayList;

public class UserFollowFansListAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<UserInfo> mylist;
	private AlertUserFollow uf;
	private AlertUserFollowFansList ufList;
	/**
	 * Shared across getView calls and reassigned on each one, so it only refers to the row being
	 * bound.
	 */
	private HolderView holderView;
	
	/**
	 * ufList is the owner whose handler receives follow taps; the list is kept by reference.
	 */
	public UserFollowFansListAdapter(Context context, ArrayList<UserInfo> mylist,AlertUserFollowFansList ufList) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mylist = mylist;
		this.context = context;
		ImageLoadUtils.initImageLoader(context);
		this.ufList = ufList;
		uf = new AlertUserFollow(context);
	}
	
	/**
	 * Replaces the list reference and redraws all rows.
	 */
	public void notifyDataChanged(ArrayList<UserInfo> mylist){
		this.mylist = mylist;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mylist != null ? mylist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the UserInfo.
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
			convertView = mInflater.inflate(R.layout.user_follow_fans_listitem, parent, false);
			
			holderView.tofollowAvatarImg = (ImageView) convertView.findViewById(R.id.tofollowAvatarImg);
			holderView.tofollow_userNameTxt = (TextView)convertView.findViewById(R.id.tofollow_userNameTxt);
			holderView.tofollow_AddImg = (ImageView)convertView.findViewById(R.id.tofollow_AddImg);
			
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView)convertView.getTag();
		}
		
		// Positions past the end leave the row showing its previous content.
		if(mylist != null && position < mylist.size()){

			final UserInfo user = mylist.get(position);
			
			// A null or empty avatar URL shows home_avatar_icon, so recycled rows drop the
			// previous user's picture.
			if(user.getAvatar() != null && !"".equals(user.getAvatar())){
				ImageLoadUtils.downImage(user.getAvatar(), holderView.tofollowAvatarImg);
			}else{
				holderView.tofollowAvatarImg.setImageResource(R.drawable.home_avatar_icon);
			}
			holderView.tofollowAvatarImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					uf.showCustomDialog(user);
				}
			});
            holderView.tofollow_userNameTxt.setText(user.getNickName());
            
            // 0 shows the follow icon; any other value shows the followed icon.
            if(user.getIsFollow() == 0){
				holderView.tofollow_AddImg.setImageResource(R.drawable.live_user_att);
			}else{
				holderView.tofollow_AddImg.setImageResource(R.drawable.live_user_atted_3x);
			}
			holderView.tofollow_AddImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The message code is read from ufList at tap time and the UserInfo is
					// attached as the message object.
					ufList.mHandler.sendMessage(ufList.mHandler.obtainMessage(ufList.getFollowUserInfo(), user));
				}
			});	
		}
		
		return convertView;
	}
	 
	class HolderView {	
		ImageView tofollowAvatarImg;
		RelativeLayout tofollowLayout;
		TextView tofollow_userNameTxt;
		ImageView tofollow_AddImg;
	}
	
}
