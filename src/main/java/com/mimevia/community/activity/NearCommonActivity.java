/*
 * Shows a pull-to-refresh, paged list of posts of one category, picked by the "HOUSETYPE" intent
 * extra, for the user's cell. Each page comes from the list endpoint and is merged into saleList,
 * which the adapter displays. A header pull reloads page 1 and replaces the items. A footer pull
 * asks for the next page and appends it. The page and clearFlag fields are shared between these
 * listeners and the response callback, and a failed or non-zero-status response steps page back.
 * The post button opens a deploy screen whose returned entity is put at the top, and tapping a row
 * opens the detail screen for that category.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.lidroid.xview.annotation.event.OnItemClick;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.SaleActivityEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.SaleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName:NearCommonActivity Description: 附近通用列表
 */
public class NearCommonActivity extends BaseActivity implements View.OnClickListener {
    /* View */
    @ViewInject(R.id.back_btn)
    private LinearLayout backBtn;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.localBtn)
    private Button localBtn;
    @ViewInject(R.id.salebtn)
    private Button salebtn;// 发起
    @ViewInject(R.id.sale_list)
    private ListView sale_list;// 信息
    @ViewInject(R.id.layout)
    private LinearLayout layout;// 发起布局
    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mAbPullToRefreshView;// 刷新
    /**
     * Adapter over saleList; refreshList passes it the current saleList after every change.
     */
    private SaleAdapter sa;
    private LodingWaitUtil lodUtil;
    // 变量数据
    private List<SaleActivityEntity> list;// 网络接收消息
    /**
     * The displayed items, shared by the response merge, the inserts in onActivityResult and the
     * position lookup in onImageItemClick.
     */
    private List<SaleActivityEntity> saleList = new ArrayList<SaleActivityEntity>();
    /**
     * True means the next successful page replaces saleList instead of appending to it; header
     * refresh and scope switch set it true, footer refresh sets it false.
     */
    private boolean clearFlag = false;
    private SharePreferenceUtil spData;
    /**
     * One-based page number sent to the server; the footer increments it before requesting, and
     * failures step it back so the next pull asks for the same page again.
     */
    private int page = 1;
    /**
     * Request codes tell which deploy screen returned; both results are handled the same way.
     */
    private static final int DEPLOY_ACTIVITY = 1;
    private static final int DEPLOY_COMMON = 2;
    /**
     * Sent as the "type" parameter and flipped between 0 and 1 by the scope button case in
     * onClick.
     */
    private int type = 0;// 0:同城 1:本小区
    /**
     * Category from the intent, default 0; it picks the title label, the oprateType parameter and
     * which deploy and detail screens open.
     */
    private int houseType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near_common_activity);
        ViewUtils.inject(this);
        lodUtil = new LodingWaitUtil(this);
        // Preference store that supplies the cell code used as houseId, the house id and the
        // certification flag.
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        initListener();
        // The first load runs with clearFlag false; saleList is still empty, so appending gives
        // the same result as replacing.
        sendRequestForFindList(page);
    }

    private void initListener() {
        localBtn.setTextSize(12);
        localBtn.setVisibility(View.VISIBLE);
        // The post layout is hidden when the certification flag is "2" or when the stored cell
        // code differs from the house id.
        if ("2".equals(spData.getCertificationFlag())
                || spData.getCellCode() != spData.getHouseId()) {// 不显示发起按钮
            layout.setVisibility(View.GONE);
        }

        houseType = getIntent().getIntExtra("HOUSETYPE", 0);
        // Macro.houseType maps the numeric category to the label shown both as the title and on
        // the post button.
        title.setText(Macro.houseType.get(houseType));
        salebtn.setText(Macro.houseType.get(houseType));

        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        salebtn.setOnClickListener(this);

        sa = new SaleAdapter(this, saleList);
        sale_list.setAdapter(sa);
        mAbPullToRefreshView
                .setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

                    @Override
                    public void onHeaderRefresh(AbPullToRefreshView view) {
                        // Pull-down restarts from page 1 and marks the result to replace the
                        // current items.
                        page = 1;
                        clearFlag = true;
                        sendRequestForFindList(page);
                    }
                });
        mAbPullToRefreshView
                .setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

                    @Override
                    public void onFooterRefresh(AbPullToRefreshView view) {
                        // Example: with pages 1 and 2 shown, page becomes 3; if that request
                        // fails, page goes back to 2.
                        clearFlag = false;
                        page++;
                        sendRequestForFindList(page);
                    }
                });
    }

    /**
     * 刷新list
     */
    private void refreshList(final List<SaleActivityEntity> items) {
        // Posts the adapter update to the main thread so it works from any caller; the adapter
        // gets saleList itself, not a copy made here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sa.refreshAdapter(items);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.localBtn:// 同城或者本小区
                // Toggles the scope between 0 and 1, relabels the button, then reloads from page
                // 1, replacing the list.
                if (type == 0) {
                    localBtn.setText(getString(R.string.switch_bxq));
                    type = 1;
                } else {
                    localBtn.setText(getString(R.string.switch_tc));
                    type = 0;
                }
                page = 1;
                clearFlag = true;
                sendRequestForFindList(page);
                break;

            case R.id.salebtn:
                // Category 1 uses ActivityDeployActivity, others NearComDeployActivity; the
                // request code records which one was started.
                if (houseType == 1) {// 活动
                    Intent intent = new Intent(this, ActivityDeployActivity.class);
                    intent.putExtra("HOUSETYPE", houseType);
                    startActivityForResult(intent, DEPLOY_ACTIVITY);
                } else {
                    Intent intent = new Intent(this, NearComDeployActivity.class);
                    intent.putExtra("HOUSETYPE", houseType);
                    startActivityForResult(intent, DEPLOY_COMMON);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results that carry data count; the returned entity is inserted at index 0 so it
        // shows first without a reload, and page is left as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == DEPLOY_ACTIVITY && data != null) {
                SaleActivityEntity entity = (SaleActivityEntity) data
                        .getSerializableExtra("entity");
                saleList.add(0, entity);
                refreshList(saleList);
            }
            if (requestCode == DEPLOY_COMMON && data != null) {
                SaleActivityEntity entity = (SaleActivityEntity) data
                        .getSerializableExtra("entity");
                saleList.add(0, entity);
                refreshList(saleList);
            }
        }
    }

    /**
     * 活动列表
     * 
     * @param page
     */
    private void sendRequestForFindList(int page) {
        // Parameters: page number, page size from Macro.PAGESIZE, the cell code as houseId, the
        // category as oprateType, and the scope.
        RequestParam rp = new RequestParam();
        rp.put("page", String.valueOf(page));
        rp.put("maxResult", Macro.PAGESIZE);
        rp.put("houseId", String.valueOf(spData.getCellCode()));
        rp.put("oprateType", String.valueOf(houseType));
        rp.put("type", String.valueOf(type));
        AbHttpUtil.getInstance(this).post(
                DConfig.getUrl("operation/operationController/list.do"), rp,
                new AbStringHttpResponseListener() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        lodUtil.showAlertDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Both refresh indicators are stopped because either a header or a footer
                        // pull may have started this request.
                        lodUtil.cancelAlertDialog();
                        mAbPullToRefreshView.onHeaderRefreshComplete();
                        mAbPullToRefreshView.onFooterRefreshComplete();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        list = new ArrayList<SaleActivityEntity>();
                        try {
                            if (!StringUtils.isEmpty(content)) {
                                Log.d("tag", "content" + content);
                                JSONObject jsonObject = new JSONObject(content);
                                int status = jsonObject.optInt("status");
                                // Only status 0 with a "result" array changes saleList; any other
                                // response keeps the old items, and a nonzero status moves page
                                // back.
                                if (status == 0) {
                                    JSONArray jsonArr = jsonObject
                                            .optJSONArray("result");
                                    if (jsonArr != null) {
                                        for (int i = 0; i < jsonArr.length(); i++) {
                                            JSONObject jsonObj = jsonArr
                                                    .optJSONObject(i);
                                            SaleActivityEntity entity = new SaleActivityEntity();
                                            entity.setId(jsonObj.optString("operationId"));
                                            entity.setName(StringUtils.replaceHtmlTag(jsonObj
                                                    .optString("theme")));
                                            entity.setTime(jsonObj.optString("createTime"));
                                            entity.setOprateDetail(jsonObj.optString("oprateDetail"));
                                            entity.setIcon(jsonObj.optString("image"));
                                            list.add(entity);
                                        }
                                        // clearFlag is read when the response arrives, so it
                                        // reflects whichever refresh action ran last.
                                        if (clearFlag) {
                                            saleList.clear();
                                        }
                                        // Example: page 2 returns 10 items with clearFlag false,
                                        // so saleList grows from 10 to 20.
                                        saleList.addAll(list);
                                        refreshList(saleList);
                                    }

                                } else {
                                    if (NearCommonActivity.this.page > 1) {
                                        NearCommonActivity.this.page -= 1;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                            Throwable error) {
                        super.onFailure(statusCode, content, error);
                        // A network failure rolls page back just as a non-zero status does, and
                        // shows the error message as a toast.
                        if (NearCommonActivity.this.page > 1) {
                            NearCommonActivity.this.page -= 1;
                        }
                        ToastUtil.showShort(NearCommonActivity.this,
                                error.getMessage());
                    }
                });
    }

    @OnItemClick(R.id.sale_list)
    public void onImageItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent();
        // Category 1 rows open ActivityDetailActivity and others open NearCommonDetailActivity;
        // position indexes saleList directly, and the row's creation time goes along to be shown
        // as the publish time.
        if (houseType == 1) {
            intent.setClass(this, ActivityDetailActivity.class);
            intent.putExtra("id", saleList.get(position).getId());
            intent.putExtra("time", saleList.get(position).getTime());
            intent.putExtra("HOUSETYPE", houseType);
            startActivity(intent);
        } else {
            intent.setClass(this, NearCommonDetailActivity.class);
            intent.putExtra("id", saleList.get(position).getId());
            intent.putExtra("time", saleList.get(position).getTime());
            intent.putExtra("HOUSETYPE", houseType);
            startActivity(intent);
        }
    }
}
