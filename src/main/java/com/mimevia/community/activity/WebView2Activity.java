/*
 * Opens a card-payment page in a ProgressWebView for the amount and trade number passed in the
 * starting Intent. The request is signed with an MD5 hex digest of the parameter string plus a
 * key. After any page outside the payment page finishes, an injected script hands the body HTML to
 * Handlerr.show. show looks for a JSON "result" of "success" or "fail", opens Result2Activity with
 * the matching message and closes this screen. MD5 is a static helper that returns lowercase hex.
 */
package com.mimevia.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mimevia.community.R;
import com.mimevia.community.utils.LodingWait1Util;
import com.mimevia.community.widget.ProgressWebView;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class WebView2Activity extends Activity {
	private LodingWait1Util loadUtil;
	/** the card-payment page; its host is the setting community.epay */
	private static final String EPAY_PAGE = "http://" + System.getProperty("community.epay", "203.0.113.10:82") + "/smksearch/epay/m_index.jsp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String input_charset = "gb2312";
		String version = "1.0";
		String busi_type = "epay";
		String partner = "YOUR_PARTNER_ID";
		String return_url = "http://portal.example/admin/mycellapp/owner/user/LogonController/pay.do";
		String mer_url = "http://portal.example/admin/mycellapp/owner/user/LogonController/pay.do";
		String sign_data = "";

		// 接收传递过来的缴费金额和缴费编号
		Intent intent = getIntent();
		// getStringExtra returns null when an extra is absent, and string concatenation then
		// writes "null" into both the signed string and the URL.
		String money = intent.getStringExtra("pay");
		String no = intent.getStringExtra("no");

		// The signed string joins key=value pairs with '&' in this fixed order, with both URLs
		// unencoded. The key is then appended directly with no separator. For example, no "A1" and
		// money "10.00" give "...&partner_trade_no=A1&total_fee=10.00&return_url=...".
		sign_data += "input_charset=" + input_charset + "&";
		sign_data += "version=" + version + "&";
		sign_data += "busi_type=" + busi_type + "&";
		sign_data += "partner=" + partner + "&";
		sign_data += "partner_trade_no=" + no + "&";
		sign_data += "total_fee=" + money + "&";
		sign_data += "return_url=" + return_url + "&";
		sign_data += "mer_url=" + mer_url ;
		String sign_key = "YOUR_SIGN_KEY";
		loadUtil=new LodingWait1Util(this);
		setContentView(R.layout.webview1_activity);
		 ProgressWebView webView=(ProgressWebView)
		 findViewById(R.id.webview);
		 // The query carries the same values as sign_data, but return_url and mer_url are
		 // percent-encoded here while the signature covers their plain form. Any parameter added
		 // or changed here needs the same change in sign_data. The values no and money are
		 // appended without encoding.
		 String
		 urlString=EPAY_PAGE + "?input_charset="
		 + input_charset
		 + "&version="
		 + version
		 + "&busi_type="
		 + busi_type
		 + "&partner="
		 + partner
		 + "&partner_trade_no="
		 + no
		 +"&total_fee="
		 + money
		 +"&return_url=http%3a%2f%2fportal.example%2fadmin%2fmycellapp%2fowner%2fuser%2fLogonController%2fpay.do&mer_url=http%3a%2f%2fportal.example%2fadmin%2fmycellapp%2fowner%2fuser%2fLogonController%2fpay.do"
		 + "&sign_type=MD5&sign_content="
		 + MD5(sign_data+sign_key);
		 webView.loadUrl(urlString);
		 webView.getSettings().setJavaScriptEnabled(true);
		
		webView.addJavascriptInterface(new Handlerr(), "handler1");// 绑定一个内部类到WebView，该内部类中的show方法可被网页中的Javascript调用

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
				// Every URL that starts with EPAY_PAGE, including the first load with its query,
				// is skipped. The dialog and the script therefore run only after navigation leaves
				// the payment page, for example to the return address.
				if (!url
						.startsWith(EPAY_PAGE)) {
					loadUtil.showAlertDialog("跳转中...");
					String yuanma = "javascript:window.handler1.show(document.body.innerHTML);";
					view.loadUrl(yuanma);
					super.onPageFinished(view, url);
				}
			}
		});

	}

	class Handlerr {

		// 供网页中的JS调用的方法
		public void show(String data) throws JSONException, Exception {
			// Only JSON bodies are parsed. A "result" value other than "success" or "fail" starts
			// nothing and leaves the dialog showing.
			if (data.startsWith("{")) {
				JSONObject jsonObj = new JSONObject(data);
				String result = jsonObj.optString("result");
				if (result.equals("success")) {
					Intent intent1 = new Intent(WebView2Activity.this,
							Result2Activity.class);
					intent1.putExtra("result", "支付成功");
					startActivity(intent1);
					loadUtil.cancelAlertDialog();
					WebView2Activity.this.finish();
				} else if (result.equals("fail")) {
					Intent intent1 = new Intent(WebView2Activity.this,
							Result2Activity.class);
					intent1.putExtra("result", "支付失败");
					startActivity(intent1);
					loadUtil.cancelAlertDialog();
					WebView2Activity.this.finish();
				}
			}
		}
	}

	/**
	 * Returns "" when no MD5 implementation is available. Otherwise it returns the 16-byte digest
	 * as 32 lowercase hex characters. The char-to-byte cast matches ISO-8859-1 bytes for
	 * characters up to U+00FF.
	 */
	public static String MD5(String sourceStr) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
		// 每个字符只取低8位作为字节
		char[] charArray = sourceStr.toCharArray();
		byte[] byteArray = new byte[charArray.length];
		for (int i = 0; i < charArray.length; i++) {
			byteArray[i] = (byte) charArray[i];
		}
		byte[] b = md5.digest(byteArray);
		StringBuffer resultStr = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// The mask turns a signed byte into 0 to 255, and values below 16 get a leading zero.
			// For example, byte -1 gives "ff" and byte 10 gives "0a".
			int val = b[i] & 0xff;
			if (val < 16) {
				resultStr.append("0");
			}
			resultStr.append(Integer.toHexString(val));
		}
		return resultStr.toString();
	}

}
