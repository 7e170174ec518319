/*
 * Shows the attached images full screen in a swipeable pager, with a row of dots marking the
 * current page. onCreate reads the attachment list and start index from the intent, creates one
 * ImageView per attachment and starts loading each one from the site. Each load that finishes or
 * fails bumps a shared counter, and the last one sends message 0 to the handler, which hides the
 * empty view and calls init to build the pager and dots. A long press records which image was
 * pressed and opens a popup whose buttons post message 100 back to the same handler. There, choice
 * 0 saves that image's bitmap to the gallery.
 */
package com.torbelor.fashion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbelor.home.R;
import com.torbelor.model.AttachModel;
import com.torbelor.util.PopViewUtil;
import com.torbelor.util.ToastUtil;
import com.torbelor.util.manager.AppManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 大图预览activity,小图的imageview或者viewpage放点击事件，进入到大图页面
 * 
 * 
 */
public class ImagePreviewActivity extends Activity {

	private int viewPagerIndex = 0;

	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * viewpager
	 */
	private ViewPager viewPager;
	/**
	 * 小圆点容器，显示viewpager当前图片的位置
	 */
	private ViewGroup circleImgView;
	/**
	 * 预览图集合,要在此刷新设置图片
	 */
	private ArrayList<ImageView> imagePageViews = null;
	/**
	 * 小圆点集合,图片翻动的时候让它变色
	 */
	private ArrayList<ImageView> circleViews;
	/**
	 * 父界面传过来的图片附件集合
	 */
	private List<AttachModel> attachModels;

	/**
	 * Counts images that finished loading, failed loads included. The pager is only built once this
	 * equals the number of attachments.
	 */
	private int loadedCount = 0;
	/**
	 * URL of the image last long-pressed, set in the long-click listener.
	 */
	private String path;
	/**
	 * 点击的图片位置
	 */
	private int position;
	/**
	 * Created by newHandler before any load starts, because load callbacks and the popup adapter
	 * both post to it.
	 */
	private Handler handler;
	/**
	 * Index into imagePageViews of the long-pressed image; the save branch reads that view's tag
	 * to get its bitmap.
	 */
	private int pressedIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagepreview_main);
		AppManager.getAppManager().addActivity(this);
		context = this;
		// 初始化Viewpager相关
		viewPager = (ViewPager) findViewById(R.id.imagepreview_viewpager);
		// Keeps one page on each side of the current one attached.
		viewPager.setOffscreenPageLimit(1);
		imagePageViews = new ArrayList<ImageView>();
		newHandler();
		// 父界面传过来的小图需要刷新的数据
		try {
			// Both extras are read in one try block. If the extras bundle is missing, attachModels
			// stays null, position keeps 0, and no pages are built.
			attachModels = (List<AttachModel>) getIntent().getExtras().get(
					"IMAGE");
			/** 取值，代表父界面传过来的点击要展现图片的position */
			position = getIntent().getIntExtra("position", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty list starts no loads, so message 0 is never sent and init does not run.
		if (attachModels != null) {
			for (int i = 0; i < attachModels.size(); i++) {
				final AttachModel attachModel = attachModels.get(i);
				// 获取图片网络地址
				final String urlstr = ("http://www.fashion-portal.example"
						+ attachModel.getFilePath()).replace("~", "");
				// 图片预览索引
				ImageView iv = new ImageView(context);
				imagePageViews.add(iv);

				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// Copies the loop index for the listener; it shadows the field position, which
				// holds the start page.
				final int position = i;
				iv.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Remember which image was pressed before opening the popup. The popup's
						// choice comes back later through the handler and needs pressedIndex to find
						// the bitmap.
						path = urlstr;
						pressedIndex = position;
						PopDo1Adapter popAdapter = new PopDo1Adapter(
								ImagePreviewActivity.this,
								ImagePreviewActivity.this.handler);
						PopViewUtil.create(context,
								findViewById(R.id.imagepreview_main_id),
								popAdapter);
						return true;
					}
				});

				// 将图片设置到图片预览索引中
				BitmapUtils bitmapUtils = new BitmapUtils(context);
				// The callbacks below keep one count across all attachments, so the pager waits
				// until every image has either loaded or failed.
				bitmapUtils.display(iv, urlstr,
						new BitmapLoadCallBack<View>() {

							@Override
							public void onLoadCompleted(View container, String uri,
									Bitmap bitmap, BitmapDisplayConfig config,
									BitmapLoadFrom from) {
								((ImageView) container).setImageBitmap(bitmap);
								// The bitmap is kept as the view's tag so the save branch of the
								// handler can fetch it by index.
								container.setTag(bitmap);
								loadedCount++;
								// For example, with three attachments, the third callback to run,
								// whether completed or failed, brings the count to 3 and sends
								// message 0.
								if (loadedCount == attachModels.size()) {
									Message message = Message.obtain();
									message.what = 0;
									handler.sendMessage(message);
								}

							}

							@Override
							public void onLoadFailed(View container, String uri,
									Drawable drawable) {
								loadedCount++;
								if (loadedCount == attachModels.size()) {
									handler.sendEmptyMessage(0);
								}
							}
						});
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public void newHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 100 comes from the popup buttons, with the button index in obj; what 0
				// comes once every image has finished loading.
				switch (msg.what) {
				case 100:
					if (msg.obj != null) {
						switch ((Integer) msg.obj) {
						case 0:
							try {
								// insertImage adds the bitmap to the media store and returns a
								// string for the new entry; any exception here goes to the catch
								// and shows the failure toast.
								String path = MediaStore.Images.Media
										.insertImage(getContentResolver(),
												(Bitmap) imagePageViews.get(pressedIndex)
														.getTag(), null, null);
								// Broadcasts a scan request for that path so the new image is
								// indexed.
								Intent mediaScanIntent = new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								Uri contentUri = Uri.fromFile(new File(path));
								mediaScanIntent.setData(contentUri);
								sendBroadcast(mediaScanIntent);
								ToastUtil.showShortToast(context, "保存成功");
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtil.showShortToast(context, "保存失败");
							}
						case 1:

							break;
						default:
							break;
						}
						// Closes the popup after any choice, including cancel.
						PopViewUtil.dismiss();
					}
					break;
				case 0:
					// Hides the placeholder view before the pager is filled.
					findViewById(R.id.imagepreview_empty)
							.setVisibility(View.GONE);
					init();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 初始化相关数据
	 */
	public void init() {
		// 设置适配器
		viewPager.setAdapter(new ImagePreviewPagerAdapter(imagePageViews));
		// Keeps the dots in step with swipes.
		viewPager.setOnPageChangeListener(new ImagePageChangeListener());
		// 初始化小圆点
		circleImgView = (ViewGroup) findViewById(R.id.imagepreview_circle_images);
		circleViews = new ArrayList<ImageView>();
		// One dot per attachment, so dot i matches page i. Only dot 0 starts selected, and
		// onPageSelected re-marks the dots when the page changes.
		for (int i = 0, size = attachModels.size(); i < size; i++) {
			ImageView imageView = new ImageView(context);
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.dot_selected);
			} else {
				imageView.setBackgroundResource(R.drawable.dot_none);
			}
			circleViews.add(imageView);
			circleImgView.addView(imageView);
		}
		// 跳转到点击的那张图片
		viewPager.setCurrentItem(position);
	}

	/**
	 * 关闭预览页面
	 * 
	 * @param view
	 */
	public void exit(View view) {
		// Same effect as tapping an image.
		finish();
	}

	/**
	 * Only onPageSelected does any work: it marks the dot at the new index as selected and clears
	 * the rest.
	 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < circleViews.size(); i++) {
				if (position != i) {
					circleViews.get(i)
							.setBackgroundResource(R.drawable.dot_none);
				} else {
					circleViews.get(i).setBackgroundResource(
							R.drawable.dot_selected);
				}
			}
		}
	}
}
