/*
 * Plain data holder for one entry of the user's panic-buy list: id, thumbnail path, title, end
 * time, a code and a use flag. Each field has a getter and setter, with no logic or validation.
 */
package com.mimevia.community.entity;

/**
 * 机能描述:我的抢购
 */
public class MyBuyEntity {
	private int id;
	private String smallPicPath;
	private String title;
	/**
	 * Kept as a long. The unit is whatever the caller supplies.
	 */
	private long endTime;
	private String panicCode;
	/**
	 * An int flag set and read as given. No allowed values are enforced here.
	 */
	private int useFlag;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public String getPanicCode() {
		return panicCode;
	}
	public void setPanicCode(String panicCode) {
		this.panicCode = panicCode;
	}
	public int getUseFlag() {
		return useFlag;
	}
	public void setUseFlag(int useFlag) {
		this.useFlag = useFlag;
	}
}
