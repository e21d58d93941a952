/*
 * Slides a RelativeLayout child by moving its top margin from its value at construction to a
 * target value, requesting a layout on every frame.
 */
package com.renritix.monster.view;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class PullMarginAnimation extends Animation {
    private RelativeLayout.LayoutParams mViewLayoutParams;
    private RelativeLayout mAnimatedView;
    private int mMarginStart, mMarginEnd;
    private int height;
    public PullMarginAnimation(RelativeLayout view, int refreshHeight, int duration, Context ctx) {
        setDuration(duration);
        mAnimatedView = view;
        mViewLayoutParams = (RelativeLayout.LayoutParams) view
                .getLayoutParams();

        // The start margin is captured once here, so margin changes made before the animation
        // starts are not seen.
        mMarginStart = mViewLayoutParams.topMargin;
        height = refreshHeight;
        mMarginEnd =  height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // E.g. a start of 0, an end of 120 and interpolatedTime 0.5 give 0 - (int)(-120 * 0.5) =
        // 60.
        int topMargin = mMarginStart - (int) ((mMarginStart - mMarginEnd) * interpolatedTime);
        mViewLayoutParams.topMargin = topMargin;
        mAnimatedView.requestLayout();
    }
}
