/*
 * Splash screen. It shows a full-screen layout, then immediately starts ChatWebSocketService and
 * installs a persistent cookie store on the shared HttpUtil client. Two seconds later it reads the
 * login state from the "DATA_MYHOUSE" preferences to choose the next screen. A logged-in user goes
 * to city selection, cell selection or the main screen, depending on which stored code is 0.
 * Otherwise the device is registered and the user guide opens. getM_szUniqueID hashes several
 * device and system identifiers into the device_id that deviceRegister sends. The JPush resume and
 * pause hooks follow the activity lifecycle.
 */
package com.mimevia.community.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.chat.ourtownchat.ChatWebSocketService;
import com.chat.ourtownchat.http.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.mimevia.community.R;
import com.mimevia.community.app.Contants;
import com.mimevia.community.utils.Logger;
import com.mimevia.community.utils.SharePreferenceUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomActivity extends InstrumentedActivity {
	/**
	 * Built once per instance from the "community.device" system property, using the fallback host
	 * when the property is unset.
	 */
	private final String dev_register="http://" + System.getProperty("community.device", "api.example") + "/device/register";
	private static String TAG = "WelcomActivity";
	private SharePreferenceUtil spData;
	/**
	 * Assigned at the start of onCreate. getM_szUniqueID is reached only from the delayed
	 * runnable, so tm is already set when it is read.
	 */
	TelephonyManager tm;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.welcome_layout);

		// The Handler is created on the main thread, so the runnable runs there after 2000 ms and
		// then closes this activity.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// spData is first created here, inside the delayed task, not in onCreate.
				spData=new SharePreferenceUtil(WelcomActivity.this,"DATA_MYHOUSE");
				Intent intent = null;
				if (spData.getLoginState()) {
					// The city code is checked before the cell code. A city of 0 always leads to
					// city selection; city 5 with cell 0 leads to cell selection; both non-zero
					// lead to MainActivity.
					if(spData.getCityCode()==0){
						intent = new Intent(WelcomActivity.this, CitySelectActivity.class);
					}else if(spData.getCellCode()==0){
						intent = new Intent(WelcomActivity.this, CellSelectActivity.class);
					}else{
						intent = new Intent(WelcomActivity.this, MainActivity.class);
					}
				}else{
					// Registration is asynchronous. The activity finishes right after, and the
					// response handler runs later.
					deviceRegister();
					intent = new Intent(WelcomActivity.this,
							UserGuideActivity.class);
				}
				startActivity(intent);
				WelcomActivity.this.finish();
			}
		}, 2000);
		
		// The service start and the cookie setup run immediately, before the delayed navigation
		// fires.
		Intent intent = new Intent(getBaseContext(), ChatWebSocketService.class);  
        startService(intent);
        
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);											//持久化cookie
		HttpUtil.getClient().setCookieStore(myCookieStore);																//设置cookie
		
	}
	@Override
    protected void onResume() {
            super.onResume();
        // JPush is told about each resume and pause to match the activity lifecycle.
        JPushInterface.onResume(this);
    }
   
    @Override
    protected void onPause() {
            super.onPause();
        JPushInterface.onPause(this);
    }
	/**
	 * 设备注册
	 */
	private void deviceRegister(){
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams rp=new RequestParams();
		//设备类型
		rp.put("device_type", "0");
		// The identifier comes from the MD5 hash computed in getM_szUniqueID.
		rp.put("device_id", getM_szUniqueID());
		//设备名称
		rp.put("device_name", Contants.device_name);
		//设备型号
		rp.put("device_model", Contants.device_model);
		//设备系统版本
		rp.put("os_version", Contants.os_version);
		//系统名称
		rp.put("os_name", Contants.os_name);
		//app名称
		rp.put("app_name", "wejoycommunity");
		//app版本
		rp.put("app_version", getString(R.string.app_version));
		//channel (渠道)
		rp.put("channel", "0");
		Log.d("URL", rp.toString());
		// The parameters are sent as a GET query string.
		client.get(dev_register, rp, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				try {
					// The body is decoded with the platform default charset. optInt returns 0 when
					// "code" is missing, which is logged as success. Malformed JSON shows a toast
					// with the exception message.
					JSONObject json = new JSONObject(new String(responseBody));
					int code=json.optInt("code");
					if(code==0){
						Logger.i("cc", "设备注册成功");
						
					}else{
						Logger.i("cc", "设备注册失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WelcomActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed request is only logged; navigation has already happened.
				Logger.d(TAG, "get fail!!");
				
			}
		});
	}
	public String getM_szUniqueID() {
		String m_szUniqueID = "";

		String m_szImei = tm.getDeviceId(); // 取得設備ID

		// Each of the 13 Build fields contributes one digit, its length mod 10, so the result is
		// always 15 characters. For example, a 12-character BOARD adds "2".
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
				+ (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
				+ (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
				+ (Build.HOST.length() % 10) + (Build.ID.length() % 10)
				+ (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
				+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
				+ (Build.USER.length() % 10);

		// 取得 Android ID
		String m_szAndroidID = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// 取得Wifi MAC
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();

		// 取得藍芽 MAC
		BluetoothAdapter m_BluetoothAdapter = null; // Local Bluetooth adapter
		m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// 没有蓝牙的设备上适配器为 null
		String m_szBTMAC = m_BluetoothAdapter != null ? m_BluetoothAdapter.getAddress() : null;

		// String concatenation turns any null part, such as a missing Bluetooth address, into the
		// text "null", so the combined string is always non-null.
		String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID
				+ m_szWLANMAC + m_szBTMAC;
		// compute md5
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
		// get md5 bytes
		byte p_md5Data[] = m.digest();
		// create a hex string
		int i = 0;
		// Each digest byte is shifted into 0 to 255 and padded to two hex digits. For example, -16
		// becomes 240, which gives "f0", and 5 gives "05". The 16 bytes yield 32 characters, which
		// are uppercased below.
		for (int offset = 0; offset < p_md5Data.length; offset++) {
			i = p_md5Data[offset];
			if (i < 0)
				i += 256;
			if (i <= 15)
				m_szUniqueID += "0";
			m_szUniqueID += Integer.toHexString(i);
		}
		// uppercase
		m_szUniqueID = m_szUniqueID.toUpperCase();
		Log.d("URL", m_szUniqueID);
		return m_szUniqueID;
	}

}
