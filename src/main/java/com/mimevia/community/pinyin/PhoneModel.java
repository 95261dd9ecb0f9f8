/*
 * Holder for one row of the city list: an int code, a display name, and the sort letters that
 * PinyinComparator orders by and SortAdapter groups on.
 */
package com.mimevia.community.pinyin;

/**
 * 城市列表项：编号、名称和排序字母
 */
public class PhoneModel {
	private int code;
	private String name;
	/**
	 * Must be non-null and non-empty before sorting or display. The comparator calls equals and
	 * compareTo on it, and the adapter calls charAt(0).
	 */
	private String sortLetters;

	public PhoneModel() {
	}

	public PhoneModel(int code, String name, String sortLetters) {
		this.code = code;
		this.name = name;
		this.sortLetters = sortLetters;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
