package com.torbelor.lib;

/**
 * 
 * 下拉刷新listView
 * 
 */
public interface IXListViewRefreshListener {
	/**
	 * 加载更新数据
	 */
	public void onRefresh();
}
