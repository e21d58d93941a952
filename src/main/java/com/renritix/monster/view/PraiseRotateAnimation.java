/*
 * Rotates a view about its centre. initialize records the pivot. applyTransformation maps the
 * interpolated time to an angle through a cosine wave, so the view leaves the start angle, reaches
 * the end angle and comes back, SWINGS times, and finishes where it began.
 */
package com.renritix.monster.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Sways the view about its centre between two angles, back and forth, over the duration.
 */
public class PraiseRotateAnimation extends Animation {

    /**
     * The number of full from-to-from cycles over one run of the animation.
     */
    private static final int SWINGS = 2;

    private final float mFromDegrees;
    private final float mToDegrees;
    private float mPivotX, mPivotY;

    public PraiseRotateAnimation(float fromDegrees, float toDegrees) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The pivot is given in the view's own coordinates, at its centre.
        mPivotX = width / 2f;
        mPivotY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // 0 -> 1 -> 0 once per swing
        float swing = (float) (1 - Math.cos(interpolatedTime * 2 * Math.PI * SWINGS)) / 2;
        // Example with SWINGS 2: at time 0.25, cos(π) = -1, so swing = 1 and the angle is
        // toDegrees. At 0.5, cos(2π) = 1, so swing = 0 and the angle is fromDegrees. At 1.0 it is
        // back at fromDegrees.
        t.getMatrix().setRotate(mFromDegrees + (mToDegrees - mFromDegrees) * swing, mPivotX, mPivotY);
    }
}
