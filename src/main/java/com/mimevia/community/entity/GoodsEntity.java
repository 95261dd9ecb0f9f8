/*
 * Serializable goods record with public String fields, including price and image.
 */
package com.mimevia.community.entity;

import java.io.Serializable;

public class GoodsEntity implements Serializable{
	public static final long serialVersionUID = 1L;
	public String goodsId;
	public String createTime;
	public String goodsName;
	public String goodsIntro;
	public String goodsPrice;
	public String goodsImage;
	public String goodsUnit;
}
