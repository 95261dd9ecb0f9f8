// Plain stand-in for the Alipay sample's Product (written from its callers): what is to be paid.
package com.alipay;

public class Product {
	String subject;
	String body;
	String price;
	String orderId;
	String callBackUrl;
	int type;

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setCallBackUrl(String callBackUrl) {
		this.callBackUrl = callBackUrl;
	}

	/** 1 group buy, 2 other */
	public void setType(int type) {
		this.type = type;
	}
}
