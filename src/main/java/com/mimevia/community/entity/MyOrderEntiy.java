/*
 * Holder for one user order as listed: id, picture, name, a double star rating, and total, date,
 * status and code kept as strings. Setters store values unchanged. The code field has a getter but
 * no setter in this class.
 */
package com.mimevia.community.entity;

/**
 * 机能描述:用户订单
 */
public class MyOrderEntiy {
	private String id;
	private String picture;
	private String name;
	/**
	 * A double, unlike the string star held in OrderDiscussEntiy.
	 */
	private double star;
	/**
	 * A string, so no arithmetic or number formatting happens here.
	 */
	private String total;
	private String dater;
	private String orderStatus;
	private String code;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getStar() {
		return star;
	}
	public void setStar(double star) {
		this.star = star;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getDater() {
		return dater;
	}
	public void setDater(String dater) {
		this.dater = dater;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getCode() {
		return code;
	}
}
