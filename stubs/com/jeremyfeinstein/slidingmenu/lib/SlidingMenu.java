// Stands in for the SlidingMenu library: the menu lies behind the activity's content, which slides
// right to show it. showMenu opens it; a tap on the content that is still in view closes it. There
// is no opening by drag, so the mode and touch mode settings have no effect.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;
	private final FrameLayout behind;
	private final FrameLayout above;
	private final Paint fadePaint = new Paint();
	private Drawable shadow;
	private int shadowWidth;
	private float fadeDegree;
	private boolean showing;
	private ValueAnimator animator;
	private OnOpenedListener onOpenedListener;

	public interface OnOpenedListener {
		void onOpened();
	}

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		above = new FrameLayout(context);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	public void setBehindWidthRes(int resId) {
		behind.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		behind.requestLayout();
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	/**
	 * slideStyle is ignored here. The activity's content view is always the part that slides, as
	 * with SLIDING_CONTENT, whereas the library's SLIDING_WINDOW moves the whole window decor,
	 * title bar included.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		above.addView(content);
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		behind.removeAllViews();
		behind.addView(LayoutInflater.from(getContext()).inflate(res, behind, false));
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	public void showMenu() {
		if (!showing) {
			showing = true;
			behind.setVisibility(View.VISIBLE);
			slide(behind.getLayoutParams().width);
		}
	}

	/**
	 * Private here, whereas the library's showContent is public. In this class it runs only when
	 * the content that is still in view is tapped.
	 */
	private void showContent() {
		showing = false;
		slide(0);
	}

	private void slide(final int to) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(above.getTranslationX(), to);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				above.setTranslationX((Float) animation.getAnimatedValue());
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!showing && to == 0) {
					behind.setVisibility(View.INVISIBLE);
				} else if (showing && to > 0 && onOpenedListener != null) {
					onOpenedListener.onOpened();
				}
			}
		});
		animator.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return showing && ev.getX() >= above.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (showing && ev.getAction() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return showing;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int x = (int) above.getTranslationX();
		int width = behind.getWidth();
		if (x > 0 && width > 0) {
			fadePaint.setColor(Color.argb((int) (fadeDegree * 255 * (width - x) / width), 0, 0, 0));
			canvas.drawRect(0, 0, x, getHeight(), fadePaint);
			if (shadow != null) {
				shadow.setBounds(x - shadowWidth, 0, x, getHeight());
				shadow.draw(canvas);
			}
		}
	}
}
