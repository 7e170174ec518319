/*
 * A ListView with pull-to-refresh through a header whose height follows the finger, and load-more
 * through a footer. Dragging at the top grows the header by half the finger distance; releasing
 * past its natural height sets refreshing, pins it at that height and calls onRefresh, until
 * stopRefresh collapses it. The footer calls onLoadMore when clicked, or when scrolling stops with
 * the last row visible, guarded by pullLoad and loading until stopLoadMore. Listener callbacks
 * must end in stopRefresh or stopLoadMore, or no further refresh or load starts.
 */
package com.torbelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelor.home.R;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Its layout height is the visible pull distance; it sits inside a wrapper row so only its own
	 * height changes.
	 */
	private View header;
	private TextView hintView;
	private TextView timeView;
	/**
	 * Natural height, measured once: the line between a plain pull and release-to-refresh, and the
	 * height held while refreshing.
	 */
	private int headerHeight;
	private TextView footerView;
	private IXListViewListener listener;
	private boolean pullRefresh = true;
	private boolean pullLoad = false;
	private boolean refreshing = false;
	private boolean loading = false;
	/**
	 * -1 means no gesture is being tracked; reset on up and cancel.
	 */
	private float lastY = -1;
	/**
	 * Set once a drag starts resizing the header; the list's own handling was cancelled then, so
	 * the final up is swallowed.
	 */
	private boolean pulling = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		hintView = (TextView) header.findViewById(R.id.xlistview_header_hint);
		timeView = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Measured before it is attached, with UNSPECIFIED specs, to learn its natural height.
		header.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		headerHeight = header.getMeasuredHeight();
		LinearLayout headerRow = new LinearLayout(context);
		// Height 0 keeps the header hidden until a pull.
		headerRow.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable, so the wrapper row never reacts as a list item.
		addHeaderView(headerRow, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		footerView.setPadding(0, padding, 0, padding);
		footerView.setText(R.string.xlistview_footer_hint_normal);
		// Hidden until setPullLoadEnable(true).
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addFooterView(footer, null, false);
		// Load-more on scroll depends on this listener; a later setOnScrollListener call would
		// replace it.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		// Clears any load in progress and resets the footer text, so toggling re-arms load-more
		// without stopLoadMore.
		loading = false;
		footerView.setText(R.string.xlistview_footer_hint_normal);
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		timeView.setText(getContext().getString(R.string.xlistview_header_last_time, time));
	}

	public void stopRefresh() {
		refreshing = false;
		hintView.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerView.setText(R.string.xlistview_footer_hint_normal);
	}

	private void setHeaderHeight(int height) {
		// An upward drag can make the height negative; it is clamped to 0.
		header.getLayoutParams().height = Math.max(height, 0);
		header.requestLayout();
	}

	private void startLoadMore() {
		// Blocks a second onLoadMore while one is in progress or without a listener.
		if (pullLoad && !loading && listener != null) {
			loading = true;
			footerView.setText(R.string.xlistview_footer_hint_loading);
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no DOWN reached this view, the first event of the gesture supplies the starting
		// point.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		// Header height before this event; all decisions below use it.
		int visible = header.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Pulls only while row 0 is showing and either the header is already open or the
			// finger moves down, so dragging up with an open header shrinks it.
			if (pullRefresh && getFirstVisiblePosition() == 0 && (visible > 0 || dy > 0)) {
				if (!pulling) {
					pulling = true;
					// On the first resizing move a CANCEL goes to ListView, so it drops its own
					// drag tracking and does not scroll or click for the rest of this gesture.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				// Half the finger distance: a 100 px drag adds 50 px to the header.
				setHeaderHeight(visible + (int) (dy / 2));
				if (!refreshing) {
					// The hint tells whether a release would refresh; while refreshing the loading
					// text stays. It uses the height from before this move.
					hintView.setText(visible > headerHeight ? R.string.xlistview_header_hint_ready
							: R.string.xlistview_header_hint_normal);
				}
				// Keeps row 0 at the top while the header grows.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (visible > 0) {
				// With headerHeight 60, releasing at 80 snaps the header to 60 and calls
				// onRefresh; releasing at 40 collapses it to 0; during a refresh it returns to 60.
				if (!refreshing && visible > headerHeight && listener != null) {
					refreshing = true;
					hintView.setText(R.string.xlistview_header_hint_loading);
					setHeaderHeight(headerHeight);
					listener.onRefresh();
				} else {
					setHeaderHeight(refreshing ? headerHeight : 0);
				}
			}
			// Ends a pull without handing the up to ListView, which already got a cancel for this
			// gesture.
			if (pulling) {
				pulling = false;
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes header and footer, so count - 1 is the footer row; stopping with it on
		// screen starts a load.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
