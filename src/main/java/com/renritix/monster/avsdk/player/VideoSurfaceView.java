/*
 * Keeps video from being stretched. Once the video size is known, the view measures itself to the
 * biggest box with the video's aspect ratio that fits the parent's size. Before a size is set, or
 * while either dimension is 0, it measures the way getDefaultSize does.
 */
package com.renritix.monster.avsdk.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The player's surface: measures itself to the video's aspect ratio inside the space it is given.
 */
public class VideoSurfaceView extends SurfaceView {

    private int mVideoWidth;
    private int mVideoHeight;

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoDimension(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec's size, unless the spec is UNSPECIFIED; in that case it
        // takes the video dimension.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // The two aspect ratios are compared by cross-multiplying, so no division is needed.
            // Example: a 1280x720 video in a 1080x1920 box gives 1280*1920 > 1080*720, so the
            // video is the wider one and height becomes 1080*720/1280 = 607.
            if (mVideoWidth * height > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            } else {
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
