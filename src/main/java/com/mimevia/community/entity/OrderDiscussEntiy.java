/*
 * Holder for one order review: remark text, time and star rating. All three are strings kept
 * exactly as set, so parsing the rating or time is left to the caller.
 */
package com.mimevia.community.entity;

/**
 * 机能描述:订单评论
 */
public class OrderDiscussEntiy {
	private String remark;
	private String times;
	private String star;

	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getTimes() {
		return times;
	}
	public void setTimes(String times) {
		this.times = times;
	}
	public String getStar() {
		return star;
	}
	public void setStar(String star) {
		this.star = star;
	}
}
