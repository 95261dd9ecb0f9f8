/*
 * Shows the registration-success screen at the end of the three-step flow. Its two buttons decide
 * what reaches RegisterActivity2: the start button returns RESULT_OK, and the back button returns
 * no result.
 */
package com.mimevia.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;

/**
 * Title：注册3
 *
 */
public class RegisterActivity3 extends BaseActivity implements
        View.OnClickListener {

    private LodingWaitUtil loadUtil;
    @ViewInject(R.id.back_btn)
    private LinearLayout backBtn;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.startBtn)
    private Button startBtn;
    private SharePreferenceUtil spData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_activity3);
        ViewUtils.inject(this);
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        loadUtil = new LodingWaitUtil(this);
        initListener();
    }

    private void initListener() {
        title.setText("注册成功");
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        startBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.startBtn:
                // RESULT_OK travels back through RegisterActivity2 and RegisterActivity to whoever
                // opened registration, and closes each screen on the way.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.back_btn:
                // Finishing without setResult gives RESULT_CANCELED. RegisterActivity2 turns that
                // into code 2, so both earlier steps close.
                finish();
                break;
            default:
                break;
        }
    }

}
