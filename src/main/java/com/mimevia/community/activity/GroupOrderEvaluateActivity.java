/*
 * Collects a star rating and a text comment for an order and posts them. The request goes to the
 * goods comment endpoint when the intent's type is 1, and to the group-buy comment endpoint for
 * any other value. On server status 0, the screen returns RESULT_OK with the caller's "position"
 * extra, so the caller can update the matching list row, and then closes. Any other status shows a
 * fixed failure toast and leaves the screen open for another attempt.
 */
package com.mimevia.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单评价
 */
public class GroupOrderEvaluateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the intent (default 0) and returned unchanged in the result intent.
     */
    private int position;
    @ViewInject(R.id.evalute)
    private EditText contentTxt;
    @ViewInject(R.id.ratingBar)
    private RatingBar ratingBar;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.evaluteSubmit)
    private TextView evaluteSubmit;
    @ViewInject(R.id.back_btn)
    LinearLayout back_btn;

    /**
     * Sent as the comment's order id; it must be passed in the intent extras.
     */
    private String orderId;

    private LodingWaitUtil lodUtil;
    private SharePreferenceUtil spData;

    /**
     * 1 selects the goods comment endpoint; 0 (the default) or any other value selects the
     * group-buy one.
     */
    private int type;//区分商城评价与团购评价

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluate_activity);
        ViewUtils.inject(this);

        lodUtil = new LodingWaitUtil(this);
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");

        orderId = getIntent().getStringExtra("orderId");
        position = getIntent().getIntExtra("position", 0);

        initView();
    }

    private void initView() {
        // Read here rather than in onCreate, but before any click can use it.
        type = getIntent().getIntExtra("type", 0);
        title.setText("订单评价");

        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        evaluteSubmit.setOnClickListener(this);
    }


    private void sendRequestForInsertEvalute(String content, String level) {
        RequestParam rp = new RequestParam();
        rp.put("orderId", orderId);
        rp.put("commentContent", content);
        rp.put("starLevel", level);
        // The commenter is the stored real name, with no check for the "null" text.
        rp.put("commentUser", spData.getRealName());
        rp.put("houseId", String.valueOf(spData.getCellCode()));

        Log.d("tag", "type:" + type);
        Log.d("tag", "RequestParam:" + rp.getParamsList());

        // Set on every path, so it is never null when posted.
        String url = null;
        if (type == 1) {
            url = DConfig.getUrl("goods/goodsOrderCommentController/add.do");
        } else {//团购评价
            url = DConfig.getUrl("orderItem/orderItemCommentController/add.do");
        }

        AbHttpUtil.getInstance(this).post(url, rp, new AbStringHttpResponseListener() {
            public void onStart() {
                super.onStart();
                lodUtil.showAlertDialog();
            }

            ;

            @Override
            public void onFinish() {
                super.onFinish();
                lodUtil.cancelAlertDialog();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject jsonObject = new JSONObject(content);
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            String msg = jsonObject.optString("message");
                            ToastUtil.showShort(GroupOrderEvaluateActivity.this, msg);
                            Intent intent = new Intent();
                            intent.putExtra("position",position);
                            // Sends position back to the caller together with RESULT_OK; the
                            // screen then closes.
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            // Any non-zero status shows the same fixed message, whatever the
                            // server says.
                            ToastUtil.showShort(GroupOrderEvaluateActivity.this, "评价失败！");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ;

            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
                ToastUtil.showShort(GroupOrderEvaluateActivity.this, error.getMessage());
            }
        });
    }

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.evaluteSubmit:
                String content = contentTxt.getText().toString();
                // The float rating is turned into text such as "3.5", or "3.0" for three whole
                // stars; with no stars selected, this gives "0.0".
                String rating = String.valueOf(new Float(ratingBar.getRating()));
                // "0.0" means no stars were chosen, so an empty rating is rejected before the
                // content is checked.
                if (StringUtils.isEmpty(rating) || "0.0".equals(rating)) {
                    showToast("请输入评价星级！");
                    return;
                }
                if (StringUtils.isEmpty(content)) {
                    showToast("请输入评价内容！");
                    return;
                }

                // The rating is sent as its float text, for example "4.0", as starLevel.
                sendRequestForInsertEvalute(content, rating);
                break;
            default:
                break;
        }


    }
}
