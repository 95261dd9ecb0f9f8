/*
 * Shows the About screen: the app version from a string resource, plus a description and a service
 * hotline that are fetched from the server once the views are set up. The hotline text can be
 * tapped to open the dialer, and the description is rendered as HTML in a WebView. A loading
 * dialog covers the request: it is shown in onStart and dismissed in onFinish.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.AllContants;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

	
	private LodingWaitUtil lodingUtil;
	
	@ViewInject(R.id.back_btn) private LinearLayout back_btn;
	@ViewInject(R.id.title) private TextView title;
	@ViewInject(R.id.t_version) private TextView t_version; //版本
	@ViewInject(R.id.t_webview) private WebView t_webview;
	@ViewInject(R.id.about_tel) private TextView about_tel;
	/**
	 * Stays null until a successful response sets it, so the dial action depends on the request
	 * having finished.
	 */
	private String help;//客户服务热线；
	private String text;//关于我们的描述
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		ViewUtils.inject(this);
		
		initView();
		
	}

	/** 初始化基本信息 */
	private void initView() {
		
		// Single-column layout with zoom off keeps the server HTML inside the screen width without
		// user scaling.
		t_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        t_webview.getSettings().setJavaScriptEnabled(true);
        t_webview.getSettings().setSupportZoom(false);
        t_webview.getSettings().setBuiltInZoomControls(false);
        
        about_tel.setOnClickListener(this);
		title.setText("关于我们");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		//版本号
		t_version.setText("版本号："+ "v"+getString(R.string.app_version));
		
	 	// Created before the request is sent, because the listener's onStart uses it straight
	 	// away.
	 	lodingUtil = new LodingWaitUtil(this);
	 	sendRequestAboutUs();
	 	
	}



	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			break;
		case R.id.about_tel:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// Opens the dialer with the number filled in but does not place the call, so no call
			// permission is needed.
			intent.setData(Uri.parse("tel:"+help));
			startActivity(intent);
			break;
		}
		
	}
	
	 /**
	  * Posts an empty parameter set to the about endpoint. It fills the hotline field and the
	  * WebView only when the JSON status is 0.
	  */
	 private void sendRequestAboutUs(){
	    	AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
	    	
	    	
	    	RequestParam params = new RequestParam();
	    	mAbHttpUtil.post(DConfig.getUrl("appSet/aboutController/find.do"),
	    			params, new AbStringHttpResponseListener() {
	    		@Override
	    		public void onStart() {
	    			// 任务执行之前 显示对话框
	    			lodingUtil.showAlertDialog();
	    		}
	    		
	    		@Override
	    		public void onSuccess(int statusCode, String content) {
	    			try {
	    				if(AllContants.IS_DEBUG){
	    					Log.i("Get 请求返回成功JSON值: ", content);
	    				}
	    				// An empty body is ignored silently; JSON errors are caught below and only
	    				// printed.
	    				if(!TextUtils.isEmpty(content)){
	    					JSONObject jsonObj = new JSONObject(content);
	    					int status = jsonObj.optInt("status");
	    					if(status == 0){
		    					jsonObj.optString("message");
		    					JSONObject jsonObject = jsonObj.optJSONObject("result");
		    					
		    					 // If "result" is missing, jsonObject is null and the next line
		    					 // throws, which the catch block absorbs.
		    					 text = jsonObject.optString("content");
		    					 help = jsonObject.optString("help");//客户服务热线；
		    					 about_tel.setText(help);
		    					 if(AllContants.IS_DEBUG){
		    						 Log.d("AboutActivity", "text is"+text);
		    					 }
		                        
		    					 // Swaps one fixed phrase in the server text for another before it
		    					 // is displayed.
		    					 text = text.replace("智慧生活", "维家");
		    					// A null base URL loads the cleaned HTML with no origin for
		    					// relative links.
		    					t_webview.loadDataWithBaseURL(null,StringUtils.replaceHtmlTag(text),"text/html", "utf-8", null);  
	    	    			}
	    				}
	    				
	    	    		
					} catch (Exception e) {
						e.printStackTrace();
					}
	    			
	    		}
	    		
	    		@Override
	    		public void onFailure(int statusCode, String content,
	    				Throwable error) {
	    			// Shows the library's error message as a short toast.
	    			ToastUtil.showShort(AboutActivity.this, error.getMessage());
	    		}
	    		
	    		@Override
	    		public void onFinish() {
	    			lodingUtil.cancelAlertDialog();
	    		}
	    		
	    	});
	    	
	    }
}
