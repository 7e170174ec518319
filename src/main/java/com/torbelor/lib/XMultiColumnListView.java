/*
 * Two-column list that adds pull-to-refresh and load-more on top of PLA_AbsListView. A header
 * inserted above the content grows as the user drags down at the top; releasing past its natural
 * height starts a refresh, and stopRefresh collapses it. A footer starts a load when tapped or
 * when scrolling reaches the bottom. The refreshing and loading flags block repeat callbacks until
 * stopRefresh or stopLoadMore clears them.
 */
package com.torbelor.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelor.home.R;
import com.torbelor.lib.internal.PLA_AbsListView;

public class XMultiColumnListView extends PLA_AbsListView {

	private View header;
	private TextView hintView;
	private TextView timeView;
	private int headerHeight;
	private TextView footerView;
	private IXListViewRefreshListener refreshListener;
	private IXListViewLoadMore loadMoreListener;
	private boolean refreshing = false;
	private boolean loading = false;
	/**
	 * Raw Y of the last touch event, or -1 when no gesture is being tracked.
	 */
	private float lastY = -1;
	private int touchSlop;

	public XMultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		hintView = (TextView) header.findViewById(R.id.xlistview_header_hint);
		timeView = (TextView) header.findViewById(R.id.xlistview_header_time);
		header.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		// Natural header height, measured once; a pull must exceed it plus SCROLL_LENGTH to
		// trigger a refresh.
		headerHeight = header.getMeasuredHeight();
		// Index 0 places the header above the header views and columns; a starting height of 0
		// keeps it hidden.
		contentLayout.addView(header, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		footerView.setPadding(0, padding, 0, padding);
		footerView.setText(R.string.xlistview_footer_hint_normal);
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		contentLayout.addView(footerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Pull-to-refresh works only while a listener is set; every pull check tests it for null.
	 */
	public void setPullRefreshEnable(IXListViewRefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * Enables load-more and shows the footer, clearing any load still marked as in progress.
	 */
	public void setPullLoadEnable(IXListViewLoadMore listener) {
		loadMoreListener = listener;
		loading = false;
		footerView.setText(R.string.xlistview_footer_hint_normal);
		footerView.setVisibility(View.VISIBLE);
	}

	public void disablePullLoad() {
		loadMoreListener = null;
		loading = false;
		footerView.setVisibility(View.GONE);
	}

	public void setRefreshTime(String time) {
		timeView.setText(getContext().getString(R.string.xlistview_header_last_time, time));
	}

	/**
	 * Must be called when a refresh ends; otherwise refreshing stays true and the header stays
	 * open at its natural height.
	 */
	public void stopRefresh(String time) {
		refreshing = false;
		setRefreshTime(time);
		hintView.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	/**
	 * Must be called when a load ends; until then startLoadMore ignores taps and scrolls.
	 */
	public void stopLoadMore() {
		loading = false;
		footerView.setText(R.string.xlistview_footer_hint_normal);
	}

	private void setHeaderHeight(int height) {
		// Negative heights, produced by dragging back up, are clamped to 0.
		header.getLayoutParams().height = Math.max(height, 0);
		header.requestLayout();
	}

	private void startLoadMore() {
		if (loadMoreListener != null && !loading) {
			loading = true;
			footerView.setText(R.string.xlistview_footer_hint_loading);
			loadMoreListener.onLoadMore();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = super.onInterceptTouchEvent(ev);
		// Records the down position, and for a downward move larger than the touch slop while at
		// the top takes the gesture from the children so onTouchEvent can resize the header.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && refreshListener != null && getScrollY() == 0
				&& ev.getRawY() - lastY > touchSlop) {
			lastY = ev.getRawY();
			return true;
		}
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// An intercepted gesture can reach here without its down event, so the first event seeds
		// lastY.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		int visible = header.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (refreshListener != null && getScrollY() == 0 && (visible > 0 || dy > 0)) {
				// The header grows by half the finger movement, e.g. a 100 px drag adds 50 px.
				setHeaderHeight(visible + (int) (dy / 2));
				if (!refreshing) {
					// The hint is chosen from the height before this move, so it switches one
					// event after the threshold is crossed.
					hintView.setText(visible > headerHeight + SCROLL_LENGTH ? R.string.xlistview_header_hint_ready
							: R.string.xlistview_header_hint_normal);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// Release above the threshold while idle starts a refresh with the header snapped to
			// its natural height; otherwise it collapses, or stays at natural height while a
			// refresh runs.
			if (visible > 0) {
				if (!refreshing && visible > headerHeight + SCROLL_LENGTH && refreshListener != null) {
					refreshing = true;
					hintView.setText(R.string.xlistview_header_hint_loading);
					setHeaderHeight(headerHeight);
					refreshListener.onRefresh();
				} else {
					setHeaderHeight(refreshing ? headerHeight : 0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Scrolling down with no room left below means the bottom was reached; the loading flag
		// stops repeat calls while that edge keeps firing.
		if (t > oldt && !canScrollVertically(1)) {
			startLoadMore();
		}
	}
}
