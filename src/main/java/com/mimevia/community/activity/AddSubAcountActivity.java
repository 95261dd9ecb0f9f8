/*
 * Runs the form that registers a sub-account under the signed-in master account, from a phone
 * number, a four-digit SMS code, a password entered twice and an ID-card number. The get-code
 * button posts the phone number to getCode.do with status "1", saves the returned code in the
 * "DATA_MYHOUSE" preferences, and starts a two-minute countdown on the button. When the countdown
 * finishes, it clears that stored code. The commit button checks the fields one at a time and
 * compares the typed code with the stored one before posting to register.do. So the stored code is
 * shared state: sendGetSMSCode writes it, commit reads it and the countdown erases it.
 */
package com.mimevia.community.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.AllContants;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.EditCheckUtil;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.MyCount;
import com.mimevia.community.utils.NetCheck;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className AddSubAcountActivity.java
 * @classDescription 添加分账号
 */
public class AddSubAcountActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageView tvBack;
    private EditText etSubName, etCheckNum, etPassword, etReCheckPassword;
    private EditText etUserNumber;
    private Button btCommit;
    Button btGetNumber;
    /**
     * Wait dialog: each request shows it in onStart and dismisses it in its completion callbacks.
     */
    private LodingWaitUtil loadUtil;
    /**
     * Preference store named "DATA_MYHOUSE". It holds the last SMS code received, and the master
     * account id sent with the registration.
     */
    SharePreferenceUtil spData;
    /**
     * Countdown that locks the get-code button while a code is valid.
     */
    private MyCount myCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sub_acount);
        InitView();
        InitListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void InitView() {
        tvBack = (ImageView) findViewById(R.id.activity_add_sub_acount_actionbar_back);
        etSubName = (EditText) findViewById(R.id.activity_add_sub_account_name);
        etCheckNum = (EditText) findViewById(R.id.activity_add_sub_account_commitNumber);
        etPassword = (EditText) findViewById(R.id.activity_add_sub_account_password);
        etReCheckPassword = (EditText) findViewById(R.id.activity_add_sub_account_Repassword);
        etUserNumber = (EditText) findViewById(R.id.activity_add_sub_account_userNumber);
        btCommit = (Button) findViewById(R.id.activity_add_sub_account_commit);
        btGetNumber = (Button) findViewById(R.id.activity_add_sub_account_getCommitNumber);
        loadUtil = new LodingWaitUtil(this);
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        // 120000 ms total with a 1000 ms tick, which is a two-minute lock shown on btGetNumber.
        myCount = new MyCount(120000L, 1000L, btGetNumber, this, false);
    }

    private void InitListener() {
        tvBack.setOnClickListener(this);
        btGetNumber.setOnClickListener(this);
        btCommit.setOnClickListener(this);
        etSubName.setOnClickListener(this);
    }

    @Override
    @TargetApi(9)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_add_sub_acount_actionbar_back:
                finish();
                break;
            case R.id.activity_add_sub_account_getCommitNumber:
                sendGetSMSCode();
                break;
            case R.id.activity_add_sub_account_commit:
                // Only the trimmed length is checked here, so any 11 characters pass. The digit
                // format is checked by EditCheckUtil only when a code is requested.
                if (etSubName.getText().toString().trim().length() != 11) {
                    showToast("请输入有效手机号");
                    etSubName.setText("");
                } else {
                    // Length is counted before trimming. For example, " 123" passes this check
                    // with length 4, but trims to "123" and then fails the code comparison further
                    // down.
                    if (etCheckNum.getText().toString().length() != 4) {
                        showToast("请输入四位验证码");
                        etCheckNum.setText("");
                    } else {
                        if (etPassword.getText().toString().trim().isEmpty()) {
                            showToast("请输入密码");
                            etPassword.setText("");
                        } else {
                            // Passwords shorter than 6 characters after trimming are rejected, and
                            // both password fields are cleared so the user retypes the pair.
                            if (etPassword.getText().toString().trim().length() < 6) {
                                showToast("请输入有效位数密码");
                                etPassword.setText("");
                                etReCheckPassword.setText("");
                            } else {
                                // checkString returns true when any listed punctuation character
                                // is present, so true means reject.
                                if (checkString(etPassword.getText().toString()
                                        .trim())) {
                                    showToast("密码不允许包含特殊字符");
                                    etPassword.setText("");
                                    etReCheckPassword.setText("");
                                } else {
                                    if (etPassword
                                            .getText()
                                            .toString()
                                            .trim()
                                            .equals(etReCheckPassword.getText()
                                                    .toString().trim())) {
                                        // The ID number must be at least 18 characters; longer
                                        // input also passes this check.
                                        if (etUserNumber.getText().toString()
                                                .trim().length() < 18) {
                                            showToast("请输入正确的身份证号");
                                            etUserNumber.setText("");
                                        } else {
                                            // Compares against the code saved by sendGetSMSCode.
                                            // After the countdown ends the saved code is "", so a
                                            // four-character entry can no longer match and a new
                                            // code must be requested.
                                            if (!etCheckNum.getText().toString().trim()
                                                    .equals(spData.getVerificationCode())) {
                                                showToast("验证码不正确");
                                            } else {
                                                if (NetCheck
                                                        .isNetworkAvailable(this)) {
                                                    // All three values are trimmed by editText2String
                                                    // before they are sent.
                                                    sendMessageToNet(
                                                            editText2String(etSubName),
                                                            editText2String(etPassword),
                                                            editText2String(etUserNumber));
                                                } else {
                                                    showToast("请检查你的网络状态");
                                                    return;
                                                }
                                            }
                                        }
                                    } else {
                                        showToast("两次密码输入不一致");
                                        etPassword.setText("");
                                        etReCheckPassword.setText("");
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the registration with fixed type fields "1". The masterAccount value comes from the
     * user id held in spData, which links the new phone to the current account.
     */
    private void sendMessageToNet(String phoneNum, String password,
                                  String userId) {
        RequestParam params = new RequestParam();
        params.put("mobilePhone", phoneNum);
        params.put("password", password);
        params.put("idCard", userId);
        params.put("masterAccount", spData.getUserId());
        params.put("mobileType", "1");
        params.put("systemType", "1");
        params.put("type", "1");
        if (AllContants.IS_DEBUG)
            Log.d("tag", "url is:" + DConfig.getUrl("user/RegController/register.do"));
        AbHttpUtil.getInstance(this).post(DConfig.getUrl("user/RegController/register.do"),
                params, new AbStringHttpResponseListener() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        loadUtil.showAlertDialog("正在注册中");
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // getString throws when "status" is missing, and the catch below then
                            // falls through to closing the dialog with no message shown.
                            String status = jsonObject.getString("status");
                            // Status "0" means accepted: the user sees the review-pending dialog
                            // and the screen closes.
                            if (status.equals("0")) {
                                showDialog("提示", "正在审核中");
                                finish();
                            } else {
                                showToast("注册失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The dialog is dismissed here and again in onFinish.
                        loadUtil.cancelAlertDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadUtil.cancelAlertDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        super.onFailure(statusCode, content, error);
                        loadUtil.cancelAlertDialog();
                    }
                });
    }

    /**
     * Reads an EditText as trimmed text, for values sent to the server.
     */
    private String editText2String(EditText editText) {
        return editText.getText().toString().trim();
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses find, so a single match anywhere is enough. The class holds ASCII punctuation plus
     * full-width Chinese punctuation. For example, "abc123" gives false and "abc#12" gives true.
     * Letters, digits and spaces never match.
     */
    private boolean checkString(String name) {
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(name);
        return m.find();
    }

    /**
     * Requests an SMS code for the typed phone after EditCheckUtil accepts its format. On success
     * it arms the countdown that later invalidates the code.
     */
    private void sendGetSMSCode() {
        String regMobileStr = etSubName.getEditableText().toString().trim();
        if (!EditCheckUtil.isPhoneNumber(regMobileStr)) {
            showToast("手机号格式不正确，请重新输入！");
            return;
        } else {
            RequestParam rq = new RequestParam();
            rq.put("mobilePhone", regMobileStr);
            // Status "1" marks this request as registration; the password-reset screen sends "2"
            // to the same endpoint.
            rq.put("status", "1");

            AbHttpUtil.getInstance(this).post(
                    DConfig.getUrl("user/RegController/getCode.do"), rq,
                    new AbStringHttpResponseListener() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            loadUtil.showAlertDialog();
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            if (AllContants.IS_DEBUG) {
                                Log.i("Get 请求返回成功JSON值: ",
                                        content);
                            }

                            // An empty response body is ignored, with no message to the user.
                            if (!StringUtils.isEmpty(content)) {
                                JSONObject jsonObj;
                                try {
                                    jsonObj = new JSONObject(content);
                                    // optInt yields 0 when "status" is absent or not numeric,
                                    // which takes the success branch.
                                    int status = jsonObj.optInt("status");
                                    String message = jsonObj.optString("message");
                                    if (status == 0) {
                                        JSONObject result = jsonObj
                                                .optJSONObject("result");
                                        // Saves the code so the commit check can compare against
                                        // it.
                                        spData.setVerificationCode(result.optString("code"));
                                        // The button is disabled for the countdown. The finish
                                        // listener below re-enables it, restores its label and
                                        // colour, and wipes the saved code.
                                        myCount.start();
                                        btGetNumber.setClickable(false);
                                        myCount.setIsFinishListener(new MyCount.IsFinishListener() {
                                            @Override
                                            public void FinishChange() {
                                                btGetNumber.setClickable(true);
                                                btGetNumber.setTextColor(Color.parseColor("#4A4A4A"));
                                                btGetNumber.setText("获取验证码");
                                                spData.setVerificationCode("");
                                            }
                                        });

                                    } else {
                                        // A non-zero status shows the server's own message.
                                        ToastUtil.showLong(
                                                AddSubAcountActivity.this,
                                                message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.showLong(AddSubAcountActivity.this,
                                            e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              String responseBody, Throwable e) {
                            // A transport failure shows the throwable's message.
                            ToastUtil.showLong(AddSubAcountActivity.this,
                                    e.getMessage());
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // onFinish dismisses the wait dialog after both success and failure.
                            loadUtil.cancelAlertDialog();
                        }
                    });
        }
    }
}
