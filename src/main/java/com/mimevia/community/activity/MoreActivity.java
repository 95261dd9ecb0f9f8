/*
 * A settings screen that handles sharing, about, feedback, a version check, password change, a
 * push on/off toggle, showing and clearing the cache, and logout. onCreate gets the system
 * services, then injects the annotated views before initView wires listeners and reads stored
 * settings. The push toggle writes the stored flag and starts or stops push; starting also
 * registers the alias through mAliasCallback, which retries on code 6002. Logout sends a GET with
 * a hashed device id, then clears stored login and push state, stops the chat service and opens
 * the login screen.
 */
package com.mimevia.community.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.demo.ShareContentCustomizeDemo;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.chat.ourtownchat.ChatWebSocketService;
import com.chat.ourtownchat.util.AccountUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.utils.ExampleUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.version.Versionparse;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The host comes from the system property "community.device", falling back to a default, and
     * is fixed once when the class loads.
     */
    private static final String user_logout = "http://" + System.getProperty("community.device", "api.community.example") + "/device/logout/user";

    @ViewInject(R.id.back_btn)
    LinearLayout back_btn;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.more_share)
    LinearLayout more_share;
    @ViewInject(R.id.more_about)
    LinearLayout more_about;
    @ViewInject(R.id.more_feedback)
    LinearLayout more_feedback;
    @ViewInject(R.id.more_version)
    LinearLayout more_version;
    @ViewInject(R.id.loginOutBtn)
    Button loginOutBtn;
    @ViewInject(R.id.change_password)
    private LinearLayout llChangePassword;
    @ViewInject(R.id.pushBtn)
    private CheckBox pushBtn;
    @ViewInject(R.id.tv_cache)
    TextView tv_cache;

    private SharePreferenceUtil spData;

    private String ailas;

    /**
     * Static so that the static isWorked can use it; it is assigned in each onCreate and stays
     * null until then.
     */
    private static ActivityManager myManager = null;

    private Versionparse version;
    TelephonyManager tm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        setContentView(R.layout.more_activity);
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        myManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Injection fills the @ViewInject fields, so it must run before initView, which
        // dereferences them.
        ViewUtils.inject(this);
        initView();

    }

    private void initView() {
        title.setText("设置");
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        more_about.setOnClickListener(this);
        more_feedback.setOnClickListener(this);
        more_version.setOnClickListener(this);
        more_share.setOnClickListener(this);
        loginOutBtn.setOnClickListener(this);
        llChangePassword.setOnClickListener(this);
        // The alias is read once here; both callbacks reuse this value, so a later change to the
        // stored alias is not seen until the activity is recreated.
        ailas = spData.getPushAilas();
        // Starts or stops push; the label listener below hands every change on to it.
        final CompoundButton.OnCheckedChangeListener pushListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    // Calling setChecked with the value the box already has does not fire the
                    // listeners again, so this does not loop.
                    pushBtn.setChecked(true);
                    spData.setPushFlag(true);
                    JPushInterface.resumePush(MoreActivity.this);
                    JPushInterface.setAliasAndTags(getApplicationContext(), ailas, null, mAliasCallback);

                } else {
                    pushBtn.setChecked(false);
                    spData.setPushFlag(false);
                    JPushInterface.stopPush(MoreActivity.this);

                }
            }
        };
        pushBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The push logic runs first, then the label is set: "开" aligned left when on, "关"
                // aligned right when off.
                pushListener.onCheckedChanged(buttonView, isChecked);
                if (isChecked) {
                    pushBtn.setText("开");
                    pushBtn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else {
                    pushBtn.setText("关");
                    pushBtn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
            }
        });
        // setChecked fires the listeners only when it changes the box's state; when it does, the
        // stored flag is written back and push is resumed or stopped to match it.
        if (spData.getPushFlag()) {
            pushBtn.setChecked(true);
        } else {
            pushBtn.setChecked(false);
        }
        // 缓存大小（MB）
        float cacheMb = BaseApplication.mInstance.getCacheSize() / (1024 * 1024f);
        double cacheSize = StringUtils.setDoubleScale(cacheMb);
        Log.d("tag", "cacheSize:" + cacheSize);
        tv_cache.setText("清除缓存（" + cacheSize + "M）");
    }

    /**
     * Scans up to 130 running services for the DownloadService class name; it needs myManager, so
     * it can only be called after an onCreate.
     */
    public static boolean isWorked() {
        ArrayList<ActivityManager.RunningServiceInfo> runningService = new ArrayList<ActivityManager.RunningServiceInfo>(myManager
                .getRunningServices(130));
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString()
                    .equals("com.mimevia.community.version.DownloadService")) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.more_about:
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.more_feedback:
                intent.setClass(this, FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.more_share:
                initSharePicPath();
                // Silent is true and the platform is null, so showShare leaves the platform unset.
                showShare(true, null, false);
                break;
            case R.id.more_version:
                // A second version check is refused while the download service runs; otherwise a
                // new Versionparse of type 1 starts, kept in the field so onDestroy can cancel it.
                if (isWorked()) {
                    ToastUtil.showShort(this, "下载正在进行，请等待");
                } else {
                    version = new Versionparse();
                    version.setContext(this);
                    version.setType(1);
                    version.execute("");
                }
                break;
            case R.id.loginOutBtn:
                // userLogout reads the user id while it builds its parameters, so it must run
                // before spData.clear() wipes the stored data.
                userLogout();
                spData.setLoginState(false);
                spData.clear();
                JPushInterface.stopPush(MoreActivity.this);
                // Set after clear so that it survives it; MainActivity then skips resuming push
                // until this flag is set true again.
                spData.setIS_PUSH(false);
                // The logout request runs asynchronously, so removing the activities and opening
                // the login screen do not wait for the server's answer.
                tack.removeAllActivity();
                stopService(new Intent(getBaseContext(), ChatWebSocketService.class));
                AccountUtil.removeLoginUser(getBaseContext());
                Intent it = new Intent(MoreActivity.this, LoginActivity.class);
                startActivity(it);
                break;
            // 前去修改密码
            case R.id.change_password:
                intent.setClass(this, AlterActivity.class);
                intent.putExtra("fromMoreActivity", true);
                startActivity(intent);

                break;
            case R.id.layout_cleanCache:
                showCleanCatchDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Confirm dismisses the dialog, clears the cache and shows 0M; cancel, the back key or a touch
     * outside only dismiss it.
     */
    private void showCleanCatchDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle2);
        dialog.setContentView(R.layout.customdialog);

        TextView tv = (TextView) dialog.findViewById(R.id.message);
        tv.setText("清理缓存后，在浏览使用过程中\n会增加流量，确定清除吗？");

        Button confirm_btn = (Button) dialog.findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                //--清除缓存
                BaseApplication.mInstance.clearCache();
                tv_cache.setText("清除缓存（0M）");
            }
        });

        Button cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * @param silent   是否不显示Notification
     * @param platform 分享模块
     */
    @SuppressWarnings("deprecation")
    private void showShare(boolean silent, String platform, boolean captureView) {
        // A new OnekeyShare is built on every call, so no share settings carry over between
        // shares.
        final OnekeyShare oks = new OnekeyShare();
        // notification icon
        oks.setNotification(R.drawable.icon, getString(R.string.app_name));
        // title
        oks.setTitle(getString(R.string.app_name));
        // text是分享文本
        oks.setText(getString(R.string.app_desc));

        // sdcard path
        oks.setImagePath(SHARE_IMAGE);// 确保sdcard下面存在此张图片
        oks.setUrl("http://share.community.example/admin/mycell/upload/down.htm");
        // 是否直接分享
        oks.setSilent(silent);
        // 设置分享渠道
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

        oks.show(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any version check still in progress.
        if (version != null) {
            version.cancel(true);
        }
    }

    /**
     * Sends the logout as a GET with the user id, device type "0", the hashed device id, the app
     * name and the app version.
     */
    private void userLogout() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams rp = new RequestParams();
        rp.put("user_id", spData.getUserId());
        rp.put("device_type", "0");
        rp.put("device_id", getM_szUniqueID());
        rp.put("app_name", "xqyz");
        rp.put("app_version", getString(R.string.app_version));
        Log.d("URL", rp.toString());
        client.get(user_logout, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    // optInt returns 0 when "code" is missing, so a JSON body without it is logged
                    // as success.
                    if (jsonObject.optInt("code") == 0) {
                        Log.i("cc", "用户退出成功");
                    } else {
                        Log.i("cc", "用户退出失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MoreActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });


    }

    /**
     * Concatenates the IMEI, the 15-character build-derived id, the Android ID, the Wi-Fi MAC and
     * the Bluetooth MAC, where any null part becomes the text "null". It then MD5-hashes the
     * result into 16 bytes and returns them as a 32-character uppercase hex string.
     */
    public String getM_szUniqueID() {
        String m_szImei = tm.getDeviceId();
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);
        // "35" followed by 13 digits
        String m_szAndroidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
        BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter contributes null instead of failing here.
        String m_szBTMAC = m_BluetoothAdapter != null ? m_BluetoothAdapter.getAddress() : null;
        String m_szLongID = m_szImei + m_szDevIDShort
                + m_szAndroidID + m_szWLANMAC + m_szBTMAC;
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
        String m_szUniqueID = "";
        for (int i = 0; i < p_md5Data.length; i++) {
            // The mask turns a signed byte into 0 to 255, e.g. byte -1 becomes 255, which is
            // written as "ff".
            int b = (0xFF & p_md5Data[i]);
            // if it is a single digit, make sure it have 0 in front (proper padding)
            if (b <= 0xF)
                m_szUniqueID += "0";
            // add number to string
            m_szUniqueID += Integer.toHexString(b);
        }   // hex string to uppercase
        // Uppercases the digest, e.g. "0aff…" becomes "0AFF…".
        m_szUniqueID = m_szUniqueID.toUpperCase();
        Log.d("URL", m_szUniqueID);
        return m_szUniqueID;
    }


    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {

            // Only code 6002 is handled: if the network is connected, the alias is set again after
            // 60000 ms with this same callback, so it keeps retrying each minute while the result
            // repeats; any other code does nothing.
            switch (code) {
                case 6002:
                    // 网络可用时一分钟后重新设置别名
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                JPushInterface.setAliasAndTags(getApplicationContext(), ailas, null, mAliasCallback);
                            }
                        }, 1000 * 60);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
