/*
 * A ViewPager that moves to the next page every 3.5 s while started, wrapping from the last page
 * back to the first.
 */
package com.torbelor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoViewPager extends ViewPager {

	private static final int INTERVAL = 3500;

	private Runnable next = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
			}
			// The runnable reposts itself, so it keeps ticking even with zero or one page until
			// stopAutoScroll removes it.
			postDelayed(this, INTERVAL);
		}
	};

	public AutoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		// Removing first stops repeated start calls from queueing several loops that would page
		// faster.
		removeCallbacks(next);
		postDelayed(next, INTERVAL);
	}

	public void stopAutoScroll() {
		removeCallbacks(next);
	}
}
