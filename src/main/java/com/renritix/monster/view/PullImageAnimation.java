/*
 * Animates a CustomerImageView's height by rewriting its RelativeLayout params each frame and
 * requesting layout. The start height is read from the params when the animation is constructed;
 * the end height is the mHeight argument.
 */
package com.renritix.monster.view;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

/**
 * @ClassName: PullImageAnimation
 * @Description:自定义动画
 */
public class PullImageAnimation extends Animation {

    private CustomerImageView mAnimatedView;
    private RelativeLayout.LayoutParams mViewLayoutParams;
    private int mHeightStart, mHeightEnd;

    private int height;

    public PullImageAnimation(CustomerImageView view, int mHeight, int duration, Context ctx) {
        this.setDuration(duration);
        mAnimatedView = view;
        mViewLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        mHeightStart = mViewLayoutParams.height;

        this.height = mHeight;
        mHeightEnd = height;

    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // Linear blend from start to end by interpolated time: start 400, end 200 at 0.25 gives
        // 400 - 50 = 350.
        int mHeight = mHeightStart - (int) ((mHeightStart - mHeightEnd) * interpolatedTime);
        mViewLayoutParams.height = mHeight;
        mAnimatedView.requestLayout();

    }

}
