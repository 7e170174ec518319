/*
 * Contract for an indicator that tracks a ViewPager's page changes, binds to one with an optional
 * start page, and relays changes onward.
 */
package com.torbelor.view;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);
	void setViewPager(ViewPager view, int initialPosition);
	void notifyDataSetChanged();
	void setCurrentItem(int item);
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	
}
