/*
 * Turns each element of a JSON array into an object, in array order, by calling the target class's
 * public constructor that takes one JSONObject.
 */
package com.chat.ourtownchat.module;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 把JSONArray的每一项用类的(JSONObject)构造方法转成对象
 */
public class JSONArrayParser<T> {

	public ArrayList<T> parse(JSONArray array, Class<T> clazz) throws JSONException {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			try {
				list.add(clazz.getConstructor(JSONObject.class).newInstance(array.getJSONObject(i)));
			} catch (JSONException e) {
				// A non-object element makes getJSONObject throw, and that exception passes
				// through unchanged.
				throw e;
			} catch (Exception e) {
				// Any other failure, such as no (JSONObject) constructor or one that throws,
				// becomes a JSONException prefixed with the class's simple name.
				throw new JSONException(clazz.getSimpleName() + ": " + e);
			}
		}
		return list;
	}
}
