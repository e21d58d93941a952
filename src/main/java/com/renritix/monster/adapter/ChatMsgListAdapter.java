/*
 * Binds chat messages to list rows, each ChatEntity carrying one TIM element. Text elements hold a
 * tab-separated nickname, avatar address and message, run through EmojiUtil first. Face elements
 * at index 2 switch the row to a single notice line with a randomly chosen border. Rows are reused
 * through a tag-held HolderView, and notifyDataChanged swaps the whole list and asks the view to
 * redraw.
 */
package com.renritix.monster.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mydemo.utils.ChatEntity;
import com.example.mydemo.utils.EmojiUtil;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFaceElem;
import com.tencent.TIMTextElem;
import com.renritix.monster.R;
import com.renritix.monster.util.ImageLoadUtils;

import java.util.List;
import java.util.Random;

public class ChatMsgListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ChatEntity> mylist;
	/**
	 * Reassigned on each getView call; it only refers to the row being bound.
	 */
	private HolderView holderView;
	private Context context;

	public ChatMsgListAdapter(Context context, List<ChatEntity> mylist) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mylist = mylist;
		this.context = context;
		ImageLoadUtils.initImageLoader(context);
	}

	/**
	 * 设置新的数据内容
	 * 
	 * @param mylist
	 */
	public void notifyDataChanged(List<ChatEntity> mylist) {
		this.mylist = mylist;
		notifyDataSetChanged(); // 通知ListView，Adapter已经改变
	}

	@Override
	public int getCount() {
		return mylist != null ? mylist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ChatEntity.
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
			convertView = mInflater.inflate(R.layout.chatmsg_listitem,parent, false);
			holderView.chat_user_avatarimg = (ImageView) convertView.findViewById(R.id.chat_user_avatarimg);
			holderView.chat_userNameTxt = (TextView) convertView.findViewById(R.id.chat_userNameTxt);
			holderView.chat_contentTxt = (TextView) convertView.findViewById(R.id.chat_contentTxt);
			holderView.chat_layout = (RelativeLayout) convertView.findViewById(R.id.chat_layout);
			holderView.chat_UserComeTxt = (TextView) convertView.findViewById(R.id.chat_UserComeTxt);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Positions outside the list leave a recycled row as it was.
		if (mylist != null && position < mylist.size()) {
			ChatEntity chat = mylist.get(position);
			TIMElem elem = chat.getElem();
			if (elem.getType() == TIMElemType.Text) {
				TIMTextElem textElem = (TIMTextElem) elem;
				// The text passes through the emoji converter and is then turned back into a plain
				// string, so any spans are dropped before splitting.
				SpannableString spannableString = EmojiUtil.getInstance().getSpannableString(context,textElem.getText());
				// 文本格式: 昵称\t头像\t内容
				String msg = spannableString.toString();
				// For "nick\turl\thello" split gives three parts: name, avatar address and
				// content; a text without tabs gives one part, so only the name is set, the
				// default avatar is shown and the content text keeps what the recycled row had.
				String[] split = msg.split("\t");
				if (split != null) {
					// Text rows hide the notice line and show the message layout, undoing what a
					// face row may have set on a reused view.
					holderView.chat_UserComeTxt.setVisibility(View.GONE);
					holderView.chat_layout.setVisibility(View.VISIBLE);
					holderView.chat_userNameTxt.setText(split[0]);
					if(split.length>2){
						holderView.chat_contentTxt.setText(split[2]);
					}
					if (split.length > 1 && split[1] != null&&!"".equals(split[1])) {
						ImageLoadUtils.downImage(split[1],holderView.chat_user_avatarimg);
					}else{
						holderView.chat_user_avatarimg.setImageResource(R.drawable.home_avatar_icon);
					}
				}
			} else if (elem.getType() == TIMElemType.Face) {
				TIMFaceElem faceElem = (TIMFaceElem) elem;
				// The face data bytes are decoded with the platform default charset and split on
				// carriage returns; only the first part is used, shown before a fixed suffix.
				String str = new String(faceElem.getData());
				if (str != null) {
					String[] split = str.split("\r");
					if (split != null) {
						if (faceElem.getIndex() == 2) {
							holderView.chat_layout.setVisibility(View.GONE);
							holderView.chat_UserComeTxt.setVisibility(View.VISIBLE);
							holderView.chat_UserComeTxt.setText(split[0]+ " \u951f\u65a4\u62f7\u951f\u65a4\u62f7");
							int[] boardRes = {R.drawable.chatcom_border,R.drawable.chatcom2_border,R.drawable.chatcom3_border,R.drawable.chatcom4_border};
							int i = 0;
							Random ran = new Random();
							// nextInt(3) gives 0, 1 or 2, and adding 0 then taking modulo 4 leaves
							// it unchanged, so one of the first three borders is picked.
							i = ran.nextInt(3);
							int index = (i + 0) % 4;
							// 已选过的背景资源保存在tag中，复用时沿用
							if(holderView.chat_UserComeTxt.getTag()!=null&&!"".equals(holderView.chat_UserComeTxt.getTag().toString())){
								index = Integer.parseInt(holderView.chat_UserComeTxt.getTag().toString());
								holderView.chat_UserComeTxt.setBackgroundResource(index);
							}else{
								holderView.chat_UserComeTxt.setBackgroundResource(boardRes[index]);
								// Storing the resource id here is what lets the branch above reuse
								// it.
								holderView.chat_UserComeTxt.setTag(""+boardRes[index]);
							}
						}
					}
				}
			}
		}
		return convertView;
	}

	class HolderView {
		ImageView chat_user_avatarimg;
		TextView chat_userNameTxt;
		TextView chat_contentTxt;
		RelativeLayout chat_layout;
		TextView chat_UserComeTxt;
	}

}
