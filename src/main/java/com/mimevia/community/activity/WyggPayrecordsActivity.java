/*
 * Lists the payment records of one charge kind for the stored house, page by page, with pull-down
 * to reload and pull-up to load more. The kind comes in as the costType extra; it picks the title
 * and goes into every query. Each successful response becomes FeeInfoEntity rows, appended to the
 * list the adapter shows. page holds the last requested page and is rolled back when a load fails.
 */
package com.mimevia.community.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.FeeInfoEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.WyggFeeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WyggPayrecordsActivity extends AbActivity implements
		View.OnClickListener {
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	private WyggFeeAdapter adapter;
	private LodingWaitUtil lodingUtil;
	private List<FeeInfoEntity> list = new ArrayList<FeeInfoEntity>();
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	@ViewInject(R.id.payList)
	private ListView listView;
	private SharePreferenceUtil spData;
	private String costType;
	/**
	 * One-based number of the last requested page; the refresh listeners reset it or increase it,
	 * and failed loads decrease it.
	 */
	private int page=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payrecord_layout);
		ViewUtils.inject(this);
		lodingUtil = new LodingWaitUtil(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		initView();
	}

	private void initView() {
		costType = getIntent().getStringExtra("costType");
		// The caller must put a numeric costType extra; a missing or non-numeric value makes
		// parseInt throw. Any other number falls back to the water title.
		switch (Integer.parseInt(costType)) {
		case 4:
			title.setText("中水费缴费记录");
			sendRequestForFee();
			break;
		case 5:
			title.setText("热水费缴费记录");
			sendRequestForFee();
			break;
		case 31:
			title.setText("水费缴费记录");
			sendRequestForFee();
			break;
		case 32:
			title.setText("电费缴费记录");
			sendRequestForFee();
			break;
		case 33:
			title.setText("燃气费缴费记录");
			sendRequestForFee();
			break;
		default:
			title.setText("水费缴费记录");
			sendRequestForFee();
			break;
		}
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		adapter = new WyggFeeAdapter(this, list);
		listView.setAdapter(adapter);
		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// The list is cleared before page 1 is fetched again; otherwise the rows
						// of a reload would be appended after the old ones.
						list.clear();
						adapter.notifyDataSetChanged();
						page=1;
						sendRequestForFee();
					}
				});
		mAbPullToRefreshView
				.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(AbPullToRefreshView view) {
						// Pull-up asks for the next page, and the rows are appended to the current
						// list.
						page+=1;
						sendRequestForFee();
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

	public void sendRequestForFee() {
		RequestParam rp = new RequestParam();
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		rp.put("houseNum", spData.getHourseNum());
		rp.put("costType", costType);
		rp.put("page", String.valueOf(page));
		// Page size comes from Macro.PAGESIZE, unlike the single row the charge screen asks for.
		rp.put("maxResult", Macro.PAGESIZE);
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("cost/costController/list.do"), rp,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Log.i("Get 请求返回成功JSON值：", content);
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String msg = jsonObj.optString("message");
								if (status == 0) {
									JSONArray jsonArray=jsonObj.optJSONArray("result");
									for (int i = 0; i < jsonArray.length(); i++) {
										FeeInfoEntity fe = new FeeInfoEntity();
										JSONObject result = jsonArray.optJSONObject(i);
										fe.setHouseName(result
												.optString("costUserName"));
										fe.setPayFee("￥"
												+ result.optString("shouldAmount"));
										// Each row shows the stored house number, or an empty
										// string when it was stored as the text "null".
										fe.setNum("null"	.equals(spData.getHourseNum()) ? "": spData.getHourseNum());
										String activityFlag = result.optString("activityFlag");
										fe.setPayStatus(Macro.isPayFee.get(activityFlag));
										
										String startTime = StringUtils.cutStrDate(result.optString("startTime"));  
										String endTime = StringUtils.cutStrDate(result.optString("endTime"));
										// A newline splits the period into two lines in the list
										// cell.
										fe.setPayYear(startTime+"\n~"+endTime);
										if (!TextUtils.isEmpty(result
												.optString("baseNum"))
												&& !"null".equals(result
														.optString("baseNum"))) {
											fe.setBaseNum(result
													.optString("baseNum"));
										} else {
											fe.setBaseNum("");
										}
										if (!TextUtils.isEmpty(result
												.optString("readNum"))
												&& !"null".equals(result
														.optString("readNum"))) {
											fe.setReadNun(result
													.optString("readNum"));
										} else {
											fe.setReadNun("");
										}
										list.add(fe);
									}
									// The adapter gets the whole accumulated list, not only this
									// page's rows.
									adapter.refreshList(list);
								} else {
									// A failed page is undone, so the next pull-up asks for it
									// again: if page 3 fails, page goes back to 2 and the retry
									// requests 3. Page 1 is never decreased.
									if (page > 1) {
										page -= 1;
									}
									showToast(msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (page > 1) {
							page -= 1;
						}
						ToastUtil.showShort(WyggPayrecordsActivity.this,
								error.getMessage());
					}

					@Override
					public void onFinish() {
						lodingUtil.cancelAlertDialog();
						// Both indicators are stopped, because this same callback ends a pull-down
						// reload and a pull-up load.
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}
				});
	}
}
