/*
 * Lists the delivery records of one order, fetched page by page and drawn by
 * MyPsRecordItemAdapter, which shares the list field. The intent's type extra decides where the
 * order id comes from, which endpoint is called and which JSON field supplies the title: type 1
 * means a goods order and any other value means a group-buy entry. Pull-down reloads page 1 and
 * replaces the list. Pull-up advances page before requesting and steps it back when the server
 * reports a non-zero status or the request fails. Tapping a record opens its delivery details
 * unless its status forbids it, and a result with request code 2 marks a record as commented.
 */
package com.mimevia.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.MyGoodsOrderEntity;
import com.mimevia.community.entity.PeiSongEntity;
import com.mimevia.community.entity.TuangouInfoEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.MyPsRecordItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPeiSoRecordActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	public static String TAG = MyPeiSoRecordActivity.class.getSimpleName();
	
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	
	@ViewInject(R.id.title)
	private TextView title;
	
	@ViewInject(R.id.groupBuyListView)
	private ListView listView;
	private List<PeiSongEntity> list=new ArrayList<PeiSongEntity>();
	/**
	 * Rebuilt on each successful response to hold only that page's records before they are merged
	 * into list.
	 */
	private List<PeiSongEntity> group;
	
	@ViewInject(R.id.group_btn)
	private ImageButton group_btn;
	
	private MyPsRecordItemAdapter adapter;
	
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	
	private LodingWaitUtil lodUtil;//Loding.
	/**
	 * Starts true, so the first load clears list (already empty) before adding; pull-up sets it
	 * false so later pages are appended.
	 */
	private boolean clearFlag = true;//全局清除标识.
	private int page = 1;
	/**
	 * Index taken from the intent and passed to the adapter unchanged.
	 */
	private int position = 0;
	private SharePreferenceUtil spData;//获取内存中的数据.
	private String orderId;
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_layout);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		ViewUtils.inject(this);//注解.
		
		lodUtil = new LodingWaitUtil(this);
		initView();//初始化
		//获取数据.
		sendRequestPsRecord(page);
	}
	
	/**
	 * 初始化.
	 */
	private void initView() {
		// Defaults to 0 when absent, which takes the group-buy branch.
		type = getIntent().getIntExtra("type", 0);
		if(type == 1){
			// The PSENTITY extra must be of the class matching the type, or the cast throws
			// ClassCastException; its order id is the only key sent with the record request.
			MyGoodsOrderEntity entity = (MyGoodsOrderEntity) getIntent().getSerializableExtra("PSENTITY");
			orderId = entity.orderId;
		}else{
			TuangouInfoEntity psEntity = (TuangouInfoEntity) getIntent().getSerializableExtra("PSENTITY");
			orderId = psEntity.getTuangouId();
		}
		position = getIntent().getIntExtra("position", 0);
		title.setText("配送记录");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		group_btn.setVisibility(View.GONE);
		
		adapter = new MyPsRecordItemAdapter(this, list,lodUtil,position,type);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
					clearFlag = true;
			        page = 1;
			        sendRequestPsRecord(page);
			}
		});

		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				clearFlag = false;
		        // Page moves forward before the request: with page 2 a pull-up asks for 3, and if
		        // the server answers with a non-zero status or the call fails, page returns to 2
		        // so the next pull-up retries 3.
		        page++;
		        sendRequestPsRecord(page);
			}
		});
	}
	
	private void refreshAdapter(final List<PeiSongEntity> items){
		// runOnUiThread runs the refresh at once when already on the UI thread, and otherwise
		// posts it there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.refreshList(items);
			}
		});
	}

	/**
	 * 获取配送记录列表.
	 * @param page
	 */
	private void sendRequestPsRecord(int page) {
		RequestParam rp = new RequestParam();
		rp.put("orderId", orderId);
		rp.put("page",page+"");
		rp.put("maxResult",Macro.PAGESIZE);
		String url;
		// Type 1 uses the goods distribution list, and any other type uses the group-buy
		// distribution list.
		if(type == 1){
			url = DConfig.getUrl("goods/goodsDistributionController/list.do");
		}else{
			url = DConfig.getUrl("distribution/distributionController/list.do");
		}
		AbHttpUtil.getInstance(MyPeiSoRecordActivity.this).post(url,rp, new AbStringHttpResponseListener(){
			@Override
			public void onStart() {
				super.onStart();
				lodUtil.showAlertDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lodUtil.cancelAlertDialog();
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				group = new ArrayList<PeiSongEntity>();
				try {
					if (!TextUtils.isEmpty(content)) {
						Log.d("tag", "content:" + content);
						JSONObject jsonObject = new JSONObject(content);
						int status=jsonObject.optInt("status");
						if(status==0){
						     JSONArray jsonArr = jsonObject.optJSONArray("result");
						     if(jsonArr!= null) {
						    	 for (int i = 0; i < jsonArr.length(); i++) {
						    		 JSONObject jsonObj = jsonArr.optJSONObject(i);
						    		 PeiSongEntity entity = new PeiSongEntity();
						    		 entity.setOrderId(jsonObj.optString("orderId"));
						    		 // Goods records carry their title under goodsName, and
						    		 // group-buy records carry it under title.
						    		 if(type == 1){
						    			 entity.setTitle(jsonObj.optString("goodsName"));
						    		 }else{
						    			 entity.setTitle(jsonObj.optString("title"));
						    		 }
						    		 entity.setDistributionId(jsonObj.optString("distributionId"));
						    		 entity.setSendDate(jsonObj.optString("sendDate"));
						    		 entity.setSendStartTime(jsonObj.optString("sendStartTime"));
						    		 entity.setSendEndTime(jsonObj.optString("sendEndTime"));
						    		 entity.setCreateTime(jsonObj.optString("createTime"));
						    		 entity.setDistributionStatus(jsonObj.optInt("distributionStatus"));
						    		 entity.setIsComment(jsonObj.optInt("isComment"));
						    		 group.add(entity);
						    	 }
						    	 // Only a pull-down or the first load clears the list; a null
						    	 // result array skips both clearing and refreshing and leaves page
						    	 // as it is.
						    	 if(clearFlag){
						    		 if(list.size()>0){
						    			 list.clear();
						    		 }
						    	 }
						    	 list.addAll(group);
						    	 refreshAdapter(list);
						     }
						 }else{
						     // Rolling back keeps page equal to the last page actually loaded; the
						     // > 1 check keeps it from falling below 1.
						     if(MyPeiSoRecordActivity.this.page > 1){
						    	 MyPeiSoRecordActivity.this.page -= 1;
						     }
						 }  
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				// Same rollback as for a non-zero status, so a failed pull-up can be retried for
				// the same page.
				if(MyPeiSoRecordActivity.this.page > 1){
					MyPeiSoRecordActivity.this.page -= 1;
				}
				ToastUtil.showShort(MyPeiSoRecordActivity.this, error.getMessage());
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
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(Activity.RESULT_OK == resultCode){
			if(2 == requestCode){
				int position = data.getIntExtra("position", 0);
				// Position defaults to 0 when the extra is missing; the record at that index gets
				// isComment 1 and the adapter redraws.
				list.get(position).setIsComment(1);
				refreshAdapter(list);
			}
		}	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int status = list.get(position).getDistributionStatus();
		// Records with distribution status 1 or 4 only show a toast; any other status opens
		// GroupPsWuliuActivity with the record and the same type.
		if(status == 1 || status == 4){
			showToast("取消订单或未配送订单不能查看配送详情！");
		}else{
			Intent intent = new Intent(MyPeiSoRecordActivity.this,GroupPsWuliuActivity.class);
			intent.putExtra("PSENTITY", list.get(position));
			intent.putExtra("type", type);
			startActivity(intent);
		}
	}
}
