/*
 * Starts an asynchronous GET of url through the shared HttpUtil client, passing the file to
 * handler.
 */
package com.chat.ourtownchat.http;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

/**
 * 下载文件：在后台线程GET（带登录cookie），结果回调在UI线程
 */
public class DownLoadUtil {

	public static void downloadFile(String url, FileAsyncHttpResponseHandler handler) {
		HttpUtil.getClient().get(url, handler);
	}
}
