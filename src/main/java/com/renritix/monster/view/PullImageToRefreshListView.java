/*
 * A ListView with pull-down refresh and pull-up load-more, driven from onTouchEvent. Finger
 * movement, divided by OFFSET_RATIO, grows either the top area or the footer's bottom margin; on
 * release the list starts a refresh or load through IPullListViewListener and springs the views
 * back. The top area has two modes: with a CustomerImageView set by setPullImageView, pulling
 * stretches that image and pushes down mRefreshViewContent, later animated with PullImageAnimation
 * and PullMarginAnimation; without it, the header's visible height changes and the Scroller moves
 * it back in computeScroll. The list is its own scroll listener and forwards events to the
 * caller's listener.
 */
package com.renritix.monster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.renritix.monster.R;

public class PullImageToRefreshListView extends ListView implements
        AbsListView.OnScrollListener {

    /**
     * Raw Y of the previous touch event; -1 means no gesture is being tracked yet.
     */
    private float mLastY = -1;

    private Scroller mScroller;

    private OnScrollListener mScrollListener;

    private IPullListViewListener mListViewListener;

    private PullListViewHeader mHeaderView;

    private RelativeLayout mHeaderViewContent;

    private int mHeaderViewHeight;

    private boolean mEnablePullRefresh = true;
    /**
     * True from the moment a refresh starts until stopRefresh; while true no second refresh
     * begins.
     */
    public boolean mPullRefreshing = false;

    private PullListViewFooter mFooterView;

    private RelativeLayout mFooterViewContent;

    private boolean mEnablePullLoad;

    /**
     * True while a load-more is in progress; blocks another load from a release and freezes the
     * footer state while pulling.
     */
    private boolean mPullLoading;

    private boolean mIsFooterReady = false;

    // total list items, used to detect is at the bottom of listview.
    private int mTotalItemCount;

    /**
     * Footer bottom margin, in pixels, that must be exceeded to arm and trigger load-more.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    /**
     * A finger move of 28 pixels changes the header or footer by 10 pixels.
     */
    private static final float OFFSET_RATIO = 2.8f;

    private static final int SCROLL_DURATION = 400;

    /**
     * mScrollBack values telling computeScroll whether the Scroller drives the header height or
     * the footer margin.
     */
    private static final int SCROLLBACK_HEADER = 0;

    private static final int SCROLLBACK_FOOTER = 1;

    //fallingView 高度控制
    private int refreshTargetTop;//fallingView回速之后距窗口顶部的距离
    private int pullMarginTop; //往下拉时候离平面距离

    private CustomerImageView fallingView;
    private int pullHeight = 0;//展开刷新后出现pullView的高度
    private boolean isPull = false;//执否下拉
    private TextView pullTextView;
    private ProgressBar progressBar;

    private int slideLeftHeight = 0;
    private int pullViewHeight = 0;//初始 pull 状态高度 = pullHeight - slide_left
    private RelativeLayout mRefreshViewContent;
    private Context mContext;

    public PullImageToRefreshListView(Context context) {
        super(context);
        mContext = context;
        initWithContext(context);
    }

    public PullImageToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initWithContext(context);
    }

    public PullImageToRefreshListView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initWithContext(context);
    }

    private void initWithContext(Context context) {

        // AccelerateInterpolator makes spring-backs start slow and finish fast.
        mScroller = new Scroller(context, new AccelerateInterpolator());
        // the list view needs the scroll event, and it will dispatch the event to
        // user's listener (as a proxy).
        super.setOnScrollListener(this);

        // init header view
        mHeaderView = new PullListViewHeader(context);
        mHeaderViewContent = (RelativeLayout) mHeaderView
                .findViewById(R.id.listview_header_content);
        addHeaderView(mHeaderView);

        // init footer view
        mFooterView = new PullListViewFooter(context);
        mFooterViewContent = (RelativeLayout) mFooterView
                .findViewById(R.id.la_pro_lading);
        // The footer content stays invisible until setPullLoadEnable or setPullLoadVisible shows
        // it.
        mFooterViewContent.setVisibility(View.INVISIBLE);

        // init header height
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Records the header content's height once after the first layout; this is
                        // the threshold past which a pull arms a refresh in header mode, and it
                        // stays 0 until then.
                        mHeaderViewHeight = mHeaderViewContent.getHeight();
                        getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });

        refreshTargetTop = mContext.getResources().getDimensionPixelSize(R.dimen.refreshTargetTop);
        pullMarginTop = mContext.getResources().getDimensionPixelSize(R.dimen.pullMarginTop);
        pullViewHeight = context.getResources().getDimensionPixelSize(R.dimen.pullHeight);
        slideLeftHeight = mContext.getResources().getDimensionPixelSize(R.dimen.slide_left);
        // The image rests at pullViewHeight when collapsed and opens to pullHeight while
        // refreshing; for example a pullHeight dimension of 300 and slide_left of 40 give 340.
        pullHeight = pullViewHeight + slideLeftHeight;
    }

    public void setRefreshTargetTop(int targetTop) {
        refreshTargetTop = targetTop;
    }

    public void setPullMarginTop(int marginTop) {
        pullMarginTop = marginTop;
    }

    /**
     * Keeps pullHeight equal to the new value plus slideLeftHeight, as the constructor does.
     */
    public void setPullHeight(int mHeight) {
        pullViewHeight = mHeight;
        pullHeight = mHeight + slideLeftHeight;
    }

    /**
     * @param topView
     * @Description:点击跳转置顶并刷新
     */
    public void setListViewJumpToTheTop(final View topView) {
        if (topView != null) {
            topView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startForRefresh();
                }
            });
        }

    }

    public void setPullImageView(CustomerImageView imageView) {
        // Setting an image switches the top area to image mode; setRefreshViewContent must also be
        // called, since updateHeaderHeight and startForRefresh use mRefreshViewContent whenever
        // fallingView is set.
        this.fallingView = imageView;
    }

    public void setRefreshViewContent(RelativeLayout mRefreshViewContent) {
        this.mRefreshViewContent = mRefreshViewContent;
        // The text and progress bar are handed to the header's setState calls in image mode.
        pullTextView = (TextView) mRefreshViewContent.findViewById(R.id.pull_to_refresh_text);
        progressBar = (ProgressBar) mRefreshViewContent.findViewById(R.id.pull_to_refresh_progress);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // make sure PullListViewFooter is the last footer view, and only add once.
        if (mIsFooterReady == false) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    /**
     * enable or disable pull down refresh functionality.
     *
     * @param enable
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!mEnablePullRefresh) { // disable, hide the content
            mHeaderViewContent.setVisibility(View.INVISIBLE);
        } else {
            mHeaderViewContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * enable or disable pull up load more feature.
     *
     * @param enable
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // When disabled the footer content is shown in STATE_END with no click action; when
        // enabled it shows STATE_NORMAL and a click loads more.
        if (!mEnablePullLoad) {
            mFooterViewContent.setVisibility(View.VISIBLE);
            mFooterView.setState(PullListViewFooter.STATE_END); // hide
            mFooterView.setOnClickListener(null);
        } else {
            mPullLoading = false;
            mFooterViewContent.setVisibility(View.VISIBLE);
            mFooterView.setState(PullListViewFooter.STATE_NORMAL); // normal
            // both "pull up" and "click" will invoke load more.
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void setPullLoadVisible(boolean visible) {
        // Visibility follows mEnablePullLoad: gone when disabled, shown when enabled, which also
        // clears mPullLoading.
        if (!mEnablePullLoad) {
            mFooterViewContent.setVisibility(View.GONE);
        } else {
            mPullLoading = false;
            mFooterViewContent.setVisibility(View.VISIBLE);
        }
    }

    public void setPullLoadMore(int moreData) {
        // Only a value of exactly 1 enables load-more; 0, negatives and anything else disable it.
        if (moreData == 1) {
            setPullLoadEnable(true);
        } else {
            setPullLoadEnable(false);
        }
    }

    /**
     * stop refresh, reset header view.
     */
    public void stopRefresh() {
        // Clearing mPullRefreshing first matters: resetHeaderHeight then scrolls the header to 0
        // instead of holding it open, and animation takes its collapse branch.
        if (mPullRefreshing == true) {
            mPullRefreshing = false;
            resetHeaderHeight();
            isPull = false;
            animation();
        }
        // The loading flag is cleared even when no refresh was running, without resetting the
        // footer state.
        mPullLoading = false;
    }

    /**
     * stop load more, reset footer view.
     */
    public void stopLoadMore() {
        if (mPullLoading == true) {
            mPullLoading = false;
            mFooterView.setState(PullListViewFooter.STATE_NORMAL); // normal
        }
    }

    /**
     * the refresh time is not shown; does nothing.
     */
    public void setRefreshTime(String time) {
    }

    private void invokeOnScrolling() {
        // Only listeners that implement OnPullScrollListener get the pull-progress callback.
        if (mScrollListener instanceof OnPullScrollListener) {
            OnPullScrollListener l = (OnPullScrollListener) mScrollListener;
            l.onPullScrolling(this);
        }
    }

    // pull down update
    private void updateHeaderHeight(float delta) {
        //当 pullView 非空时，headView 位置根据 pullView 高度重新定位
        if (fallingView != null) {
            // Image mode: the finger delta moves both the content's top margin and the image's
            // height by the same amount; for example delta 10 takes a margin of -50 to -40 and a
            // height of 300 to 310.
            RelativeLayout.LayoutParams refreshLPa = (RelativeLayout.LayoutParams) mRefreshViewContent.getLayoutParams();
            int newTopMargin = (int) (refreshLPa.topMargin + delta);
            refreshLPa.topMargin = newTopMargin;
            mRefreshViewContent.setLayoutParams(refreshLPa);

            if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新箭头
                // Ready once the content has been pushed to pullMarginTop or lower, the same
                // margin a refresh holds it at.
                if (refreshLPa.topMargin >= pullMarginTop) {
                    mHeaderView.setState(PullListViewHeader.STATE_READY, pullTextView, progressBar); // ready
                } else {
                    mHeaderView.setState(PullListViewHeader.STATE_NORMAL, pullTextView, progressBar); // normal
                }
            }

            //打开 pullView，更新高度控制图像
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) fallingView.getLayoutParams();
            int mHeight = mContext.getResources().getDimensionPixelSize(R.dimen.home_oth_height);
            int newHeight = (int) (rlp.height + delta);
            rlp.height = newHeight;
            fallingView.setLayoutParams(rlp);

            // isPull feeds getPullFlag, so once the image is taller than home_oth_height,
            // later moves stay in this branch even when dragging up.
            if (rlp.height > mHeight) {
                isPull = true;
            } else {
                isPull = false;
            }
        } else {
            // Header mode: the header's visible height grows or shrinks by the delta, and it is
            // ready once it exceeds the measured header content height.
            mHeaderView.setVisibleHeight((int) delta
                    + mHeaderView.getVisibleHeight());

            if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新箭头
                if (mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
                    mHeaderView.setState(PullListViewHeader.STATE_READY); // ready
                } else {
                    mHeaderView.setState(PullListViewHeader.STATE_NORMAL); // normal
                }
            }
        }
        // Keeps the list pinned to its first row so the growing top area stays in view.
        setSelection(0); // scroll to top each time
    }

    /**
     * @MethodName: animation
     * @Description:做动画用
     * @ReturnType void
     */
    public void animation() {
        // Runs on every release at the top and from stopRefresh; it does nothing in header mode.
        if (fallingView != null && mRefreshViewContent != null) {
            // 刷新正式开启并且必须下滑到一定高度
            if (mPullRefreshing && fallingView.getHeight() >= pullHeight) {

                // Refresh position: the image animates to pullHeight and the content gets a
                // PullMarginAnimation toward pullMarginTop, both 300 ms.
                setPullAnimation(pullHeight, pullMarginTop);

            } else {
                // 收起刷新动画用到第一个的渐变动画
                PullImageAnimation ta = new PullImageAnimation(fallingView, pullViewHeight,
                        300, mContext);
                // Collapse: the image shrinks to pullViewHeight in 300 ms, and the content gets a
                // PullMarginAnimation toward refreshTargetTop lasting 500 ms.
                fallingView.startAnimation(ta);

                PullMarginAnimation marginAnimation = new PullMarginAnimation(mRefreshViewContent,
                        refreshTargetTop, 500, mContext);
                mRefreshViewContent.startAnimation(marginAnimation);

            }

        }
    }

    /**
     * @param pullHeight    控制落下view的目标高度
     * @param pullMarginTop 刷新内容的目标 topMargin
     * @Description: 继续走刷新拉动
     */
    private void setPullAnimation(int pullHeight, int pullMarginTop) {
        // 拉动刷新动画用到第一个的渐变动画
        PullImageAnimation ta = new PullImageAnimation(fallingView, pullHeight, 300, mContext);
        fallingView.startAnimation(ta);

        //拉动刷新动画用到第2个的margin动画
        PullMarginAnimation marginAnimation = new PullMarginAnimation(mRefreshViewContent, pullMarginTop, 300, mContext);
        mRefreshViewContent.startAnimation(marginAnimation);
    }

    /**
     * reset header view's height.
     */
    private void resetHeaderHeight() {
        int height = mHeaderView.getVisibleHeight();
        if (height == 0) {
            return;
        }
        // refreshing and header not shown completely, do nothing.
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        // Example: visible height 180 with content height 120 scrolls by -60 to 120 while
        // refreshing, or by -180 to 0 otherwise, over 400 ms.
        mScroller.startScroll(0, height, 0, finalHeight - height,
                SCROLL_DURATION);
        // trigger computeScroll
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // The footer's bottom margin tracks the pull; once above 50 the footer shows ready, unless
        // a load is already running.
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            if (height > PULL_LOAD_MORE_DELTA) { // height enough to invoke load
                // more.
                mFooterView.setState(PullListViewFooter.STATE_READY); // ready
            } else {
                mFooterView.setState(PullListViewFooter.STATE_NORMAL); // normal
            }
        }
        mFooterView.setBottomMargin(height);

        // mTotalItemCount comes from onScroll and includes header and footer rows, so this keeps
        // the footer in view.
        setSelection(mTotalItemCount - 1); // scroll to bottom
    }

    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            // Scrolls the margin back to 0; a margin of 0 or less is left alone.
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin,
                    SCROLL_DURATION);
            invalidate();
        }
    }

    /**
     * Starts a refresh without a drag, for example from the view passed to
     * setListViewJumpToTheTop; does nothing while one is running.
     */
    public void startForRefresh() {
        if (!mPullRefreshing) {
            mPullRefreshing = true;
            //初始化高度
            if (fallingView == null) {
                mScrollBack = SCROLLBACK_HEADER;
                // Header mode: the Scroller opens the header's visible height from 0 to 125 over
                // 400 ms.
                mScroller.startScroll(0, 0, 0, 125, SCROLL_DURATION);
                mHeaderView.setState(PullListViewHeader.STATE_REFRESHING); // refreshing
            } else {
                setSelection(0);
                invalidate();
                // The height and margin are written before setPullAnimation builds its animations,
                // so PullImageAnimation reads pullHeight as its start and holds that height.
                fallingView.getLayoutParams().height = pullHeight;
                RelativeLayout.LayoutParams mViewLayoutParams = (RelativeLayout.LayoutParams) mRefreshViewContent.getLayoutParams();
                mViewLayoutParams.topMargin = pullMarginTop;
                mHeaderView.setState(PullListViewHeader.STATE_REFRESHING, pullTextView, progressBar); // refreshing
                mRefreshViewContent.setLayoutParams(mViewLayoutParams);
                setPullAnimation(pullHeight, pullMarginTop);
            }
            if (mListViewListener != null) {
                // The listener learns of the refresh right away; stopRefresh must be called to end
                // it.
                mListViewListener.onRefresh();
            }
        }
    }

    private void startLoadMore() {
        mPullLoading = true;
        mFooterView.setState(PullListViewFooter.STATE_LOADING); // loading
        // stopLoadMore returns the footer to normal once loading ends.
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    /**
     * @return 1 while pulled, otherwise 0
     * @MethodName: getPullFlag
     * @ReturnType int
     */
    public int getPullFlag() {
        if (isPull == true) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Catches gestures whose ACTION_DOWN never reached this method, so the first move has a
        // baseline.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive deltaY means the finger moves down.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // getPullFlag is isPull as 1 or 0, not the header's height.
                if (getFirstVisiblePosition() == 0
                        && (getPullFlag() > 0 || deltaY > 0)) {
                    // the first item is showing, header has shown or pull
                    // down.
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                    invokeOnScrolling();
                } else if (getLastVisiblePosition() == mTotalItemCount - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // last item, already pulled up or want to pull up.
                    updateFooterHeight(-deltaY / OFFSET_RATIO);
                }
                break;
            // UP, CANCEL and any other action code end the drag: decide on refresh or load-more,
            // then spring back.
            default:
                mLastY = -1; // reset
                // At the top, a refresh starts if the header shows more than its content height or
                // the image is taller than pullHeight, and the views always spring back
                // afterwards.
                if (getFirstVisiblePosition() == 0) {
                    // invoke refresh
                    if (mEnablePullRefresh && !mPullRefreshing && (mHeaderView.getVisibleHeight() > mHeaderViewHeight
                            || (fallingView != null && fallingView.getHeight() > pullHeight))) {
                        //存在pullView时，原生背景图处于顶部，此时要注配合pullView的高度

                        mPullRefreshing = true;
                        // The image-mode setState overload also updates the shared text and
                        // progress bar.
                        if (fallingView != null && fallingView.getHeight() > pullHeight) {
                            mHeaderView.setState(PullListViewHeader.STATE_REFRESHING, pullTextView, progressBar); // refreshing
                            if (mListViewListener != null) {
                                mListViewListener.onRefresh();
                            }
                        } else {
                            mHeaderView.setState(PullListViewHeader.STATE_REFRESHING); // refreshing
                            if (mListViewListener != null) {
                                mListViewListener.onRefresh();
                            }
                        }
                    }
                    resetHeaderHeight();
                    // Order matters: mPullRefreshing is already true after a started refresh, so
                    // animation moves the image to pullHeight rather than collapsing it, provided
                    // its height reached pullHeight.
                    animation();
                } else if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    // invoke load more.
                    if (mEnablePullLoad
                            && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA
                            && !mPullLoading) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // Always passes the event on so the list still scrolls normally.
        return super.onTouchEvent(ev);
    }

    /**
     * Set by whichever spring-back started last; computeScroll reads it each frame.
     */
    private int mScrollBack;

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current value to the header or footer and posts
        // another invalidate until the scroll finishes.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mHeaderView.setVisibleHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller's listener instead of registering it, because the list itself is the
        // registered listener and forwards to this one.
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Records the total row count, header and footer included, used by the bottom-of-list checks
     * in onTouchEvent.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // send to user's listener
        mTotalItemCount = totalItemCount;

        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

    }

    public void setPullListViewListener(IPullListViewListener l) {
        mListViewListener = l;
    }

    /**
     * onRefresh comes from a release or startForRefresh, onLoadMore from startLoadMore.
     */
    public interface IPullListViewListener {
        public void onRefresh();

        public void onLoadMore();
    }

    /**
     * Adds onPullScrolling, called while a pull moves the header and on each spring-back frame.
     */
    public interface OnPullScrollListener extends OnScrollListener {
        public void onPullScrolling(View view);
    }
}
