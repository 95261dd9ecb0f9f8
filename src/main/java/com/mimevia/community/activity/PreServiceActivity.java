/*
 * Shows the signed-in user's service reservations as a paged list, fetched by POST with the stored
 * user id, a page number and a fixed page size. onCreate injects the views, builds the preference
 * store and loading dialog, wires the adapter and both pull listeners, then loads page 1. A
 * pull-down refresh or a RESULT_OK return from the order, detail or evaluation screen resets to
 * page 1 and replaces the rows. A pull-up asks for the next page and appends. Each reply is parsed
 * into entities and merged into serviceList, which the adapter also shows. A failed request moves
 * the page back and shows an error image and toast.
 */
package com.mimevia.community.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.PreServiceEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.viewcomponent.PreServiceAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业服务页面
 */
public class PreServiceActivity extends BaseActivity implements View.OnClickListener,
        PreServiceAdapter.TextViewCallBack, AdapterView.OnItemClickListener{

    /**
     * Log tag used by the request and result logging below.
     */
    public static final String TAG = "PreServiceActivity";
    @ViewInject(R.id.back_btn)
    LinearLayout back_btn;

    @ViewInject(R.id.pre_list)
    private ListView pre_list;

    @ViewInject(R.id.newPre)
    private LinearLayout newPre;

    @ViewInject(R.id.img)
    private ImageView img;

    private PreServiceAdapter adapter;

    @ViewInject(R.id.title)
    private TextView title;

    private SharePreferenceUtil spData;

    /**
     * Rebuilt at the start of every successful response, so it holds only that reply's rows until
     * they are merged into serviceList.
     */
    private List<PreServiceEntity> list;

    /**
     * The same list instance goes to the adapter's constructor and to refreshList, so rows are
     * only ever cleared from or appended to this one object.
     */
    private List<PreServiceEntity> serviceList = new ArrayList<PreServiceEntity>();

    private LodingWaitUtil lodingUtil;

    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mAbPullToRefreshView;

    /**
     * Set just before a request is sent: true for page-1 reloads, false for pull-up loads. Only
     * onSuccess reads it.
     */
    private boolean clearFalg = false;

    /**
     * Used both for the new-order screen and the detail screen. onActivityResult treats it and
     * REQUEST_LIST2 the same way.
     */
    public static final int REQUEST_LIST = 1;
    public static final int REQUEST_LIST2 = 2;
    private static final int REQUEST_CODE_EVALUATE = 3;  //评价请求
    /**
     * Current page, starting at 1. The listeners and onActivityResult set it before each request,
     * and the failure paths lower it by one but only while it is above 1.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pre_service_activity);
        // Must run before initView, because the annotated view fields are null until injection
        // fills them.
        ViewUtils.inject(this);
        // This preference store supplies the user id sent with every list request.
        this.spData = new SharePreferenceUtil(PreServiceActivity.this, "DATA_MYHOUSE");
        lodingUtil = new LodingWaitUtil(PreServiceActivity.this);
        initView();
        // First load: clearFalg is still false, so the rows are appended to the empty serviceList.
        sendRequestForPreList(1);
    }

    private void initView() {
        title.setText("物业服务");
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        newPre.setOnClickListener(this);
        // The adapter gets the loading dialog and preference store as well as the shared row list.
        adapter = new PreServiceAdapter(PreServiceActivity.this, serviceList, lodingUtil, spData);
        adapter.setCallBack(this);
        pre_list.setAdapter(adapter);
        pre_list.setOnItemClickListener(this);
        //设置下拉刷新监听器
        mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                // Replace rather than append, and start again from the first page.
                clearFalg = true;
                page = 1;
                sendRequestForPreList(page);
            }
        });
        //设置上拉加载监听器
        mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(AbPullToRefreshView view) {
                clearFalg = false;
                // page moves forward before the request is sent; a failed request moves it back.
                page++;
                sendRequestForPreList(page);
            }
        });
    }

    /**
     * 查服务列表
     */
    private void sendRequestForPreList(int page) {
        // Page goes as a string, and maxResult is the app-wide page size, so page N covers rows
        // (N-1)*size+1 to N*size.
        RequestParam params = new RequestParam();
        params.put("userId", spData.getUserId());
        params.put("page", String.valueOf(page));
        params.put("maxResult", Macro.PAGESIZE);

        Log.i(TAG, "useId-->" + spData.getUserId() + "page-->" + page + "maxResult-->" + Macro.PAGESIZE);
        // Asynchronous POST; the callbacks below run when the call starts, finishes, succeeds or
        // fails.
        AbHttpUtil.getInstance(PreServiceActivity.this).post(
                DConfig.getUrl("reservationServ/reservationServController/find.do"),
                params, new AbStringHttpResponseListener() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        lodingUtil.showAlertDialog();// 加载框
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        lodingUtil.cancelAlertDialog();
                        // Both header and footer completion are called because the callback does
                        // not know which gesture started the request.
                        mAbPullToRefreshView.onHeaderRefreshComplete();
                        mAbPullToRefreshView.onFooterRefreshComplete();
                    }

                    // 获取数据成功会调用这里
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // A fresh list for each reply means rows from an earlier reply are never
                        // added twice.
                        list = new ArrayList<PreServiceEntity>();
                        super.onSuccess(statusCode, content);
                        String resData = content;
                        try {
                            Log.i("Get 请求返回成功JSON值: ", resData);
                            if (!StringUtils.isEmpty(resData)) {
                                JSONObject jsonObj = new JSONObject(resData);
                                // Only status 0 fills the list. An empty body or any other status
                                // leaves the list as it is and shows no message.
                                int status = jsonObj.optInt("status");
                                jsonObj.optString("message");
                                if (status == 0) {

                                    JSONObject resultObject = jsonObj.optJSONObject("result");
                                    // One help value from the result object is copied into every
                                    // entity as its operate phone.
                                    String help = resultObject.optString("help");
                                    JSONArray resultArr = resultObject.optJSONArray("info");
                                    // When the info array is absent nothing changes, and the page
                                    // number is not moved back.
                                    if (resultArr != null) {
                                        for (int i = 0; i < resultArr.length(); i++) {
                                            JSONObject jsonObject = resultArr.getJSONObject(i);
                                            PreServiceEntity serviceEntity = new PreServiceEntity();
                                            serviceEntity.setReservId(jsonObject.optString("reservId"));
                                            serviceEntity.setServiceName(jsonObject.optString("reservType"));
                                            serviceEntity.setOperatePhone(help);
                                            serviceEntity.setServicePersonPrice(jsonObject.optString("reservcost"));
                                            serviceEntity.setServiceAddr(jsonObject.optString("address"));
                                            serviceEntity.setServiceContent(jsonObject.optString("reservMsg"));
                                            serviceEntity.setServiceTime(jsonObject.optString("reservTime"));
                                            serviceEntity.setServiceStatuCode(jsonObject.optInt("reservStatusCode"));
                                            serviceEntity.setServiceStatu(jsonObject.optString("reservStatus"));
                                            serviceEntity.setServiceLevel(jsonObject.optDouble("starLevel"));
                                            serviceEntity.setServicePersonName(jsonObject.optString("reservUser"));
                                            serviceEntity.setServicePersonPhone(jsonObject.optString("reservPhone"));
                                            // Every row starts with its show flag off.
                                            serviceEntity.setShow(false);
                                            list.add(serviceEntity); 
                                        }
                                        // clearFalg is true only after a pull-down refresh or a
                                        // RESULT_OK return from the order, detail or evaluation screen, so
                                        // those replace the list. A pull-up load sets it false, so
                                        // its rows are appended. The flag is read when the
                                        // response arrives, not when the request was sent.
                                        if(clearFalg){
                                            serviceList.clear();
                                        }
                                        serviceList.addAll(list);
                                        // Hands the merged list to the adapter on the UI thread.
                                        refreshAdapter(serviceList);
                                    }
                                } else {
                                    // A non-zero status undoes the pull-up step. For example, a
                                    // pull-up that moved page from 2 to 3 returns it to 2, so the
                                    // next pull-up asks for 3 again. On page 1 it stays 1.
                                    if (PreServiceActivity.this.page > 1) {
                                        PreServiceActivity.this.page -= 1;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        super.onFailure(statusCode, content, error);
                        // Same rollback as a non-zero status, so a failed pull-up can be retried
                        // for the same page.
                        if (PreServiceActivity.this.page > 1) {
                            PreServiceActivity.this.page -= 1;
                        }
                        mAbPullToRefreshView.onHeaderRefreshComplete();
                        mAbPullToRefreshView.onFooterRefreshComplete();
                        // The error image is shown on any failure. Only when a network is
                        // available is an error animation loaded into it, with the "failed to get
                        // data" toast. Otherwise the toast asks the user to check the connection.
                        img.setVisibility(View.VISIBLE);
                        if (isNetworkConnected(getBaseContext())) {
//							加载错误类型gif
                            BaseApplication.mInstance.display("http://ww2.sinaimg.cn/bmiddle/89550654gw1e8qtmjixafg208c09et96.gif", img);
                            Toast.makeText(getBaseContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getBaseContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();

                        }
                        // The dialog is dismissed here as well as in onFinish.
                        lodingUtil.cancelAlertDialog();
                    }
                });
    }

    /**
     * The parameter shadows the field but is given the same list. Posting to the UI thread keeps
     * the adapter update off any background thread.
     */
    private void refreshAdapter(final List<PreServiceEntity> serviceList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.refreshList(serviceList);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The intent is built for every click, but only the newPre case fills it in.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.newPre:
                intent.setClass(PreServiceActivity.this, PreOrderActivity.class);
                // Started with REQUEST_LIST, so a RESULT_OK return reloads the list from page 1.
                startActivityForResult(intent, REQUEST_LIST);
                break;
            default:
                break;
        }
    }

    /**
     * 接收返回结果，按请求码刷新服务列表
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the rows and page number untouched.
        if(resultCode == RESULT_OK){
            // Resetting clearFalg and page here makes the coming reply replace the rows instead of
            // appending them.
            if(REQUEST_LIST == requestCode || REQUEST_LIST2 == requestCode) {
                clearFalg = true;
                page  = 1;
                sendRequestForPreList(page);
            }
            // This reloads from page 1 and replaces the list.
            if(requestCode == REQUEST_CODE_EVALUATE && resultCode == RESULT_OK){
                // The evaluate extra is only logged. The reload does not depend on it.
                String evaluate = data.getStringExtra("evaluate");
                Log.i(TAG,"evaluate-->"+evaluate);
                clearFalg = true;
                page = 1;
                sendRequestForPreList(page);
            }
        }
    }

    @Override
    public void click(View v) {

    }

    /**
     * 检测网络
     * @param context
     * @return
     */
    public boolean isNetworkConnected(Context context) {
        // Returns false when the context is null or there is no active network. Otherwise it
        // reports whether the active network is available.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter at the clicked position and is cast to the row entity.
        PreServiceEntity entity = (PreServiceEntity) parent.getItemAtPosition(position);
        Intent detailIntent = new Intent(PreServiceActivity.this, PreServiceDetailActivity.class);
        detailIntent.putExtra("reservId", entity.getReservId());
        // Only the reservation id is passed. REQUEST_LIST means a RESULT_OK return from the detail
        // screen reloads page 1.
        startActivityForResult(detailIntent,REQUEST_LIST);
    }

}
