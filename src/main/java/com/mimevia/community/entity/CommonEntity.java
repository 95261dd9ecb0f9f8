/*
 * Menu item whose fields are set only in the constructors and exposed through getters alone.
 */
package com.mimevia.community.entity;

import java.io.Serializable;

/**
 * 机能描述:菜单项(icon为drawable名称)
 */
public class CommonEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String icon;
	private String url;

	public CommonEntity(int id, String name, String icon) {
		// Chains to the full constructor with a null url, so getUrl may return null.
		this(id, name, icon, null);
	}
	public CommonEntity(int id, String name, String icon, String url) {
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.url = url;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getIcon() {
		return icon;
	}
	public String getUrl() {
		return url;
	}
}
