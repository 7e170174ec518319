/*
 * Backs the photo grid straight from PhotoActivity's static model list, so every selection change
 * lands on the list entries and returns with that model. getView loads each image from its local
 * path through the app-wide image loader. It wires both the checkbox and the whole cell to toggle
 * selection, with isSix capping the selected count at six.
 */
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
			// Returns 0 when the list is null or when reading the model throws, for example before
			// PhotoActivity has set it.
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
		ViewHolder holder= null;
		// A recycled cell reuses the holder stored in its tag, so findViewById runs only when a
		// cell is first inflated.
		if(convertView==null)
		{
			holder= new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.photo_item, null);
			holder.imageView=(ImageView) convertView.findViewById(R.id.photo_item_img);
			holder.checkBox=(CheckBox) convertView.findViewById(R.id.photo_item_check);
			convertView.setTag(holder);
		}else
		{
			holder=(ViewHolder) convertView.getTag();
		}
		
		 String pathUrl="file://"+PhotoActivity.model.getBitList().get(position).getPath();
		App.imageLoader.displayImage(pathUrl, holder.imageView, App.options,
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
			// The checked state is set from the model on every bind, because a recycled cell still
			// shows the previous row's state.
			holder.checkBox.setChecked(PhotoActivity.model.getBitList().get(position).isSelect());
			final CheckBox checkBox=holder.checkBox;
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						// The CheckBox has already toggled itself before this listener runs, so
						// this line first restores the pre-click state. The check below then
						// rejects a new selection once six are selected. Otherwise the box flips
						// again and the result is stored on the entry.
						checkBox.setChecked(!checkBox.isChecked());
						if(isSix() && !checkBox.isChecked())
						{
							ToastUtil.showShortToast(context, "最多只能选择6张图片");
						}
						else
						{
							checkBox.setChecked(!checkBox.isChecked());
							PhotoActivity.model.getBitList().get(position).setSelect(checkBox.isChecked());
						}
				}
			});
			
			// Tapping anywhere on the cell follows the same rule: with six selected, an unchecked
			// photo stays unchecked and a toast says at most 6 can be chosen.
			convertView.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isSix() && !checkBox.isChecked())
					{
						ToastUtil.showShortToast(context, "最多只能选择6张图片");
					}
					else
					{
						checkBox.setChecked(!checkBox.isChecked());
						PhotoActivity.model.getBitList().get(position).setSelect(checkBox.isChecked());
					}
				}
			});
			 
		 } catch (Exception e) {
				e.printStackTrace();
			}
		return convertView;
	}

	private class ViewHolder
	{
		ImageView imageView;
		CheckBox checkBox;
	}
	/**
	 * Counts the selected entries anew on every call, so the cost grows with the list size.
	 * Returns true once 6 or more are selected.
	 */
	public boolean  isSix()
	{
		int count=0;
		for(int i=0;i<PhotoActivity.model.getBitList().size();i++)
		{
			if(PhotoActivity.model.getBitList().get(i).isSelect())
			{
				count++;
			}
		}
		return count>=6;
	}
}
