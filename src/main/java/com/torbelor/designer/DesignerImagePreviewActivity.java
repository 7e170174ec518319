/*
 * Shows a swipeable preview of the image URLs passed in the launching Intent's extras under
 * 'IMAGE', with a row of dots marking the current page. onCreate starts one load per URL. Each
 * finished or failed load appends its ImageView and bumps a counter, and the last one posts
 * message 0 to the activity's Handler. That message hides the empty view and runs init, which
 * attaches the pager adapter and builds the dots, so paging only appears once every load has
 * reported back.
 */
package com.torbelor.designer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbelor.fashion.ImagePreviewPagerAdapter;
import com.torbelor.home.R;
import com.torbelor.util.manager.AppManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 * 
 */
public class DesignerImagePreviewActivity extends Activity {
	
	private Context context;
	private ViewPager viewPager;

	private ArrayList<ImageView> imagePageViews;// 滑动的图片集合
	private int viewPagerIndex = 0;// 当前图片的索引号

	private ViewGroup circleImgView;// 圆点图片
	private ArrayList<ImageView> circleViews;// 圆点集合
	
	private List<String> attachModels;
	/**
	 * Count of loads that have finished or failed; it is compared with the URL count to know when
	 * all loads are done.
	 */
	private int size = 0;

	private Handler handler;

	/** CALLED WHEN THE ACTIVITY IS FIRST CREATED. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.imagepreview_main);

		AppManager.getAppManager().addActivity(this);
		context = this;

		viewPager = (ViewPager) this.findViewById(R.id.imagepreview_viewpager);
		// Keeps one page on each side of the current page attached.
		viewPager.setOffscreenPageLimit(1);
		
		imagePageViews = new ArrayList<ImageView>();
		// Built before any load starts, so every load callback has a handler to send to.
		newHandler();

		// 读取传入的图片地址列表
		try {
			// A missing extras bundle or a value of the wrong type is caught and leaves
			// attachModels null. In that case, or with an empty list, no completion message is
			// ever sent and the empty view stays.
			attachModels = (List<String>) this.getIntent().getExtras()
					.get("IMAGE");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (attachModels != null) {
			for (int i = 0; i < attachModels.size(); i++) {

				// Tildes are stripped from each URL before it is loaded.
				final String urlstr = attachModels.get(i).replace("~", "");

				final ImageView imageView = new ImageView(context);
				ImageLoader.getInstance().displayImage(urlstr, imageView,
						new ImageLoadingListener() {// 图加载器

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								// A failure is treated as a completion with a null bitmap, so the
								// page still counts and the counter can still reach the total.
								onLoadingComplete(imageUri, view, null);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// 全部图片加载完成后再初始化翻页
								imageView.setImageBitmap(loadedImage);
								// Pages are added in the order their loads finish, which need not
								// match the order of the URLs.
								imagePageViews.add(imageView);
								size++;
								// For example, with 3 URLs the third callback to arrive makes size
								// 3 and posts message 0.
								if (size == attachModels.size()) {
									Message message = Message.obtain();
									message.what = 0;
									handler.sendMessage(message);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}

						});

			}

		}

	}

	/**
	 * 实例化消息处理
	 */
	public void newHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					findViewById(R.id.imagepreview_empty).setVisibility(View.GONE);
					init();
					break;
				default:
					break;
				}
			}
		};
	}

	public void init() {

		// The adapter receives the collected page views, while the dots below are built from the
		// URL count, one per URL.
		viewPager.setAdapter(new ImagePreviewPagerAdapter(imagePageViews));
		viewPager.setOnPageChangeListener(new ImagePageChangeListener());

		circleImgView = (ViewGroup) findViewById(R.id.imagepreview_circle_images);
		circleViews = new ArrayList<ImageView>();

		// 设置所有的点图片
		for (int i = 0; i < attachModels.size(); i++) {
			ImageView imageView = new ImageView(context);
			// The first dot starts selected, matching the pager's initial page 0.
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.dot_selected);
			} else {
				imageView.setBackgroundResource(R.drawable.dot_none);
			}
			circleViews.add(imageView);// 设置点到集合中
			circleImgView.addView(imageView);
		}
	}

	/** 滑动图片的监听事件 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {

			// Marks the dot at the new index as selected and clears all the others.
			for (int i = 0; i < circleViews.size(); i++) {
				if (index != i) {// 非当前选择项
					circleViews.get(i).setBackgroundResource(R.drawable.dot_none);
				} else {// 当前选择项
					circleViews.get(i)
							.setBackgroundResource(R.drawable.dot_selected);
				}
			}
		}

	}

	/**
	 * Closes the preview. It is public and takes a View so that a layout can bind it as a click
	 * handler.
	 */
	public void exit(View v) {
		finish();
	}

}
