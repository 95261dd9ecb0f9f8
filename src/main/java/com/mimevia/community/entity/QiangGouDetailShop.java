/*
 * Holder for the merchant behind a panic-buy detail: ids, name, category, address parts, two phone
 * numbers, coordinates, description, logo, website, star level and a flag. Only the name, address
 * and telephone have getters. Every other field is set here but not read back through this class.
 */
package com.mimevia.community.entity;

/**
 * 机能描述:抢购商家
 */
public class QiangGouDetailShop {
	private int shopId;
	private int houseId;
	private String shopName;
	private int category;
	/**
	 * The category list is a separate string from the int category. Nothing ties the two together.
	 */
	private String categoryList;
	private String shopAddress;
	private String telephone;
	private String telephone2;
	/**
	 * Longitude and latitude are strings, so any distance or map use needs the caller to parse
	 * them first.
	 */
	private String lng;
	private String lat;
	private String city;
	/**
	 * The numeric city code and the city name are stored independently and never checked against
	 * each other.
	 */
	private int cityCode;
	private String province;
	private String district;
	private String street;
	private String streetNum;
	private String shopDesc;
	private String logoPath;
	private String website;
	/**
	 * An int here, while SpringBoardrEntity keeps star level as a string.
	 */
	private int starLevel;
	private int flag;

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}
	public void setHouseId(int houseId) {
		this.houseId = houseId;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public void setCategoryList(String categoryList) {
		this.categoryList = categoryList;
	}
	public String getShopAddress() {
		return shopAddress;
	}
	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public void setTelephone2(String telephone2) {
		this.telephone2 = telephone2;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public void setStreetNum(String streetNum) {
		this.streetNum = streetNum;
	}
	public void setShopDesc(String shopDesc) {
		this.shopDesc = shopDesc;
	}
	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public void setStarLevel(int starLevel) {
		this.starLevel = starLevel;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
}
