/*
 * Sends the same version request as CheckVersionUtil, but decides whether to prompt from the
 * integer "temp1" in the response rather than by comparing version strings. A non-zero value opens
 * a dialog whose back key ends the process. Its download button starts DownloadService and reports
 * the update to a second endpoint. That report carries a device identifier: an MD5 hex string of
 * IMEI, Build-derived digits, Android ID and Wi-Fi and Bluetooth MAC addresses. GO_TO_NORMAL has
 * no visible effect.
 */
package com.mimevia.community.version;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.Logger;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Although it extends Activity, the code works only through the mContext given to the constructor.
 */
public class CheckVersionUtil1 extends Activity {
	private static final String TAG = "CheckVersionUtil";

	private int type ;// 1为手动检查版本， 0为接口访问检查是否需要更新

	private static final int SEND_UPDATE_INFO = 2; // 发送版本检查请求
	private static final int GO_TO_NORMAL = 1; // 无需更新
	private static final int VERSION_RECEIVED = 0; // 请求完成
	private Context mContext;
	private boolean mIsTheNewestVersion = false;
	// 从服务器得到的数据
	private String mVersionCode = "0";
	private String mFilePath = "";
	
	private String bugList = "";
	private String resultMessage = "";

	/**
	 * 
	 * @param context
	 *            上下文
	 */
	public CheckVersionUtil1(Context context) {
		this.mContext = context;
	}

	public void checkVersion(int t) {
		type = t;
		// 检查升级
		handler.sendEmptyMessage(SEND_UPDATE_INFO);

	}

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
				if (type == 1) {
				}
				break;
			default:
				break;
			}
		}
	};

	private int status = -1;

	private void sendSplashRequest() {
		RequestParam rq = new RequestParam();
		rq.put("category", "1");
		rq.put("status", "1");

		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(mContext);
		mAbHttpUtil.post(DConfig.getUrl("appSet/versionController/find.do"),
				rq, new AbStringHttpResponseListener() {

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						Logger.i("Get 请求返回成功JSON值: ", content);
						Logger.i(TAG, "Get 请求返回成功JSON值: " + content);
						if (!StringUtils.isEmpty(content)) {
							try {
								JSONObject json = new JSONObject(content);
								status = json.optInt("status");
								resultMessage = json.optString("message");
								if (status == 0) {
									JSONObject jsonObject = json
											.optJSONObject("result");
									String temp = jsonObject.optString("column1");
									
									if (!StringUtils.isEmpty(temp)) {
										mVersionCode = jsonObject
												.optString("column1");
									}
									
									mFilePath = "http://files.example/admin/mycell/upload"
											+ jsonObject.optString("downloadUrl");
									// A missing "temp1" reads as 0, which means no prompt.
									num = jsonObject.optInt("temp1");
									bugList = jsonObject
											.optString("bugModifylist");
								}
								// VERSION_RECEIVED is posted for every parsed status. A non-zero
								// status leaves num at its previous value, 0 at first, so no
								// prompt follows.
								handler.sendEmptyMessage(VERSION_RECEIVED);
							} catch (Exception e) {
								handler.sendEmptyMessage(GO_TO_NORMAL);
							}
						} else {
							handler.sendEmptyMessage(GO_TO_NORMAL);
						}

					}

					// 获取数据失败会调用这里
					@Override
					public void onFailure(int statusCode, String responseBody,
							Throwable e) {
						resultMessage = "接口请求失败";
						handler.sendEmptyMessage(GO_TO_NORMAL);
					}
				});
	}

	//非0时提示更新
	private int num = 0;
	/**
	 * For example, temp1 = 2 sets num to 2 and opens the dialog, while 0 marks the app as newest
	 * and does nothing else.
	 */
	private void goToNomalOrUpdate() {
		// 如果出现异常，则不会进行版本升级
		if (mVersionCode != null && mVersionCode.length() > 0) {
			if (num != 0) {
				mIsTheNewestVersion = false;
				initPopWindow();
			} else { 
				mIsTheNewestVersion = true;
			}
			 
		} else {
			mIsTheNewestVersion = true;
		}
	}

	private void initPopWindow() {
		DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The first back press (repeat count 0) shows a toast and ends the whole process,
				// so back never simply closes the dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					Toast.makeText(mContext, "tututut111utu", Toast.LENGTH_LONG)
							.show();
					System.exit(0);
					return true;
				} else {
					return false;
				}
			}
		};
		final Dialog dialog = new Dialog  (mContext ,R.style.MyDialogStyle2); //加载dialog
		dialog.setOnKeyListener(keylistener);
		dialog.setContentView(R.layout.notification_dialog_custom);
		// Outside touches do not cancel the dialog, so the left or right button or the back key
		// must be used.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show(); 
		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView message = (TextView) dialog.findViewById(R.id.message);
		title.setText("新版本更新");
		message.setText(bugList); 

		Button btn1 = (Button) dialog.findViewById(R.id.leftBtn);
		// Forces the left button visible, and tapping it just closes the dialog.
		btn1.setVisibility(View. VISIBLE);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		final Button btn2 = (Button) dialog.findViewById(R.id.rightBtn);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentService = new Intent(mContext,
						DownloadService.class);
				intentService.putExtra("url", mFilePath);
				mContext.startService(intentService);
				// Starts the download service first, then sends the update report, then closes the
				// dialog.
				updateApp();
				dialog.dismiss();
			}
		});
	}

 //上报应用更新信息
	public void updateApp() {
		// Reads the user id from the "DATA_MYHOUSE" preferences on each call.
		spData = new SharePreferenceUtil(mContext, "DATA_MYHOUSE");
		 
		 AsyncHttpClient client = new AsyncHttpClient(); 
		 RequestParams rp = new RequestParams();
		 rp.put("device_type",""+0);
		 rp.put("device_id",getM_szUniqueID()); //设备唯一标识
		 rp.put("app_name","xqyz");
		 // The app_version string from resources is reported as the previous version and the
		 // server's column1 value as the current one.
		 rp.put("app_previous_version",mContext.getString(R.string.app_version));
		 rp.put("app_current_version",mVersionCode);
		 rp.put("user_id",spData.getUserId());
		 Log.d("URL", rp.toString());
		 // Failures are ignored. A success logs only whether the reply's "code" is 0, and a body
		 // that is not JSON is caught and printed.
		 client.get(update_app,rp,new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					JSONObject json = new JSONObject(new String(response));
					if(json.optInt("code")==0){
						Log.i("cc", "云端接收成功");
					}else{
						Log.i("cc", "云端接收失败");
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		}
	
	TelephonyManager tm; 
	
   public String getM_szUniqueID()
   { 
       tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE); 
       String m_szUniqueID = null;
       //IMEI
       //需要"android.permission.READ_PHONE_STATE";
       String szImei = tm.getDeviceId(); 
       //根据Build信息生成的ID
       String m_szDevIDShort = "35" + 
               (Build.BOARD.length() % 10)+ (Build.BRAND.length() % 10) + 
               (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + 
               (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + 
               (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + 
               (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + 
               (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + 
               (Build.USER.length() % 10) ; //13 digits 
       
       String m_szAndroidID = Settings.Secure.getString(mContext.getContentResolver(),
               Settings.Secure.ANDROID_ID); 
      
       WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
       String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
       
       
       BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
       String m_szBTMAC = m_BluetoothAdapter != null ? m_BluetoothAdapter.getAddress() : null; 
       // Java string concatenation turns any null part, such as a missing Bluetooth adapter, into
       // the text "null".
       String m_szLongID = szImei + m_szDevIDShort + m_szAndroidID+ m_szWLANMAC + m_szBTMAC; 
      MessageDigest m=   null;
	try {
		m = MessageDigest.getInstance("MD5");
	} catch (NoSuchAlgorithmException e) {
		e.printStackTrace();
	} 
      m.update(m_szLongID.getBytes(),0,m_szLongID.length());
      byte p_md5Data[] = m.digest(); 
    
      // Each digest byte becomes two hex digits, padded when 0xF or below. For example, 0x0A gives
      // "0a", so the 16 MD5 bytes add 32 characters.
      for (int i=0;i<p_md5Data.length;i++) {
          int b =  (0xFF & p_md5Data[i]); 
         
          if (b <= 0xF)
              m_szUniqueID+="0"; 
       
          m_szUniqueID+=Integer.toHexString(b); 
      }
      // Uppercased before being sent as device_id.
      m_szUniqueID = m_szUniqueID.toUpperCase();
      Log.d("URL", m_szUniqueID);
      return m_szUniqueID;
  }

	 /** 接口 */
	   private static final String update_app = "http://common.api.example/device/update/app"; 
	   private  SharePreferenceUtil spData; 

}
