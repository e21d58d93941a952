/*
 * Footer for a pull-up "load more" list. It inflates one layout and keeps three children: a
 * content container, a loading row and a hint text. It shows or hides them, and sets the hint
 * text, according to one of four integer states. setState and the shorter normal()/loading()
 * helpers all write the same children, so whichever is called last decides what shows. The content
 * container's bottom margin can be read and written, so a caller can stretch the footer while
 * dragging.
 */
package com.renritix.monster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritix.monster.R;

/**
 * 上拉加载更多，listView底部布局
 */
public class PullListViewFooter extends LinearLayout {
    private Context mContext;

    /**
     * Any value other than 0, 1 or 2 falls into the final branch of setState and is shown like
     * STATE_END.
     */
    public final static int STATE_NORMAL = 0;   //默认状态
    public final static int STATE_READY = 1;    //准备刷新状态
    public final static int STATE_LOADING = 2;  //正在刷新状态
    public final static int STATE_END = 3;  //加载结束 无更多内容

    private View mContentView;
    private TextView mHintView;
    private LinearLayout loadEndLayout;
    public PullListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public PullListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 设置状态
     * @param state
     */
    public void setState(int state) {
        // Resets to a baseline first, with the hint invisible but still taking space and the
        // loading row removed, so each branch only switches on what it needs.
        mHintView.setVisibility(View.INVISIBLE);
        loadEndLayout.setVisibility(View.GONE);
        if (state == STATE_READY)
        {
            mHintView.setVisibility(View.VISIBLE);
            mHintView.setText(R.string.listview_footer_hint_ready);
        }
        else if (state == STATE_LOADING)
        {
            // The hint stays INVISIBLE here, so it keeps its space while the loading row shows.
            mContentView.setVisibility(View.VISIBLE);
            loadEndLayout.setVisibility(View.VISIBLE);
        }
        else if(state == STATE_NORMAL)
        {
            mHintView.setVisibility(View.VISIBLE); //显示拉动状态
            mHintView.setText(R.string.listview_footer_hint_normal);
        }
        else{
            mHintView.setVisibility(View.VISIBLE); //显示拉动状态
            mHintView.setText(R.string.no_more);
        }
    }

    /**
     * 设置底部的Margin
     * @param height
     */
    public void setBottomMargin(int height) {
        // Negative heights are ignored: setBottomMargin(-5) leaves the margin unchanged, while
        // setBottomMargin(30) sets a 30 px bottom margin.
        if (height >= 0) {
            LayoutParams lp = (LayoutParams)mContentView.getLayoutParams();
            lp.bottomMargin = height;
            mContentView.setLayoutParams(lp);
        }
    }

    /**
     * 获得底部的margin
     * @return
     */
    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams)mContentView.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * 正常状态
     */
    public void normal() {
        mHintView.setVisibility(View.VISIBLE);  //显示拉动状态
        loadEndLayout.setVisibility(View.GONE);
    }


    /**
     * 等待刷新状态
     */
    public void loading() {
        // Unlike setState(STATE_LOADING), this takes the hint out of layout with GONE rather than
        // INVISIBLE.
        mHintView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE); //显示正在刷新状态
        loadEndLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 初始化布局成员变量
     * @param context
     */
    private void initView(Context context) {
        mContext = context;
        // Inflated with a null parent, so the XML root's layout attributes are not applied; the
        // match-parent/wrap-content params set just below supply them.
        LinearLayout mFooterView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.add_mone_track_activity, null);
        addView(mFooterView);
        mFooterView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        mContentView = (RelativeLayout) mFooterView.findViewById(R.id.la_pro_lading);   //正在刷新的内容
        loadEndLayout = (LinearLayout)mFooterView.findViewById(R.id.ll_lading_more);
        mHintView = (TextView)mFooterView.findViewById(R.id.iv_loding_end);
    }
}
