/*
 * Holder for one panic-buy offer: ids for the offer, shop, house and user; picture, title and
 * intro; original, discount and sale prices; maximum and remaining stock; start, end and creation
 * times as longs; remark, status and a list of image URLs. QiangGouDetailInfo extends it
 * unchanged, so detail data uses the same fields. No price rule is enforced: panicBuyPrice is
 * stored as given, not computed from originalPrice and discount.
 */
package com.mimevia.community.entity;

import java.util.ArrayList;

/**
 * 机能描述:抢购活动
 */
public class QiangGouEntity {
	private int id;
	private int shopId;
	private int houseId;
	private int userid;
	private String smallPicPath;
	private String title;
	private double originalPrice;
	/**
	 * Stored independently of both prices. Setting it does not change panicBuyPrice.
	 */
	private double discount;
	private double panicBuyPrice;
	private int productMaxNum;
	/**
	 * Remaining stock is stored separately from the maximum. Nothing here keeps it between 0 and
	 * productMaxNum.
	 */
	private int productRestNum;
	private String intro;
	/**
	 * Start, end and creation times are longs in whatever unit the caller uses. Nothing here
	 * checks that the start comes before the end.
	 */
	private long startTime;
	private long endTime;
	private long createTime;
	private String remark;
	private int status;
	/**
	 * The setter stores the given list reference and the getter returns that same reference.
	 * Changes made through either side show in both, and the value is null until set.
	 */
	private ArrayList<String> imgUrls;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setShopId(int shopId) {
		this.shopId = shopId;
	}
	public void setHouseId(int houseId) {
		this.houseId = houseId;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public String getSmallPicPath() {
		return smallPicPath;
	}
	public void setSmallPicPath(String smallPicPath) {
		this.smallPicPath = smallPicPath;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public double getOriginalPrice() {
		return originalPrice;
	}
	public void setOriginalPrice(double originalPrice) {
		this.originalPrice = originalPrice;
	}
	public void setDiscount(double discount) {
		this.discount = discount;
	}
	public double getPanicBuyPrice() {
		return panicBuyPrice;
	}
	public void setPanicBuyPrice(double panicBuyPrice) {
		this.panicBuyPrice = panicBuyPrice;
	}
	public void setProductMaxNum(int productMaxNum) {
		this.productMaxNum = productMaxNum;
	}
	public void setProductRestNum(int productRestNum) {
		this.productRestNum = productRestNum;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public ArrayList<String> getImgUrls() {
		return imgUrls;
	}
	public void setImgUrls(ArrayList<String> imgUrls) {
		this.imgUrls = imgUrls;
	}
	public String getRemark() {
		return remark;
	}
	public int getProductMaxNum() {
		return productMaxNum;
	}
	public int getProductRestNum() {
		return productRestNum;
	}
	public long getEndTime() {
		return endTime;
	}
	public long getStartTime() {
		return startTime;
	}
}
