/*
 * Runs the first step of resetting or changing a password: the phone number and SMS code are
 * verified here, and then AltertwoActivity is opened with the phone number. The "fromMoreActivity"
 * extra only chooses the title, change versus forgot. Requesting a code posts with status "2",
 * keeps the code in the "DATA_MYHOUSE" preferences, and records which phone number it was sent to.
 * A two-minute countdown on the get-code view clears the code when it finishes. The alter button
 * accepts only when the typed code equals the stored code and the typed phone equals the recorded
 * one. The countdown is cancelled in onPause once the screen is finishing.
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
import com.mimevia.community.app.AllContants;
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
 * 找回/修改密码
 */
public class AlterActivity extends BaseActivity implements
        View.OnClickListener {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.back_btn)
    private LinearLayout backBtn;
    @ViewInject(R.id.alterMobile)
    private ClearableEditText alterMobile;
    @ViewInject(R.id.code)
    private ClearableEditText code;
    @ViewInject(R.id.getCode)
    private TextView getCode;
    @ViewInject(R.id.alterBtn)
    private Button alterBtn;
    /**
     * Chooses the title only; it defaults to false, which means the forgot-password mode.
     */
    private boolean isFromMoreActivity = false;
    private LodingWaitUtil loadUtil;
    /**
     * Overwritten by both sendGetSMSCode and the alter button with the current text of the phone
     * field.
     */
    private String regMobileStr;
    /**
     * Phone number the current code was sent to. It is set only after a successful code response,
     * so it stays null until then and every check against it fails.
     */
    private String codeMobileStr;
    private SharePreferenceUtil spData;
    private MyCount myCount;
    /**
     * Holds the most recently created AlterActivity and is assigned in onCreate.
     */
    public static AlterActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alter_activity);
        instance = this;
        ViewUtils.inject(this);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives false.
            isFromMoreActivity = intent.getBooleanExtra("fromMoreActivity",
                    false);
        }
        // Must come after the extra is read and the views are injected, because initListener sets
        // the title from isFromMoreActivity and uses the injected views.
        initListener();
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        loadUtil = new LodingWaitUtil(this);
        // 120000 ms total with a 1000 ms tick, shown on the getCode view.
        myCount = new MyCount(120000L,1000L,getCode,this,false);
    }

    private void initListener() {
        if (isFromMoreActivity) {
            title.setText("修改密码");
        } else {
            title.setText("忘记密码");
        }
        alterBtn.setOnClickListener(this);
        getCode.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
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
            case R.id.alterBtn:
                //检验手机号、验证码是否满足要求
                regMobileStr = alterMobile
                        .getEditableText().toString().trim();
                String codeStr = code.getEditableText().toString().trim();
                if (StringUtils.isEmpty(regMobileStr)) {
                    ToastUtil.showToastImmediately(getBaseContext(), "手机号为空！");
                    return;
                } else if (!EditCheckUtil.isPhoneNumber(regMobileStr)) {
                    ToastUtil.showToastImmediately(getBaseContext(), "手机格式不正确！");
                    return;
                } else if (StringUtils.isEmpty(codeStr)) {
                    ToastUtil.showToastImmediately(getBaseContext(), "验证码为空！");
                    return;
                } else if (StringUtils.isEmpty(spData
                        .getVerificationCode())) {
                    ToastUtil.showToastImmediately(getBaseContext(),
                            "验证码错误,请重新获取！");
                    return;
                } else if (!codeStr.equals(spData
                        .getVerificationCode()) || !regMobileStr.equals(codeMobileStr)) {
                    ToastUtil.showToastImmediately(getBaseContext(),
                            "验证码错误,请重新获取！");
                    return;
                }
                // Only the verified phone number is handed to the next step.
                Intent intent = new Intent(this, AltertwoActivity.class);
                intent.putExtra(DConfig.Field.MOBILEPHONE, regMobileStr);
                startActivity(intent);
                break;
        }
    }

    private void sendGetSMSCode() {
        regMobileStr = alterMobile.getEditableText().toString()
                .trim();
        if (!EditCheckUtil.isPhoneNumber(regMobileStr)) {
            ToastUtil.showToastImmediately(getBaseContext(),
                    "手机号格式不正确，请重新输入！");
            return;
        } else {
            RequestParam rq = new RequestParam();
            // Final copy for the callback, because regMobileStr can change if the user edits the
            // field and presses a button before the response arrives.
            final String requestMobile = regMobileStr;
            rq.put("mobilePhone", regMobileStr);
            // Status "2" marks a password-reset request; the sub-account screen sends "1".
            rq.put("status", "2");

            AbHttpUtil.getInstance(this).post(DConfig.getUrl("user/RegController/getCode.do"), rq,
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

                            if (!StringUtils.isEmpty(content)) {
                                JSONObject jsonObj;
                                try {
                                    jsonObj = new JSONObject(content);
                                    int status = jsonObj.optInt("status");
                                    String message = jsonObj.optString("message");
                                    if (status == 0) {
                                        JSONObject result = jsonObj
                                                .optJSONObject("result");
                                        spData
                                                .setVerificationCode(result
                                                        .optString("code"));
                                        // Binds the stored code to the phone number it was
                                        // requested for, which the alter check relies on.
                                        codeMobileStr = requestMobile;

                                        myCount.start();
                                        getCode.setClickable(false);
                                        // When the countdown ends, the view is re-enabled with its
                                        // label and background restored, and the code is erased so
                                        // it can no longer pass.
                                        myCount.setIsFinishListener(new MyCount.IsFinishListener() {
                                            @Override
                                            public void FinishChange() {
                                                getCode.setClickable(true);
                                                getCode.setBackgroundColor(getResources().getColor(R.color.gray));
                                                getCode.setText("获取验证码");
                                                spData.setVerificationCode("");
                                            }
                                        });

                                    } else {
                                        ToastUtil.showLong(AlterActivity.this, message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.showLong(AlterActivity.this, e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              String responseBody, Throwable e) {
                            // A transport failure shows the throwable's message.
                            showToast(e.getMessage());
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            loadUtil.cancelAlertDialog();
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown is only cancelled when the screen is finishing, so it keeps running while
        // AltertwoActivity is on top and the code stays valid on return.
        if(isFinishing()){
            myCount.cancel();
        }
    }
}
