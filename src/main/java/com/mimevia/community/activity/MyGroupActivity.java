/*
 * Lists the signed-in user's group-buy orders page by page. Each request posts the user id from
 * the "DATA_MYHOUSE" preferences, order type "1", the page number and Macro.PAGESIZE, then parses
 * the "result" array into TuangouInfoEntity items. The page field and clearFlag are shared between
 * the pull-to-refresh listeners and the response handler. A header pull restarts at page 1 and
 * replaces the list, while a footer pull requests the next page and appends. Results from screens
 * started with the three request codes adjust one item in place.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.mimevia.community.entity.TuangouInfoEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.MyGroupItemAdapter2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupActivity extends BaseActivity implements View.OnClickListener {
	public static String TAG = "MyGroupActivity";
	@ViewInject(R.id.groupBuyListView)
	private ListView listView;
	private MyGroupItemAdapter2 adapter;
	/**
	 * Backing list handed to the adapter; it is changed in place and passed again through
	 * refreshAdapter after each change.
	 */
	private List<TuangouInfoEntity> list = new ArrayList<TuangouInfoEntity>();
	/**
	 * Rebuilt on every successful response to hold only that page's items before they join list.
	 */
	private List<TuangouInfoEntity> group;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * True means the next successful page replaces list; false means it is appended.
	 */
	private boolean clearFlag = true;
	/**
	 * Last page asked for; stepped back on a failed or non-zero-status response so the next footer
	 * pull asks for the same page again.
	 */
	private int page = 1;
	@ViewInject(R.id.group_btn)
	private ImageButton group_btn;
	private LodingWaitUtil lodUtil;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	private SharePreferenceUtil spData;

	/**
	 * Request codes whose OK results adjust one item: REQUEST_SYCS lowers its remaining count,
	 * REQUEST_PJ marks it evaluated, REQUEST_CANCEL raises the count.
	 */
	public static final int REQUEST_SYCS = 1;
	public static final int REQUEST_PJ = 2;
	public static final int REQUEST_CANCEL = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_layout);
		// Must exist before the first request, which reads the user id from it.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		ViewUtils.inject(this);
		lodUtil = new LodingWaitUtil(this);
		sendRequestForFindGroupList(page);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		group_btn.setVisibility(View.GONE);
		title.setText("我的抢购");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		adapter = new MyGroupItemAdapter2(MyGroupActivity.this, list, spData);
		listView.setAdapter(adapter);
		// 设置下拉刷新的监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// A header pull always starts over from the first page and discards the loaded
				// items.
				clearFlag = true;
				page = 1;
				sendRequestForFindGroupList(page);
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// Advanced before the request; it is rolled back if the request fails.
				clearFlag = false;
				page = page + 1;
				sendRequestForFindGroupList(page);
			}
		});

	}

	/**
	 * 刷新适配器
	 */
	private void refreshAdapter(final List<TuangouInfoEntity> items) {
		// Adapter updates are posted to the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter.refreshList(items);
			}
		});
	}

	/**
	 * 查找我的团购列表所有信息
	 */
	private void sendRequestForFindGroupList(int page) {
		// This parameter shadows the page field, which is why the handlers below name
		// MyGroupActivity.this.page.
		RequestParam rp = new RequestParam();
		rp.put("userId", spData.getUserId());
		rp.put("orderType", "1");
		rp.put("page", String.valueOf(page));
		rp.put("maxResult", Macro.PAGESIZE);
		AbHttpUtil.getInstance(MyGroupActivity.this).post(DConfig.getUrl("shop/groupBuyController/myGroupBuyList.do"), rp,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						lodUtil.showAlertDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						lodUtil.cancelAlertDialog();
						// Both indicators are completed because either kind of pull may have
						// started this request.
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						group = new ArrayList<TuangouInfoEntity>();
						try {
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObject = new JSONObject(content);
								int status = jsonObject.optInt("status");
								if (status == 0) {
									JSONArray jsonArr = jsonObject.optJSONArray("result");
									// When "result" is missing, list and page stay as they were.
									if (jsonArr != null) {
										for (int i = 0; i < jsonArr.length(); i++) {
											JSONObject jsonObj = jsonArr.optJSONObject(i);
											TuangouInfoEntity entity = new TuangouInfoEntity();
											entity.setTuangouId(jsonObj.optString("orderId"));// 团购ID
											entity.setTuangouTitle(jsonObj.optString("title"));// 团购标题
											entity.setNum(jsonObj.optInt("productNum"));// 购买团购数量
											entity.setOrginalPrice(jsonObj.optString("originalPrice"));// 团购原价
											entity.setGroupPrice(jsonObj.optString("groupBuyPrice"));// 团购价格
											entity.setDisCount(jsonObj.optString("discount"));// 折扣率
											entity.setOrdertime(jsonObj.optString("createTime"));// 时间
											entity.setOrderStatus(jsonObj.optString("orderStatus"));// 订单状态
											entity.setSmallPic(jsonObj.optString("smallPicPath"));// 团购图片
											entity.setEndTime(jsonObj.optString("endTime"));// 团购结束时间
											entity.setCount(jsonObj.optInt("distributionSurplusNum"));// 剩余团购数量
											entity.setIsEvaluate(jsonObj.optInt("isComment"));// 团购是否评价
											group.add(entity);
										}
										// Example: after a header pull with 10 items shown and 3
										// returned, list holds the 3 new items; after a footer
										// pull it holds 13.
										if (clearFlag && list.size() > 0) {
											list.clear();
										}
										list.addAll(group);
										refreshAdapter(list);
									}

								} else {
									// Page 1 is never decremented, so page stays at least 1.
									if (MyGroupActivity.this.page > 1) {
										MyGroupActivity.this.page -= 1;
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
						if (MyGroupActivity.this.page > 1) {
							MyGroupActivity.this.page -= 1;
						}
						ToastUtil.showShort(MyGroupActivity.this, error.getMessage());
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (REQUEST_PJ == requestCode) {
				// A missing "position" extra selects the first item.
				int position = data.getIntExtra("position", 0);
				list.get(position).setIsEvaluate(1);
				refreshAdapter(list);
			}
			if (REQUEST_SYCS == requestCode) {
				int position = data.getIntExtra("position", 0);
				int count = list.get(position).getCount();
				// Example: an item with count 5 shows 4 after an OK REQUEST_SYCS result.
				list.get(position).setCount(count - 1);
				refreshAdapter(list);
			}
			if (REQUEST_CANCEL == requestCode) {
				int position = data.getIntExtra("position", 0);
				int count = list.get(position).getCount();
				// Reverses one REQUEST_SYCS step, so that count 4 goes back to 5.
				list.get(position).setCount(count + 1);
				refreshAdapter(list);
			}
		}
	}

}
