package com.torbelor.lib;

/**
 * 
 * 上拉加载更多
 * 
 */
public interface IXListViewLoadMore {
	/**
	 * 响应上啦更多点击事件
	 */
	public void onLoadMore();
}
