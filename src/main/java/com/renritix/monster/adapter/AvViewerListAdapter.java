/*
 * Feeds a ViewPager from a list of ready-made views. Each page is the view at its position: it is
 * added to the pager when the page is instantiated and removed when the page is destroyed, and the
 * view itself serves as the page's key object.
 */
package com.renritix.monster.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of AvActivity's pager: the views handed in, one per page.
 */
public class AvViewerListAdapter extends PagerAdapter {

	private ArrayList<View> views = new ArrayList<View>();

	public void setViews(ArrayList<View> views) {
		// The caller's list is kept by reference; after it changes, notifyDataSetChanged must be
		// called so the pager asks getCount again.
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view can have only one parent, so it must leave the container (through destroyItem)
		// before its page is instantiated again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
