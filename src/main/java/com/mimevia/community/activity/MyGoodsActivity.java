/*
 * Lists the user's goods orders page by page from the server. onCreate must call setContentView
 * before ViewUtils.inject, because inject binds the annotated view fields that initView then uses.
 * sendRequestForFindGroupList posts userId, page and maxResult to myGoodsList.do. When status is
 * 0, it appends the parsed "result" entries to the shared list and records the page. A header pull
 * resets to page 1 and clears the list; a footer pull asks for the next page. onActivityResult
 * updates the entry at the returned position when a screen started for a result returns.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.mimevia.community.entity.MyGoodsOrderEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.MyGoodsItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGoodsActivity extends BaseActivity implements View.OnClickListener {

	public static String TAG = "MyGoodsActivity";
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.group_btn)
	private ImageButton group_btn;
	@ViewInject(R.id.title)
	private TextView title;
	private LodingWaitUtil lodUtil;
	private SharePreferenceUtil spData;

	@ViewInject(R.id.groupBuyListView)
	private ListView listView;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;

	/**
	 * Created at declaration so that the adapter built in initView receives this same instance;
	 * all later appends and edits go to it.
	 */
	private List<MyGoodsOrderEntity> list = new ArrayList<MyGoodsOrderEntity>();
	private MyGoodsItemAdapter adapter;

	/**
	 * Number of the last page that loaded and parsed. Only onSuccess updates it.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.groupbuy_layout);
		// Created before initView because the adapter is given spData, and the request reads the
		// user id from it.
		spData = new SharePreferenceUtil(MyGoodsActivity.this, "DATA_MYHOUSE");
		ViewUtils.inject(this);
		lodUtil = new LodingWaitUtil(MyGoodsActivity.this);
		initView();
		sendRequestForFindGroupList(page);
	}

	private void initView() {
		group_btn.setVisibility(View.GONE);
		title.setText("我的商品");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		// The adapter receives the shared list, the preferences and the wait dialog helper.
		adapter = new MyGoodsItemAdapter(this, list, spData, lodUtil);
		listView.setAdapter(adapter);

		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				sendRequestForFindGroupList(page);
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// Example: page is 2, so page 3 is requested. If that call fails or returns a
				// nonzero status, page stays 2, and the next pull asks for 3 again.
				sendRequestForFindGroupList(page + 1);
			}
		});
	}

	// 刷新
	private void refreshAdapter(final List<MyGoodsOrderEntity> items) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.refreshList(items);
			}
		});
	}

	/**
	 * The parameter shadows the field, so the field is written through MyGoodsActivity.this.page
	 * on success.
	 */
	private void sendRequestForFindGroupList(final int page) {
		RequestParam rp = new RequestParam();
		rp.put("userId", spData.getUserId());
		rp.put("page", String.valueOf(page));
		rp.put("maxResult", Macro.PAGESIZE);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("goods/goodsOrderController/myGoodsList.do"), rp, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				lodUtil.showAlertDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lodUtil.cancelAlertDialog();
				// Both indicators are closed when the request ends, because either a header or a
				// footer pull may have started it.
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					if (!TextUtils.isEmpty(content)) {
						Log.d(TAG, "content" + content);
						JSONObject jsonObject = new JSONObject(content);
						// optInt returns 0 when "status" is absent, so a reply with no status is
						// handled like status 0.
						int status = jsonObject.optInt("status");
						if (status == 0) {
							JSONArray jsonArr = jsonObject.optJSONArray("result");
							if (jsonArr != null) {
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject jsonObj = jsonArr.optJSONObject(i);
									MyGoodsOrderEntity entity = new MyGoodsOrderEntity();
									// optString returns an empty string for absent keys, so
									// missing fields become "" rather than failing the parse.
									entity.orderId = jsonObj.optString("orderId");
									entity.orderStatusCode = jsonObj.optString("orderStatusCode");
									entity.orderStatus = jsonObj.optString("orderStatus");
									entity.totalprice = jsonObj.optString("totalprice");
									entity.createTime = jsonObj.optString("createTime");

									entity.goodsId = jsonObj.optString("goodsId");
									entity.productNum = jsonObj.optString("productNum");
									entity.goodsName = jsonObj.optString("goodsName");
									entity.goodsImage = jsonObj.optString("goodsImage");
									entity.goodsPrice = jsonObj.optString("goodsPrice");
									entity.goodsUnit = jsonObj.optString("goodsUnit");
									entity.isComment = jsonObj.optString("isComment");
									entity.temp1 = jsonObj.optString("temp1");
									list.add(entity);
								}
								// The whole shared list is handed to the adapter on the UI thread.
								// The page number is stored only after the result array has been
								// parsed.
								refreshAdapter(list);
								MyGoodsActivity.this.page = page;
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
				// Shows the error's message in a short toast; the dialog and indicators are still
				// closed in onFinish.
				ToastUtil.showShort(MyGoodsActivity.this, error.getMessage());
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
		}
	}

	/**
	 * Request codes matched in onActivityResult. Each one edits the list entry at the "position"
	 * extra of the returned Intent.
	 */
	public static final int REQUEST_SYCS = 1;
	public static final int REQUEST_PJ = 2;
	public static final int REQUEST_CANCEL = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK 的返回码
		if (resultCode == RESULT_OK) {
			if (REQUEST_PJ == requestCode) {
				// The position falls back to 0 when the extra is absent. The entry is marked as
				// commented, and its status text is replaced.
				int intExtra = data.getIntExtra("position", 0);
				list.get(intExtra).isComment = "1";
				list.get(intExtra).orderStatus = "已评价";
				refreshAdapter(list);
			}
			if (REQUEST_SYCS == requestCode) {
				int intExtra = data.getIntExtra("position", 0);
				// Sets temp1 to "1" for this request code. REQUEST_CANCEL below sets it to "0".
				list.get(intExtra).temp1 = "1";
				refreshAdapter(list);
			}
			if (REQUEST_CANCEL == requestCode) {
				int intExtra = data.getIntExtra("position", 0);
				list.get(intExtra).temp1 = "0";
				refreshAdapter(list);
			}
		}

	}

}
