/*
 * Extends GoodsEntity, so one object carries the goods fields plus order id, quantity, total,
 * status text and code, and a comment flag.
 */
package com.mimevia.community.entity;

/**
 * 机能描述:商品订单
 */
public class MyGoodsOrderEntity extends GoodsEntity{
    private static final long serialVersionUID = 1L;
    public String orderId;
    public String productNum;
    /**
     * 总价格
     */
    public String totalprice;
    /**
     * 订单状态
     */
    public String orderStatus;
    /**
     * 订单状态code
     */
    public String orderStatusCode;
    /**
     * 暂时标志
     */
    public String temp1;
    /**
     * 是否 评论
     */
    public String isComment;
    
    
}
