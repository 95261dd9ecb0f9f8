/*
 * Shows the signed-in user's panic-buy entries in a pull-to-refresh list. onCreate reads the user
 * name from the "DATA_MYHOUSE" preferences, then builds the views, then calls initData, which
 * binds an adapter to totalList and sends the first request. Pulling down clears the list and
 * re-requests the refresh URL. Pulling up requests the load URL, using the id of the last visible
 * entry as a cursor. Both pulls and the first load go through requestData, which appends parsed
 * "infos" entries to the shared totalList. Tapping a row opens the detail screen for that entry.
 */
package com.mimevia.community.activity;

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
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.chat.ourtownchat.adapter.MyBuyAdapter;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.entity.MyBuyEntity;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的抢购
 */
public class MyBuyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private ListView listView;
	private MyBuyAdapter adapter;
	private ImageButton groupBtn;
	private TextView title;
	private LinearLayout backBtn;
	private LodingWaitUtil lodUtil;
	private ArrayList<MyBuyEntity> totalList;
	private AbPullToRefreshView abPullToRefreshView;
	
	private static final String TAG = "MyBuyActivity";
	/**
	 * Both URLs end at the userName query parameter, so callers complete them by appending myId;
	 * loadUrl also gets the panicBuyId fragment.
	 */
	private String refreshUrl = "http://" + com.mimevia.community.app.DConfig.IP + "/shopmycellapp/control/bottom/PanicBuyController/refreshPanicBuyInCustomerCenter.do?userName=";
	private String loadUrl = "http://" + com.mimevia.community.app.DConfig.IP + "/shopmycellapp/control/bottom/PanicBuyController/loadPanicBuyInCustomerCenter.do?userName=";
	private String myId;
	/**
	 * Query fragment for load-more requests; the id of the last visible entry is appended after
	 * it.
	 */
	private String panicBuyId = "&panicBuyId=";
	private SharePreferenceUtil spData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_buy_activity);
		spData = new SharePreferenceUtil(MyBuyActivity.this, "DATA_MYHOUSE");
		// The user name read here is appended to every request URL, so it must be set before
		// initData runs.
		myId = spData.getUserName();
		lodUtil = new LodingWaitUtil(MyBuyActivity.this);
		// initView must run before initData, because initData sets the adapter on the listView
		// found here. The pull listeners use totalList and adapter, which initData creates before
		// any pull can happen.
		initView();
		initData(refreshUrl+myId);
	}
	
	private void initView(){
		
		backBtn = (LinearLayout) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		groupBtn = (ImageButton) findViewById(R.id.group_btn);
		groupBtn.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.title);
		title.setText("我的抢购");
		listView = (ListView) findViewById(R.id.myBuyListView);
		listView.setOnItemClickListener(MyBuyActivity.this);
		abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		abPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// requestData always appends, so the list is emptied first to make the reply
				// replace the old entries.
				totalList.clear();
				adapter.notifyDataSetChanged();
				requestData(refreshUrl+myId);
				// The request is asynchronous, so the header indicator is closed before the
				// response arrives; the wait dialog shown in requestData covers the loading.
				abPullToRefreshView.onHeaderRefreshComplete();
			}
		});
		abPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// With no entries there is no cursor id, so nothing is requested and only the
				// footer indicator is closed.
				if (totalList != null && totalList.size() > 0) {
					int lastPosition = listView.getLastVisiblePosition();
					// The last visible position is used as an index into totalList. Example: rows
					// 0–9 are visible and entry 9 has id 57, so the URL ends in "&panicBuyId=57".
					int lastPanicBuyId = totalList.get(lastPosition).getId();
					String url = loadUrl + myId + panicBuyId + lastPanicBuyId;
					requestData(url);
				}
				abPullToRefreshView.onFooterRefreshComplete();
			}
		});
	}
	
	private void initData(String url){
		adapter = new MyBuyAdapter(MyBuyActivity.this);
		totalList = new ArrayList<MyBuyEntity>();
		// The adapter holds this same list instance, so the later clear and addAll calls followed
		// by notifyDataSetChanged update the rows without calling setList again.
		adapter.setList(totalList);
		listView.setAdapter(adapter);
		requestData(url);
	}
	
	/**
	 * 请求网络数据
	 */
	private void  requestData(String url){
		Log.i(TAG, "MyBuyActivityUrl-->"+url);
		AbHttpUtil.getInstance(MyBuyActivity.this).get(url,new AbStringHttpResponseListener(){
			@Override
			public void onStart() {
				super.onStart();
				// The wait dialog opens when the request starts and is cancelled in onFinish.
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
				// An empty body shows a toast and leaves the list unchanged.
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(MyBuyActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject jsonObj = new JSONObject(content);
					// getJSONArray and the getters below throw JSONException when a key is missing
					// or has the wrong type. Because entries go into temp first, one bad entry
					// drops the whole page.
					JSONArray jsonArray = jsonObj.getJSONArray("infos");
					ArrayList<MyBuyEntity> temp = new ArrayList<MyBuyEntity>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						MyBuyEntity entity = new MyBuyEntity();
						entity.setId(obj.getInt("id"));
						entity.setSmallPicPath(obj.getString("smallPicPath"));
						entity.setTitle(obj.getString("title"));
						entity.setEndTime(obj.getLong("endTime"));//抢购截至时间
						entity.setPanicCode(obj.getString("panicCode"));
						entity.setUseFlag(obj.getInt("useFlag"));//判断是否被使用
						temp.add(entity);
					}
					// New entries are appended after the existing ones. A header refresh has
					// already emptied the list by this point.
					totalList.addAll(temp);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		Intent intent = new Intent(MyBuyActivity.this,QiangGouDetailActivity.class);
		// The row's entity is read from the adapter view, and its int id is passed under
		// "panicBuyId".
		intent.putExtra("panicBuyId", ((MyBuyEntity)adapter.getItemAtPosition(position)).getId());
		startActivity(intent);
	}
}
