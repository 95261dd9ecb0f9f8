/*
 * Lists the service people for one type, whose id comes from the launching intent's "reServTypeId"
 * extra, and returns the tapped person to the caller. onCreate and each pull-down post that id
 * with the stored house code, and a parsed answer replaces the contents of the list the adapter
 * was built with. The adapter reports a row tap through click, which puts that person in the
 * result as "entity" with RESULT_OK and finishes.
 */
package com.mimevia.community.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.PreServiceEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.viewcomponent.PrePersonAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约人员
 * 
 */
public class PrePersonListActivity extends AbActivity implements View.OnClickListener,
		PrePersonAdapter.TextViewCallBack {
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	@ViewInject(R.id.img)
	private ImageView img;
	
	private PrePersonAdapter adapter;

	private LodingWaitUtil loadUtil;
	private SharePreferenceUtil spData;
	/**
	 * The adapter is built over this list, and click indexes it by the row tag.
	 */
	private List<PreServiceEntity> list = new ArrayList<PreServiceEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the order list's layout, but only the back button, title, list, pull view and
		// image are bound here.
		setContentView(R.layout.preorder_layout);
		ViewUtils.inject(this);
		loadUtil = new LodingWaitUtil(this);
		// Its cell code is sent as houseId with every request.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		initView();
		sendRequestForPreList();
	}

	private void initView() {
		title.setText("服务人员表");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		adapter = new PrePersonAdapter(this, list);
		adapter.setCallBack(this);
		listView.setAdapter(adapter);
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// A pull-down repeats the request for the same type id from the intent.
				sendRequestForPreList();
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// There is no paging, so a pull-up only ends the footer animation.
				mAbPullToRefreshView.onFooterRefreshComplete();
			}
		});
	}

	private void refreshAdapter(final List<PreServiceEntity> items) {
		// Posting to the UI thread lets the HTTP callback change the adapter.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.refresh(items);
			}

		});
	}

	/**
	 * 获取所选服务类型的服务人员列表
	 */
	private void sendRequestForPreList() {
		// The list is replaced only after a response has been parsed, so a failed request keeps it.
		RequestParam rp = new RequestParam();
		// The id is read from the intent on each request; getStringExtra returns null when the
		// caller passed none.
		rp.put("reServTypeId", getIntent().getStringExtra("reServTypeId"));
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("reservationServ/reservationServUserController/listServUser.do"), rp,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						loadUtil.showAlertDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						loadUtil.cancelAlertDialog();
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								// optInt yields 0 when status is missing, so such a body is
								// handled like a success.
								int status = jsonObj.optInt("status");
								if (status == 0) {
									JSONArray jsonArr = jsonObj.optJSONObject("result").optJSONArray("resultReservUser");
									if (jsonArr != null) {
										// Rows are collected in a separate list first, so if
										// getString throws on a missing key, the catch leaves list
										// and the adapter untouched.
										List<PreServiceEntity> items = new ArrayList<PreServiceEntity>();
										for (int i = 0; i < jsonArr.length(); i++) {
											JSONObject json = (JSONObject) jsonArr.opt(i);
											PreServiceEntity entity = new PreServiceEntity();
											entity.setServicePersonId(json.getString("reservationServUserId"));
											entity.setServicePersonName(json.getString("name"));
											entity.setServicePersonPrice(json.getString("price"));
											entity.setServicePersonPhone(json.getString("phone"));
											entity.setServicePersonMark(json.getString("remark"));
											items.add(entity);
										}
										// Clearing and refilling keeps the same list object the
										// adapter was built with.
										list.clear();
										list.addAll(items);
										refreshAdapter(list);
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
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
						// img is only ever made visible here; nothing in this class hides it
						// again.
						img.setVisibility(View.VISIBLE);
						// With a network available the failure is generic and an image is loaded
						// into img; without one the toast asks the user to check the connection.
						if (isNetworkConnected(getBaseContext())) {
							// 能上网,Gif显示
							BaseApplication.mInstance.display("http://ww2.sinaimg.cn/bmiddle/89550654gw1e8qtmjixafg208c09et96.gif", img);
							Toast.makeText(getBaseContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getBaseContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
						}
						loadUtil.cancelAlertDialog();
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
	/**
	 * 描述：判断网络是否有效.
	 * 
	 * @param context
	 *            the context
	 * @return true, if is network connected
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	@Override
	public void click(View v) {
		// The adapter stores the row index as the view's tag. Only the person is returned, with no
		// type or link extras.
		int position = (Integer) v.getTag();
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("entity", list.get(position));
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		finish();
	}
}
