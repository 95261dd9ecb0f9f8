/*
 * Holds one convenience phone listing with name, number and address. The id can be set but has no
 * getter in this class.
 */
package com.mimevia.community.entity;

/**
 * 机能描述:便民电话
 */
public class ConventPhoneEntity {
	private String id;
	private String name;
	private String phone;
	private String address;

	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
