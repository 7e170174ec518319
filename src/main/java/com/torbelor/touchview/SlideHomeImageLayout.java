/*
 * Builds the views for the home screen's sliding header: one image page per picture, optional
 * wrapper layouts and the row of page-indicator dots. The constructor copies each article's id and
 * counts into parallel lists in the order of the model's content. A tap on any page uses the
 * ViewPager's current item as an index into those lists to open the article detail screen. Remote
 * pictures go through the app's shared image loader and are scaled to the pager's measured size
 * once they arrive.
 */
package com.torbelor.touchview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torbelor.App;
import com.torbelor.home.ArticleInfoActivity;
import com.torbelor.home.R;
import com.torbelor.model.ArticleModel;
import com.torbelor.model.ArticlesModel3;
import com.torbelor.util.CommUtil;
import com.torbelor.util.SharedPreferenceUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SlideHomeImageLayout {

	private ArrayList<ImageView> imageList = null;
	private Context context = null;
	/**
	 * Sized by setCircleImageLayout and filled one slot at a time by getCircleImageLayout.
	 */
	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	private ViewPager viewPager;
	private int pageIndex = 0;
	private ArticlesModel3 articleRec;
	/**
	 * Taken from the pager the first time it reports a nonzero size, then reused for every later
	 * picture.
	 */
	private int newWidth = 0;
	private int newHeight = 0;

	/**
	 * Parallel lists: index i of each belongs to the same article, matching ViewPager page i.
	 */
	private List<String> aticIDs;
	private List<String> followingTxts;
	private List<String> topsTxts;
	private List<String> commentTxts;
	private List<String> bottomTxts;

	public SlideHomeImageLayout(Context context, ViewPager viewPager,
			ArticlesModel3 articleRec) {
		// If reading the articles throws, the exception is printed and construction ends, leaving
		// imageList null and the lists possibly partial.
		try {
			this.context = context;
			this.viewPager = viewPager;
			this.articleRec = articleRec;
			aticIDs = new ArrayList<String>();
			followingTxts = new ArrayList<String>();
			topsTxts = new ArrayList<String>();
			commentTxts = new ArrayList<String>();
			bottomTxts = new ArrayList<String>();
			for (ArticleModel aticrec : articleRec.getContent()) {
				aticIDs.add(aticrec.getID());
				followingTxts.add(aticrec.getFollowing());
				topsTxts.add(aticrec.getFollowers());
				commentTxts.add(aticrec.getComments());
				bottomTxts.add(aticrec.getBottoms());
			}
			imageList = new ArrayList<ImageView>();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the ImageView at once; the picture and its click listener appear only when loading
	 * completes, so a page whose image fails does not open the article.
	 */
	public View getSlideImageLayout(String path) {
		System.out.println("首页头部图片改变后的地址path="+path);
		final ImageView iv = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					CommUtil.px2dip(context, 150.0f) );
			iv.setLayoutParams(params);
			App.imageLoader.displayImage(path, iv,
					App.options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View v,
								Bitmap bitmap) {

							// 获得图片的宽高
							int width = bitmap.getWidth();
							int height = bitmap.getHeight();
							// 设置想要的大小
							if(newWidth == 0){
								newWidth = viewPager.getWidth();
							}
							if(newHeight == 0){
								newHeight = viewPager.getHeight();
							}
							System.out.println(">>>newWidth:" + newWidth);
							System.out.println(">>>newHeight:" + newHeight);

							// 计算缩放比例
							float scaleWidth = newWidth == 0 ? 1 : ((float) newWidth) / width;
							float scaleHeight = newHeight == 0 ? 1 : ((float) newHeight) / height;
							// 取得想要缩放的matrix参数
							Matrix matrix = new Matrix();
							matrix.postScale(scaleWidth, scaleHeight);
							// 得到新的图片
							Bitmap resizedBitmap= Bitmap.createBitmap(bitmap, 0, 0,
									width, height, matrix, true);  
							
							iv.setImageBitmap(resizedBitmap);
							v.setOnClickListener(new ImageOnClickListener());
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});

		return iv;
	}

	/**
	 * Local-drawable page: the image fills its wrapper with weight 1, gets the same tap handling
	 * and is kept in imageList.
	 */
	public View getSlideImageLayout(int drawableId) {
		LinearLayout imageLinearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams imageLinearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		ImageView iv = new ImageView(context);
		iv.setBackgroundResource(drawableId);
		iv.setOnClickListener(new ImageOnClickListener());
		imageLinearLayout.addView(iv, imageLinearLayoutParams);
		imageList.add(iv);
		return imageLinearLayout;
	}

	/**
	 * Wraps a view with 10-pixel side padding and gives it 3 pixels more than the requested width
	 * and height.
	 */
	public View getLinearLayout(View view, int width, int height) {
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				width + 3, height + 3, 1.0f);
		linearLayout.setPadding(10, 0, 10, 0);
		linearLayout.addView(view, linearLayoutParams);
		return linearLayout;
	}

	/**
	 * Must be called with the page count before any getCircleImageLayout call, which writes into
	 * this array.
	 */
	public void setCircleImageLayout(int length) {
		imageViews = new ImageView[length];
	}

	@SuppressLint("ResourceAsColor")
	public ImageView getCircleImageLayout(int position) {
		imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageViews[position] = imageView;
		if (position == 0)
			imageViews[position]
					.setBackgroundResource(R.drawable.dot_selected);
		else
			imageViews[position].setBackgroundResource(R.drawable.dot_none);
		return imageViews[position];

	}

	public void setPageIndex(int position) {
		pageIndex = position;
	}

	// 首页滑动图片点击事件
	private class ImageOnClickListener implements View.OnClickListener {

		/**
		 * Picks the article by the pager's current item, not by the tapped view; an index past the
		 * lists or any other exception is printed and nothing opens.
		 */
		@Override
		public void onClick(View v) {
			// 对首页头部滑动图片进行监听，并实现跳转
			try {
				String accessToken = SharedPreferenceUtil.getDate(context,
						"AccessToken");

				Intent intent = new Intent();
				int i = viewPager.getCurrentItem();
				intent.setClass(context, ArticleInfoActivity.class);
				intent.putExtra("aticID", aticIDs.get(i));
				// StringBuilder.append turns a null count into the text "null".
				intent.putExtra("followingTxt", new StringBuilder().append(
						followingTxts.get(i)).toString());
				intent.putExtra("topsTxt", new StringBuilder().append(
						topsTxts.get(i)).toString());
				intent.putExtra("commentTxt", new StringBuilder().append(
						commentTxts.get(i)).toString());
				intent.putExtra("bottomTxt", new StringBuilder().append(
						bottomTxts.get(i)).toString());

				intent.putExtra("accessToken", accessToken);
				context.startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
