/*
 * Plain data holder for one property-fee record: house, payment year, amount, status and two
 * number readings, each with a getter and setter. All values are Strings, so callers parse any
 * amount or year before doing arithmetic.
 */
package com.mimevia.community.entity;

/**
 * 机能描述:物业费信息
 */
public class FeeInfoEntity {
    private String num;
    private String houseName;
    private String payYear;
    private String payFee;
    private String payStatus;
    private String baseNum;
    /**
     * Exposed as getReadNun/setReadNun, and any mapping code has to use that exact spelling.
     */
    private String  readNun;
    public String getNum() {
        return num;
    }
    public void setNum(String num) {
        this.num = num;
    }
    public String getHouseName() {
        return houseName;
    }
    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }
    public String getPayYear() {
        return payYear;
    }
    public void setPayYear(String payYear) {
        this.payYear = payYear;
    }
    public String getPayFee() {
        return payFee;
    }
    public void setPayFee(String payFee) {
        this.payFee = payFee;
    }
    public String getPayStatus() {
        return payStatus;
    }
    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }
    public String getBaseNum() {
        return baseNum;
    }
    public void setBaseNum(String baseNum) {
        this.baseNum = baseNum;
    }
    public String getReadNun() {
        return readNun;
    }
    public void setReadNun(String readNun) {
        this.readNun = readNun;
    }

}
