/*
 * Caches one row's cover, title and three icon and counter pairs so getView can bind a recycled
 * row without looking its views up again.
 */
package com.torbelor.home.message;

import android.widget.ImageView;
import android.widget.TextView;

class ZanHolder
{
	public ImageView waterfall_image;// 文章图片
	public TextView waterfall_image_content;// 文章内容

	public ImageView shoucang;// 收藏图片
	public TextView fav_text;// 文章关注次数
	public ImageView pinglun;// 评论图片
	public TextView com_text;// 文章评论次数
	public ImageView dingzan;// 顶图片
	public TextView zan_text;// 文章顶的次数
}
