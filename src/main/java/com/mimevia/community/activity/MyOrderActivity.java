/*
 * Shows the signed-in user's order list, loaded page by page from the orderItem list endpoint and
 * drawn by an OrderAdapter that shares the slist collection. onCreate wires the views and
 * listeners, then fetches page 1. Pull-down fetches page 1 again and replaces the list, while
 * pull-up fetches the next page and appends it. The page and clearFlag fields are shared between
 * the refresh listeners and the response handler, which updates the page number only after a
 * successful parse. Tapping a row opens OrderDetailsActivity for a result, and the returned rating
 * is written back into the matching entry.
 */
package com.mimevia.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.mimevia.community.entity.MyOrderEntiy;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.OrderAdapter;
import com.mimevia.community.widget.SpinerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单 Activity.
*/
public class MyOrderActivity extends BaseActivity implements View.OnClickListener ,SpinerAdapter.IOnItemSelectListener{
	
	/**
	 * Backing list handed to OrderAdapter; it is changed in place and the adapter is refreshed
	 * after each change.
	 */
	private List<MyOrderEntiy> slist = new ArrayList<MyOrderEntiy>();//list集合.
	
	@ViewInject(R.id.order_list)
	private ListView listView;//订单列表.
	private OrderAdapter orderAdapter;//订单适配器.
	
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;//返回按钮.
	
	@ViewInject(R.id.on)
	private RelativeLayout onTitle;//title.
	
	@ViewInject(R.id.trigonLinear)
	private LinearLayout trigonLinear;//弹出的.
	
	@ViewInject(R.id.oderTitle)
	private TextView oderTitle;//订单.
	
	private SharePreferenceUtil spData;//获取内存中的数据.
	
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	
	private LodingWaitUtil lodingUtil;//进度条.	
	/**
	 * True only after a pull-down, telling the next successful response to clear slist before
	 * appending; it starts false, so the first load appends to the empty list.
	 */
	private boolean clearFlag = false;//清除标识.
	/**
	 * Last page loaded successfully; only onSuccess changes it, so a failed or unparsable response
	 * keeps the old value.
	 */
	private int page = 1;
	private String msg;
	public static final int REQUEST_LIST=1;
	public static final int REQUEST_LIST2=2;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.order_item_activity);				
		// Created before initListener because the adapter and every request read the user id from
		// it.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");		
		// Must run before initListener, which uses the injected views.
		ViewUtils.inject(this);//注解.		
		lodingUtil = new LodingWaitUtil(this);//进度条.
		initListener();//初始化.
		SpringBoardrRequestSet(page);//网络请求.
	}
	
	private void initListener(){
		oderTitle.setText("用户订单");		
		backBtn.setOnClickListener(this);
		trigonLinear.setOnClickListener(this);
		orderAdapter = new OrderAdapter(this, slist, lodingUtil,spData);
		listView.setAdapter(orderAdapter);
		
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// Pull-down resets to page 1 and sets clearFlag so the response replaces the list
				// instead of being appended to it.
				clearFlag = true;
				page = 1; 
				SpringBoardrRequestSet(page);
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				clearFlag = false;
		        // Asks for page + 1 without moving page yet: with page 2 it requests 3, and page
		        // becomes 3 only if that response parses; otherwise the next pull-up asks for 3
		        // again.
		        SpringBoardrRequestSet(page + 1);		       
			}
		});
	}
	
	/**
	 * 用户订单列表请求
	 * @param page
	 */
	private void SpringBoardrRequestSet(final int page){
		// Sends userId, page, page size and a fixed orderType of "2". The page parameter shadows
		// the field, so the response stores the page that was actually requested.
		RequestParam rp = new RequestParam();
		rp.put("userId",spData.getUserId());
		rp.put("page",page+"");
		rp.put("maxResult",Macro.PAGESIZE);
		rp.put("orderType", "2");
		AbHttpUtil.getInstance(MyOrderActivity.this).post(DConfig.getUrl("orderItem/orderItemController/list.do"), rp, new AbStringHttpResponseListener() {				
			 @Override
		     public void onStart() {
		     	lodingUtil.showAlertDialog();
		     }
			 
		     @Override
		     public void onSuccess(int statusCode, String content) {
		    	 // Local list that shadows the field and is filled first, so a parse exception
		    	 // part-way leaves the shown list untouched.
		    	 List<MyOrderEntiy> slist=new ArrayList<MyOrderEntiy>();
		     	try{	     		
		     		Log.i("Get 请求放回JSON成功", content);		
		     		if (!TextUtils.isEmpty(content)) {
		     			JSONObject jsonObject = new JSONObject(content);
		     			int status=jsonObject.optInt("status");		     					     					     			
		     			msg = jsonObject.optString("message");
		     			// Only status 0 with a non-null result array changes the list; any other
		     			// status keeps the server message in msg and leaves the list unchanged.
		     			if(status==0){     				
		     				JSONArray jsonArr = jsonObject.optJSONArray("result");
							if(jsonArr!= null) {
								for (int i = 0; i < jsonArr.length(); i++) {
								
									JSONObject jsonObj = jsonArr.optJSONObject(i);	
									MyOrderEntiy model=new MyOrderEntiy();
									model.setId(jsonObj.optString("orderId"));
									model.setPicture(jsonObj.optString("logoPath"));
									model.setName(jsonObj.optString("shopName"));
									model.setStar(jsonObj.optDouble("starLevel"));
									model.setTotal(jsonObj.optString("totalprice"));
									model.setDater(jsonObj.optString("createTime"));
									model.setOrderStatus(jsonObj.optString("orderStatus"));
									
									slist.add(model);
								}
								if(clearFlag){
									MyOrderActivity.this.slist.clear();
								}
								MyOrderActivity.this.slist.addAll(slist);
								MyOrderActivity.this.page = page;
		     					orderAdapter.refreshAdapter(MyOrderActivity.this.slist);
							}
		     			}					
		     		}
				}catch(Exception e){
					e.printStackTrace();
				}
		     }
		     
		     @Override
		     public void onFailure(int statusCode, String content, Throwable error) {
		     	super.onFailure(statusCode, content, error);
		     	ToastUtil.showShort(MyOrderActivity.this, error.getMessage());
		     }		    
		     @Override
		     public void onFinish() {
		     	// Runs after both success and failure, so the dialog closes and both refresh
		     	// indicators reset whichever gesture started the request.
		     	lodingUtil.cancelAlertDialog();
		     	mAbPullToRefreshView.onHeaderRefreshComplete();
		     	mAbPullToRefreshView.onFooterRefreshComplete();
		     }
		});	
	}	
	@Override
	public void onItemClick(int pos) {
		
	}	

	@Override
	public void onClick(View v) {	
		int id = v.getId();
		switch (id) {
			case R.id.back_btn:
				finish();
				break;
		}
	}
	
	/**
	 * 列表点击事件
	 * 
	 * position 位置
	 */
	@OnItemClick(R.id.order_list)
	public void onImageItemClick(AdapterView<?> parent, final View view,
			final int position, final long id) {

		Intent intent = new Intent();
		intent.setClass(this, OrderDetailsActivity.class);
		// Sends the tapped row's order id and its index; onActivityResult uses the returned index
		// to update the same entry in slist.
		intent.putExtra("myOrderId", slist.get(position).getId());
		intent.putExtra("position", position);
		startActivityForResult(intent,REQUEST_LIST2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(Activity.RESULT_OK == resultCode){
			if(REQUEST_LIST2 == requestCode){
				// Position falls back to 0 when the extra is absent; level is stored as the
				// entry's star rating while its status becomes 已评价.
				int position = data.getIntExtra("position", 0);
				float rate = data.getFloatExtra("level", 0);
				slist.get(position).setOrderStatus("已评价");
				slist.get(position).setStar(rate);
				orderAdapter.refreshAdapter(slist);
			}
		}
	}
}
