/*
 * Selection flag plus a per-instance free-form map, created empty.
 */
package com.mimevia.community.entity;

import java.util.HashMap;
import java.util.Map;

public class PicEntity {
	/**
	 * 图片是否选择
	 */
	public boolean flg;
	public Map<String, Object> map = new HashMap<String, Object>();
}
