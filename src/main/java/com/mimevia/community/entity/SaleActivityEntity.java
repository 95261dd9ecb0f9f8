/*
 * Serializable holder for one neighborhood post: id, poster name, time, operation detail, icon and
 * operation type. All are strings set and read without checks.
 */
package com.mimevia.community.entity;

import java.io.Serializable;

/**
 * 机能描述:邻里圈发布
 */
public class SaleActivityEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String time;
	private String oprateDetail;
	private String icon;
	/**
	 * Kept as free text. No set of allowed type values is enforced here.
	 */
	private String oprateType;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getOprateDetail() {
		return oprateDetail;
	}
	public void setOprateDetail(String oprateDetail) {
		this.oprateDetail = oprateDetail;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getOprateType() {
		return oprateType;
	}
	public void setOprateType(String oprateType) {
		this.oprateType = oprateType;
	}
}
