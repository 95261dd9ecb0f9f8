/*
 * Collects a star rating and comment text for one order and posts them to the server. onCreate
 * reads the order id and list position from the intent and creates the loading helper and the
 * preference store that the request uses. onClick checks that both a rating and text are present
 * before calling sendRequestForInsertEvalute. On status 0 the screen shows the server's message,
 * sets RESULT_OK with the rating as a float and the original position, and finishes.
 * OrderDetailsActivity relays that result to its own caller.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
 * 订单评价
 *
 */
public class OrderEvaluateActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.back_btn)
    LinearLayout back_btn;
    @ViewInject(R.id.ratingBar)
    private RatingBar    ratingBar;
    @ViewInject(R.id.evalute)
    private EditText     contentTxt;
    @ViewInject(R.id.evaluteSubmit)
    private TextView     evaluteSubmit;
    private String       orderId;
    private int          position;
    private LodingWaitUtil lodUtil;
    private SharePreferenceUtil spData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluate_activity);
        ViewUtils.inject(this);
        lodUtil = new LodingWaitUtil(OrderEvaluateActivity.this);
        // The "DATA_MYHOUSE" store supplies the commenter's real name and the cell code that are
        // sent with the comment.
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        orderId = getIntent().getStringExtra("orderId");
        // Defaults to 0 when absent. It is echoed unchanged in the success result.
        position = getIntent().getIntExtra("position", 0);
        initView();
    }

    private void initView() {
        title.setText("订单评价");
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        evaluteSubmit.setOnClickListener(this);
    }

    /**
     * level is the rating bar's value as text, such as "4.0" for four stars, as built in onClick.
     */
    private void sendRequestForInsertEvalute(String content, String level) {
        RequestParam rp = new RequestParam();
        rp.put("orderId", orderId);
        rp.put("commentContent", content);
        rp.put("starLevel", level);
        rp.put("commentUser", spData.getRealName());
        // The cell code is sent as its string form under houseId.
        rp.put("houseId", String.valueOf(spData.getCellCode()));
        AbHttpUtil http =AbHttpUtil.getInstance(OrderEvaluateActivity.this);
        http.post(DConfig.getUrl("orderItem/orderItemCommentController/add.do"), rp, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
                super.onStart();
                lodUtil.showAlertDialog();
            }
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
                            ToastUtil.showShort(OrderEvaluateActivity.this, msg);
                            Intent intent = new Intent();
                            // The level is read from the rating bar again as a float, not taken
                            // from the string that was sent. The caller can therefore read it as a
                            // float extra.
                            intent.putExtra("level", ratingBar.getRating());
                            intent.putExtra("position", position);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // Any non-zero status shows a fixed failure text, and the server's
                            // message is not shown.
                            ToastUtil.showShort(OrderEvaluateActivity.this, "评价失败！");
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged. The screen stays open with no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
                ToastUtil.showShort(OrderEvaluateActivity.this, error.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.evaluteSubmit:
                String content = contentTxt.getText().toString();
                // The float is turned into text, so three stars give "3.0" and an untouched bar
                // gives "0.0", which the next check rejects.
                String rating = String.valueOf(new Float(ratingBar.getRating()));
                if (StringUtils.isEmpty(rating) || "0.0".equals(rating)) {
                    showToast("请输入评价星级！");
                    return;
                }
                // The rating is checked before the text, so with both missing only the star prompt
                // is shown.
                if (StringUtils.isEmpty(content)) {
                    showToast("请输入评价内容！");
                    return;
                }
                // Runs only when both checks pass, so no request is posted without a star level
                // and comment text.
                sendRequestForInsertEvalute(content,rating);
                break;
            default:
                break;
        }
    }
}
