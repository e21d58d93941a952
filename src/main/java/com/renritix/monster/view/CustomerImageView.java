package com.renritix.monster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture a PullImageToRefreshListView stretches while pulled (placed in a RelativeLayout).
 */
public class CustomerImageView extends ImageView {

	public CustomerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
