/*
 * Shows one order's details, fetched from the server by the order id passed in the launching
 * intent, and relays a rating result back to the screen that opened it. onCreate reads the extras,
 * injects the views, wires the listeners and creates the loading-dialog helper before it posts the
 * request, because the request's callbacks use that helper. A successful response fills the text
 * views, and an order whose status is exactly 已完成 reveals the rating button. A click carrying that
 * button's id opens OrderEvaluateActivity for a result; a RESULT_OK from it is passed up to this
 * screen's caller, and then this screen closes.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 订单详情
 *
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.back_btn)
    private LinearLayout backBtn;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.puBtn)
    private TextView puBtn;
    @ViewInject(R.id.orderNum)
    private TextView orderNum;
    @ViewInject(R.id.orderTime)
    private TextView orderTime;
    @ViewInject(R.id.orderRemark)
    private TextView orderRemark;
    @ViewInject(R.id.orderAddress)
    private TextView orderAddress;
    @ViewInject(R.id.orderName)
    private TextView orderName;
    @ViewInject(R.id.orderPhone)
    private TextView orderPhone;
    @ViewInject(R.id.total)
    private TextView total;
    @ViewInject(R.id.localBtn)
    private Button localBtn;//订单评价
    private String orderId;
    private int position;
    private LodingWaitUtil lodingUtil;
    private SharePreferenceUtil spData;
    @ViewInject(R.id.Status)
    private TextView Status;
    private String msg ;

    /**
     * Request code for the rating screen; onActivityResult matches it so that only that screen's
     * result is relayed.
     */
    public static final int REQUEST_ORDERDETAIL = 0X01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details_activity);
        // Read before OrderDetailsRequest runs, because it is the only key sent in the lookup.
        orderId = getIntent().getStringExtra("myOrderId");
        // Defaults to 0 when absent. It is only forwarded to the rating screen, which hands it
        // back in its result so the caller can find the matching row.
        position = getIntent().getIntExtra("position", 0);
        // Injection must run before initlistener, because that method dereferences the injected
        // views.
        ViewUtils.inject(this);
        initlistener();
        OrderDetailsRequest();
    }

    private void initlistener() {
        title.setText("订单详情");
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        puBtn.setOnClickListener(this);
        // Created here, ahead of OrderDetailsRequest, so that onStart can show the dialog and
        // onFinish can cancel it.
        lodingUtil = new LodingWaitUtil(OrderDetailsActivity.this);
    }

    private void OrderDetailsRequest() {
        RequestParam rp = new RequestParam();
        rp.put("orderId", orderId);
        AbHttpUtil http = AbHttpUtil.getInstance(OrderDetailsActivity.this);
        // The listener shows the dialog in onStart, fills views or toasts in onSuccess or
        // onFailure, and always cancels the dialog in onFinish.
        http.post(DConfig.getUrl("orderItem/orderItemController/find.do"), rp, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
                lodingUtil.showAlertDialog();
            }

            @Override
            public void onSuccess(int statuCode, String content) {
                try {
                    Log.i("Get  请求成功返回JSON值", content);
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject jsonObj = new JSONObject(content);
                        int status = jsonObj.optInt("status");
                        // Only status 0 fills the views. Any other status leaves the layout's
                        // defaults and shows no message.
                        if (status == 0) {
                            jsonObj.optString("message");
                            JSONObject json = jsonObj.optJSONObject("result");
                            // A missing or empty price shows as ￥0 rather than a bare currency
                            // sign.
                            if (StringUtils.isEmpty(json.optString("totalprice"))) {
                                total.setText("合计：￥0");
                            } else {
                                total.setText("合计：￥" + json.optString("totalprice").toString());
                            }
                            orderNum.setText(json.optString("orderId"));
                            orderTime.setText(json.optString("createTime"));
                            orderRemark.setText(json.optString("orderDetail"));
                            // Turns the coded house number into readable units. For example,
                            // "3*5#2-4-01" becomes "3期5栋2单元4层01", and the next line appends 室.
                            // Only the first two dashes are replaced.
                            String tempHouseNum = json.optString("receiveAddress").replace("*", "期").replace("#", "栋")
                                    .replaceFirst("-", "单元").replaceFirst("-", "层");
                            orderAddress.setText(tempHouseNum + "室");
                            orderName.setText(json.optString("receiveUserName"));
                            orderPhone.setText(json.optString("telephone"));
                            Status.setText(json.optString("orderStatus"));
                            // The comparison is exact, so any other status text keeps the rating
                            // button in its layout state.
                            if ("已完成".equals(json.optString("orderStatus"))) {
                                localBtn.setVisibility(View.VISIBLE);
                                localBtn.setText("评价");
                            }
                        }
                    }
                } catch (Exception e) {
                    // JSON parse errors are only logged, and the screen keeps whatever views were
                    // filled before the error.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
                ToastUtil.showShort(OrderDetailsActivity.this, error.getMessage());
            }

            @Override
            public void onFinish() {
                lodingUtil.cancelAlertDialog();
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
            case R.id.localBtn:
                Intent intent = new Intent(OrderDetailsActivity.this, OrderEvaluateActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_ORDERDETAIL);
                break;
            default:
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The data intent carries the level and position set by OrderEvaluateActivity. Finishing
        // right after setResult delivers it to this screen's caller.
        if (RESULT_OK == resultCode && REQUEST_ORDERDETAIL == requestCode) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
