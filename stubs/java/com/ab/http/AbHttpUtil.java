// Small replacement for the AndBase library's AbHttpUtil (a stand-in written from its callers):
// text GET/POST requests handed on to loopj android-async-http, answers delivered on the UI thread.
package com.ab.http;

import java.nio.charset.Charset;

import org.apache.http.Header;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Only text GET and form POST exist here, each answer decoded as UTF-8; the AndBase class also
 * offers timeouts and file or binary responses, which this stub lacks.
 */
public class AbHttpUtil {
	private static AbHttpUtil instance;
	private final AsyncHttpClient client = new AsyncHttpClient();

	private AbHttpUtil() {
	}

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AbHttpUtil();
		}
		return instance;
	}

	/** form POST */
	public void post(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		client.post(url, params == null ? null : params.toRequestParams(), handler(listener));
	}

	public void post(String url, AbStringHttpResponseListener listener) {
		post(url, null, listener);
	}

	public void get(String url, AbStringHttpResponseListener listener) {
		client.get(url, handler(listener));
	}

	private static AsyncHttpResponseHandler handler(final AbStringHttpResponseListener listener) {
		return new AsyncHttpResponseHandler(Looper.getMainLooper()) {
			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				listener.onSuccess(statusCode, text(body));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				if (error == null || error.getMessage() == null) {
					error = new Exception("网络请求失败(" + statusCode + ")", error);
				}
				listener.onFailure(statusCode, text(body), error);
			}

			@Override
			public void onFinish() {
				listener.onFinish();
			}
		};
	}

	private static String text(byte[] body) {
		return body == null ? "" : new String(body, Charset.forName("UTF-8"));
	}
}
