/*
 * Drives a ViewPager on a self-reposting timer. startAutoScroll stores the interval and posts the
 * turn runnable, which moves to the next page and posts itself again. While a turn runs,
 * autoTurning is true. During that time, the Scroller that the constructor puts into ViewPager's
 * private mScroller multiplies any scroll duration by scrollFactor. dispatchTouchEvent cancels the
 * pending turn when a finger goes down. It reports a tap if the finger lifts within touchSlop of
 * where it went down. After up or cancel, it schedules the turn again, but only once an interval
 * has been set.
 */
package com.renritix.monster.view.scollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that turns to the next page every interval (back to the first after the last), pauses while
 * touched and reports taps on a page. Automatic turns last scrollFactor times longer than normal ones.
 */
public class AutoScrollViewPager extends ViewPager {

	public interface OnPageClickListener {
		void onPageClick(AutoScrollViewPager pager, int position);
	}

	private OnPageClickListener onPageClickListener;
	/**
	 * The default of 1 leaves the durations of automatic turns unchanged.
	 */
	private double scrollFactor = 1;
	/**
	 * Stays 0 until startAutoScroll runs, so touches do not start the timer before then.
	 */
	private int interval;
	private boolean autoTurning;
	private float downX, downY;
	private final int touchSlop;

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			// With no adapter or fewer than two pages nothing turns, but the runnable still posts
			// itself, so turning begins once pages arrive.
			if (adapter != null && adapter.getCount() > 1) {
				int next = (getCurrentItem() + 1) % adapter.getCount();
				autoTurning = true;
				// The pager scrolls smoothly only when moving forward. The wrap jumps: with 3
				// pages on page 2, next = 3 % 3 = 0, so it calls setCurrentItem(0, false).
				setCurrentItem(next, next != 0);
				autoTurning = false;
			}
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		try {
			// If the reflection fails, the exception is printed and the pager keeps its own
			// scroller, so scrollFactor then has no effect.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, new Scroller(context, new DecelerateInterpolator()) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					// The truncating cast applies only during a turn: a duration of 600 with a
					// factor of 2.5 gives 1500 ms.
					super.startScroll(startX, startY, dx, dy, autoTurning ? (int) (duration * scrollFactor) : duration);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnPageClickListener(OnPageClickListener listener) {
		onPageClickListener = listener;
	}

	public void setScrollFactor(double factor) {
		scrollFactor = factor;
	}

	public void startAutoScroll(int intervalMs) {
		interval = intervalMs;
		// Removing first keeps at most one turn pending when this is called again.
		removeCallbacks(turn);
		postDelayed(turn, interval);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			removeCallbacks(turn);
			break;
		case MotionEvent.ACTION_UP:
			// Movement under touchSlop on both axes counts as a tap, so a swipe never reports a
			// click.
			if (onPageClickListener != null && getAdapter() != null && getAdapter().getCount() > 0
					&& Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
				onPageClickListener.onPageClick(this, getCurrentItem());
			}
			// fall through: turning resumes after any touch
		case MotionEvent.ACTION_CANCEL:
			if (interval > 0) {
				removeCallbacks(turn);
				postDelayed(turn, interval);
			}
			break;
		}
		// Every event still reaches the pager, so manual swiping keeps working.
		return super.dispatchTouchEvent(ev);
	}
}
