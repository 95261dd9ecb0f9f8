/*
 * Shows bookable service types as tabs and a grid, loads the service people for the chosen type,
 * and hands the tapped person back to the caller. onCreate posts the type request with the stored
 * house code, and its first non-empty answer labels the three tabs, picks a default type and
 * starts the person request. Tabs, grid taps and pull-down all change or reuse the shared fields
 * entity and reServTypeId, then reload people, whose rows copy the type's name and info from
 * entity. A row tap, reported by the adapter through click, returns the type, the person and
 * reservTypeLink with RESULT_OK and finishes.
 */
package com.mimevia.community.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.mimevia.community.viewcomponent.PreOrderAdapter;
import com.mimevia.community.viewcomponent.orderTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约列表
 * 
 */
public class PreOrderListActivity extends AbActivity implements View.OnClickListener,
		PreOrderAdapter.TextViewCallBack, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.type_group)
	private RadioGroup typeGroup;
	@ViewInject(R.id.type_1)
	private RadioButton type1;
	@ViewInject(R.id.type_2)
	private RadioButton type2;
	@ViewInject(R.id.type_3)
	private RadioButton type3;
	@ViewInject(R.id.more)
	private RadioButton moreBtn;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	@ViewInject(R.id.img)
	private ImageView img;
	@ViewInject(R.id.type_view)
	private GridView typeView;
	@ViewInject(R.id.point)
	private ImageView point;
	
	/**
	 * Both adapters are built over typelist and personlist themselves, and refresh is later passed
	 * those same list objects.
	 */
	private PreOrderAdapter personAdapter;
	private orderTypeAdapter typeAdapter;

	private LodingWaitUtil loadUtil;
	/**
	 * Row index read from the tapped view's tag in click; it indexes personlist.
	 */
	private int position;
	/**
	 * Service id of the selected type, sent as reServTypeId by the person request; every place
	 * that sets it also sets entity to the same type.
	 */
	private String reServTypeId;
	private SharePreferenceUtil spData;
	/**
	 * Currently selected type. Person rows copy its name and info, and click returns it as the
	 * "entity" extra, so it has to be set before people load; initTypeButton sets it ahead of the
	 * first person request.
	 */
	private PreServiceEntity entity;
	private List<PreServiceEntity> typelist = new ArrayList<PreServiceEntity>();//预约类型集合
	private List<PreServiceEntity> personlist = new ArrayList<PreServiceEntity>();//预约人员集合
	/**
	 * Set by initTypeButton to the type it selects by default (the second, or the only one);
	 * onItemClick clears the flag at this index before it moves.
	 */
	private int lastPosition = 1;//点击当前按钮的最后一次按钮值
	/**
	 * Whether the type grid is open. onClick toggles it, and onCheckedChanged resets it to false
	 * because a tab change also hides the grid.
	 */
	private boolean show_more = false;
	/**
	 * Taken from the type response and passed back unchanged as the "reservTypeLink" extra.
	 */
	private String reservTypeLink;
	private boolean first = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preorder_layout);
		ViewUtils.inject(this);
		loadUtil = new LodingWaitUtil(this);
		// Its cell code is sent as houseId by both requests.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		initView();
		// Runs after initView because the response handler refreshes typeAdapter and may go on to
		// refresh personAdapter.
		sendRequestForTypeList();
	}

	private void initView() {
		title.setText("服务表");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		typeGroup.setOnCheckedChangeListener(this);
		moreBtn.setOnClickListener(this);
		
		// The grid starts hidden; the "more" button opens it.
		typeView.setVisibility(View.GONE);
		typeAdapter = new orderTypeAdapter(this, typelist);
		typeView.setAdapter(typeAdapter);
		typeView.setOnItemClickListener(this);

		personAdapter = new PreOrderAdapter(PreOrderListActivity.this, personlist);
		personAdapter.setCallBack(PreOrderListActivity.this);
		listView.setAdapter(personAdapter);
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// A pull-down reloads people for the current reServTypeId.
				sendRequestForPersonList();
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

	/**
	 * Requires at least one type; a tab without a type stays blank. The second type (index 1)
	 * becomes the default selection, or the first when there is only one.
	 */
	private void initTypeButton() {
		type1.setText(typelist.get(0).getServiceName());
		type2.setText(typelist.size() > 1 ? typelist.get(1).getServiceName() : "");
		type3.setText(typelist.size() > 2 ? typelist.get(2).getServiceName() : "");
		// With three types, min(1, 2) gives index 1; with one type, min(1, 0) gives index 0.
		lastPosition = Math.min(1, typelist.size() - 1);
		entity = typelist.get(lastPosition);
		reServTypeId = entity.getServiceId();
	}

	private void refreshPersonAdapter(final List<PreServiceEntity> items) {
		// Posting to the UI thread lets the HTTP callback change the adapter; on the UI thread
		// already, the runnable runs at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				personAdapter.refresh(items);
			}

		});
	}
	private void refreshTypeAdapter(final List<PreServiceEntity> items) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				typeAdapter.refresh(items);
			}
			
		});
	}

	/**
	 * 获取预约服务类型
	 */
	private void sendRequestForTypeList() {
		// Each successful load rebuilds the list, and every rebuilt entry has flag 0, so a reload
		// drops any grid highlight while lastPosition keeps its value. A failed load keeps the old
		// list.
		RequestParam rp = new RequestParam();
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		
		Log.i("haha",rp.getParamString());
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("code/codeController/find.do"), rp,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								// optInt yields 0 when status is missing, so a body without a
								// status is handled like a success.
								int status = jsonObj.optInt("status");
								if (status == 0) {
									JSONObject jsonObject = jsonObj.optJSONObject("result");
									reservTypeLink = jsonObject.optString("reservTypeLink");
									JSONArray jsonArr = jsonObject.optJSONArray("resultReserv");
									if (jsonArr != null) {
										typelist.clear();
										for (int i = 0; i < jsonArr.length(); i++) {
											JSONObject json = (JSONObject) jsonArr.opt(i);
											PreServiceEntity entity = new PreServiceEntity();
											entity.setServiceId(json.optString("reservTypeId"));
											entity.setServiceName(json.optString("reservType"));
											entity.setServiceInfo(json.optString("remark"));
											entity.setFlag(0);
											typelist.add(entity);
										}
										refreshTypeAdapter(typelist);
										// Only the first load that brings types sets the labels
										// and loads people. Later reloads from the "more" button
										// only refresh the grid and keep the current selection.
										if(first && !typelist.isEmpty()){
											initTypeButton();
											sendRequestForPersonList();
											first = false;
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Only a body that fails to parse reaches this toast; an empty body or
							// a nonzero status is dropped without a message.
							Toast.makeText(getBaseContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						Toast.makeText(getBaseContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 获取预约人员列表
	 */
	private void sendRequestForPersonList() {
		// Old rows are dropped before the request, so a failed request leaves the list empty.
		personlist.clear();
		// Notifying at once makes the emptied list show while the request runs.
		personAdapter.notifyDataSetChanged();
		RequestParam rp = new RequestParam();
		rp.put("reServTypeId", reServTypeId);
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		
		Log.i("tag",rp.getParamString());
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("reservationServ/reservationServUserController/listServUser.do"), rp,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						// The wait dialog shown here is dismissed in both onFinish and onFailure.
						loadUtil.showAlertDialog();//加载等待框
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
								int status = jsonObj.optInt("status");
								if (status == 0) {
									JSONArray jsonArr = jsonObj.optJSONObject("result").optJSONArray("resultReservUser");
									if (jsonArr != null) {
										for (int i = 0; i < jsonArr.length(); i++) {
											JSONObject json = (JSONObject) jsonArr.opt(i);
											PreServiceEntity preServiceEntity = new PreServiceEntity();
											// getString throws on a missing key; the catch then
											// skips refreshPersonAdapter, though rows added before
											// the bad entry stay in personlist.
											preServiceEntity.setServicePersonId(json.getString("reservationServUserId"));
											preServiceEntity.setServicePersonName(json.getString("name"));
											preServiceEntity.setServicePersonPrice(json.getString("price"));
											preServiceEntity.setServicePersonPhone(json.getString("phone"));
											preServiceEntity.setServicePersonMark(json.getString("remark"));
											// Each person row carries the selected type's name and
											// info, read from entity.
											preServiceEntity.setServiceName(entity.getServiceName());
											preServiceEntity.setServiceInfo(entity.getServiceInfo());
											personlist.add(preServiceEntity);
										}
										refreshPersonAdapter(personlist);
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
		// "more" is also a button in typeGroup, so checking it runs onCheckedChanged too; both
		// listeners write show_more and the grid's visibility.
		case R.id.more:
			if(!show_more){
				point.setVisibility(View.VISIBLE);
				// Opening the grid reloads types; once first is false this only refreshes the grid
				// and leaves the selection alone.
				sendRequestForTypeList();
				typeView.setVisibility(View.VISIBLE);
				show_more = true;
			}else{
				point.setVisibility(View.GONE);
				typeView.setVisibility(View.GONE);
				show_more = false;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void click(View v) {
		// The adapter stores the row index as the view's tag.
		position = (Integer) v.getTag();
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		// The selected type goes in as "entity" and the tapped person as "entity1";
		// putSerializable needs PreServiceEntity to be Serializable.
		bundle.putSerializable("entity", entity);
		it.putExtras(bundle);
		it.putExtra("entity1", personlist.get(position));
		it.putExtra("reservTypeLink", reservTypeLink);
		setResult(RESULT_OK, it);
		finish();
	}
	/**
	 * 描述：判断网络是否有效.
	 * 
	 * @param context
	 *            the context
	 * @return true, if is network connected
	 */
	public boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network; otherwise returns
		// the active network's isAvailable.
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
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any tab change closes the grid and resets every label to orange before the chosen one
		// turns white.
		typeView.setVisibility(View.GONE);
		point.setVisibility(View.GONE);
		show_more = false;
		int childCount = group.getChildCount();
		for (int i = 0; i < childCount; i++) {
			RadioButton item = (RadioButton) group.getChildAt(i);
			item.setTextColor(Color.rgb(255, 144, 26));
		}
		// Child indices 0 to 2 match type_1 to type_3 and typelist indices 0 to 2, and index 3 is
		// the "more" button. A tab whose type has not loaded selects nothing.
		if (checkedId != R.id.more && group.indexOfChild(group.findViewById(checkedId)) >= typelist.size()) {
			// The labels were already reset above, so after this early return none of them is
			// white.
			return;
		}
		switch (checkedId) {
		case R.id.type_1:
			((RadioButton) group.getChildAt(0)).setTextColor(Color.WHITE);
			// Each type case sets entity and reServTypeId from the same index before reloading
			// people.
			entity = typelist.get(0);
			reServTypeId = typelist.get(0).getServiceId();
			// 刷新服务人员列表
			sendRequestForPersonList();
			break;
		case R.id.type_2:
			((RadioButton) group.getChildAt(1)).setTextColor(Color.WHITE);
			entity = typelist.get(1);
			reServTypeId = typelist.get(1).getServiceId();
			// 刷新服务人员列表
			sendRequestForPersonList();
			break;
		case R.id.type_3:
			((RadioButton) group.getChildAt(2)).setTextColor(Color.WHITE);
			entity = typelist.get(2);
			reServTypeId = typelist.get(2).getServiceId();
			// 刷新服务人员列表
			sendRequestForPersonList();
			break;

		case R.id.more:
			((RadioButton) group.getChildAt(3)).setTextColor(Color.WHITE);
			break;

		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Flags mark the highlighted grid cell: the tapped type gets 1, the previously highlighted
		// one gets 0, then the grid redraws.
		typelist.get(position).setFlag(1);
		typelist.get(lastPosition).setFlag(0);
		lastPosition = position;
		refreshTypeAdapter(typelist);
		// Unlike the tabs, a grid choice can reach any type index, not just 0 to 2, and it leaves
		// the checked tab unchanged.
		entity = typelist.get(position);
		reServTypeId = typelist.get(position).getServiceId();
		// 刷新服务人员列表
		sendRequestForPersonList();
	}
}
