/*
 * Null-safe emptiness check: true only for a non-null list holding at least one element.
 */
package com.mimevia.community.utils;

import java.util.List;

/**
 * 列表工具类
 * 
 */
public class ListUtils {

	private ListUtils() {

	}

	/**
	 * 列表非空
	 * 
	 * @param list
	 */
	@SuppressWarnings("rawtypes")
	public static boolean isNotEmpty(List list) {
		return list != null && list.size() > 0;
	}
}
