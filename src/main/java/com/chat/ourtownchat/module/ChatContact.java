/*
 * Contact built from a JSON object; optString and optBoolean give an empty string or false for
 * absent keys instead of throwing.
 */
package com.chat.ourtownchat.module;

import org.json.JSONObject;

/**
 * 联系人：好友、群成员或搜索到的用户
 */
public class ChatContact {
	public String userId;
	public String realName;
	public String headUrl;
	public String sign;
	public boolean owner;// 是否群主
	public boolean hasAdd;// 是否已添加

	public ChatContact(JSONObject json) {
		userId = json.optString("userId");
		realName = json.optString("realName");
		headUrl = json.optString("headUrl");
		sign = json.optString("sign");
		owner = json.optBoolean("owner");
		hasAdd = json.optBoolean("hasAdd");
	}
}
