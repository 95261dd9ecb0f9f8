/*
 * Serializable holder for one delivery record: order id, title, delivery id, send date, send time
 * window, creation time, and two int status fields. Because it is Serializable, it can be written
 * whole with Java serialization, for example as an Intent extra. All dates and times are plain
 * strings, so no parsing or range check happens here.
 */
package com.mimevia.community.entity;

import java.io.Serializable;

/**
 * 机能描述:配送记录
 */
public class PeiSongEntity implements Serializable {
	/**
	 * Explicit serial version. Change it when fields change incompatibly, so older serialized
	 * records are not read into the wrong shape.
	 */
	private static final long serialVersionUID = 1L;
	private String orderId;
	private String title;
	private String distributionId;
	private String sendDate;
	/**
	 * Start and end of the window are independent strings. Nothing here checks that the start
	 * comes before the end.
	 */
	private String sendStartTime;
	private String sendEndTime;
	private String createTime;
	private int distributionStatus;
	/**
	 * An int flag rather than a boolean. Its values are set by callers and not checked here.
	 */
	private int isComment;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDistributionId() {
		return distributionId;
	}
	public void setDistributionId(String distributionId) {
		this.distributionId = distributionId;
	}
	public String getSendDate() {
		return sendDate;
	}
	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}
	public String getSendStartTime() {
		return sendStartTime;
	}
	public void setSendStartTime(String sendStartTime) {
		this.sendStartTime = sendStartTime;
	}
	public String getSendEndTime() {
		return sendEndTime;
	}
	public void setSendEndTime(String sendEndTime) {
		this.sendEndTime = sendEndTime;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public int getDistributionStatus() {
		return distributionStatus;
	}
	public void setDistributionStatus(int distributionStatus) {
		this.distributionStatus = distributionStatus;
	}
	public int getIsComment() {
		return isComment;
	}
	public void setIsComment(int isComment) {
		this.isComment = isComment;
	}
}
