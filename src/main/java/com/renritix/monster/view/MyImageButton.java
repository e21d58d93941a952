/*
 * Wraps a single centered ImageView whose background is the drawable from the src attribute,
 * defaulting to root3_def. Whenever layout params are set, the image is sized to half the given
 * width and height, reduced so the drawable's intrinsic aspect ratio is kept.
 */
package com.renritix.monster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renritix.monster.R;
import com.renritix.monster.util.ViewUtil;

public class MyImageButton extends LinearLayout{

	ImageView imageView;

	int imgWidth;
	int imgHeight;

	public MyImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		ImageView v = new ImageView(context);
		addView(v);
		setGravity(Gravity.CENTER);
		// addView has already given the child default LinearLayout params, which is why this cast
		// and edit work.
		LayoutParams l = (LayoutParams) v.getLayoutParams();
		l.width = LayoutParams.MATCH_PARENT;
		l.height = LayoutParams.MATCH_PARENT;
		v.setLayoutParams(l);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyImageButton);
		int src = array.getResourceId(R.styleable.MyImageButton_src, R.drawable.root3_def);
		Drawable drawable = ContextCompat.getDrawable(context,src);
		imgWidth = drawable.getIntrinsicWidth();
		imgHeight = drawable.getIntrinsicHeight();
		v.setBackground(drawable);
		imageView = v;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		if(imageView !=null) {
			// Example: params 200 by 100 and a 40 by 20 drawable give 100 by 50, since hsp = 20 *
			// 100 / 40; the != 0 tests keep the division from dividing by zero.
			int wsp = params.width / 2;
			int hsp = params.height / 2;
			if(imgWidth > imgHeight) {
				if(imgWidth != 0) {
					hsp = imgHeight * wsp / imgWidth;
				}
			} else {
				if(imgHeight != 0) {
					wsp = imgWidth * hsp / imgHeight;
				}
			}
			ViewUtil.setViewSize(imageView, wsp, hsp);
		}
	}
}
