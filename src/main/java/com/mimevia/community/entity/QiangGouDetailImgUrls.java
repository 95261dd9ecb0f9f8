/*
 * One image of a detail record: ints for the image id and panicBuyId, plus a URL.
 */
package com.mimevia.community.entity;

public class QiangGouDetailImgUrls {
	/**
	 * Both int ids default to 0 until set, so 0 cannot be told apart from a real id.
	 */
	private int id;
	private int panicBuyId;
	private String imgUrl;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getPanicBuyId() {
		return panicBuyId;
	}
	public void setPanicBuyId(int panicBuyId) {
		this.panicBuyId = panicBuyId;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	
}
