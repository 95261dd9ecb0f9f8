/*
 * Shows a paged list of reverse group-buy entries fetched from the server, with pull-down to
 * refresh and pull-up to load more. onCreate injects the views, builds the adapter over saleList,
 * and requests page 1. The header and footer listeners set the shared page and clearFlag fields
 * before calling sendRequestForFindList. That request's success callback parses the JSON rows into
 * entities, then either replaces or appends to saleList. A publish button opens another screen for
 * a result, and the entity it returns is inserted at the top of the list.
 */
package com.mimevia.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.mimevia.community.entity.InversionGrouponEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.InversionGrouponAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: InversionGrouponActivity.java
 * @Description: 反向团购列表
 */
public class InversionGrouponActivity extends BaseActivity implements
        View.OnClickListener {
    
    /* block:全局属性 */
    /** 返回 */
    @ViewInject(R.id.back_btn)
    private LinearLayout backBtn;
    
    /** 抬头 */
    @ViewInject(R.id.title)
    private TextView title;
    
    /** 下拉刷新控件 */
    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mAbPullToRefreshView;
    
    /** 列表 */
    @ViewInject(R.id.in_list)
    private ListView in_list;
    
    /** 发布 */
    @ViewInject(R.id.p_btn)
    private Button p_btn;
    
    /** 适配器 */
    private InversionGrouponAdapter inver;
    
    /* block:私有属性 */
    /** 是否清空列表(下拉刷新) */
    private boolean clearFlag = false;
    
    /** 界面所用到的数据 */
    private List<InversionGrouponEntity> list;
    
    /** 列表数据的集合 */
    private List<InversionGrouponEntity> saleList = new ArrayList<InversionGrouponEntity>();
    
    /** 页码 */
    private int page = 1;
    
    /**
     * Preferences store named "DATA_MYHOUSE"; its cell code is sent as houseId and is compared
     * with its house id to decide whether publishing is offered.
     */
    private SharePreferenceUtil spData;
    
    /**
     * Request code passed to startActivityForResult for the publish screen and checked again in
     * onActivityResult.
     */
    private static final int DEPLOY_IVSERVION = 1;
    
    /** 提示框工具类 */
    private LodingWaitUtil lodUtil;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inversion_groupon_activity);
        // Must run after setContentView and before initListener, because the @ViewInject fields
        // stay null until injection.
        ViewUtils.inject(this);
        lodUtil = new LodingWaitUtil(this);
        // Created before initListener and the first request, since both read from it.
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        initListener();
        // The first load uses page 1 with clearFlag false; saleList is still empty here, so
        // appending gives the same result as replacing.
        sendRequestForFindList(page);
    }
    
    /**
     * @Title: initListener
     * @Description: 初始化控件和监听
     */
    private void initListener() {
        title.setText("反向团购");
        backBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);
        p_btn.setOnClickListener(this);
        // The publish button is hidden when the certification flag is "2" or when the cell code
        // and house id differ.
        if ("2".equals(spData.getCertificationFlag())
                || spData.getCellCode() != spData.getHouseId()) {
            p_btn.setVisibility(View.GONE);
        }
        // The adapter is built over saleList, and every later refreshAdapter call passes that same
        // list object.
        inver = new InversionGrouponAdapter(this, saleList);
        in_list.setAdapter(inver);
        
        mAbPullToRefreshView
                .setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
                    
                    @Override
                    public void onHeaderRefresh(AbPullToRefreshView view) {
                        // Resetting to page 1 with clearFlag true makes the next successful
                        // response replace the list instead of appending to it.
                        page = 1;
                        clearFlag = true;
                        sendRequestForFindList(page);
                    }
                });
        mAbPullToRefreshView
                .setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
                    
                    @Override
                    public void onFooterRefresh(AbPullToRefreshView view) {
                        // False so the rows of the next page are appended after the existing ones.
                        clearFlag = false;
                        // The page is advanced before the request and is moved back when the response
                        // fails, but not when it holds no rows; a header refresh resets it to 1.
                        page++;
                        sendRequestForFindList(page);
                        
                    }
                });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                //返回
                finish();
                break;
            case R.id.p_btn:
                //发布
                Intent intent = new Intent();
                intent.setClass(this, InversionBugActivity.class);
                // The publish screen's result returns to onActivityResult under DEPLOY_IVSERVION.
                startActivityForResult(intent, DEPLOY_IVSERVION);
                break;
        }
    }
    
    /**
     * @Title: onImageItemClick @Description: 列表
     */
    @OnItemClick(R.id.in_list)
    public void onImageItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent();
        // The row position indexes saleList directly, which relies on the list view showing
        // saleList rows one to one.
        intent.putExtra("entity", saleList.get(position));
        intent.setClass(this, InversionDetailActivity.class);
        startActivity(intent);
    }
    
    // onActivityResult是接收返回的请求码,失败或者是直接退出的话data,data中为空
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data is null when the launched screen is closed without setting a result, so nothing is
        // added.
        if (data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == DEPLOY_IVSERVION) {
            InversionGrouponEntity entity = (InversionGrouponEntity) data.getSerializableExtra("entity");
            // Index 0 puts the newly published entry at the top; page and the server data are left
            // untouched.
            saleList.add(0, entity);
            inver.refreshAdapter(saleList);
        }
    }
    
    /**
     * @Title: sendRequestForFindList
     * @Description: 列表
     */
    private void sendRequestForFindList(int page) {
        RequestParam rp = new RequestParam();
        // The request sends the page number, the page size from Macro.PAGESIZE, and the cell code
        // as houseId.
        rp.put("page", String.valueOf(page));
        rp.put("maxResult", Macro.PAGESIZE);
        rp.put("houseId", String.valueOf(spData.getCellCode()));
        AbHttpUtil.getInstance(this).post(
                DConfig.getUrl("shop/revGroupBuyController/list.do"),
                rp,
                new AbStringHttpResponseListener() {
                    @Override
                    public void onStart() {
                        // 开始执行前
                        super.onStart();
                        // 显示加载框
                        lodUtil.showAlertDialog();
                    }
                    
                    // 获取数据成功会调用这里
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        // 获得商品数据
                        list = new ArrayList<InversionGrouponEntity>();
                        try {
                            if (!StringUtils.isEmpty(content)) {
                                JSONObject jsonObject = new JSONObject(content);
                                // optInt returns 0 when "status" is absent, so a response without
                                // a status field is handled as success.
                                int status = jsonObject.optInt("status");
                                if (status == 0) {
                                    // When "result" is missing or is not an array, nothing
                                    // changes: the list is not cleared and the page is not rolled
                                    // back.
                                    JSONArray jsonArr = jsonObject.optJSONArray("result");
                                    if (jsonArr != null) {
                                        for (int i = 0; i < jsonArr.length(); i++) {
                                            JSONObject jsonObj = jsonArr.optJSONObject(i);
                                            InversionGrouponEntity entity = new InversionGrouponEntity();
                                            // optString yields an empty string for any missing
                                            // key, so absent fields become "" rather than failing;
                                            // note that activityCount is stored as the current
                                            // count.
                                            entity.setRevGroupBuyId(jsonObj.optString("revGroupBuyId"));
                                            entity.setRevGroupBuyName(jsonObj.optString("revGroupBuyName"));
                                            entity.setRevGroupBuyPrice(jsonObj.optString("revGroupBuyPrice"));
                                            entity.setRevGroupBuyNum(jsonObj.optString("revGroupBuyNum"));
                                            entity.setEndTime(jsonObj.optString("endTime"));
                                            entity.setCurrentNum(jsonObj.optString("activityCount"));
                                            list.add(entity);
                                        }
                                        
                                        // Clearing happens only after a valid array arrives, so
                                        // old rows stay visible during a refresh; an empty array
                                        // on refresh leaves the list empty.
                                        if (clearFlag) {
                                            saleList.clear();
                                        }
                                        // 把获得到的商品数据加入到列表中,并更新适配器
                                        saleList.addAll(list);
                                        inver.refreshAdapter(saleList);
                                    }
                                } else {
                                    // A non-zero status undoes the footer's page advance. For
                                    // example, a load-more from 1 to 2 that gets an error status
                                    // returns page to 1. The page > 1 guard keeps the page from
                                    // dropping below 1.
                                    if (InversionGrouponActivity.this.page > 1) {
                                        InversionGrouponActivity.this.page -= 1;
                                    }
                                }
                                
                            }
                        }
                        catch (JSONException e) {
                            // A parse error is only logged; the page is not rolled back and the
                            // list keeps its previous rows.
                            e.printStackTrace();
                        }
                    }
                    
                    // 请求错误会调用这里
                    @Override
                    public void onFailure(int statusCode, String content,
                            Throwable error) {
                        super.onFailure(statusCode, content, error);
                        // A failed request rolls back the page the same way, so retrying load-more
                        // asks for the same page again.
                        if (InversionGrouponActivity.this.page > 1) {
                            InversionGrouponActivity.this.page -= 1;
                        }
                        // The toast shows the error's message text.
                        ToastUtil.showShort(InversionGrouponActivity.this,
                                error.getMessage());
                    }
                    
                    @Override
                    public void onFinish() {
                        // finish执行后
                        super.onFinish();
                        // Both refresh indicators are completed whichever one started the request,
                        // so neither stays spinning.
                        lodUtil.cancelAlertDialog();
                        mAbPullToRefreshView.onHeaderRefreshComplete();
                        mAbPullToRefreshView.onFooterRefreshComplete();
                    }
                    
                });
        
    }
}
