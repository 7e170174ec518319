/*
 * Holds share text, a link and an optional image path in public fields.
 */
package com.torbelor.model;

import java.io.Serializable;

public class ShareModel  implements Serializable{
	public  String title;
	public  String content;
	public  String address;
	public  String imgpath;
	
	/**
	 * Leaves imgpath null. The four-argument form takes imgpath before address, and since both are
	 * strings, swapped arguments still compile.
	 */
	public  ShareModel(String title,String content,String address){
		this.title=title;
		this.content=content;
		this.address=address;
	}
	public  ShareModel(String title,String content,String imgpath,String address){
		this.title=title;
		this.content=content;
		this.imgpath=imgpath;
		this.address=address;
	}
public boolean isLogo=false;
}
