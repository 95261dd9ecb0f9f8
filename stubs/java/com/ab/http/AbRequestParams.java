// Small replacement for the AndBase library's AbRequestParams (a stand-in written from its callers):
// the form fields of a request, in the order they were put.
package com.ab.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import com.loopj.android.http.RequestParams;

public class AbRequestParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/** a null key or value is left out */
	public void put(String key, String value) {
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	public List<BasicNameValuePair> getParamsList() {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		return list;
	}

	/** URL-encoded form text, a=1&b=2 */
	public String getParamString() {
		return URLEncodedUtils.format(getParamsList(), "UTF-8");
	}

	RequestParams toRequestParams() {
		RequestParams rp = new RequestParams();
		for (Map.Entry<String, String> e : params.entrySet()) {
			rp.put(e.getKey(), e.getValue());
		}
		return rp;
	}
}
