/*
 * Builds a topic group from one server JSON object. Every scalar field is read with an opt getter,
 * so a missing key gives an empty string, zero or false instead of throwing.
 */
package com.chat.ourtownchat.module;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题群
 */
public class GroupContact {
	public String id;
	public String name;
	public String description;
	public String icon;
	public String creator;
	public int total;// 成员数
	public boolean owner;// 当前用户是否群主
	public boolean hasAdd;// 是否已加入
	public List<ChatContact> members;

	public GroupContact(JSONObject json) throws JSONException {
		id = json.optString("id");
		name = json.optString("name");
		description = json.optString("description");
		icon = json.optString("icon");
		creator = json.optString("creator");
		total = json.optInt("total");
		owner = json.optBoolean("owner");
		hasAdd = json.optBoolean("hasAdd");
		JSONArray array = json.optJSONArray("members");
		// members stays null when the key is absent, so it must be checked before iterating.
		if (array != null) {
			members = new JSONArrayParser<ChatContact>().parse(array, ChatContact.class);
		}
	}
}
