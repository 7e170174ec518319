package com.torbelor.myphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.torbelor.App;
import com.torbelor.home.R;
import com.torbelor.util.ToastUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class PhotoAdapter extends BaseAdapter
{
	private Context context;
	public PhotoAdapter(Context context)
	{
		this.context=context;
	}
	
	@Override
	public int getCount() {
		int count=0;
			try {
				if(PhotoActivity.model.getBitList()!=null)
				{
					count=PhotoActivity.model.getBitList().size();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) {
		Hold hold= null;
		if(convertView==null)
		{
			hold= new Hold();
			convertView=LayoutInflater.from(context).inflate(R.layout.photo_item, null);
			hold.imageView=(ImageView) convertView.findViewById(R.id.photo_item_img);
			hold.checkBox=(CheckBox) convertView.findViewById(R.id.photo_item_check);
			convertView.setTag(hold);
		}else
		{
			hold=(Hold) convertView.getTag();
		}
		
		 String pathUrl="file://"+((PhotoModel) PhotoActivity.model.getBitList().get(position)).getPath();
		App.imageLoader.displayImage(pathUrl, hold.imageView, App.options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						App.fadeInDisplay((ImageView) view, loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		 try {
			hold.checkBox.setChecked(((PhotoModel) PhotoActivity.model.getBitList().get(position)).isSelect());
			final int p=position;
			final CheckBox checkBox=hold.checkBox;
			hold.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						checkBox.setChecked(!checkBox.isChecked());
						if((isSix()==true)&&(checkBox.isChecked()==false))
						{
							ToastUtil.showShortToast(context, "最多只能选择6张图片");
						}
						else
						{
							checkBox.setChecked(!checkBox.isChecked());
							((PhotoModel) PhotoActivity.model.getBitList().get(p)).setSelect(checkBox.isChecked());
						}
				}
			});
			
			convertView.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if((isSix()==true)&&(checkBox.isChecked()==false))
					{
						ToastUtil.showShortToast(context, "最多只能选择6张图片");
					}
					else
					{
						checkBox.setChecked(!checkBox.isChecked());
						((PhotoModel) PhotoActivity.model.getBitList().get(p)).setSelect(checkBox.isChecked());
					}
				}
			});
			 
		 } catch (Exception e) {
				e.printStackTrace();
			}
		return convertView;
	}

	private class Hold
	{
		ImageView imageView;
		CheckBox checkBox;
	}
	public boolean  isSix()
	{
		int count=0;
		for(int i=0;i<PhotoActivity.model.getBitList().size();i++)
		{
			if(((PhotoModel) PhotoActivity.model.getBitList().get(i)).isSelect())
			{
				count++;
			}
		}
		return count>=6;
	}
}
