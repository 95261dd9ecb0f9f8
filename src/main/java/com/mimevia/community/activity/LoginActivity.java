/*
 * Runs the login screen: it restores the saved username (and the password when "remember" is on),
 * checks both fields, and posts them through HttpUtil.login. A response whose status is "0" leads
 * to five steps in order: store the account through AccountUtil, pull offline chat messages into
 * the local database, broadcast a websocket reconnect, post message 0 to mHandler, then open
 * CitySelectActivity and finish. The handler copies the profile in resultObj into shared
 * preferences and then binds the device to the user. That bind sends an MD5 hash built from
 * several hardware and system identifiers. The fields userName, passWord and resultObj carry state
 * between the click, the network callbacks and the handler, so each must be set before the step
 * that reads it.
 */
package com.mimevia.community.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.chat.ourtownchat.ChatWebSocketService;
import com.chat.ourtownchat.SocketMessage;
import com.chat.ourtownchat.db.DbService;
import com.chat.ourtownchat.http.HttpUtil;
import com.chat.ourtownchat.module.ChatContact;
import com.chat.ourtownchat.module.Response;
import com.chat.ourtownchat.util.AccountUtil;
import com.chat.ourtownchat.util.CookieExpireUtil;
import com.chat.ourtownchat.util.SocketMessageUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.Logger;
import com.mimevia.community.utils.NetCheck;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.widget.ClearableEditText;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {


    public static ChatContact loginUser;
    @ViewInject(R.id.loginBtn)
    private Button loginBtn;
    @ViewInject(R.id.loginBtn1)
    private Button loginBtn1;
    @ViewInject(R.id.loginName)
    private ClearableEditText loginName;
    @ViewInject(R.id.loginPsw)
    private ClearableEditText loginPsw;
    @ViewInject(R.id.register)
    private TextView register;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.ck_remenber)
    private CheckBox ck_remenber;
    /**
     * Preferences file "DATA_MYHOUSE"; holds the remembered credentials and, after login, the full
     * user profile.
     */
    private SharePreferenceUtil spData;
    /**
     * Set from the input fields or from logg() just before a request; the handler later saves
     * these same values as the remembered credentials.
     */
    private String userName, passWord;
    private LodingWaitUtil loadUtil;

    @ViewInject(R.id.forgetPsw)
    private TextView forgetPsw;

    /**
     * The "result" object of a successful login response; it must be assigned before mHandler gets
     * message 0, because the handler reads it without a null check.
     */
    private JSONObject resultObj;
    /**
     * Obtained in onCreate and used only when building the device id for user binding.
     */
    TelephonyManager tm;
    /**
     * Request code for RegisterActivity; onActivityResult acts only on results carrying this code.
     */
    public static final int REQUESTCODE = 0X01;
    public static final int REQUESTCODE_CLOSE = 0X02;
    /**
     * Device-bind endpoint; the host comes from the community.device system property, with a
     * built-in default when it is unset.
     */
    private static final String user_bind = "http://" + System.getProperty("community.device", "api.device-bind.example") + "/device/bind/user";


    /**
     * Choices for the registration dialog; index 0 opens Register1Activity and index 1 opens
     * RegisterActivity for a result.
     */
    private String items[] = {"市民卡号注册", "手机号注册"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设备信息
        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        setContentView(R.layout.login_activity);
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        loadUtil = new LodingWaitUtil(LoginActivity.this);
        // Injection has to follow setContentView so the @ViewInject ids resolve, and it has to
        // precede initListener, which dereferences those fields.
        ViewUtils.inject(this);
        initListener();
    }

    private void initListener() {

        title.setText(getResources().getString(R.string.app_name));

        loginBtn.setOnClickListener(this);
        loginBtn1.setOnClickListener(this);
        forgetPsw.setOnClickListener(this);
        register.setOnClickListener(this);
        // The saved username is always filled in, but the saved password is restored only when the
        // remember flag was stored as true.
        loginName.setText(spData.getUserName());
        ck_remenber.setChecked(spData.getRemenberPwd());
        if (spData.getRemenberPwd()) {
            loginPsw.setText(spData.getPsw());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.register:
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivityForResult(intent, REQUESTCODE);
                break;
            case R.id.loginBtn:
                // Both inputs are trimmed before checking, so a field holding only spaces counts
                // as empty; the username is checked first, so only one toast appears per click.
                userName = loginName.getEditableText().toString().trim();
                passWord = loginPsw.getEditableText().toString().trim();
                if (StringUtils.isEmpty(userName)) {
                    ToastUtil.showToastImmediately(getBaseContext(), "用户名为空！");
                } else if (StringUtils.isEmpty(passWord)) {
                    ToastUtil.showToastImmediately(getBaseContext(), "密码为空！");
                } else {
                    // The request goes out only when NetCheck reports a usable network; otherwise
                    // the user sees a no-connection toast and no dialog opens.
                    if (NetCheck.isNetworkAvailable(this)) {//有网络可用
                        sendLoginRequest2();
                    } else {
                        ToastUtil.showToastImmediately(getBaseContext(), "无网络连接！");
                    }
                }
                break;
            case R.id.loginBtn1:
                // Opens WebView1Activity as a plain start, with no result expected back.
                Intent intent1 = new Intent(LoginActivity.this, WebView1Activity.class);
                startActivity(intent1);

                break;
            case R.id.forgetPsw:
                Intent intent2 = new Intent(this, AlterActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    private void showDialog() {
        // Builds a list dialog from items; the index "which" selects the registration screen, and
        // only the mobile-number route asks for a result so it can auto-login.
        new AlertDialog.Builder(this).setTitle("选择注册方式").setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:

                                Intent intent = new Intent(LoginActivity.this, Register1Activity.class);
                                startActivity(intent);


                                break;
                            case 1:

                                Intent intent1 = new Intent(LoginActivity.this, RegisterActivity.class);
                                startActivityForResult(intent1, REQUESTCODE);
                                break;
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }


    /**
     * Repeats the button's validation for caller-supplied credentials; unlike the button path,
     * these values are not trimmed.
     */
    public void logg(String username, String passwd) {
        userName = username;
        passWord = passwd;
        if (StringUtils.isEmpty(userName)) {
            ToastUtil.showToastImmediately(getBaseContext(), "用户名为空！");
        } else if (StringUtils.isEmpty(passWord)) {
            ToastUtil.showToastImmediately(getBaseContext(), "密码为空！");
        } else {
            if (NetCheck.isNetworkAvailable(this)) {//有网络可用
                sendLoginRequest2();
            } else {
                ToastUtil.showToastImmediately(getBaseContext(), "无网络连接！");
            }
        }

    }


    /**
     * 注册返回后填入账号密码并自动登录
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("tag", "requestCode:" + requestCode);
        Log.d("tag", "resultCode:" + resultCode);

        // Only a RESULT_OK from the REQUESTCODE launch is handled; a cancelled registration or a
        // null Intent leaves the fields unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE:
                    if (data != null) {
                        String regMobileStr = data.getStringExtra("regMobileStr");
                        String regPswStr = data.getStringExtra("regPswStr");

                        loginName.setText(regMobileStr);
                        loginPsw.setText(regPswStr);
                        // Calling onClick with the login button sends the registered credentials
                        // through the same trim, empty and network checks as a manual tap.
                        onClick(loginBtn);
                    }
                    break;
            }//end switch
        }
    }

    /**
     * 发送登陆请求
     */
    private void sendLoginRequest() {
        // Older login path built on AbHttpUtil; here status is read as an int and 0 means success,
        // and the loading dialog is tied to onStart and onFinish.
        RequestParam rq = new RequestParam();
        rq.put("username", userName);
        rq.put("password", passWord);
        Log.d("tag", DConfig.getUrl("user/LogonController/login.do"));

        AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.post(DConfig.getUrl("user/LogonController/login.do"), rq, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                super.onStart();
                loadUtil.showAlertDialog();
            }

            // 获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content) {

                try {
                    Log.i("Get 请求返回成功: ", String.valueOf(statusCode));

                    if (!StringUtils.isEmpty(content)) {
                        JSONObject jsonObj = new JSONObject(content);
                        int status = jsonObj.optInt("status");
                        String message = jsonObj.optString("message");
                        if (status == 0) {//登录成功
                            resultObj = jsonObj.optJSONObject("result");
                            // The handler message is posted before finish(), so the profile is
                            // still saved even though this activity is closing.
                            mHandler.sendEmptyMessage(0);
                            Intent intent = new Intent(LoginActivity.this, CitySelectActivity.class);
                            startActivity(intent);

                            LoginActivity.this.finish();
                        } else {
                            ToastUtil.showShort(LoginActivity.this, message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 失败，调用
            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                ToastUtil.showShort(LoginActivity.this, error.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadUtil.cancelAlertDialog();
            }
        });
    }

    private void sendLoginRequest2() {
        // The dialog is shown before the request is sent, and the onFinish callback cancels it.
        loadUtil.showAlertDialog("登录中...");
        HttpUtil.login(getBaseContext(), userName, passWord, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                Log.d("tag", "onFinish");
                LoginActivity.this.loadUtil.cancelAlertDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("tag", "onSuccess:" + statusCode);
                // The response is handled only when CookieExpireUtil does not call for a fresh
                // login for this status code.
                if (!CookieExpireUtil.getInstance().needRelogin(statusCode, null, getBaseContext())) {
                    // The status is compared as a string with a default of "", so a missing status
                    // or any value other than "0" goes to the error branch.
                    String status = response.optString("status", "");
                    if ("0".equals(status)) {
                        try {
                            resultObj = response.getJSONObject("result");
                            // The session id comes from HttpUtil at this moment, so the login call
                            // must have finished and set it before this runs.
                            AccountUtil.saveLoginUser(getBaseContext(),
                                    resultObj.optString("realName"),
                                    resultObj.optString("headUrl"),
                                    resultObj.optString("token"),
                                    HttpUtil.getJSESSIONID(),
                                    resultObj.optString("username"),
                                    resultObj.optString("userId"));
                            // The order is offline fetch, then socket reconnect broadcast, then
                            // profile save; all three start before the next activity opens.
                            sentOfflineMsg();//获取离线消息
                            start();//连接socket
                            mHandler.sendEmptyMessage(0);
                            Intent intent = new Intent(LoginActivity.this, CitySelectActivity.class);
                            startActivity(intent);
                            LoginActivity.this.finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // A server error message is shown in the custom login_msg toast layout
                        // only when the message is non-empty; an empty message fails silently.
                        if (!TextUtils.isEmpty(response.optString("message"))) {
                            View myView = LayoutInflater.from(getBaseContext()).inflate(R.layout.login_msg, null);
                            TextView lodingTxt = (TextView) myView.findViewById(R.id.lodingTxt);
                            lodingTxt.setText(response.optString("message"));
                            ToastUtil.showToastImmediately(getBaseContext(), 0, 0, myView);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.d("tag", "onFailure");
                // The two onFailure overloads cover a failure with a JSON body and one with a
                // plain-text body; both show the same "connection failed" toast.
                View myView = LayoutInflater.from(getBaseContext()).inflate(R.layout.login_msg, null);
                TextView lodingTxt = (TextView) myView.findViewById(R.id.lodingTxt);
                lodingTxt.setText("连接失败了");
                ToastUtil.showToastImmediately(getBaseContext(), 0, 0, myView);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.d("tag", "onFailure:responseString" + responseString);
                View myView = LayoutInflater.from(getBaseContext()).inflate(R.layout.login_msg, null);
                TextView lodingTxt = (TextView) myView.findViewById(R.id.lodingTxt);
                lodingTxt.setText("连接失败了");
                ToastUtil.showToastImmediately(getBaseContext(), 0, 0, myView);
                if (CookieExpireUtil.getInstance().needRelogin(statusCode, null, getBaseContext())) {
                }
            }
        });
    }

    private void sentOfflineMsg() {
        // Fetches messages queued while offline and stores each one locally, but only when the
        // wrapped Response reports success.
        HttpUtil.messageget(getBaseContext(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response response2 = new Response(response);
                Log.i("response messageget", "" + response);
                if (response2.success) {
                    try {
                        JSONArray messages = response.getJSONArray("messages");
                        // The loop sits inside the try, so one malformed entry stops the messages
                        // after it from being saved, while the ones before it stay stored.
                        for (int i = 0; i < messages.length(); i++) {
                            JSONObject jsonObject = messages.getJSONObject(i);
                            SocketMessage socketMessage = SocketMessageUtil.createSocketMessage(jsonObject);
                            // For each message, a delete is issued through DbService before the
                            // save, using the same SocketMessage.
                            DbService.getInstance(getBaseContext()).deleteApplySocketMessage(socketMessage);
                            DbService.getInstance(getBaseContext()).saveSocketMessage(socketMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * 广播通知重连聊天连接
     */
    private void start() {
        // ChatWebSocketService is not called directly; it is reached by a broadcast whose
        // "connect" extra asks for a reconnect.
        Intent intent = new Intent(ChatWebSocketService.ReconnectWebSocketBroadcastAction);
        intent.putExtra("connect", ChatWebSocketService.ReconnetctWebsocket);
        sendBroadcast(intent);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 is handled, and it is posted only after a successful login has set
            // resultObj.
            switch (msg.what) {
                case 0:
                    // The credentials are always written, but on the next launch initListener
                    // restores the password only if this checkbox was ticked.
                    spData.setRemenberPwd(ck_remenber.isChecked());// 是否要记住此密码
                    spData.setLoginState(true);//设置登陆状态
                    spData.setUserName(userName);
                    spData.setPsw(passWord);
                    // Missing keys are stored as defaults: optString gives "" and optInt gives 0,
                    // so an absent regionId stores 0.
                    spData.setBirthday(resultObj.optString("birthday"));
                    spData.setCarport(resultObj.optString("carport"));
                    spData.setCertificationFlag(resultObj.optString("certificationFlag"));
                    spData.setEmail(resultObj.optString("email"));
                    spData.setGender(resultObj.optString("gender"));
                    spData.setHeadUrl(resultObj.optString("headUrl"));
                    spData.setIdCard(resultObj.optString("idCard"));
                    spData.setHourseNum(resultObj.optString("hourseNum"));
                    spData.setIdNum(resultObj.optString("idNum"));
                    spData.setIntroduce(resultObj.optString("introduce"));
                    spData.setMobilePhone(resultObj.optString("mobilePhone"));
                    spData.setPetname(resultObj.optString("petname"));
                    spData.setRealName(resultObj.optString("realName"));
                    spData.setUserId(resultObj.optString("userId"));
                    spData.setAddress(resultObj.optString("address"));
                    spData.setPushAilas(resultObj.optString("column1"));
                    spData.setIS_PUSH(true);
                    // 设置默认城市
                    spData.setRegionId(resultObj.optInt("regionId"));
                    spData.setRegionName(resultObj.optString("regionName"));
                    // 设置默认小区
                    spData.setHouseId(resultObj.optInt("houseId"));
                    spData.setHouseName(resultObj.optString("hourseName"));

                    //切换城市，切换小区
                    spData.setCityCode(resultObj.optInt("regionId"));
                    spData.setCityName(resultObj.optString("regionName"));
                    spData.setCellCode(resultObj.optInt("houseId"));
                    spData.setCellName(resultObj.optString("hourseName"));
                    //用户性质
                    spData.setMasterAccount(resultObj.optInt("masterAccount"));
                    //用户绑定
                    userBind();
                    break;
            }
        }
    };

    /**
     * 用户绑定
     */
    private void userBind() {
        // Sends user_id, a fixed token, device type "0", the hashed device id, the app name and
        // the version string as GET query parameters.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams rp = new RequestParams();
        rp.put("user_id", spData.getUserId());
        rp.put("token", "YOUR_BIND_TOKEN");
        rp.put("device_type", "0");
        rp.put("device_id", getM_szUniqueID());
        rp.put("app_name", "xqyz");
        rp.put("app_version", getString(R.string.app_version));
        Logger.d("URL", user_bind);
        client.get(user_bind, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject json = new JSONObject(new String(bytes));
                    // A reply code of 0 is logged as a successful bind; any other code, including
                    // a missing one read as 0 by optInt, goes only to the log.
                    if (json.optInt("code") == 0) {
                        Logger.i("cc", "用户绑定成功");
                    } else {
                        Logger.i("cc", "用户绑定失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If the body does not parse as JSON, the parser's message is shown as a
                    // toast.
                    Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * 获取设备id
     *
     * @return
     */
    public String getM_szUniqueID() {
        // m_szUniqueID starts as "" so the hex digits below can be appended one byte at a time.
        String m_szDevIDShort,m_szAndroidID,m_szWLANMAC,m_szBTMAC,m_szLongID,m_szUniqueID = "";		//设备唯一ID
        String m_szIMEI;								//设备ID
        BluetoothAdapter m_BluetoothAdapter;		//蓝牙
        WifiManager wm;								//Wifi

        // Reading the device id needs the phone-state permission; the value can be null, and
        // string concatenation would then insert "null".
        m_szIMEI = tm.getDeviceId();

		/* 另一个标识 */
        m_szDevIDShort = "35" + //we make this look like a valid IMEI
                Build.BOARD.length()%10+ Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
                Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
                Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
                Build.TAGS.length()%10 + Build.TYPE.length()%10 +
                Build.USER.length()%10;

		/* 取得android_id编号 */
        m_szAndroidID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

		/* 取得WLAN 的MAC 地址，这个需要android.permission.ACCESS_WIFI_STATE 权限 */
        wm = (WifiManager) getSystemService(WIFI_SERVICE);
        // Reading the MAC needs ACCESS_WIFI_STATE, as noted above; the result is joined into the
        // id as returned.
        m_szWLANMAC = wm.getConnectionInfo().getMacAddress();

		/* 取得bluetooth 的地址 */
        m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Devices without Bluetooth give a null adapter; the null address then appears as "null"
        // in the joined string.
        m_szBTMAC = m_BluetoothAdapter != null ? m_BluetoothAdapter.getAddress() : null;

		/* 串起来 */
        m_szLongID = m_szIMEI + m_szDevIDShort + m_szAndroidID+ m_szWLANMAC + m_szBTMAC ;

		/* 计算 MD5 */
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // update() is given the string's char count as the byte length, and getBytes() uses the
        // platform's default charset.
        m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
		/* 返回 MD5 编码 */
        byte p_md5Data[] = m.digest();
        // Each of the 16 digest bytes becomes two hex characters, giving 32 in all; 0x0A becomes
        // int 10, which is at most 15, so "0" is added before "a" to give "0a".
        for (int i = 0; i < p_md5Data.length; i++) {
            int b = (0xFF & p_md5Data[i]);
            if (b <= 0xF) // 低于 16， 补 0
                m_szUniqueID += "0";
            m_szUniqueID += Integer.toHexString(b); // 得到 16 进制数的字符表示
        }
        // toHexString gives lowercase, so the final uppercasing turns "0a" into "0A" and keeps the
        // id the same case every time.
        return m_szUniqueID.toUpperCase();
    }
}
