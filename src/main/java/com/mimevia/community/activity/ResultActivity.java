/*
 * Logs in using a card id passed by the launching screen, then stores the returned profile and
 * moves on to city selection. onCreate hands the card id and a fixed password to logg, which
 * validates them and checks the network before sendLoginRequest2 posts the login. On status "0"
 * the success callback saves the account, starts an offline-message fetch, broadcasts a websocket
 * reconnect and posts message 0 to mHandler. It then opens CitySelectActivity and finishes. The
 * handler copies fields from resultObj into preferences, so resultObj must be set before that
 * message is posted.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.ourtownchat.ChatWebSocketService;
import com.chat.ourtownchat.SocketMessage;
import com.chat.ourtownchat.db.DbService;
import com.chat.ourtownchat.http.HttpUtil;
import com.chat.ourtownchat.module.Response;
import com.chat.ourtownchat.util.AccountUtil;
import com.chat.ourtownchat.util.CookieExpireUtil;
import com.chat.ourtownchat.util.SocketMessageUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.NetCheck;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends BaseActivity{
    @ViewInject(R.id.title)
	private TextView title;
    @ViewInject(R.id.back_btn)
	private LinearLayout backBtn;

    /**
     * Wait dialog shown as soon as the screen opens and again with login text when the request
     * starts; the login response handler's onFinish cancels it.
     */
    private LodingWaitUtil loadUtil;

    /**
     * Preferences file "DATA_MYHOUSE"; only mHandler's message 0 writes the profile into it here.
     */
    private SharePreferenceUtil spData;

    private String userName;
    private String passWord;

    /**
     * Filled by the login success callback just before message 0 is posted; the handler
     * dereferences it without a null check.
     */
    private JSONObject resultObj;


    protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
        spData = new SharePreferenceUtil(
                this, "DATA_MYHOUSE");
        ViewUtils.inject(this);
        loadUtil = new LodingWaitUtil(this);
        title.setText("验证结果");
        loadUtil.showAlertDialog();


        // If the "cardid" extra is absent this is null, and logg stops at its empty-username
        // branch without sending a request.
        String cardid=getIntent().getStringExtra("cardid");
        String password="PASSWORD_PLACEHOLDER";


        logg(cardid, password);

    }

    /**
     * Checks run in a fixed order, username, then password, then network; the login request is
     * sent only when all three pass, and each failure shows its own toast instead.
     */
    public void logg(String username,String passwd) {
        userName = username;
        passWord = passwd;
        if (StringUtils.isEmpty(userName)) {
            ToastUtil.showToastImmediately(getBaseContext(),
                    "用户名为空！");
        } else if (StringUtils.isEmpty(passWord)) {
            ToastUtil.showToastImmediately(getBaseContext(),
                    "密码为空！");
        } else if (NetCheck.isNetworkAvailable(this)) {
            sendLoginRequest2();
        } else {
            ToastUtil.showToastImmediately(getBaseContext(), "无网络连接！");

        }

    }
    /**
     * Built during field initialisation, so it is tied to the thread that constructs the activity.
     * Only message 0 is handled; any other what value is ignored.
     */
    private Handler mHandler=new Handler(){

        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    // Login state is set to false, the username to a single space and the password
                    // to empty before the profile fields are copied in.
                    spData.setLoginState(false);
                    spData.setUserName(" ");
                    spData.setPsw("");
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
                    // The push alias is taken from the "column1" field of the result.
                    spData.setPushAilas(resultObj.optString("column1"));
                    spData.setIS_PUSH(true);

                    // optInt yields 0 and optString yields an empty string when a key is missing,
                    // so absent fields overwrite stored values with those defaults.
                    spData.setRegionId(resultObj.optInt("regionId"));
                    spData.setRegionName(resultObj.optString("regionName"));
                    spData.setHouseId(resultObj.optInt("houseId"));
                    spData.setHouseName(resultObj.optString("hourseName"));

                    // City and cell entries are filled from the same regionId/regionName and
                    // houseId/hourseName keys as the region and house entries, so each pair ends
                    // up holding identical values.
                    spData.setCityCode(resultObj.optInt("regionId"));
                    spData.setCityName(resultObj.optString("regionName"));

                    spData.setCellCode(resultObj.optInt("houseId"));
                    spData.setCellName(resultObj.optString("hourseName"));

                    break;
            }
        };
    };

    /**
     * Sends the stored userName and passWord; replies come back through the anonymous handler
     * below, whose onFinish closes the dialog on both success and failure.
     */
    private void sendLoginRequest2() {
        loadUtil.showAlertDialog("登录中...");
        HttpUtil.login(getBaseContext(),
                userName, passWord, new JsonHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Log.d("tag", "onFinish");
                        loadUtil.cancelAlertDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        Log.d("tag", "onSuccess:" + statusCode);
                        // 如果响应为过期状态，不用继续执行
                        if (CookieExpireUtil.getInstance().needRelogin(
                                statusCode, null, getBaseContext()))
                            return;
                        // A missing status becomes an empty string, which falls into the else
                        // branch like any non-"0" status.
                        String status = response.optString("status", "");
                        if ("0".equals(status)) {

                            try {
                                // Throws if "result" is missing or not an object; the catch below
                                // then only prints the trace, so nothing is saved and the screen
                                // stays open.
                                resultObj = response.getJSONObject("result");
                                /**
                                 * 记录登录用户基本信息
                                 */
                                AccountUtil.saveLoginUser(getBaseContext(),
                                        resultObj.optString("realName"),
                                        resultObj.optString("headUrl"), resultObj.optString("token"),
                                        HttpUtil.getJSESSIONID(), resultObj.optString("username"),resultObj.optString("userId"));

                                // The offline-message fetch and the reconnect broadcast do not
                                // wait for each other; both are fired before navigation, and the
                                // fetch's reply may arrive after this activity has finished.
                                sentOfflineMsg();

                               start();
                                // The preference writes are queued to mHandler rather than run
                                // inline, so they can run after startActivity and finish below
                                // have been called.
                                mHandler.sendEmptyMessage(0);

                                Intent intent =new Intent(ResultActivity.this,CitySelectActivity.class);
                                startActivity(intent);
                                finish();

                            } catch (JSONException e) {

                                e.printStackTrace();

                            }

                        } else {

                            // An error message is shown only when the response carries a non-empty
                            // "message", inflated into the login_msg layout and displayed as a
                            // custom toast.
                            if (!TextUtils.isEmpty(response.optString("message"))) {

                                View myView = LayoutInflater.from(
                                        getBaseContext()).inflate(
                                        R.layout.login_msg, null);
                                ((TextView) myView.findViewById(R.id.lodingTxt))
                                        .setText(response
                                                .optString("message"));
                                ToastUtil.showToastImmediately(
                                        getBaseContext(), 0, 0, myView);
                            }
                        }

                    }

                    // Covers failures that come with a JSON body; the user sees the same fixed
                    // connection-failed text whatever the status code.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        Log.d("tag", "onFailure");
                        View myView = LayoutInflater.from(getBaseContext())
                                .inflate(R.layout.login_msg, null);
                        ((TextView) myView.findViewById(R.id.lodingTxt))
                                .setText("连接失败了");
                        ToastUtil.showToastImmediately(getBaseContext(), 0, 0,
                                myView);
                    }

                    // Covers failures whose body is plain text; the text is only logged, and the
                    // toast shows the same fixed message as the JSON variant.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        Log.d("tag", "onFailure:responseString"
                                + responseString);
                        View myView = LayoutInflater.from(getBaseContext())
                                .inflate(R.layout.login_msg, null);
                        ((TextView) myView.findViewById(R.id.lodingTxt))
                                .setText("连接失败了");
                        ToastUtil.showToastImmediately(getBaseContext(), 0, 0,
                                myView);
                        if (CookieExpireUtil.getInstance().needRelogin(
                                statusCode, null, getBaseContext())) {

                        }
                    }
                });
    }

    /**
     * Pulls messages stored for this user and writes each into the local database, using the login
     * cookie or session that HttpUtil holds.
     */
    private void sentOfflineMsg() {
        HttpUtil.messageget(getBaseContext(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Response wrapper = new Response(response);
                Log.i("response messageget", "" + response);
                // Messages are processed only when the Response wrapper reports success; otherwise
                // the reply is just logged.
                if (wrapper.success) {

                    try {
                        JSONArray messages = response.getJSONArray("messages");
                        // Each message is converted by SocketMessageUtil, passed to
                        // deleteApplySocketMessage and then saved. An empty array saves nothing,
                        // and a parse failure stops the loop with earlier messages already stored.
                        for (int i = 0; i < messages.length(); i++) {
                            JSONObject jsonObject = messages.getJSONObject(i);
                            SocketMessage socketMessage = SocketMessageUtil
                                    .createSocketMessage(jsonObject);
                            DbService dbService = DbService
                                    .getInstance(getBaseContext());
                            dbService.deleteApplySocketMessage(socketMessage);
                            dbService.saveSocketMessage(socketMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

            }

        });
    }

    /**
     * Sends a broadcast with the reconnect action and the ReconnetctWebsocket value under
     * "connect"; any receiver registered for that action decides what to do with it.
     */
    private void start(){
        Intent intent = new Intent(ChatWebSocketService.ReconnectWebSocketBroadcastAction);
        intent.putExtra("connect", ChatWebSocketService.ReconnetctWebsocket);
        sendBroadcast(intent);
    }
}
