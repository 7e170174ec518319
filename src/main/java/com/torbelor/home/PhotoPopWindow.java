/*
 * Bottom popup with take-photo, pick-photo and cancel buttons. The caller's listener handles the
 * first two; cancel, or a touch released above the panel, dismisses the popup.
 */
package com.torbelor.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

public class PhotoPopWindow extends PopupWindow {
	private Button btn_take_photo;
	private Button btn_pick_photo;
	private Button btn_cancel;
	private View mMenuView;

	/**
	 * Builds the content from home_popwindow. The window wraps its content width, is 400 pixels
	 * tall and is focusable; its background is black at 0xb0 alpha out of 0xff.
	 */
	public PhotoPopWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.home_popwindow, null);
		btn_take_photo = (Button) mMenuView
				.findViewById(R.id.home_btn_take_photo);
		btn_pick_photo = (Button) mMenuView
				.findViewById(R.id.home_btn_pick_photo);
		btn_cancel = (Button) mMenuView.findViewById(R.id.home_btn_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置按钮监听
		btn_pick_photo.setOnClickListener(itemsOnClick);
		btn_take_photo.setOnClickListener(itemsOnClick);
		// 设置PopupWindow的View
		this.setContentView(mMenuView);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(400);
		// 设置PopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置PopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置PopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			// A touch released above the top of home_pop_layout, the visible panel, dismisses the
			// popup. Returning true consumes every touch on the content view.
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.home_pop_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

}
