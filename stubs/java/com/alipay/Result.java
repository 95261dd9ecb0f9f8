// Plain stand-in for the Alipay sample's Result (written from its callers): reads the result
// text PayUtil hands back, resultStatus={code};memo={..};result={..}; 9000 means paid.
package com.alipay;

public class Result {
	private String status = "";

	public Result(String text) {
		String key = "resultStatus={";
		int start = text == null ? -1 : text.indexOf(key);
		if (start >= 0) {
			int end = text.indexOf('}', start);
			status = text.substring(start + key.length(), end < 0 ? text.length() : end);
		}
	}

	public boolean isPaySuccess() {
		return "9000".equals(status);
	}
}
