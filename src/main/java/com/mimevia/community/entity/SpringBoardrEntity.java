/*
 * Serializable holder for one nearby merchant in a list: id, picture, category list, name, star
 * level, phone, distance, comment, flag and address. The category list, star level, distance and
 * comment have only setters here. The other fields can be read back.
 */
package com.mimevia.community.entity;

import java.io.Serializable;

/**
 * 机能描述:周边商家
 */
public class SpringBoardrEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String pictare;
	private String categoryList;
	private String name;
	/**
	 * A string, unlike the int star level in QiangGouDetailShop.
	 */
	private String starLevel;
	private String phone;
	/**
	 * The only numeric field, a double. Its unit is not fixed by this class.
	 */
	private double sdist;
	private String scomment;
	/**
	 * A string flag, compared as text by any caller. No values are enforced here.
	 */
	private String flag;
	private String shopAddress;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPictare() {
		return pictare;
	}
	public void setPictare(String pictare) {
		this.pictare = pictare;
	}
	public void setCategoryList(String categoryList) {
		this.categoryList = categoryList;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setStarLevel(String starLevel) {
		this.starLevel = starLevel;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setSdist(double sdist) {
		this.sdist = sdist;
	}
	public void setScomment(String scomment) {
		this.scomment = scomment;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getShopAddress() {
		return shopAddress;
	}
	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}
}
