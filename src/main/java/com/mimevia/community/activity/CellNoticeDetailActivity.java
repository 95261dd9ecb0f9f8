/*
 * Shows one notice's full body. onCreate reads the CellNoticeEntity that the list screen put under
 * "news", shows its title, sets the WebView to single-column layout with JavaScript on and zoom
 * off, and posts the entity's id to findContent.do. On status 0, the "result" HTML is loaded into
 * the WebView. Any other status shows the server message in a toast. A transport failure toasts
 * the error message.
 */
package com.mimevia.community.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.AllContants;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.CellNoticeEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import org.json.JSONObject;

/******************************************************************************************
 * Title: CellNoticeDetailActivity.java
 * 功能描述：小区通知详情
******************************************************************************************/   

public class CellNoticeDetailActivity extends BaseActivity{
	private WebView webView;
	private LodingWaitUtil lodingUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cell_notice_detail_activity);
		lodingUtil = new LodingWaitUtil(this);
		// The cast expects the Serializable extra put by CellNoticeActivity's item click, and both
		// the title and the request id come from it.
		CellNoticeEntity cne = (CellNoticeEntity) getIntent().getSerializableExtra("news");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(cne.getTitle());
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView)findViewById(R.id.webView);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		//启用支持JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        //禁止缩放
        webView.getSettings().setSupportZoom(false);
        //关闭内置缩放控件
        webView.getSettings().setBuiltInZoomControls(false);
        sendRequestNoticeContent(cne.getId());
	}
	
	private void sendRequestNoticeContent(String newId){
		RequestParam rq = new RequestParam();
		rq.put("newsId", newId);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("news/newsController/findContent.do"),rq,new AbStringHttpResponseListener(){
			@Override
			public void onStart() {
				super.onStart();
				lodingUtil.showAlertDialog();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				try{
					if(AllContants.IS_DEBUG){
						Log.i("Get 请求返回成功JSON值: ", content);
					}
					if(StringUtils.isEmpty(content)){
						return;
					}
					JSONObject jsonObj = new JSONObject(content);
					int status = jsonObj.optInt("status");
					String message = jsonObj.optString("message");
					// As on the list screen, status 0 is success; otherwise the server's message
					// is toasted and the WebView stays empty.
					if(status == 0){
						// The body passes through StringUtils.replaceHtmlTag and is then loaded as
						// UTF-8 text/html with no base URL and no history URL.
						webView.loadDataWithBaseURL(null,StringUtils.replaceHtmlTag(jsonObj.optString("result")),"text/html", "utf-8", null);
					}else{
						ToastUtil.showShort(CellNoticeDetailActivity.this,message);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, String responseBody,Throwable error) {
				ToastUtil.showShort(CellNoticeDetailActivity.this,error.getMessage());
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Hides the loading dialog that onStart opened.
				lodingUtil.cancelAlertDialog();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
