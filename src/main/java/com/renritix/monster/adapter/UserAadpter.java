/*
 * Binds a list of UserInfo objects to follow_live_listitem rows showing the avatar, the nickname,
 * a follow/fans/live count line and a follow button. The list starts null and arrives through the
 * notifyDataSetChanged(ArrayList) overload. A follow tap only posts message 25 with the UserInfo
 * to the Handler passed in by the owner; the adapter never changes a follow flag itself, so the
 * owner must update the data and call the overload again to redraw.
 */
package com.renritix.monster.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritix.monster.R;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.util.ImageLoadUtils;
import com.renritix.monster.util.ViewUtil;

import java.util.ArrayList;

public class UserAadpter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<UserInfo> uList;
	/**
	 * Owner's handler that receives follow taps as message 25.
	 */
	private Handler mHandler;
	
	public UserAadpter(Context context,Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ImageLoadUtils.initImageLoader(context);
	}
	/**
	 * Overload that replaces the list before the base redraw; until it is called the adapter shows
	 * no rows.
	 */
	public void notifyDataSetChanged(ArrayList<UserInfo> uList){
		this.uList = uList;
		super.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return uList == null ? 0 : uList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return null and 0 for every position, so a user can only be
		// reached through the list itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.follow_live_listitem, parent, false);
			holderView.tofollowAvatarImg = (ImageView) convertView.findViewById(R.id.tofollowAvatarImg);
			holderView.tofollow_contentTxt = (TextView) convertView.findViewById(R.id.tofollowContentText);
			holderView.tofollow_userNameTxt = (TextView)convertView.findViewById(R.id.tofollowNameText);
			holderView.tofollow_AddImg = (Button)convertView.findViewById(R.id.tofollow_AddImg);
			
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView) convertView.getTag();
		}
		if(uList != null && position < uList.size()){
			final UserInfo user = uList.get(position);
			// A null or empty avatar URL falls back to uk_default_face.
			if(user.getAvatar() != null && !"".equals(user.getAvatar())){
				ImageLoadUtils.downImage(user.getAvatar(), holderView.tofollowAvatarImg);
			}else{
				holderView.tofollowAvatarImg.setImageResource(R.drawable.uk_default_face);
			}
            
            // For example, 3 follows, 10 fans and 2 lives give "关注 3 | 粉丝 10 | 直播 2".
            holderView.tofollow_contentTxt.setText("关注 " + user.getFollowCount() + " | 粉丝 " + user.getFansCount() + " | 直播 " + user.getLiveCount());
            holderView.tofollow_userNameTxt.setText(user.getNickName());
            
            
            holderView.tofollowAvatarImg.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		
            	}
            });
            // Only 0 shows the follow style; any other value shows the followed style.
            if(user.getIsFollow() == 0){
            	holderView.tofollow_AddImg.setText("＋ 关注");
            	ViewUtil.setCorner(holderView.tofollow_AddImg, 3, 1000, "#FF000000", null);
            }else{
            	holderView.tofollow_AddImg.setText("√ 已关注");
            	ViewUtil.setCorner(holderView.tofollow_AddImg, 3, 1000, "#FF000000", "#FFB0B0B0");
            }
            // The listener captures this row's UserInfo and hands that object itself to the
            // handler.
            holderView.tofollow_AddImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// message 25: follow or unfollow this user
					mHandler.sendMessage(mHandler.obtainMessage(25, user));
				}
			});
		}
		return convertView;
	}

	class HolderView {
		ImageView tofollowAvatarImg;
		TextView tofollow_userNameTxt;
		TextView tofollow_contentTxt;
		Button tofollow_AddImg;
	}
}
