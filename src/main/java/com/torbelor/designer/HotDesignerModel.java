/*
 * Plain public-field holder for a designer's profile, follow status, article items and two lists
 * of image paths.
 */
package com.torbelor.designer;

import com.torbelor.model.DesignerVipArticleItemModel;

import java.util.List;

public class HotDesignerModel {
	public String userID;
	public String userImg;
	public String name;
	public String content;
	public int fs;
	public String followingStatus;
	public List<DesignerVipArticleItemModel> Items;
	public List<String> postImgs;	
	public List<String> imgs;
}
