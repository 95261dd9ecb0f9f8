// Billing stand-in for the Alipay sample's PayUtil (written from its callers): nothing is
// charged, and it answers UNPAID. It posts Message what=1, obj=the result text, to the caller's
// Handler. Only a test's own call to setAnswerPaid(true) makes it answer paid.
package com.alipay;

import android.content.Context;
import android.os.Handler;

public class PayUtil {
	private static volatile boolean answerPaid;
	private final Handler handler;

	public PayUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	/** for tests only */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public void pay(Product product) {
		String status = answerPaid ? "9000" : "6001";
		String memo = answerPaid ? "支付成功" : "未支付";
		String result = "resultStatus={" + status + "};memo={" + memo + "};result={out_trade_no=\""
				+ product.orderId + "\"&subject=\"" + product.subject + "\"&total_fee=\"" + product.price + "\"}";
		handler.obtainMessage(1, result).sendToTarget();
	}
}
