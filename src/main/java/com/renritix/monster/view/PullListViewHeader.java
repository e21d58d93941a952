/*
 * A LinearLayout that holds the inflated header layout in a container whose height starts at 0.
 * The owning list calls setVisibleHeight as the user pulls and setState to switch the hint text,
 * spinner and arrow between normal, ready and refreshing.
 */
package com.renritix.monster.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renritix.monster.R;

/**
 * 下拉刷新，listView顶部布局. Its visible height grows from 0 as the list is pulled.
 */
public class PullListViewHeader extends LinearLayout {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    private View mContainer;
    private ImageView mArrowView;
    private ProgressBar mProgressBar;
    private TextView mHintView;

    public PullListViewHeader(Context context) {
        super(context);
        // Inflated with no root, then added with explicit params, so the height of 0 keeps the
        // header hidden until it is pulled.
        mContainer = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Works on this because the container is a child, so its views are found through this
        // layout.
        mArrowView = (ImageView) findViewById(R.id.pull_to_refresh_image);
        mProgressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
        mHintView = (TextView) findViewById(R.id.pull_to_refresh_text);
    }

    public void setState(int state) {
        // The one-argument form updates this header's own views. The three-argument form can apply
        // the same texts and spinner state to other views.
        setState(state, mHintView, mProgressBar);
        mArrowView.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
        // In the READY state the arrow is turned 180 degrees to point the other way; all other
        // states leave it at 0.
        mArrowView.setRotation(state == STATE_READY ? 180 : 0);
    }

    /**
     * Shows the state in the given text and progress bar.
     */
    public void setState(int state, TextView hintView, ProgressBar progressBar) {
        // A null view is skipped, so callers can pass only one of the two.
        if (hintView != null) {
            // Any state value other than READY or REFRESHING shows the pull label, the same as
            // STATE_NORMAL.
            hintView.setText(state == STATE_READY ? R.string.pull_to_refresh_release_label
                    : state == STATE_REFRESHING ? R.string.pull_to_refresh_refreshing_label
                    : R.string.pull_to_refresh_pull_label);
        }
        if (progressBar != null) {
            progressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        // Negative heights are clamped to 0, because -1 and -2 would mean MATCH_PARENT and
        // WRAP_CONTENT. For example, -15 becomes 0 and the header collapses.
        lp.height = Math.max(height, 0);
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        // Returns the height from the layout params, not the measured height, so it reflects a new
        // value even before the next layout pass.
        return mContainer.getLayoutParams().height;
    }
}
