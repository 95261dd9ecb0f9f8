/*
 * Lists fee payment records for the house in the "DATA_MYHOUSE" preferences: property fees when
 * the launching intent's "flag" is 1, parking fees when it is 2. initView reads the flag, sends
 * the first page request and wires the pull view. Pulling the header clears the list and reloads
 * page 1, and pulling the footer asks for the next page. Each successful response appends
 * FeeInfoEntity rows to the shared list and hands that list to WuYeFeeAdapter. When a later page
 * fails, page is rolled back so the same page is asked for again. With any other flag value no
 * title is set and no request is sent.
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
import com.mimevia.community.viewcomponent.WuYeFeeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WyPayrecordsActivity extends AbActivity implements
		View.OnClickListener {
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.payList)
	private ListView listView;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;

	/**
	 * 1-based page number; the footer pull raises it before the request and failures lower it
	 * again.
	 */
	private int page = 1;
	/**
	 * The adapter holds this same list; rows build up across pages and are removed only by a
	 * header refresh.
	 */
	private List<FeeInfoEntity> list = new ArrayList<FeeInfoEntity>();
	private WuYeFeeAdapter adapter;
	private SharePreferenceUtil spData;
	private LodingWaitUtil lodingUtil;
	private int flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.payrecord_layout);
		ViewUtils.inject(this);
		lodingUtil = new LodingWaitUtil(this);
		spData = new SharePreferenceUtil(this,
				"DATA_MYHOUSE");
		initView();
	}

	private void initView() {
		// Defaults to 0 when the extra is missing, which matches neither branch below.
		flag = this.getIntent().getIntExtra("flag", 0);
		if (flag == 1) {
			title.setText("物业缴费记录");
			sendRequestForFee("1");
		} else if (flag ==2) {
			title.setText("停车缴费记录");
			sendRequestForFee("2");
		}
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		adapter = new WuYeFeeAdapter(this, list, flag);
		listView.setAdapter(adapter);
		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// Clears old rows and resets page before reloading, so page 1 results are
						// not appended after stale rows.
						list.clear();
						adapter.notifyDataSetChanged();
						page = 1;
						if (flag == 1) {
							sendRequestForFee("1");
						} else if (flag == 2) {
							sendRequestForFee("2");
						}
					}
				});
		mAbPullToRefreshView
				.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(AbPullToRefreshView view) {
						// Example: after page 2, a pull requests page 3; if that fails, page goes
						// back to 2, so the next pull requests page 3 again.
						page++;
						if (flag == 1) {
							sendRequestForFee("1");
						} else if (flag == 2) {
							sendRequestForFee("2");
						}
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
	 * The cost type sent is taken from the flag field; for a flag other than 1 or 2 no costType is
	 * put into the request.
	 */
	public void sendRequestForFee(String costType) {
		RequestParam rp = new RequestParam();
		rp.put("houseNum", spData.getHourseNum());
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		if (flag == 1) {
			rp.put("costType", "1");
		} else if (flag == 2) {
			rp.put("costType", "2");
		}
		rp.put("page", String.valueOf(page));
		// Each page carries at most Macro.PAGESIZE records.
		rp.put("maxResult", Macro.PAGESIZE);
		
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("cost/costController/list.do"),
				rp, new AbStringHttpResponseListener() {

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
									JSONArray optJSONArray = jsonObj
											.optJSONArray("result");
									for (int i = 0; i < optJSONArray.length(); i++) {
										FeeInfoEntity fe = new FeeInfoEntity();
										JSONObject costItem = optJSONArray
												.optJSONObject(i);
										fe.setHouseName(costItem
												.optString("costUserName"));
										fe.setPayFee("￥"
												+ costItem
														.optString("shouldAmount"));
										if (flag == 1) {
											// The number column shows the house number for
											// property fees and the carport for parking fees; the
											// literal "null" becomes empty.
											fe.setNum("null".equals(spData
													.getHourseNum()) ? ""
													: spData.getHourseNum());
										} else if (flag == 2) {
											fe.setNum("null".equals(spData
													.getCarport()) ? ""
													: spData.getCarport());
										}
										String activityFlag = costItem
												.optString("activityFlag");
										fe.setPayStatus(Macro.isPayFee
												.get(activityFlag));
										fe.setPayYear(StringUtils
												.cutStrDate(costItem
														.optString("startTime"))
												+ "~"
												+ StringUtils
														.cutStrDate(costItem
																.optString("endTime")));
										list.add(fe);

									}
									// The whole accumulated list is handed over, not just the rows
									// from this page.
									adapter.refreshList(list, flag);
								} else {
									// A rejected later page undoes the footer increment; page 1 is
									// never lowered below 1.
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
						ToastUtil.showShort(WyPayrecordsActivity.this, error
								.getMessage());
					}

					@Override
					public void onFinish() {
						lodingUtil.cancelAlertDialog();
						// Both pull states are ended because the callback cannot tell whether a
						// header or footer pull started the request.
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}
				});
	}
}
