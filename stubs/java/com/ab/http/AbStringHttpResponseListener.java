// Small replacement for the AndBase library's AbStringHttpResponseListener (a stand-in written
// from its callers): the callbacks of a text request, all run on the UI thread. Callers override
// them and call super, so each has a (do-nothing) body.
package com.ab.http;

public abstract class AbStringHttpResponseListener {

	public void onStart() {
	}

	/** content is the body decoded as UTF-8 */
	public void onSuccess(int statusCode, String content) {
	}

	/** error is never null and has a message */
	public void onFailure(int statusCode, String content, Throwable error) {
	}

	public void onFinish() {
	}
}
