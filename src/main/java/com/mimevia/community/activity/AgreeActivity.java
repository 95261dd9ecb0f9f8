/*
 * Shows the registration agreement. Views are injected by ViewUtils, the title is set and the back
 * button finishes the screen. The text is read from the asset "doc.txt" in GB2312 one character at
 * a time and placed in the read TextView. If the asset cannot be opened or read, a fallback
 * message is shown instead.
 */
package com.mimevia.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * @className AgreeActivity.java
 * @classDescription 用户协议
 */
public class AgreeActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.back_btn)
    private LinearLayout backBtn;
    @ViewInject(R.id.read)
    TextView read;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree);
        ViewUtils.inject(this);
        title.setText("注册协议");
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        readText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    private void readText() {
        StringBuffer buffer = new StringBuffer();
        try {
            // The asset must be GB2312-encoded; any other encoding displays as garbled text.
            InputStream fis = getResources().getAssets().open("doc.txt");
            InputStreamReader isr = new InputStreamReader(fis, "GB2312");
            Reader in = new BufferedReader(isr);
            int ch;
            // read returns -1 at end of stream, which ends the loop; each other value is one
            // decoded char.
            while ((ch = in.read()) > -1)
                buffer.append((char) ch);
            in.close();
            read.setText(buffer.toString());
        } catch (IOException e) {
            // Any IOException replaces the text with a message that the agreement does not exist.
            read.setText("注册协议不存在!");
        }
    }
}
