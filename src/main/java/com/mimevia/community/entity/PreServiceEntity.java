/*
 * Serializable bean for one reservation-service record: the service, the assigned worker, contact
 * details, timing, and status held both as display text and as an integer code. Getters and
 * setters only copy values, so nothing keeps related fields consistent; serviceStatu and
 * serviceStatuCode are set separately and can disagree. Two fields, isShow and flag, are not
 * described by any comment in the class.
 */
package com.mimevia.community.entity;

import java.io.Serializable;

/**
 * 机能描述:预约服务
 */
public class PreServiceEntity implements Serializable
{
	/**
	 * Explicit serial id; changing it makes objects serialized before the change unreadable as
	 * this class.
	 */
	private static final long serialVersionUID = 1L;
	private String serviceId;//服务id
	private String serviceName;//服务名称
	private String serviceContent;//服务内容
	private String serviceStartTime;//服务开始时间
	
	private  String operator;
	private String operatePhone;
	
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public String getOperatePhone() {
		return operatePhone;
	}
	public void setOperatePhone(String operatePhone) {
		this.operatePhone = operatePhone;
	}
	/**
	 * The reservId field is declared further down; Java allows a field to be used in a method
	 * placed before its declaration.
	 */
	public String getReservId() {
		return reservId;
	}
	public void setReservId(String reservId) {
		this.reservId = reservId;
	}
	public String getServiceTime() {
		return serviceTime;
	}
	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}
	public String getServicePersonMark() {
		return servicePersonMark;
	}
	public void setServicePersonMark(String servicePersonMark) {
		this.servicePersonMark = servicePersonMark;
	}
	private String serviceEndTime;//服务结束时间
	private String servicePersonId;//服务人员的id
	private String servicePersonName;//服务人员姓名
	private String servicePersonPhone;//服务人员电话
	/**
	 * The only double field, defaulting to 0.0, which cannot be told apart from a level explicitly
	 * set to zero.
	 */
	private double serviceLevel;//服务等级
	private String servicePersonPrice;//服务费用
	private String serviceAddr;//服务地址
	private String contacter;//联系人
	private String contactTel;//联系电话
	private String reservId;//重要的id号
	private String serviceTime;//服务时间
	
	private String servicePersonMark;//服务人员标签
	private String serviceInfo;//服务说明
	
	/**
	 * The text status, whose comment lists four display values; it is kept separately from
	 * serviceStatuCode below.
	 */
	private String serviceStatu;//服务状态"预约成功","等待服务","服务中","服务结束"
	
	/**
	 * Defaults to 0 until set, so an unset code looks the same as a code of 0.
	 */
	private int serviceStatuCode;//服务状态
	
	
	public String getServiceContent() {
		return serviceContent;
	}
	public void setServiceContent(String serviceContent) {
		this.serviceContent = serviceContent;
	}
	public String getServicePersonPrice() {
		return servicePersonPrice;
	}
	public void setServicePersonPrice(String servicePersonPrice) {
		this.servicePersonPrice = servicePersonPrice;
	}
	public String getServicePersonPhone() {
		return servicePersonPhone;
	}
	public void setServicePersonPhone(String servicePersonPhone) {
		this.servicePersonPhone = servicePersonPhone;
	}
	public double getServiceLevel() {
		return serviceLevel;
	}
	public void setServiceLevel(double serviceLevel) {
		this.serviceLevel = serviceLevel;
	}
	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getServiceStartTime() {
		return serviceStartTime;
	}
	public String getServiceEndTime() {
		return serviceEndTime;
	}
	public void setServiceStartTime(String serviceStartTime) {
		this.serviceStartTime = serviceStartTime;
	}
	public void setServiceEndTime(String serviceEndTime) {
		this.serviceEndTime = serviceEndTime;
	}
	public String getServicePersonId() {
		return servicePersonId;
	}
	public void setServicePersonId(String servicePersonId) {
		this.servicePersonId = servicePersonId;
	}
	public String getServicePersonName() {
		return servicePersonName;
	}
	public void setServicePersonName(String servicePersonName) {
		this.servicePersonName = servicePersonName;
	}
	public String getServiceAddr() {
		return serviceAddr;
	}
	public void setServiceAddr(String serviceAddr) {
		this.serviceAddr = serviceAddr;
	}
	public String getContacter() {
		return contacter;
	}
	public void setContacter(String contacter) {
		this.contacter = contacter;
	}
	public String getContactTel() {
		return contactTel;
	}
	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}
	public String getServiceInfo() {
		return serviceInfo;
	}
	public void setServiceInfo(String serviceInfo) {
		this.serviceInfo = serviceInfo;
	}
	public String getServiceStatu() {
		return serviceStatu;
	}
	
	public int getServiceStatuCode() {
		return serviceStatuCode;
	}
	public void setServiceStatuCode(int serviceStatuCode) {
		this.serviceStatuCode = serviceStatuCode;
	}
	public void setServiceStatu(String serviceStatu) {
		this.serviceStatu = serviceStatu;
	}
	
	
	/**
	 * Follows the boolean bean naming form, so its accessors are isShow() and setShow rather than
	 * getIsShow.
	 */
	private boolean isShow;

	public boolean isShow()
	{
		return isShow;
	}
	public void setShow(boolean isShow)
	{
		this.isShow = isShow;
	}
	/**
	 * Starts at 0; no method in the class reads it except the plain getter.
	 */
	private int flag=0;
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	
}
