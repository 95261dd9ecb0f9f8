/*
 * Serializable holder for one coupon: id, name, image path, address, creation time and end time.
 * All are strings with plain getters and setters and no checks.
 */
package com.mimevia.community.entity;

import java.io.Serializable;

/**
 * 机能描述:优惠券
 */
public class YouhuiInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String youhuiId;
	private String youhuiName;
	private String imgPath;
	private String address;
	private String createTime;
	/**
	 * A string, so any expiry test must parse it. Nothing here compares it with createTime.
	 */
	private String endTime;

	public String getYouhuiId() {
		return youhuiId;
	}
	public void setYouhuiId(String youhuiId) {
		this.youhuiId = youhuiId;
	}
	public String getYouhuiName() {
		return youhuiName;
	}
	public void setYouhuiName(String youhuiName) {
		this.youhuiName = youhuiName;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
