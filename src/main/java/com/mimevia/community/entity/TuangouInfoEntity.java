/*
 * Serializable holder for one group-buy deal together with order fields: deal id, title, group and
 * original prices, discount, start, end and creation times, picture, store id, description,
 * address, phone, order time, order status, two int counts and an evaluate flag. All prices and
 * times are strings stored as given, so formatting and arithmetic fall to callers. Discount, start
 * time and creation time can be set but have no getter here.
 */
package com.mimevia.community.entity;

import java.io.Serializable;

/**
 * 机能描述:团购
 */
public class TuangouInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tuangouId;
	private String tuangouTitle;
	/**
	 * Prices are strings, so comparing them needs parsing first. As text, "10" sorts before "9".
	 */
	private String groupPrice;
	private String orginalPrice;
	private String disCount;
	/**
	 * End time is text. Any expiry check must parse it, because nothing here compares it with the
	 * start time.
	 */
	private String endTime;
	private String startTime;
	private String createTime;
	private String smallPic;
	private String storeId;
	private String desc;
	private String address;
	private String phone;
	private String ordertime;
	private String orderStatus;
	/**
	 * num and count are separate ints with no rule linking them here. Both are zero until set.
	 */
	private int num;
	private int count;
	/**
	 * An int flag, zero until set. Which non-zero values are meaningful is up to callers.
	 */
	private int isEvaluate;

	public String getTuangouId() {
		return tuangouId;
	}
	public void setTuangouId(String tuangouId) {
		this.tuangouId = tuangouId;
	}
	public String getTuangouTitle() {
		return tuangouTitle;
	}
	public void setTuangouTitle(String tuangouTitle) {
		this.tuangouTitle = tuangouTitle;
	}
	public String getGroupPrice() {
		return groupPrice;
	}
	public void setGroupPrice(String groupPrice) {
		this.groupPrice = groupPrice;
	}
	public String getOrginalPrice() {
		return orginalPrice;
	}
	public void setOrginalPrice(String orginalPrice) {
		this.orginalPrice = orginalPrice;
	}
	public void setDisCount(String disCount) {
		this.disCount = disCount;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getSmallPic() {
		return smallPic;
	}
	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}
	public String getStoreId() {
		return storeId;
	}
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getOrdertime() {
		return ordertime;
	}
	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getIsEvaluate() {
		return isEvaluate;
	}
	public void setIsEvaluate(int isEvaluate) {
		this.isEvaluate = isEvaluate;
	}
}
