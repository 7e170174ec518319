/*
 * Lays out AttachModel attachments as a three-column grid of fixed-aspect thumbnails. Each image
 * is loaded from a host prefix plus the model's file path through App.imageLoader. When a bitmap
 * arrives, the listener scales and crops it to fill the cell, picking one of four branches by
 * comparing the picture size with the cell size. The field lp holds that cell size: it is
 * rewritten with the same values whenever a cell is inflated and read by every load callback.
 * Tapping a cell opens ImagePreviewActivity with the tapped position and the whole list.
 */
package com.torbelor.fashion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torbelor.App;
import com.torbelor.home.HomeActivity;
import com.torbelor.home.R;
import com.torbelor.model.AttachModel;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.Serializable;
import java.util.List;

public class FashionGridViewAdapter extends BaseAdapter {

	/**
	 * This holder is shared across getView calls and refers only to the cell currently being
	 * bound.
	 */
	HoldView holdView;
	LayoutInflater inflater;
	ViewGroup.LayoutParams lp;
	Context context;
	List<AttachModel> attachs;
	public FashionGridViewAdapter(Context context,
			LayoutInflater inflater, List<AttachModel> attachs) {

		this.context=context;
	     this.attachs=attachs;
        this.inflater=inflater;

	}

	@Override
	public int getCount() {
		return attachs != null ? attachs.size() : 0;

	}

	@Override
	public Object getItem(int position) {
		return attachs != null ? attachs.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		if (convertView == null) {
			holdView = new HoldView();
			convertView = inflater.inflate(R.layout.fashion_content_gridview_item,
					null);
			holdView.imageView = (ImageView) convertView
					.findViewById(R.id.fashion_gridview_item_img);
			lp = holdView.imageView.getLayoutParams();
			// 每行三张，宽高比 94:140
			lp.width = (HomeActivity.windowWidth - 15) / 3;
			lp.height = lp.width*140/94;
			holdView.imageView.setLayoutParams(lp);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		AttachModel attachModel=attachs.get(position);
		
		String urlstr="http://www.media-host.example" + attachModel.getFilePath();
		 // Strips every "~" in the path, wherever it appears.
		 urlstr = urlstr.replace("~", "");
		App.imageLoader.displayImage(urlstr, holdView.imageView,App.options,  new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Nothing is replaced unless both the view and the bitmap arrived. Otherwise the
				// loader's own display stands.
				if (view!=null&&loadedImage!=null) {
					int picWidth=loadedImage.getWidth();
					int picHeight=loadedImage.getHeight();
					
					// With cell 235x350 and picture 1000x1000, scaling by height gives scale 0.35
					// and newPicWidth 350. That exceeds 235, so x = (350-235)/2 = 57 and the crop
					// takes 235x350 starting at x=57.
					if (picWidth>=lp.width&&picHeight>=lp.height) {//图片的宽和高都比要显示的区域大
						float scale=((float)lp.height)/picHeight;
						float newPicWidth=((float)lp.height)*picWidth/picHeight;
						//缩小图片至最小比例
						if (newPicWidth>lp.width) {
							Matrix matrix = new Matrix();
						    matrix.setScale(scale , scale);
						    Bitmap newBitmap = Bitmap.createBitmap(loadedImage, 0, 0,picWidth , picHeight, matrix, true);
							int x=(int)(newPicWidth-lp.width)/2;
							//从缩小的图片里裁剪处理真正需要显示的区域
							Bitmap btmp=Bitmap.createBitmap(newBitmap, x, 0, lp.width, lp.height);
							((ImageView)view).setImageBitmap(btmp);
						}else{
							// This is reached when height scaling would leave the picture narrower
							// than the cell. For 1000x2000, width scaling gives 0.235 and
							// newPicHeight 470, which is over 350, so y = (470-350)/2 = 60.
							float scaleS=((float)lp.width)/picWidth;
							float newPicHeight=((float)lp.width)*picHeight/picWidth;
							Matrix matrix = new Matrix();
						    matrix.setScale(scaleS , scaleS);
						    Bitmap newBitmap = Bitmap.createBitmap(loadedImage, 0, 0,picWidth , picHeight, matrix, true);
						    //裁减处理后仍然高出部分去掉
						    if (newPicHeight>lp.height) {
						    	int y=(int)(newPicHeight-lp.height)/2;
						    	Bitmap btmp=Bitmap.createBitmap(newBitmap, 0, y, lp.width, lp.height);
						    	((ImageView)view).setImageBitmap(btmp);
							}else{
								// 缩小后正好是目标区域大小
								((ImageView)view).setImageBitmap(newBitmap);
							}
						}
					}else if (picWidth<lp.width&&picHeight>=lp.height){//图片的高大于目标显示区域的高
						//裁剪原图后再放大到要显示的区域
						int w=picWidth;
						// A centred strip with the cell's aspect is cut from the narrow, tall
						// picture. For 200x800 with cell 235x350, h = 350*200/235 = 297 and y =
						// 251. The strip is then stretched by about 1.175 horizontally and 1.178
						// vertically.
						int h=lp.height*picWidth/lp.width;
						int y=(picHeight-h)/2;
						Bitmap bm=Bitmap.createBitmap(loadedImage, 0, y, w, h);
						Matrix matrix = new Matrix();
						float scaleX=((float)lp.width)/w;
						float scaleY=((float)lp.height)/h;
						matrix.setScale(scaleX , scaleY );
						Bitmap newBitmap = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
						((ImageView)view).setImageBitmap(newBitmap);
						
					}else if(picHeight<lp.height&&picWidth>=lp.width){//图片的宽大于目标显示区域的宽
						//裁剪原图后再放大到要显示的区域
						
						int h=picHeight;
						// This mirrors the branch above for wide, short pictures. For 1000x300, w
						// = 235*300/350 = 201 and x = (1000-201)/2 = 399.
						int w=lp.width*picHeight/lp.height;
						int x=(picWidth-w)/2;
						Bitmap bm=Bitmap.createBitmap(loadedImage, x, 0, w, h);
						Matrix matrix = new Matrix();
						float scaleX=((float)lp.width)/w;
						float scaleY=((float)lp.height)/h;
						matrix.setScale(scaleX , scaleY );
						Bitmap newBitmap = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
						((ImageView)view).setImageBitmap(newBitmap);
						
					}else{//图片的宽和高都比目标显示区域小
						// Each axis is scaled independently, so the aspect ratio may change. A
						// 100x100 picture scales by 2.35 and 3.5.
						Matrix matrix = new Matrix();
						float scaleX=((float)lp.width)/picWidth;
						float scaleY=((float)lp.height)/picHeight;
					    matrix.setScale(scaleX , scaleY);
					    Bitmap newBitmap = Bitmap.createBitmap(loadedImage, 0, 0,picWidth , picHeight, matrix, true);
						((ImageView)view).setImageBitmap(newBitmap);
					}
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		// The listener is set on every bind so a recycled cell opens its current position. The
		// cast requires the list's implementation to be Serializable, otherwise it throws
		// ClassCastException.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(context, ImagePreviewActivity.class);  
		        intent.putExtra("position", position);  
		        Bundle bundle = new Bundle();  
		        bundle.putSerializable("IMAGE", (Serializable) attachs);  
		        intent.putExtras(bundle);  
		        context.startActivity(intent);  
			}
		});
		return convertView;
	}

	private class HoldView {
		ImageView imageView;
	}
	
}
