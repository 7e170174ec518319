/*
 * A GridView that always lays out all of its rows and reports taps on empty space outside any cell
 * to an optional listener. A blank click needs both the down and the up outside every cell; in all
 * other cases the event goes to GridView as usual.
 */
package com.torbelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {

	public interface OnBlankClickListener {
		void BlankClickListener();
	}

	private OnBlankClickListener onBlankClickListener;
	private boolean blankDown = false;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBlankClickListener(OnBlankClickListener listener) {
		onBlankClickListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold; with AT_MOST the grid
		// measures every row instead of the height it was offered, so it can expand inside a
		// scrolling parent.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onBlankClickListener != null) {
			boolean blank = pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION;
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// Records where the gesture began, so a down on a cell followed by an up on empty
				// space does not fire.
				blankDown = blank;
			} else if (ev.getAction() == MotionEvent.ACTION_UP && blankDown && blank) {
				blankDown = false;
				onBlankClickListener.BlankClickListener();
				// The up is consumed, so GridView does not handle it.
				return true;
			} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
				blankDown = false;
			}
		}
		return super.onTouchEvent(ev);
	}
}
