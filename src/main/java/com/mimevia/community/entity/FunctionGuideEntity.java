/*
 * Immutable home-page icon entry; img is a drawable resource id that FuncGuideAdapter passes to
 * setImageResource.
 */
package com.mimevia.community.entity;

/**
 * 机能描述:首页功能图标
 */
public class FunctionGuideEntity {
	private int id;
	private String title;
	private int img;

	public FunctionGuideEntity(int id, String title, int img) {
		this.id = id;
		this.title = title;
		this.img = img;
	}
	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public int getImg() {
		return img;
	}
}
