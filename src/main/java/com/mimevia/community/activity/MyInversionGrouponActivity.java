/*
 * Lists the current user's reverse group-buys page by page and opens one for detail.
 * sendRequestForFindList posts the page, page size and user id. On success it advances page,
 * parses each result into an InversionGrouponEntity, and then either replaces saleList (pull-down,
 * clearFlag true) or appends to it (pull-up). Tapping a row starts the detail screen for result
 * with the row index; a RESULT_OK reply carrying that index removes the row locally instead of
 * reloading.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.mimevia.community.entity.InversionGrouponEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.InversionGrouponAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInversionGrouponActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code matched in onActivityResult so only replies from the detail screen remove rows.
	 */
	public static final int REQUEST_INVERSION = 1;

	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.p_btn)
	private Button p_btn;
	/**
	 * Set by pull-down so the next successful load replaces the list; pull-up resets it so results
	 * are appended.
	 */
	private boolean clearFlag = false;
	/**
	 * Next page to request. For example, the first load asks for 1 and leaves 2, a pull-up asks
	 * for 2 and leaves 3, and a pull-down resets it to 1.
	 */
	private int page = 1;

	/**
	 * Per-response buffer, rebuilt on every success before being merged into saleList.
	 */
	private List<InversionGrouponEntity> list;
	private InversionGrouponAdapter inver;
	/**
	 * Backing list of the adapter, so its indices match list rows and the positions sent to the
	 * detail screen.
	 */
	private List<InversionGrouponEntity> saleList = new ArrayList<InversionGrouponEntity>();
	@ViewInject(R.id.in_list)
	private ListView in_list;

	private LodingWaitUtil lodUtil;
	private SharePreferenceUtil spData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inversion_groupon_activity);
		ViewUtils.inject(this);
		lodUtil = new LodingWaitUtil(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		initListener();
		sendRequestForFindList();
	}

	private void initListener() {
		title.setText("我的反向团购");
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);

		p_btn.setOnClickListener(this);
		p_btn.setVisibility(View.GONE);

		inver = new InversionGrouponAdapter(this, saleList);
		in_list.setAdapter(inver);

		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						page = 1;
						clearFlag = true;
						sendRequestForFindList();
					}
				});

		mAbPullToRefreshView
				.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(AbPullToRefreshView view) {
						clearFlag = false;
						sendRequestForFindList();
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

	@OnItemClick(R.id.in_list)
	public void onImageItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The row's entity and index go to the detail screen; the index comes back unchanged when
		// that item is deleted.
		intent.putExtra("entity", saleList.get(position));
		intent.putExtra("position", position);
		intent.setClass(this, MyInversionGroupDetailActivity.class);
		startActivityForResult(intent, REQUEST_INVERSION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && REQUEST_INVERSION == requestCode) {
			if (data != null) {

				int position = data.getIntExtra("position", 0);
				// For example, deleting the item opened from row 2 returns position 2, and
				// saleList.remove(2) drops exactly that row.
				saleList.remove(position);
				inver.refreshAdapter(saleList);
			}
		}
	}

	private void sendRequestForFindList() {

		RequestParam rp = new RequestParam();
		rp.put("page", String.valueOf(page));
		rp.put("maxResult", Macro.PAGESIZE);
		rp.put("userId", spData.getUserId());

		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("shop/revGroupBuyController/myList.do"), rp,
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
						// Both refresh indicators are completed regardless of which gesture
						// started the request.
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						list = new ArrayList<InversionGrouponEntity>();
						try {
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObject = new JSONObject(content);

								int status = jsonObject.optInt("status");

								if (status == 0) {
									// page advances on any status-0 reply, even one whose result
									// array is empty.
									page++;
									JSONArray jsonArr = jsonObject
											.optJSONArray("result");
									// When result is missing, saleList is left untouched even
									// after a pull-down.
									if (jsonArr != null) {
										for (int i = 0; i < jsonArr.length(); i++) {
											JSONObject jsonObj = jsonArr
													.optJSONObject(i);

											InversionGrouponEntity rd = new InversionGrouponEntity();
											rd.setRevGroupBuyId(jsonObj
													.optString("revGroupBuyId"));
											rd.setRevGroupBuyName(jsonObj
													.optString("revGroupBuyName"));
											rd.setRevGroupBuyPrice(jsonObj
													.optString("revGroupBuyPrice"));
											rd.setRevGroupBuyNum(jsonObj
													.optString("revGroupBuyNum"));
											rd.setEndTime(jsonObj
													.optString("endTime"));
											rd.setCurrentNum(jsonObj
													.optString("activityCount"));

											list.add(rd);
										}

										// The clear happens only after the new page has parsed, so
										// a failed refresh keeps the old rows on screen.
										if (clearFlag) {
											saleList.clear();
										}
										saleList.addAll(list);
										inver.refreshAdapter(saleList);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						// Network failures show the error message as a toast; page and saleList
						// stay as they were.
						ToastUtil.showShort(MyInversionGrouponActivity.this,
								error.getMessage());
					}
				});
	}
}
