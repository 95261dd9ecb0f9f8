/*
 * Reads a server reply. A null object leaves success false and message null.
 */
package com.chat.ourtownchat.module;

import org.json.JSONObject;

/**
 * 服务器应答：status为0时成功，message为提示信息
 */
public class Response {
	public boolean success;
	public String message;

	public Response(JSONObject json) {
		if (json != null) {
			success = "0".equals(json.optString("status"));
			message = json.optString("message");
		}
	}
}
