/*
 * Plain data holder for one designer row: fan count, text, post images, avatar, name, follow state
 * and user id.
 */
package com.torbelor.designer;

import java.util.List;

public class AllDesignerModel {
	
	public int fensi;// 所有设计师列表中，设计师的粉丝数。    

	public String content;
	
	public List<String> postImgs;// 图片
	
	public String userImg;// 头像
	
	public String name;// 名字
	
	public boolean followingStatus;// 是否关注

	public String userID;
	
		

}
