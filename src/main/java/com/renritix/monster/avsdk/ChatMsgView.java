/*
 * Shows the live chat feed as rows added after a spacer view that is kept as the first child.
 * onAddItem formats an item by its type and sizes its row from the measured text widths. It then
 * removes the oldest rows that overlap the space the new row needs and sets the spacer to the gap
 * that remains. list keeps the rows in the order they were added, and lastItem lets consecutive
 * come-in items reuse the last row.
 */
package com.renritix.monster.avsdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritix.monster.R;
import com.renritix.monster.util.ViewUtil;

import java.util.LinkedList;

public class ChatMsgView extends LinearLayout {

	/**
	 * Item that last got its own row; onAddItem reads its type to merge come-in notices.
	 */
	ChatViewActivity.ChatViewItem lastItem;
	/**
	 * Chat rows in insertion order, not counting autoView; the first element is the oldest row and
	 * is removed first.
	 */
	LinkedList<View> list;
	LayoutInflater mInflater ;
	/**
	 * Spacer added once in the constructor; its height is recomputed on every add so the rows
	 * below it shift down.
	 */
	View autoView;
	public ChatMsgView(Context context) {
		this(context, null);
	}

	public ChatMsgView(Context context, AttributeSet attrs) {
		super(context,attrs);
		mInflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list = new LinkedList<>();
		autoView = new LinearLayout(context);
		addView(autoView);
	}

	public void onAddItem(ChatViewActivity.ChatViewItem item){
		// Empty strings stand in for null so the appended suffixes and measureText always get a
		// string.
		if(item.name == null){
			item.name = "";
		}
		if(item.comment == null){
			item.comment = "";
		}
		// Passing this as the parent without attaching gives the row layout params from this view;
		// addView attaches it further down.
		RelativeLayout viewgroup =(RelativeLayout) mInflater.inflate(R.layout.layout_chat_item, this, false);
		TextView textName = (TextView)viewgroup.findViewById(R.id.textName);
		TextView textComment = (TextView)viewgroup.findViewById(R.id.textComment);
		if(item.type == ChatViewActivity.ChatViewItem.ITEM_TYPE_COMEIN){
			item.name = item.name + " 来了";
			// Consecutive come-in items share one row: the last row's name is overwritten and no
			// row is added. lastItem is not reassigned here, so it remains a come-in item.
			if(lastItem != null && lastItem.type == ChatViewActivity.ChatViewItem.ITEM_TYPE_COMEIN){
				if(list.size() != 0){
					ViewGroup lastRow = (ViewGroup) list.getLast();
					TextView lastRowName = (TextView)lastRow.findViewById(R.id.textName);
					lastRowName.setText(item.name);
					return;
				}
			}
		} else if(item.type == ChatViewActivity.ChatViewItem.ITEM_TYPE_GIFT){
			textName.setTextColor(Color.rgb(165,124,38));
			textComment.setTextColor(Color.rgb(225,34,88));
		}else if(item.type == ChatViewActivity.ChatViewItem.ITEM_TYPE_MSG){
			item.name = item.name + ": ";
		}

		addView(viewgroup);
		lastItem = item;

		// h begins as the name line's height plus bgView's bottom margin. Before this view is laid
		// out, getWidth() is 0, so maxWidth is negative and the comment always wraps below the
		// name.
		int h = ViewUtil.getViewHeight(textName);
		View bgView = viewgroup.findViewById(R.id.bgView);
		RelativeLayout.LayoutParams bgViewRlp = (RelativeLayout.LayoutParams)bgView.getLayoutParams();
		h+=bgViewRlp.bottomMargin;
		Log.v("123","left -->"+bgViewRlp.leftMargin+" "+bgViewRlp.bottomMargin);
		int maxWidth = getWidth() - bgViewRlp.leftMargin;
		int maxHeight = getHeight();
		textName.setText(item.name);
		textComment.setText(item.comment);

		int widthName = (int)textName.getPaint().measureText(item.name);
		int widthComment = (int)textComment.getPaint().measureText(item.comment);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)textComment.getLayoutParams();
		// Example: a 120 px name and a 200 px comment with maxWidth 300 sum to 320, so the comment
		// moves below the name at full width.
		if(widthName + widthComment <= maxWidth){
			// On one line the comment sits right of the name, sized to its text width and the
			// name's height, and h stays unchanged.
			rlp.addRule(RelativeLayout.RIGHT_OF,R.id.textName);
			ViewUtil.setViewWidth(textComment,widthComment);
			ViewUtil.setViewHeight(textComment, ViewUtil.getViewHeight(textName));
			Log.v("123", "widthName + widthComment) <= maxWidth");
		}else{
			Log.v("123","widthName + widthComment) <= maxWidth else");
			ViewUtil.setViewWidth(textComment, maxWidth);
			rlp.removeRule(RelativeLayout.RIGHT_OF);
			rlp.addRule(RelativeLayout.BELOW,R.id.textName);
			// The EXACTLY width makes the text wrap at maxWidth, so getMeasuredHeight includes
			// every wrapped line.
			textComment.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			h += textComment.getMeasuredHeight();
			Log.v("123", "textComment.getMeasuredHeight()->"+textComment.getMeasuredHeight()+" " + h);
		}

		// The row height is fixed before the trimming loop so that the space it needs matches h.
		ViewUtil.setViewHeight(viewgroup, h);
		int top = maxHeight;
		int deleteCount = 0;
		// Counts the leading rows whose top is above h, which is the space the new row needs. top
		// ends at the first kept row's top, or stays maxHeight if every row is dropped or the list
		// is empty. For tops 0, 40, 80 and h 60, two rows go and the spacer becomes 20.
		for( View v : list ){
			if(v.getTop() >= h){
				top =  v.getTop();
				break;
			}
			deleteCount++;
		}
		for(int i=0;i < deleteCount ;++i){
			removeView(list.removeFirst());
		}
		// When every row is dropped and h exceeds this view's height, top - h is negative and is
		// passed on unchanged.
		ViewUtil.setViewHeight(autoView, top - h);
		// Appending at the end keeps the oldest rows first, which the trimming loop relies on.
		list.add(viewgroup);
	}
}
