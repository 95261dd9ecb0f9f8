/*
 * Detail record returned as a code plus shop, image-list and info parts, held behind getters and
 * setters.
 */
package com.mimevia.community.entity;

import java.util.ArrayList;

public class QiangGouDetaiEntity {
	private String code;
	private QiangGouDetailShop shop;
	/**
	 * Null until setImgUrls runs; getImgUrls returns this same list, so edits through it change
	 * the entity.
	 */
	private ArrayList<QiangGouDetailImgUrls> imgUrls;
	private QiangGouDetailInfo info;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public QiangGouDetailShop getShop() {
		return shop;
	}
	public void setShop(QiangGouDetailShop shop) {
		this.shop = shop;
	}
	public ArrayList<QiangGouDetailImgUrls> getImgUrls() {
		return imgUrls;
	}
	public void setImgUrls(ArrayList<QiangGouDetailImgUrls> imgUrls) {
		this.imgUrls = imgUrls;
	}
	public QiangGouDetailInfo getInfo() {
		return info;
	}
	public void setInfo(QiangGouDetailInfo info) {
		this.info = info;
	}
	
	
}
