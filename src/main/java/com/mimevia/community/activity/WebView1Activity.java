/*
 * Loads a fixed external verification page in a ProgressWebView. After every page finishes, it
 * injects a script that hands the page body's HTML to a Java object registered as "handler1". When
 * that body is JSON text, Handlerr.show reads "temp" and "cardid". It opens ResultActivity with
 * the card id for 1, or Result1Activity for 0, then closes this screen. The wait dialog opens on
 * any finished page other than the start page, and show cancels it.
 */
package com.mimevia.community.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.mimevia.community.R;
import com.mimevia.community.utils.LodingWait1Util;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.widget.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 嵌入web功能
 *
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class WebView1Activity extends Activity {
	WebView webView;
	Button bt;
	private JSONObject resultObj;
	private String userName;
	private String passWord;
	private LodingWait1Util loadUtil;
	private SharePreferenceUtil spData;

	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview1_activity);
		ProgressWebView webView = (ProgressWebView) findViewById(R.id.webview);
		
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		
		String urlString="http://rzpt.yantai.gov.cn/sendsmk3.jsp?uname=YOUR_UNAME&ukey=YOUR_UKEY";
		webView.loadUrl(urlString);
		webView.getSettings().setJavaScriptEnabled(true);
		// The name "handler1" must match window.handler1 in the script injected from
		// onPageFinished.
		webView.addJavascriptInterface(new Handlerr(), "handler1");
		loadUtil=new LodingWait1Util(this);
		
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// The start page is matched by exact string equality, so any other URL, including
				// a redirect of the same page, shows the dialog.
				if (!url
						.equals("http://rzpt.yantai.gov.cn/sendsmk3.jsp?uname=YOUR_UNAME&ukey=YOUR_UKEY")) {
					loadUtil.showAlertDialog("市民卡账号验证中...");
				}
				// 通过注入的脚本把网页内容交给 handler1.show 处理
				String yuanma = "javascript:window.handler1.show(document.body.innerHTML);";
				// The script runs on every finished page, including the start page, so show is
				// called each time.
				view.loadUrl(yuanma);
				super.onPageFinished(view, url);
			}
		});
		
	}

	class Handlerr {

		public void show(String data) throws JSONException, Exception {
			// Bodies that do not begin with "{", such as ordinary HTML, are ignored.
			if (data.startsWith("{")) {
				JSONObject jsonObj = new JSONObject(data);
				String cardid = jsonObj.optString("cardid");
				String message = jsonObj.optString("temp");
				// optString returns "" when "temp" is absent, and parseInt then throws
				// NumberFormatException out of show. Values other than 0 or 1 start nothing and
				// leave any dialog open.
				if (Integer.parseInt(message) == 1) {
					Intent intent1 = new Intent(
							WebView1Activity.this,
							ResultActivity.class);
					// The card id is passed under the extra key "cardid"; Result1Activity receives
					// no extras.
					intent1.putExtra("cardid", cardid);
					startActivity(intent1);
					loadUtil.cancelAlertDialog();
					WebView1Activity.this.finish();
				} else if (Integer.parseInt(message) == 0) {
					Intent intent1 = new Intent(
							WebView1Activity.this,
							Result1Activity.class);
					startActivity(intent1);
					loadUtil.cancelAlertDialog();
					WebView1Activity.this.finish();
				}
			}
		}
	}

}
