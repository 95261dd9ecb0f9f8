/*
 * Lists the user's coupons page by page from the server, with a pull down to reload from page 1
 * and a pull up to load the next page. The page field and clearFlag are shared between the refresh
 * listeners and the request callbacks. A header pull sets clearFlag so the next successful reply
 * replaces yList, and a footer pull resets it so the reply is appended. Tapping a row opens the
 * coupon detail screen for that entry.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.lidroid.xview.annotation.event.OnItemClick;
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

public class MyTicketActivity extends AbActivity implements View.OnClickListener{

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.myTicketListView)
	private ListView listView;
	
	private YouHuiQuanAdapter adapter;
	private List<YouhuiInfoEntity> list;
	/**
	 * Backing list of the adapter; each loaded page accumulates here, and row clicks index into
	 * it.
	 */
	private List<YouhuiInfoEntity> yList = new ArrayList<YouhuiInfoEntity>();
	private LodingWaitUtil lodUtil;
	private SharePreferenceUtil spData;
	
	/**
	 * Sent as the "flag" extra when the detail screen is opened.
	 */
	public static String TAG = "MyTicketActivity";
	
	/**
	 * Last requested page number, starting at 1.
	 */
	private int page = 1;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	
	/**
	 * True after a header pull; false for the first load and after a footer pull.
	 */
	private boolean clearFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myticket_layout);
		ViewUtils.inject(this);
		lodUtil = new LodingWaitUtil(this);
		spData = new SharePreferenceUtil(this,"DATA_MYHOUSE");
		initView();
		sendRequsetForFindMyTicket(1);
	}

	private void initView() {
		title.setText("我的优惠券");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		adapter = new YouHuiQuanAdapter(this, yList);
		listView.setAdapter(adapter);
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// clearFlag is set before the request so the reply replaces the list instead of
				// being appended to it.
				clearFlag = true;
				page = 1;
				sendRequsetForFindMyTicket(page);
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				clearFlag = false;
				// page advances before the request and goes back if the request fails. After an
				// empty page, the next pull asks for the page after it.
				page++;
				sendRequsetForFindMyTicket(page);
			}
		});
	}

	/**
	 * 我的优惠券
	 * @param page 
	 */
	private void sendRequsetForFindMyTicket(int  page) {
		// The page parameter hides the field of the same name, so the callbacks below use
		// MyTicketActivity.this.page to roll the field back.
		RequestParam rp = new RequestParam();
		rp.put("userId", spData.getUserId());
		rp.put("page", String.valueOf(page));
		rp.put("maxResult", Macro.PAGESIZE);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("privilege/privilegeActivityController/find.do"), rp, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				super.onStart();
				lodUtil.showAlertDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lodUtil.cancelAlertDialog();
				// Both refresh indicators are ended on every finish, since either pull may have
				// started this request.
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// list collects only this reply's coupons before they are merged into yList.
				list = new ArrayList<YouhuiInfoEntity>();
				try {
					if (StringUtils.isEmpty(content)) {
						
					} else {
						JSONObject jsonObject = new JSONObject(content);
						int status = jsonObject.optInt("status");
						String msg = jsonObject.optString("message");
						if (status == 0) {
							JSONArray jsonArr = jsonObject.optJSONArray("result");
							if (jsonArr != null) {
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject josnObj = jsonArr.optJSONObject(i);
									YouhuiInfoEntity entity = new YouhuiInfoEntity();
									entity.setEndTime(josnObj.optString("endTime"));
									entity.setAddress(josnObj.optString("privAddress"));
									entity.setYouhuiId(josnObj.optString("privId"));
									entity.setImgPath(josnObj.optString("imagePath"));
									entity.setYouhuiName(josnObj.optString("privName"));
									entity.setCreateTime(josnObj.optString("createTime"));
									list.add(entity);
								}
								// clearFlag is checked only when the result array exists, so a
								// header-pull reply without one keeps the old rows.
								if (clearFlag) {
									yList.clear();
								}
								yList.addAll(list);
								refreshAdapter(yList);
							}
						} else {
							// On a non-zero status the page steps back but not below 1: a failed
							// pull for page 4 returns to 3, and a failed first load stays at 1.
							if (MyTicketActivity.this.page > 1) {
								MyTicketActivity.this.page -= 1;
							}
							ToastUtil.showShort(MyTicketActivity.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				if (MyTicketActivity.this.page > 1) {
					MyTicketActivity.this.page -= 1;
				}
				ToastUtil.showShort(MyTicketActivity.this, "请求失败");
			}
		});
	}
	
	private void refreshAdapter(final List<YouhuiInfoEntity> items) {
		// Runs the adapter update on the UI thread; items here is yList itself.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.refreshList(items);
			}
		});
	}

	/**
	 * Only backBtn registers this listener in this class, so any click that arrives here finishes
	 * the screen.
	 */
	@Override
	public void onClick(View arg0) {
		finish();
	}
	
	/**
	 * arg2 indexes yList directly, matching the adapter built on it; the entry goes out as a
	 * Serializable under "entity", with TAG as "flag".
	 */
	@OnItemClick(R.id.myTicketListView)
	public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
		Intent intent = new Intent(this, YouHuiQuanDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("entity", yList.get(arg2));
		intent.putExtras(bundle);
		intent.putExtra("flag", TAG);
		startActivity(intent);
	}
}
