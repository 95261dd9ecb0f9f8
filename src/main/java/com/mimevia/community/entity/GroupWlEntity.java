/*
 * Holds one delivery tracking step: its text, its time as a display string, and a boolean state
 * flag.
 */
package com.mimevia.community.entity;

/**
 * 机能描述:配送物流
 */
public class GroupWlEntity {
	private String content;
	private String time;
	private boolean state;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public boolean isState() {
		return state;
	}
	public void setState(boolean state) {
		this.state = state;
	}
}
