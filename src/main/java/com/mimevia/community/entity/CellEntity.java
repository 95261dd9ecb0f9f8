/*
 * Plain holder for a residential compound: numeric id, name, image URL, address, coordinates and
 * an introduction.
 */
package com.mimevia.community.entity;

/**
 * 机能描述:小区
 */
public class CellEntity {
	private int houseId;
	private String houseName;
	private String imgUrl;
	private String houseAddress;
	private String lat;
	private String lng;
	private String houseIntro;

	public int getHouseId() {
		return houseId;
	}
	public void setHouseId(int houseId) {
		this.houseId = houseId;
	}
	public String getHouseName() {
		return houseName;
	}
	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getHouseAddress() {
		return houseAddress;
	}
	public void setHouseAddress(String houseAddress) {
		this.houseAddress = houseAddress;
	}
	/**
	 * lat, lng and houseIntro are kept as text rather than numbers, and this class gives them
	 * setters but no getters.
	 */
	public void setLat(String lat) {
		this.lat = lat;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public void setHouseIntro(String houseIntro) {
		this.houseIntro = houseIntro;
	}
}
