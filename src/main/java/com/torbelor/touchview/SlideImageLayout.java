/*
 * Builds the pages and dot indicators of a ViewPager image carousel, and opens an article detail
 * screen when an image is tapped. The article constructor copies fields into parallel lists in
 * article order, and the click handler later uses the pager position as an index into that same
 * article list. Pages come either from a URL, loaded asynchronously and stretched to the pager
 * size, or from a drawable resource. setCircleImageLayout must size the dot array before
 * getCircleImageLayout fills it.
 */
package com.torbelor.touchview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torbelor.App;
import com.torbelor.home.R;
import com.torbelor.logo.LogoInfoActivity;
import com.torbelor.model.ArticleModel;
import com.torbelor.model.ArticlesModel3;
import com.torbelor.util.SharedPreferenceUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播
 */
public class SlideImageLayout {
	private Context context = null;
	private ImageView[] imageViews = null;
	private ImageView imageView = null;

 	private int pageIndex = 0;
	/**
	 * Target bitmap size, where zero means not yet known; the load callback fills it from the
	 * ViewPager on the first completed load, and every later image reuses that size.
	 */
	private  int newWidth = 0;
	private  int newHeight =  0;

	private List<String> aticIDs;
	private List<String> followingTxts;
	private List<String> topsTxts;
	private List<String> bottomTxts;
	private List<String> commentTxts;
	private ArticlesModel3 articleRec;
	private ViewPager viewPager;
	private ArrayList<ImageView> imageList = null;	//记录轮播上的所有图片

	public  SlideImageLayout(Context context, ViewPager viewPager, ArticlesModel3 articleRec){
		try
		{
			this.context = context;
			this.viewPager = viewPager;
			this.articleRec = articleRec;

			aticIDs = new ArrayList<String>();
			followingTxts = new ArrayList<String>();
			topsTxts = new ArrayList<String>();
			commentTxts = new ArrayList<String>();
			bottomTxts = new ArrayList<String>();

			// Each list gets one entry per article in content order, so index i in any list refers
			// to articleRec.getContent().get(i).
			for(ArticleModel artModel :  articleRec.getContent()){
				aticIDs.add(artModel.getID());
				followingTxts.add(artModel.getFollowing());
				topsTxts.add(artModel.getFollowers());
				commentTxts.add(artModel.getComments());
				bottomTxts.add(artModel.getBottoms());
			}

			this.imageList = new ArrayList<ImageView>();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * This constructor sets no article data; only the target width is fixed here, and the height
	 * is still taken from the pager on the first load.
	 */
	public SlideImageLayout(Context context, ViewPager viewPager, int screenWidth){
		this.context = context;
		this.viewPager = viewPager;
		this.newWidth = screenWidth;
		this.imageList = new ArrayList<ImageView>();
	}

	//按地址加载轮播图片
	public View getSlideImageLayout(final String url) {
		// The view is returned at once while the bitmap loads in the background; the click
		// listener is attached only on completion, so a failed or cancelled load leaves a page
		// that ignores taps.
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.viewpagerimageview,null);
		App.imageLoader.displayImage(url, imageView, App.options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
					//调整图片大小
					int width = loadedImage.getWidth();
					int height = loadedImage.getHeight();
					//设置想要的大小
					if(newWidth == 0){
						newWidth = viewPager.getWidth();
					}
					if(newHeight == 0){
						newHeight = viewPager.getHeight();
					}
					//计算压缩的比率
					float scaleWidth = newWidth == 0 ? 1 : ((float) newWidth) / width;
					float scaleHeight = newHeight == 0 ? 1 : ((float) newHeight) / height;
					//获取想要缩放的matrix
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					//获取新的bitmap
					Bitmap resizeBitmap = Bitmap.createBitmap(loadedImage, 0, 0, width,
								height, matrix,true);
					System.out.println("-----------"+resizeBitmap+"--------"+resizeBitmap.getHeight());
					((ImageView)view).setImageBitmap(resizeBitmap);
					view.setOnClickListener(new ImageOnClickListener());
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
		return imageView;
	}

	//按资源id生成轮播图片
	public View getSlideImageLayout(final int drawableId) {

		// 写入图片数据
		LinearLayout imageLinearLayout = new LinearLayout(this.context);
		LinearLayout.LayoutParams imageLinearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		ImageView imageView = new ImageView(this.context);
		// Set as the background rather than the image content, so the drawable is stretched to the
		// view bounds.
		imageView.setBackgroundResource(drawableId);

		//给页面设置监听事件
		imageView.setOnClickListener(new ImageOnClickListener());

		imageLinearLayout.addView(imageView, imageLinearLayoutParams);
		imageList.add(imageView);
		return imageLinearLayout;
	}

	// 分页控制器中的每个图片
	@SuppressWarnings("deprecation")
	public View getLinearLayout(View view, int width, int height) {
		LinearLayout linearLayout = new LinearLayout(this.context);
		// The child gets 3 extra pixels in each dimension and the wrapper adds 10 pixels of side
		// padding, so a 10x10 dot sits in a 13x13 slot inside 33 pixels of width.
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				width + 3, height + 3, 1.0f);
		linearLayout.setPadding(10, 0, 10, 0);
		linearLayout.addView(view, linearLayoutParams);
		return linearLayout;
	}

	// 创建分页图标数组
	public void setCircleImageLayout(int length) {
		imageViews = new ImageView[length];
	}

	// 分页图标，第一个为选中状态
	@SuppressLint("ResourceAsColor")
	public ImageView getCircleImageLayout(int index) {
		imageView = new ImageView(this.context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// setCircleImageLayout(n) with n greater than index must run first, or this store throws.
		// Only index 0 starts selected, and nothing in this class moves the highlight later.
		imageViews[index] = imageView;
		if (index == 0) {
			imageViews[index].setBackgroundResource(R.drawable.dot_selected);
		} else {
			imageViews[index].setBackgroundResource(R.drawable.dot_none);
		}
		return imageViews[index];
	}


	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}


	//轮播上的详情界面的监听事件
	private class ImageOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				//读取访问令牌（结果未使用）
				SharedPreferenceUtil.getDate(context, "AccessToken");
				// The pager position is used as the article index, so the right article is opened
				// only while page order matches the content order. Any exception, such as a
				// missing article, is printed and the tap does nothing.
				int currentPage = viewPager.getCurrentItem();
				Intent intent = new Intent();
				intent.setClass(context, LogoInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ArticleModel",articleRec.getContent().get(currentPage));
				bundle.putInt("flag",0);
				intent.putExtras(bundle);
				context.startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}


}
