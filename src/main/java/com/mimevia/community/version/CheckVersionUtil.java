/*
 * Checks with the server whether a newer app version exists. checkVersion posts to a Handler,
 * which sends the HTTP request. The response callback stores the version, download URL and change
 * list in fields, then posts VERSION_RECEIVED or GO_TO_NORMAL back. On VERSION_RECEIVED the local
 * version from resources is compared part by part with the server's. When the server is newer, a
 * full-screen popup offers to start DownloadService; type decides whether an up-to-date result is
 * announced.
 */
package com.mimevia.community.version;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import org.json.JSONObject;

public class CheckVersionUtil {
	private static final String TAG = "CheckVersionUtil";

	private int type ;// 1为手动检查版本， 0为接口访问检查是否需要更新

	private static final int SEND_UPDATE_INFO = 2; // 发送版本检查请求
	private static final int GO_TO_NORMAL = 1; // 无需更新
	private static final int VERSION_RECEIVED = 0; // 请求完成
	private Context mContext;
	private boolean mIsTheNewestVersion = false;
	// 从服务器得到的数据
	private String mVersionCode = "0.0.0";
	private String mFilePath = "";
	private String bugList ="";
	private String resultMessage ="";

	/**
	 * 
	 * @param context
	 *            上下文
	 */
	public CheckVersionUtil(Context context) {
		this.mContext = context;
	}



	public void checkVersion(int t) {
		type = t;
		// 检查升级
		handler.sendEmptyMessage(SEND_UPDATE_INFO);

	}

	/**
	 * Created without a Looper argument, so messages run on the constructing thread's looper. The
	 * request start, the result handling and all popup or toast work are therefore serialized
	 * there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case VERSION_RECEIVED:
				goToNomalOrUpdate();
				break;
			case SEND_UPDATE_INFO:
				sendSplashRequest();
				break;
			case GO_TO_NORMAL:
				// Only manual checks (type 1) tell the user they are already up to date;
				// background checks stay silent.
				if(type == 1){
					ToastUtil.showShort(mContext, "已是最新版本!");
				}
				break;
			default:
				break;
			}
		}
	};

	private int status =-1;
	private void sendSplashRequest(){
		RequestParam rq = new RequestParam();
		rq.put( "category", "1" );
		rq.put( "status", "1" );
		
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(mContext);
		mAbHttpUtil.post(DConfig.getUrl("appSet/versionController/find.do"), rq, new AbStringHttpResponseListener() {
			
		    //获取数据成功会调用这里  
		    @Override  
		    public void onSuccess(int statusCode, String content) {  
		    	Log.i("Get 请求返回成功JSON值: ", content);
		    	 android.util.Log.i(TAG, "Get 请求返回成功JSON值: " + content);
		    	 // An empty body, or any exception while parsing, ends in GO_TO_NORMAL, so no
		    	 // update prompt is shown.
		    	 if(!StringUtils.isEmpty(content)){
		    		 try {
		    			 JSONObject json = new JSONObject(content);
		    			 status = json.optInt("status");
		    			 resultMessage = json.optString("message");
						// Only status 0 refreshes the fields. Other statuses still post
						// VERSION_RECEIVED, and the comparison then uses the previous values, such
						// as the "0.0.0" default, which counts as not newer.
						if(status==0){
							// If "result" is missing this is null, and the next call throws into
							// the catch below, giving GO_TO_NORMAL.
							JSONObject jsonObject = json.optJSONObject("result");
							String temp = jsonObject.optString("column1");
							// An empty column1 keeps the earlier version string rather than
							// clearing it.
							if(!StringUtils.isEmpty(temp)){
								mVersionCode = jsonObject.optString("column1");
							} 
							mFilePath = "http://files.example/admin/mycell/upload" + jsonObject.optString("downloadUrl");
							bugList = jsonObject.optString("bugModifylist");
						} 
		    			 handler.sendEmptyMessage(VERSION_RECEIVED);
		    		 }catch (Exception e) {
		    			 handler.sendEmptyMessage(GO_TO_NORMAL);
					}
		    	 }else{
		    		 handler.sendEmptyMessage(GO_TO_NORMAL);
		    	 }
		    	 
		    	
		    }  
		    //获取数据失败会调用这里  
		    @Override  
		    public void onFailure(int statusCode, String responseBody, Throwable e) {  
		    	resultMessage="接口请求失败";
		        handler.sendEmptyMessage(GO_TO_NORMAL);
		    }
		});
	}

	private void goToNomalOrUpdate() {
		String[] tempString = null;
		// 如果出现异常，则不会进行版本升级
		if (mVersionCode != null && mVersionCode.length() > 0) {
			// 获取程序的版本码(名称)
			String varsion = mContext.getResources().getString(R.string.app_version);
			tempString = varsion.split("\\.");
			// 取出版本对比数值
			String[] temp = mVersionCode.split("\\.");

			// Compares major, then minor, then patch, and at patch level equality counts as up to
			// date. For example, local "1.2.3" against server "1.3.0" has equal majors, then 2 > 3
			// is false, so the popup is shown. Both strings need at least three dot-separated
			// integers, or parsing or indexing throws here, where it is not caught.
			if (Integer.parseInt(tempString[0]) != Integer.parseInt(temp[0])) {
				mIsTheNewestVersion = Integer.parseInt(tempString[0]) > Integer.parseInt(temp[0]);
			} else if (Integer.parseInt(tempString[1]) != Integer.parseInt(temp[1])) {
				mIsTheNewestVersion = Integer.parseInt(tempString[1]) > Integer.parseInt(temp[1]);
			} else {
				mIsTheNewestVersion = Integer.parseInt(tempString[2]) >= Integer.parseInt(temp[2]);
			}
			if (!mIsTheNewestVersion) {
				initPopWindow();
				// The popup is built fresh on each outdated result and anchored through its own
				// content view.
				popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
			}
		} else {
			mIsTheNewestVersion = true;
		}
		// GO_TO_NORMAL is posted only when no popup was shown.
		if (mIsTheNewestVersion) {
			handler.sendEmptyMessage(GO_TO_NORMAL);
		}
	}

	private View contentView;
	private PopupWindow popupWindow;

	private void initPopWindow() {
		contentView = LayoutInflater.from(mContext).inflate(R.layout.notification_dialog_custom, null, false);
		// The popup is created focusable and fills the screen.
		popupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Touches outside the content do not dismiss it, so one of the two buttons must be used.
		popupWindow.setOutsideTouchable(false);
		
		TextView title = (TextView) contentView.findViewById(R.id.title);
		TextView message = (TextView) contentView.findViewById(R.id.message);
		title.setText("需要更新新版本");
		message.setText(bugList);
		
		Button btn1 = (Button) contentView.findViewById(R.id.leftBtn);
		Button btn2 = (Button) contentView.findViewById(R.id.rightBtn);
		btn1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { 
				popupWindow.dismiss();  
			}
		}); 
		
		btn2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { 
				// Passes the download URL built in the response handler to DownloadService under
				// the "url" extra, then closes the popup.
				Intent intentService =new Intent(mContext, DownloadService.class);
		    	intentService.putExtra("url",mFilePath);
		        mContext.startService(intentService);
		        popupWindow.dismiss();
			}
		}); 
	}

}
