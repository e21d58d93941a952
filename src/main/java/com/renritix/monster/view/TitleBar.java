/*
 * Wraps a title-bar layout found in an activity or an inflated view. It exposes the bar's left,
 * title, right and phone views as public fields and makes the left button finish the activity;
 * onClick reacts only to the left id.
 */
package com.renritix.monster.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renritix.monster.R;

public class TitleBar implements View.OnClickListener{

	public static final int ID_LEFT = R.id.titlebar_left_tv;
	public static final int ID_RIGHT = R.id.titlebar_right_tv;
	public static final int ID_TITLE = R.id.titlebar_title_tv;

	private Activity mActivity;
    public MyImageButton mLeft;
	public TextView mTitle;
	public TextView mRight;
	public TextView mTvPhone;
	public ViewGroup mLayout;

	public TitleBar(Activity act) {
		// The activity's content view must already be set, or the lookup returns null and the next
		// line throws.
		this(act, R.id.common_title_bar);
	}
	public TitleBar(Activity act, int resid) {
		mActivity = act;
		mLayout = (ViewGroup) act.findViewById(resid);
		mLeft = (MyImageButton) mLayout.findViewById(R.id.titlebar_left_tv);
		mTitle = (TextView) mLayout.findViewById(R.id.titlebar_title_tv);
        mRight = (TextView) mLayout.findViewById(R.id.titlebar_right_tv);
        mTvPhone = (TextView) mLayout.findViewById(R.id.titlebar_phone_tv);

        mLeft.setOnClickListener(this);
	}

    public TitleBar(Activity act, View view, int resid) {
        mActivity = act;
        mLayout = (ViewGroup)view.findViewById(resid);
        mLeft = (MyImageButton) mLayout.findViewById(R.id.titlebar_left_tv);
        // Unlike the left button, these three are searched in the whole passed view rather than
        // only inside the bar.
        mTitle = (TextView) view.findViewById(R.id.titlebar_title_tv);
        mRight = (TextView) view.findViewById(R.id.titlebar_right_tv);
        mTvPhone = (TextView) view.findViewById(R.id.titlebar_phone_tv);
        mLeft.setOnClickListener(this);
    }
	public void enableBack(boolean enable){
		if (enable) {
		    mLeft.setVisibility(View.VISIBLE);
			mLeft.setOnClickListener(this);
		} else {
			// Disabling removes only the click listener; the button stays visible.
			mLeft.setOnClickListener(null);
		}
	}
    public void enableRight(boolean enable){
        if (enable) {
            mRight.setVisibility(View.VISIBLE);
            // Right-side clicks reach onClick but match no branch there.
            mRight.setOnClickListener(this);
        } else {
            mRight.setVisibility(View.GONE);
            mRight.setOnClickListener(null);
        }
    }
	public void setBarVisibility(int visibility){
		mLayout.setVisibility(visibility);
	}
	public void setBarBackground(int resid){
		mLayout.setBackgroundResource(resid);
	}
	@Override
	public void onClick(View v) {
		int resid = v.getId();
		if (ID_LEFT == resid) {
			mActivity.finish();
		}
	}
}
