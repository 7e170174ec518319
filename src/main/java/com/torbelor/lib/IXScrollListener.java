package com.torbelor.lib;

import android.view.View;

/**
 * 
 * 监听滑动添加图片下载请求
 * 
 */
public interface IXScrollListener {

	/**
	 * 监听视图的滑动
	 * 
	 * @param senderView
	 */
	public void onXScrolling(View senderView);
}
