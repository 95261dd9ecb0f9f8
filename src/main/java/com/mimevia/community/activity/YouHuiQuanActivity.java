/*
 * Shows a paged list of coupons for the house code stored in preferences, loaded from
 * privilege/privilegeController/list.do. onCreate sends the first page request, and initView wires
 * the adapter and the pull-to-refresh header and footer. Each response is parsed into entities
 * that are appended to yList, or replace its contents when clearFlag was set by a header pull. The
 * page and clearFlag fields are shared between the refresh listeners and the response callback, so
 * a listener sets them before it calls sendRequestForGetYouHui. Tapping a row opens
 * YouHuiQuanDetailActivity with that entity and this class's TAG.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.YouhuiInfoEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.YouHuiQuanAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: YouHuiQuanActivity.java
 * @Description:优惠券页面Activity
 */
public class YouHuiQuanActivity extends AbActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	/**
	 * Injected views are filled by ViewUtils.inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.back_btn)                                     	                      private LinearLayout backBtn;                                  //返回
	@ViewInject(R.id.youhuiListView)                                                      private ListView youhuiListView;                               //优惠券列表
	@ViewInject(R.id.youhui_btn)                                       	                  private ImageButton youhuiBtn;                                 //我的优惠券按钮
	@ViewInject(R.id.title)                                     	                      private TextView title;                                        //标题
	@ViewInject(R.id.mPullRefreshView)                                                    private AbPullToRefreshView mAbPullToRefreshView;              //刷新控件
	
	/**
	 * Built in initView over yList itself, so the adapter and the response callback work on the
	 * same list object.
	 */
	private YouHuiQuanAdapter      adapter;                                                                                                              //适配器
	/**
	 * Holds only the most recently parsed page; a new list is created on every successful
	 * response.
	 */
	private List<YouhuiInfoEntity> list;                                                                                                                 //临时优惠券数据
	/**
	 * Accumulated rows across pages; onItemClick indexes into this list by the clicked position.
	 */
	private List<YouhuiInfoEntity> yList                                             = new ArrayList<YouhuiInfoEntity>();                                //优惠券数据
	/**
	 * Set true only by a header pull so that the next successful page replaces the rows; a footer
	 * pull sets it false so the page is appended.
	 */
	private boolean                clearFlag                                         = false;                                                            //清空标志位
	private LodingWaitUtil         lodUtil;                                                                                                              //等待组件
	private SharePreferenceUtil    spData;                                                                                                               //保存的数据
	/**
	 * One-based page number. The footer listener increments it before requesting, and a failed or
	 * rejected request steps it back without going below 1. For example, if page 2 fails, page
	 * returns to 1 and the next footer pull asks for page 2 again.
	 */
	private int                    page                                              = 1;                                                                //请求页数
	
	/**
	 * Sent as the flag extra; the detail screen compares it to decide whether to show its claim
	 * button.
	 */
	public static String           TAG                                               = "YouHuiQuanActivity";                                             //优惠券tag
	
    
	/*-------------------------------------------------------系统函数--------------------------------------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youhuiquan_layout);
		ViewUtils.inject(this);
		
		// Same preference store name the detail screen opens, so both screens read the same stored
		// values.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodUtil = new LodingWaitUtil(this);
		sendRequestForGetYouHui(page);
		initView();
	}
	
	/**
	 * @Description 初始化组件
	 */
	private void initView(){
		title.setText("优惠券");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);                                       //返回
		youhuiBtn.setOnClickListener(this);                                     //我的优惠券
		adapter = new YouHuiQuanAdapter(this, yList);
		youhuiListView.setAdapter(adapter);
		youhuiListView.setOnItemClickListener(this);                            //item点击
		
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// Restarts from the first page and marks the existing rows to be dropped once that
				// page arrives.
				clearFlag = true;
				page = 1;
				sendRequestForGetYouHui(page);
			}
		});
		
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener(){
			
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// Appends the next page to the existing rows instead of replacing them.
				clearFlag = false;
				page++;
				sendRequestForGetYouHui(page);
			}
		});
	}
	
	/*-------------------------------------------------------网络请求-------------------------------------------------------*/
	/**
	 * @Description:获取优惠券数据
	 */
	private void sendRequestForGetYouHui(int page){
		RequestParam rp = new RequestParam();
		// The house code from preferences selects which coupons the server returns.
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		rp.put("page", String.valueOf(page));
		rp.put("maxResult", Macro.PAGESIZE);
		
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("privilege/privilegeController/list.do"), 
											rp, 
											new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				super.onStart();
				lodUtil.showAlertDialog();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Both the header and footer indicators are stopped because either pull may have
				// started this request; this runs for success and failure alike.
				lodUtil.cancelAlertDialog();
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				list = new ArrayList<YouhuiInfoEntity>();
				try {
					// An empty body leaves the list and page unchanged and shows no message.
					if(!TextUtils.isEmpty(content)){
						JSONObject jsonObject = new JSONObject(content);
						int status = jsonObject.optInt("status");
						String msg = jsonObject.optString("message");
						// Status 0 is success; any other status shows the server message and
						// undoes the page increment.
						if(status == 0){
							JSONArray jsonArr = jsonObject.optJSONArray("result");
							// If there is no result array, nothing is added and page keeps its
							// current value.
							if (jsonArr != null) {
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject josnObj = jsonArr.optJSONObject(i);
									YouhuiInfoEntity entity = new YouhuiInfoEntity();
									entity.setEndTime(josnObj.optString("endTime"));
									entity.setAddress(josnObj.optString("privAddress"));
									entity.setYouhuiId(josnObj.optString("privId"));
									entity.setImgPath(josnObj.optString("imagePath"));
									entity.setCreateTime(josnObj.optString("createTime"));
									// Only the name goes through replaceHtmlTag; the other fields
									// are stored as received.
									entity.setYouhuiName(StringUtils.replaceHtmlTag(josnObj.optString("privName")));
									
									list.add(entity);
								}
								
								// Clearing happens only after the whole page has been parsed, so a
								// refresh replaces rows in a single step.
								if(clearFlag){
									yList.clear();
								}
								yList.addAll(list);
								refreshAdapter(yList);
								
							}
						}else{
							// Rolls back the footer's increment so the same page is requested on
							// the next pull.
							if(YouHuiQuanActivity.this.page > 1){
								YouHuiQuanActivity.this.page -= 1;
							}
							ToastUtil.showShort(YouHuiQuanActivity.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				// Transport failures roll back the page exactly as a non-zero status does.
				if(YouHuiQuanActivity.this.page > 1){
					YouHuiQuanActivity.this.page -= 1;
				}
				ToastUtil.showShort(YouHuiQuanActivity.this, error.getMessage());
			}
		});
	}
	
	/*---------------------------------------------------------更新组件---------------------------------------------------------*/
	/**
	 * @Description 更新数据到适配器
	 */
	private void refreshAdapter(final List<YouhuiInfoEntity> items){
		// Posts the adapter update to the UI thread so the list is redrawn there, wherever the
		// callback runs.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adapter.refreshList(items);
			}
		});
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(this, YouHuiQuanDetailActivity.class);
		// The entity is read back with getSerializableExtra in YouHuiQuanDetailActivity.
		intent.putExtra("entity", yList.get(position));
		intent.putExtra("flag", YouHuiQuanActivity.TAG);
		startActivity(intent);
	}


	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		
		switch (v.getId()) {
		case R.id.back_btn:
			// When isOpen is true this screen just finishes; otherwise MainActivity is started and
			// this screen stays in the back stack.
			if (BaseApplication.mInstance.isOpen) {
				this.finish();
			} else {
				intent.setClass(this, MainActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.youhui_btn:
			intent.setClass(this, MyTicketActivity.class);
			this.startActivity(intent);
			break;

		default:
			break;
		}
	}
}
