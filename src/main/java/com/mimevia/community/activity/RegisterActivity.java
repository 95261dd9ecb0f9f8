/*
 * Runs the first registration step, where a phone number is verified by SMS code before the user
 * moves to RegisterActivity2. Tapping getCode posts the number to the getCode endpoint. On status
 * 0 the returned code is stored in the "DATA_MYHOUSE" preferences, the number is remembered in
 * codeMobile, and the MyCount countdown starts. Tapping nextBtn compares the typed code and number
 * against that stored pair and opens step two for a result. The stored code is cleared when the
 * countdown finishes, so a code is accepted only while its countdown runs.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.mimevia.community.utils.EditCheckUtil;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.MyCount;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.widget.ClearableEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title：注册界面
 *
 */
public class RegisterActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Trimmed text of the number and code fields, captured only when nextBtn is tapped.
     */
    private String regMobileStr;
    private String codeStr;
    /**
     * Number the current stored code was requested for; null until a getCode request returns
     * status 0.
     */
    private String codeMobile;
    private MyCount myCount;
    private LodingWaitUtil loadUtil;
    @ViewInject(R.id.back_btn)
    private LinearLayout backBtn;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.regMobile)
    private ClearableEditText regMobile;
    @ViewInject(R.id.code)
    private ClearableEditText code;
    @ViewInject(R.id.getCode)
    private TextView getCode;
    @ViewInject(R.id.nextBtn)
    private Button nextBtn;
    @ViewInject(R.id.tv_agree)
    private TextView tv_agree;
    private SharePreferenceUtil spData;
    /**
     * Points at the most recently created instance; it is set in onCreate.
     */
    public static  RegisterActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        instance=this;
        ViewUtils.inject(this);
        // Uses the same preferences file name as the other registration steps, and holds the
        // verification code between getCode and nextBtn.
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        initListener();
        loadUtil = new LodingWaitUtil(this);
        // The countdown is given the getCode view so it can drive that button; it is started in
        // sendGetSMSCode and cancelled in onPause.
        myCount = new MyCount(120000, 1000, getCode, this, false);
    }

    private void initListener() {
        title.setText("手机号注册");
        getCode.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        tv_agree.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_agree.setText("\"" + getResources().getString(R.string.app_name) + "\"");

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.getCode:
                sendGetSMSCode();
                break;
            case R.id.nextBtn:
                // The checks below run in order and stop at the first failure, so at most one
                // toast is shown per tap.
                regMobileStr = regMobile.getEditableText().toString().trim();
                codeStr = code.getEditableText().toString().trim();

                if (StringUtils.isEmpty(regMobileStr)) {
                    ToastUtil.showToastImmediately(getBaseContext(), "手机号为空！");
                    return;
                }
                if (EditCheckUtil.isPhoneNumber(regMobileStr) == false) {
                    ToastUtil.showToastImmediately(getBaseContext(), "请输入正确的手机号!");
                    return;
                }
                if (StringUtils.isEmpty(codeStr)) {
                    ToastUtil.showToastImmediately(getBaseContext(), "验证码为空！");
                    return;
                }
                // An empty stored code means no code was received yet, or the countdown has
                // already finished and cleared it.
                if (StringUtils.isEmpty(spData.getVerificationCode())) {
                    ToastUtil.showToastImmediately(getBaseContext(),
                            "验证码错误,请重新获取！");
                    return;
                }
                // Both the code and the number must match what getCode returned. Changing the
                // number after requesting a code fails here even if the code is right.
                if (!codeStr.equals(spData.getVerificationCode())
                        || !regMobileStr.equals(codeMobile)) {
                    ToastUtil.showToastImmediately(getBaseContext(),
                            "验证码错误,请重新获取！");
                    return;
                }

                Intent intent = new Intent(getBaseContext(),
                        RegisterActivity2.class);
                intent.putExtra("regMobileStr", regMobileStr);
                // Request code 1 is what onActivityResult checks before passing a successful
                // result up.
                startActivityForResult(intent, 1);
                // Clears the typed code so that returning from step two needs it entered again.
                code.setText("");

                break;
            case R.id.tv_agree:  //注册协议
                Intent intentAgree = new Intent(getBaseContext(), AgreeActivity.class);
                startActivity(intentAgree);
                break;

            default:
                break;
        }
    }

    /**
     * RESULT_OK with request 1 means the later steps completed, and the returned data is forwarded
     * to this screen's caller. Code 2 is what RegisterActivity2 sets when the step after it was
     * cancelled, so the whole chain closes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                Log.d("tag", "--------");
                if (requestCode == 1) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            case 2:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 发送获取验证码
     *
     */
    private void sendGetSMSCode() {
        // Reads the number again here rather than using the field set by nextBtn, because the user
        // may not have tapped nextBtn yet.
        final String regMobileStr = regMobile.getEditableText().toString().trim();
        if (!EditCheckUtil.isPhoneNumber(regMobileStr)) {
            ToastUtil.showToastImmediately(getBaseContext(), "手机号格式不正确，请重新输入！");
            return;
        }

        RequestParam rq = new RequestParam();

        rq.put("mobilePhone", regMobileStr);
        rq.put("status", "1");
        AbHttpUtil.getInstance(this).post(
                DConfig.getUrl("user/RegController/getCode.do"), rq,
                new AbStringHttpResponseListener() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The wait dialog shown here is dismissed in onFinish.
                        loadUtil.showAlertDialog();
                    }

                    public void onSuccess(int statusCode, String content) {

                        // An empty body does nothing: no toast, no code stored, no countdown.
                        if (StringUtils.isEmpty(content) == false) {
                            try {
                                JSONObject jsonObj = new JSONObject(content);
                                int status = jsonObj.optInt("status");
                                String message = jsonObj.optString("message");
                                if (status == 0) {
                                    spData.setVerificationCode(jsonObj
                                            .optJSONObject("result")
                                            .optString("code"));
                                    // Records which number this code belongs to, so nextBtn can
                                    // reject a different number.
                                    codeMobile = regMobileStr;
                                    myCount.start();
                                    // Blocks repeat requests until the finish listener below makes
                                    // the button clickable again.
                                    getCode.setClickable(false);
                                    myCount.setIsFinishListener(new MyCount.IsFinishListener() {
                                        @Override
                                        public void FinishChange() {
                                            getCode.setClickable(true);
                                            getCode.setTextColor(Color.parseColor("#4A4A4A"));
                                            getCode.setText("获取验证码");
                                            // Clearing the stored code here makes any later
                                            // nextBtn tap fail the empty-code check until a new
                                            // code is fetched.
                                            spData.setVerificationCode("");
                                        }
                                    });
                                } else {
                                    ToastUtil.showLong(RegisterActivity.this,
                                            message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.showLong(RegisterActivity.this,
                                        e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseBody,
                                          Throwable e) {
                        ToastUtil.showLong(RegisterActivity.this,
                                e.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadUtil.cancelAlertDialog();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown is cancelled only when this screen is closing. Opening step two also
        // pauses it, and the countdown keeps running then.
        if (isFinishing()) {
            myCount.cancel();
        }
    }

}
