package com.torbelor.fashion;

import java.io.Serializable;
import java.util.List;

/**
 * 快讯、新闻、时尚动态、时尚资讯 数据的实体类
 */
public class FashionModel implements Serializable {

	/**
	 * One class serves several lists. Each field's comment names the list and letter that fill it.
	 */
	public String id;// 快讯列表《活动》（品牌）:A：活动（品牌）ID；
	public String articID;// 快讯列表《新闻》:B:新闻ID；
	public String name;// 快讯列表《所有》:C：快讯、新闻、时尚红人、时尚品牌、时尚发布名称；

	public String a;// 时尚红人发布列表:A：时尚红人昵称；
	public String b;// 时尚红人发布列表:B：时尚红人介绍；
	public String c;// 时尚红人发布列表:C：新浪微博地址；
	public String d;// 时尚红人发布列表:D：腾讯微博地址；
	public String time;// 快讯列表《活动》:D:时尚活动（品牌）发布时间， 快讯列表《新闻》:D：时尚新闻发布时间， 新闻动态发布列表:E：动态图片发布时间；
	public List<String> posts;// 快讯列表《活动》:E:时尚活动（品牌）宣传图片地址数组：字符串数组；
	public String content;// 快讯列表《新闻》:Content:时尚新闻内容；
	public String userImg;  //user_header
	public List<String> contentImgs;// 快讯列表《新闻》：Attachs：图片集合 ;

	
}
