/*
 * Serializable bean for one reverse group-buy item: item id and name, shop and group prices, a
 * target count, a current count, an end time, a phone number and a remark. Every value, numbers
 * included, is kept as a String behind a plain getter and setter, so comparisons such as current
 * count against target need parsing.
 */
package com.mimevia.community.entity;

import java.io.Serializable;

public class InversionGrouponEntity implements Serializable{
    /**
     * Explicit serial id; changing it makes objects serialized earlier fail to deserialize into
     * this class.
     */
    private static final long serialVersionUID = -4021368893132155845L;
    /**
     * 物品Id
     */
    private String revGroupBuyId;
    /**
     * 物品名称
     */
    private String revGroupBuyName;
    /**
     *店铺价
     */
    private String shopPrice;
    /**
     * 组团价
     */
    private String revGroupBuyPrice;
    /**
     * 参团数量
     */
    private String revGroupBuyNum;
    /**
     * 截至时间（yyyy-MM-dd HH:mm:ss）
     */
    private String endTime;
    /**
     * 电话
     */
    private String telephone;
    /**
     * 说明
     */
    private String remark;
    /**
     * 当前数
     */
    private String currentNum;
    public String getRevGroupBuyId() {
        return revGroupBuyId;
    }
    public void setRevGroupBuyId(String revGroupBuyId) {
        this.revGroupBuyId = revGroupBuyId;
    }
    public String getRevGroupBuyName() {
        return revGroupBuyName;
    }
    public void setRevGroupBuyName(String revGroupBuyName) {
        this.revGroupBuyName = revGroupBuyName;
    }
    public String getShopPrice() {
        return shopPrice;
    }
    public void setShopPrice(String shopPrice) {
        this.shopPrice = shopPrice;
    }
    public String getRevGroupBuyPrice() {
        return revGroupBuyPrice;
    }
    public void setRevGroupBuyPrice(String revGroupBuyPrice) {
        this.revGroupBuyPrice = revGroupBuyPrice;
    }
    /**
     * A string value, so comparing it with getCurrentNum needs numeric parsing, not string order:
     * "10" sorts before "9".
     */
    public String getRevGroupBuyNum() {
        return revGroupBuyNum;
    }
    public void setRevGroupBuyNum(String revGroupBuyNum) {
        this.revGroupBuyNum = revGroupBuyNum;
    }
    /**
     * The time stays text in the pattern its field comment gives; parsing and time-zone handling
     * are left to the caller.
     */
    public String getEndTime() {
        return endTime;
    }
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    public String getTelephone() {
        return telephone;
    }
    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getCurrentNum() {
        return currentNum;
    }
    public void setCurrentNum(String currentNum) {
        this.currentNum = currentNum;
    }
}
