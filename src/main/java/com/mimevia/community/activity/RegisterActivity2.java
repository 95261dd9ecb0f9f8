/*
 * Runs the second registration step, where a nickname, password and email are collected for the
 * number verified in step one. Each tap on regBtn validates the fields in a fixed order. It sends
 * the register request only when a network is available. A status-0 reply opens RegisterActivity3
 * for a result. onActivityResult turns that result into the code RegisterActivity expects:
 * RESULT_OK with the password added, or 2 when the final step was left.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.CommonEditCheckUtil;
import com.mimevia.community.utils.DialogUtil;
import com.mimevia.community.utils.EditCheckUtil;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.MyTextWatcher;
import com.mimevia.community.utils.NetCheck;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.widget.ClearableEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title：注册2
 *
 */
public class RegisterActivity2 extends BaseActivity implements View.OnClickListener {

    private LodingWaitUtil loadUtil;
    @ViewInject(R.id.back_btn)
    private LinearLayout backBtn;
    @ViewInject(R.id.phone_number)
    private TextView phone_number;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.nickname)
    private ClearableEditText nickname;
    @ViewInject(R.id.regPsw)
    private ClearableEditText regPsw;
    @ViewInject(R.id.regSurePsw)
    private ClearableEditText regSurePsw;
    @ViewInject(R.id.email)
    private ClearableEditText email;
    @ViewInject(R.id.regBtn)
    private Button regBtn;
    /**
     * The nickname, password and email fields are read when regBtn is tapped. The mobile string is
     * read from the launching intent.
     */
    private String regMobileStr;
    private String regPswStr;
    private String regSurePswStr;
    private String regEmail;
    private String regNickname;
    private SharePreferenceUtil spData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_activity2);
        ViewUtils.inject(this);
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        initListener();
        loadUtil = new LodingWaitUtil(this);
    }

    private void initListener() {
        title.setText("填写注册信息");
        regBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        // Comes from the "regMobileStr" extra set by RegisterActivity.
        regMobileStr = getIntent().getStringExtra("regMobileStr");
        // Only the length is tested: 11 characters get the mobile-number label, and any other
        // length gets the card-number label.
        if (regMobileStr.length() == 11) {
            phone_number.setText("您已验证的手机号码:" + regMobileStr);
        } else {
            phone_number.setText("已验证市民卡号:" + regMobileStr);
        }
        // Each watcher gets its field and a pattern matching the characters outside the allowed
        // set: letters and digits for both, and also the CJK ideograph range for the nickname.
        nickname.addTextChangedListener(new MyTextWatcher(nickname, "[^a-zA-Z0-9\u4E00-\u9FA5]"));
        regPsw.addTextChangedListener(new MyTextWatcher(regPsw, "[^a-zA-Z0-9]"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.regBtn:

                regNickname = nickname.getEditableText().toString().trim();
                regEmail = email.getEditableText().toString().trim();
                // The passwords are not trimmed, so leading and trailing spaces count toward the
                // length check and the match check.
                regPswStr = regPsw.getEditableText().toString();
                regSurePswStr = regSurePsw.getEditableText().toString();

                if (StringUtils.isEmpty(regNickname)) {
                    ToastUtil.showToastImmediately(getBaseContext(), "昵称为空！");
                    return;
                } else {
                    // Each character above 0xFF counts as two. For example, two Chinese characters
                    // plus "ab" become "****ab", which is six characters long for nickNameCheck.
                    String temp = regNickname.replaceAll("[^\\x00-\\xff]", "**"); //把中文转换成**,用来计算字数
                    if (!EditCheckUtil.nickNameCheck(temp)) {
                        ToastUtil.showToastImmediately(getBaseContext(), "昵称请设置为4到16位!");
                        return;
                    }
                }


                if (StringUtils.isEmpty(regPswStr)) {
                    ToastUtil.showToastImmediately(getBaseContext(), "密码为空！");
                    return;
                }
                else {
                    if (!EditCheckUtil.passwordCheck(regPswStr)) {
                        ToastUtil.showToastImmediately(getBaseContext(), "密码请设置为4到16位!");
                        return;
                    }
                }

                if (StringUtils.isEmpty(regSurePswStr)) {
                    ToastUtil.showToastImmediately(getBaseContext(), "确认密码为空！");
                    return;
                }
                // Both strings are known to be non-empty by this point. On a mismatch only the
                // confirm field is cleared, so the user retypes just that.
                if (!StringUtils.isEmpty(regPswStr) && !StringUtils.isEmpty(regSurePswStr)) {
                    if (!regSurePswStr.equals(regPswStr)) {
                        regSurePsw.setText("");
                        ToastUtil.showToastImmediately(getBaseContext(), "密码与确认密码不相同，请重新输入！");
                        return;
                    }
                }
                if (StringUtils.isEmpty(regEmail)) {
                    ToastUtil.showToastImmediately(getBaseContext(), "邮箱为空！");
                    return;
                }
                if (!StringUtils.isEmpty(regEmail) && !CommonEditCheckUtil.isEmail(regEmail)) {
                    ToastUtil.showToastImmediately(getBaseContext(), "邮箱格式不正确！");
                    return;
                }
                // With no network the request is not sent, and DialogUtil shows its dialog
                // instead.
                if (NetCheck.isNetworkAvailable(this)) {
                    sendRegisterRequest();
                } else {
                    DialogUtil.ShowDialog(this);
                }
                break;

            default:
                break;
        }
    }

    /**
     * RESULT_OK comes from step three's start button. This returns the launching intent, which
     * still holds regMobileStr, with regPswStr added. RESULT_CANCELED comes from step three
     * closing without a result, for example through its back button. This becomes code 2, which
     * makes RegisterActivity finish too.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                Log.d("tag", "--------");
                if (requestCode == 1) {
                    Intent data2 = getIntent().putExtra("regPswStr",
                            regPswStr);
                    setResult(RESULT_OK, data2);
                    finish();
                }
                break;
            case RESULT_CANCELED:
                setResult(2);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 注册请求
     *
     */
    private void sendRegisterRequest() {
        RequestParam rq = new RequestParam();
        rq.put("mobilePhone", regMobileStr);
        rq.put("password", regPswStr);
        rq.put("petname", regNickname);
        rq.put("email", regEmail);
        // The fixed "type" value of "1" is sent with every register request.
        rq.put("type", "1");
        AbHttpUtil.getInstance(this).post(
                DConfig.getUrl("user/RegController/register.do"), rq,
                new AbStringHttpResponseListener() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        loadUtil.showAlertDialog();
                    }

                    public void onSuccess(int statusCode, String content) {
                        try {
                            Log.i("Get 请求返回成功JSON值: ",content);
                            // An empty body ends here with no toast, and the user stays on this
                            // screen.
                            if (StringUtils.isEmpty(content)) {
                                return;
                            }
                            JSONObject jsonObj = new JSONObject(content);
                            int status = jsonObj.optInt("status");
                            String message = jsonObj.optString("message");
                            // The server message is shown whatever the status is. Only status 0
                            // moves on to step three.
                            ToastUtil.showShort(RegisterActivity2.this, message);
                            if (status == 0) {
                                Intent intent = new Intent(
                                        RegisterActivity2.this,
                                        RegisterActivity3.class);
                                intent.putExtra("regMobileStr", regMobileStr);
                                intent.putExtra("regPswStr", regPswStr);
                                // Uses the same request code 1 that onActivityResult checks.
                                startActivityForResult(intent, 1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String responseBody,
                                          Throwable e) {
                        ToastUtil.showShort(RegisterActivity2.this,
                                e.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadUtil.cancelAlertDialog();
                    }
                });
    }

}
