/*
 * Sends the app's requests to one backend through a single shared AsyncHttpClient and reads the
 * cookies that client holds. Each endpoint method packs its arguments into RequestParams and hands
 * them to the form post, which adds the ".do" suffix and the base URL from getAbsoluteUrl. Results
 * arrive asynchronously on the caller's JsonHttpResponseHandler. Because every call goes through
 * the same static client, its settings and cookie store are shared by all requests, and
 * getJSESSIONID and getCookie read from that store. A separate post overload sends a JSON
 * HttpEntity without the ".do" suffix.
 */
package com.chat.ourtownchat.http;

import android.content.Context;
import android.util.Log;

import com.chat.ourtownchat.util.AccountUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mimevia.community.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 网络访问工具
 * 
 */
public class HttpUtil {
	/**
	 * Page size sent as "limit" by psearch and groupsearch, so each page asks for at most 20
	 * items.
	 */
	public static final int pageCount = 20;
	/**
	 * One client shared by every request in the class, so its timeout and any cookies it stores
	 * apply to all calls; getClient hands out this same instance.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	
	static {
		// AsyncHttpClient takes the timeout in milliseconds, so a request waits up to 120 seconds
		// before failing to its handler.
		client.setTimeout(120000);

	}
	
	/**
	 * Copies each cookie in the client's cookie store into a name/value pair, in the store's
	 * order, and returns an empty list when there is no store.
	 */
	public static List<BasicNameValuePair> getCookie() {
		if (client == null) {
			return null;
		}
		List<BasicNameValuePair> values = new LinkedList<BasicNameValuePair>();

		client.getHttpContext();
		// The cookie store is kept as an attribute of the client's HttpContext and is only present
		// once a store has been attached to the client.
		CookieStore cookies = (CookieStore) client.getHttpContext()
				.getAttribute(ClientContext.COOKIE_STORE);
		if (cookies != null) {
			for (Cookie cookie : cookies.getCookies()) {
				Log.d("main after ~~", cookie.getName());
				values.add(new BasicNameValuePair(cookie.getName(), cookie
						.getValue()));
			}
		} else {
			Logger.d("main  after~~", "cookies is null");
		}
		return values;
	}

	/**
	 * Returns the value of the first cookie named JSESSIONID, compared without case. It returns an
	 * empty string when there is no store or no such cookie, so callers never get null from here.
	 */
	public static String getJSESSIONID() {
		if (client == null) {
			return "";
		}
		client.getHttpContext();
		CookieStore cookies = (CookieStore) client.getHttpContext()
				.getAttribute(ClientContext.COOKIE_STORE);
		if (cookies != null) {
			for (Cookie cookie : cookies.getCookies()) {
				Log.d("main after ~~", cookie.getName());

				if (cookie.getName().equalsIgnoreCase("JSESSIONID")) {
					return cookie.getValue();
				}
			}
		} else {
			Log.d("main  after~~", "cookies is null");
		}
		return "";
	}

	public static void get(String url, RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		// Unlike the form post, get uses the path as given, without the ".do" suffix.
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url + ".do"), params, responseHandler);
		Log.d("tag", "url:" + getAbsoluteUrl(url + ".do"));
	}

	/**
	 * Posts a raw body with content type application/json; the path gets the base prefix but no
	 * ".do" suffix.
	 */
	public static void post(Context context, String url, HttpEntity entity,
			JsonHttpResponseHandler responseHandler) {
		Log.d("httpUrl", getAbsoluteUrl(url));
		try {
			// The body is read into a string only for logging; read or parse errors are printed,
			// and the request is still sent.
			Log.d("httpBody", EntityUtils.toString(entity));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		client.post(context, getAbsoluteUrl(url), entity, "application/json",
				responseHandler);
	}

	/**
	 * Joins the fixed scheme, the host held in DConfig.IP and the "/mycellapp/owner/" prefix to
	 * the given path, adding no separator of its own.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		return "http://" + com.mimevia.community.app.DConfig.IP + "/mycellapp/owner/"
				+ relativeUrl;
	}
	
	public static AsyncHttpClient getClient() {
		return client;
	}

	public static String session;

	/**
	 * Sends the credentials along with fixed values for mobileType, systemType and device
	 * "android", plus the stored client value from AccountUtil.
	 */
	public static void login(Context context, String userName, String passWord,
			JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("mobileType", "1");
		params.put("systemType","1");
		params.put("username", userName);
		params.put("password", passWord);
		params.put("device", "android");
		params.put("client", AccountUtil.getLoginUserClient(context));
		HttpUtil.post("/user/LogonController/login", params, handler);

	}

	public static void logout(Context context, JsonHttpResponseHandler handler) {
		HttpUtil.post("logout", null, handler);
	}

	public static void pcheck(Context context, JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The token held by AccountUtil is the only field posted.
		params.put("token", AccountUtil.getToken(context));
		HttpUtil.post("p/check", params, handler);
	}

	/**
	 * page is sent exactly as given, and limit is always pageCount (20).
	 */
	public static void psearch(Context context, String condition, int page,
			JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("condition", condition);
		params.put("page", page);
		params.put("limit", pageCount);
		HttpUtil.post("p/search", params, handler);
	}

	public static void pget(Context context, String userId,
			JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		HttpUtil.post("p/get", params, handler);
	}

	/**
	 * Form version of message sending that copies every argument into its own field, with
	 * timestamp sent as text. It also adds the session string from AccountUtil as "jsessionid".
	 */
	public static void messagesend(Context context, String type,
			String content, String sender, String receiver, String timestamp,
			String faceofSender, String nameofSender, String group,
			JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("content", content);
		params.put("sender", sender);
		params.put("receiver", receiver);
		params.put("timestamp", timestamp);
		params.put("faceofSender", faceofSender);
		params.put("nameofSender", nameofSender);
		params.put("group", group);
		params.put("jsessionid", AccountUtil.getSession(context));
		HttpUtil.post("message/send", params, handler);
	}

    /**
     * content is a file path when type is "image" or "voice" (compared without case) and message
     * text for any other type, so type must not be null. If the file cannot be opened, the stack
     * trace is printed and the request is still sent without the file.
     */
    public static  void messagesend(Context context, String type, String content,
                                    String receiver, String groupId,
                                    JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        if (type.equalsIgnoreCase("image")) {
            try {
                params.put("image", new File(content));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (type.equalsIgnoreCase("voice")) {
            try {
                params.put("voice", new File(content));
                // Voice uploads carry the extension field "amr" alongside the file.
                params.put("extension", "amr");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            params.put("content", content);
        }
        // A null receiver makes this a group send with only "group" set; otherwise only "receiver"
        // is sent and groupId is ignored.
        if (receiver == null) {
            params.put("group", groupId);
        } else {
            params.put("receiver", receiver);
        }
        Log.i("request","" + params);
        HttpUtil.post("message/send", params, handler);
    }
	
	public static void relationapply(Context context, String userId,
			JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		HttpUtil.post("relation/apply", params, handler);
	}

	public static void relationremove(Context context, String userId,
			JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		HttpUtil.post("relation/remove", params, handler);
	}

	public static void relationreject(Context context, String userId,
			String messageId, JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("messageId", messageId);
		HttpUtil.post("relation/reject", params, handler);
	}

	public static void relationaccept(Context context, String userId,
			String messageId, JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("messageId", messageId);
		HttpUtil.post("relation/accept", params, handler);
	}

	public static void relationget(Context context, String userId,
			JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		HttpUtil.post("relation/get", params, handler);
	}

	public static void relationlist(Context context,
			JsonHttpResponseHandler handler) {
		HttpUtil.post("relation/list", null, handler);
	}

	public static void groupsearch(Context context, String condition, int page,
			JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("condition", condition);
		params.put("page", page);
		params.put("limit", pageCount);
		HttpUtil.post("group/search", params, handler);
	}

	public static void grouplist(Context context,
			JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Sends the fixed field members=1 with every list request.
		params.put("members", 1);
		HttpUtil.post("group/list", params, handler);
	}

	public static void groupmembers(Context context, String groupId,
			JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		HttpUtil.post("group/members", params, handler);
	}

    public static void groupManagerSet(Context context, String groupId, String userId,
                                       JsonHttpResponseHandler handler)
    {
        RequestParams params = new RequestParams();
        params.put("groupId", groupId);
        params.put("userId", userId);
        HttpUtil.post("group/manager/set", params, handler);
    }
	public static void groupcreate(Context context, String name, String icon,
			String description, JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("description", description);
		// The icon path is attached as "file" only when it is longer than one character, so a null
		// or one-character value creates the group without an image. An unreadable file is also
		// skipped after its trace is printed.
		if (icon != null && icon.length() > 1) {
			try {
				params.put("file", new File(icon));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
        Log.i("request","" + params.toString());
		HttpUtil.post("group/create", params, handler);
	}

	public static void groupdismiss(Context context, String groupId,
			JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		HttpUtil.post("group/dismiss", params, handler);
	}

	public static void groupapply(Context context, String groupId,
			JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		HttpUtil.post("group/apply", params, handler);
	}

	public static void groupreject(Context context, String groupId,
			String userId, String messageId, JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		params.put("userId", userId);
		params.put("messageId", messageId);
		HttpUtil.post("group/reject", params, handler);
	}

	public static void groupaccept(Context context, String groupId,
			String userId, String messageId, JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		params.put("userId", userId);
		params.put("messageId", messageId);
		HttpUtil.post("group/accept", params, handler);
	}

	public static void groupexit(Context context, String groupId,
			JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		HttpUtil.post("group/exit", params, handler);
	}

	public static void groupremove(Context context, String groupId,
			String userId, JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		params.put("userId", userId);
		HttpUtil.post("group/remove", params, handler);
	}

	public static void groupinvite(Context context, String groupId,
			String userId, JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		params.put("userId", userId);
		HttpUtil.post("group/invite", params, handler);
	}

	/**
	 * Invite replies go to their own "group/invite/..." paths but send the same three fields as
	 * groupreject and groupaccept.
	 */
	public static void groupInviteReject(Context context, String groupId,
			String userId, String messageId, JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		params.put("userId", userId);
		params.put("messageId", messageId);
		HttpUtil.post("group/invite/reject", params, handler);
	}

	public static void groupInviteAccept(Context context, String groupId,
			String userId, String messageId, JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		params.put("userId", userId);
		params.put("messageId", messageId);
		HttpUtil.post("group/invite/accept", params, handler);
	}

	public static void messageget(Context context,
			JsonHttpResponseHandler handler) {
		HttpUtil.post("message/get", null, handler);
	}

	public static void messagedelete(Context context, String messageId,
			JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("messageId", messageId);
		HttpUtil.post("message/delete", params, handler);
	}

	public static void pclient(Context context, JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Sends the same stored client value that login sends.
		params.put("client", AccountUtil.getLoginUserClient(context));
		HttpUtil.post("p/client", params, handler);
	}

	public static void groupget(Context context, String groupId,
			JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		HttpUtil.post("group/get", params, handler);
	}

}
