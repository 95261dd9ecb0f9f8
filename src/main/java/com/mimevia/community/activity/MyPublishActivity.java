/*
 * Shows the signed-in user's own posts as a paged, pull-to-refresh list that can be filtered by
 * post type. The first page is requested from onCreate, and later requests come from the header
 * refresh, the footer refresh or the type drop-down. Each response either replaces or extends
 * saleList, depending on clearFlag, and the page counter is stepped back when a request fails.
 * Tapping a row opens one of two detail screens for a result. When that screen returns RESULT_OK,
 * the row at the returned position is removed.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.mimevia.community.entity.SaleActivityEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.viewcomponent.PublishAdapter;
import com.mimevia.community.widget.SpinerAdapter;
import com.mimevia.community.widget.SpinerAdapter2;
import com.mimevia.community.widget.SpinerPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPublishActivity extends BaseActivity implements View.OnClickListener,
		SpinerAdapter.IOnItemSelectListener {
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.on)
	private RelativeLayout onTitle;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.publish_list)
	private ListView pList;
	@ViewInject(R.id.trigonLinear)
	private LinearLayout trigonLinear;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	
	
	private PublishAdapter pu;
	/**
	 * Holds only the entries parsed from the latest response; it is rebuilt on every success and
	 * then merged into saleList.
	 */
	private List<SaleActivityEntity> list;
	private LodingWaitUtil lodUtil;
	private SharePreferenceUtil spData;
	private SpinerPopWindow mSpinerPopWindow;
	private SpinerAdapter2 mAdapter;
	private List<String> stylelist = new ArrayList<String>();
	/**
	 * Never changed in this file, so the type filter in onItemClick is always active.
	 */
	private boolean clickFlag = true;
	/**
	 * Backing list shared with the adapter; list positions from clicks and from returned results
	 * index into it.
	 */
	private List<SaleActivityEntity> saleList = new ArrayList<SaleActivityEntity>();
	/**
	 * True when the next successful response should replace the shown rows, false when it should
	 * be appended.
	 */
	private boolean clearFlag = false;
	/**
	 * Page most recently requested; footer refresh increments it before the request, and failures
	 * roll it back.
	 */
	private int page = 1;
	/**
	 * Index into stylelist, sent to the server as oprateType; 0 is the first entry.
	 */
	private int houseType = 0;//默认查询全部
	public static final int REQUEST_SYCS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_activity);
		ViewUtils.inject(this);
		lodUtil = new LodingWaitUtil(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		initListener();
		// Starts with page 1 and type 0.
		sendRequestForFindList(page);
	}
	private void initListener() {
		title.setText("我的发布");
		backBtn.setOnClickListener(this);
		trigonLinear.setOnClickListener(this);
		// The order of these labels matters: the picked index becomes houseType and is sent as
		// oprateType, so picking the third label sends "2".
		stylelist.add("全部");
		stylelist.add("活动");
		stylelist.add("求助");
		stylelist.add("转让二手");
		stylelist.add("求购二手");
		stylelist.add("出租");
		stylelist.add("求租");
		stylelist.add("出售");
		stylelist.add("求购");
		mAdapter = new SpinerAdapter2(this);
		mAdapter.refreshData(stylelist, 0);
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(this);
		// The adapter gets the same saleList instance, so later clear/addAll calls change what it
		// shows once it is refreshed.
		pu =new PublishAdapter(this, saleList);//初始化
		// 适配器绑定数据
		pList.setAdapter(pu);	
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				page = 1;//页数置1
				clearFlag = true;//清空集合
				sendRequestForFindList(page);
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// Appends to the list; for example, after pages 1 and 2 are loaded, this requests
				// page 3 and adds its rows below them.
				clearFlag = false;//不清空集合
				page++;//页码++
				sendRequestForFindList(page);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.trigonLinear:
			mSpinerPopWindow.showAsDropDown(onTitle);
			break;
		}
	}
	@Override
	public void onItemClick(int pos) {
		// The bounds check ignores positions outside the label list.
		if (clickFlag && pos >= 0 && pos < stylelist.size()) {
			title.setText(stylelist.get(pos).toString());
			houseType = pos;
			// Changing the type restarts paging and replaces the list, so rows of the old type are
			// not mixed with the new ones.
			page = 1;
			clearFlag = true;
			sendRequestForFindList(page);
		}

	}
	@OnItemClick(R.id.publish_list)
	public void onImageItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent();
		String oprateType = saleList.get(position).getOprateType();//操作类型
		// A type of 1 opens MyPublishDetailActivity; every other parsed type opens the common
		// detail screen.
		int oType = Integer.parseInt(oprateType);
		if(oType == 1){
			intent.setClass(MyPublishActivity.this, MyPublishDetailActivity.class);//附近热门详情
			intent.putExtra("id", saleList.get(position).getId());
			intent.putExtra("time", saleList.get(position).getTime());
			intent.putExtra("HOUSETYPE", saleList.get(position).getOprateType());
			// The position is sent along so the detail screen can hand it back when it wants this
			// row removed.
			intent.putExtra("position", position);
			MyPublishActivity.this.startActivityForResult(intent, REQUEST_SYCS);
		}else{
			intent.setClass(MyPublishActivity.this, MyPublishCommonDetailActivity.class);//附近通用详情
			intent.putExtra("id", saleList.get(position).getId());
			intent.putExtra("time", saleList.get(position).getTime());
			intent.putExtra("HOUSETYPE", saleList.get(position).getOprateType());
			intent.putExtra("position", position);
			MyPublishActivity.this.startActivityForResult(intent, REQUEST_SYCS);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			
		// Removes the row at the returned position, which defaults to 0 when the extra is absent,
		// and redraws the list without a new request.
		if(REQUEST_SYCS == requestCode&&data != null){
			int position = data.getIntExtra("position", 0);
			saleList.remove(position);//删除一下 集合
			pu.refreshAdapter(saleList);
		}
		}
	}

	/**
	 * 查询我的发布信息
	 */
	private void sendRequestForFindList(final int page) {
		RequestParam rp = new RequestParam();
		rp.put("page", String.valueOf(page));// 页码
		// Page size comes from Macro.PAGESIZE; the user id is read from the "DATA_MYHOUSE"
		// preferences.
		rp.put("maxResult", Macro.PAGESIZE);// 每页条数
		rp.put("userId", spData.getUserId());
		rp.put("oprateType", String.valueOf(houseType));// 操作类型

		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("operation/operationController/findByType.do"),
				rp, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						lodUtil.showAlertDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						lodUtil.cancelAlertDialog();
						// Both refresh indicators are stopped whichever one started the request.
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						list = new ArrayList<SaleActivityEntity>();//先初始化
						try {
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObject = new JSONObject(content);
								int status = jsonObject.optInt("status");
								if (status == 0) {
									JSONArray jsonArr = jsonObject.optJSONArray("result");
									// When the result array is missing, saleList is left untouched
									// even if clearFlag is set.
									if(jsonArr != null){
										for(int i=0;i<jsonArr.length();i++){
											JSONObject jsonObj = jsonArr.optJSONObject(i);
											SaleActivityEntity entity = new SaleActivityEntity();
											entity.setId(jsonObj.optString("operationId"));
											entity.setName(StringUtils.replaceHtmlTag(jsonObj.optString("theme")));
											entity.setTime(jsonObj.optString("createTime"));
											entity.setOprateType(jsonObj.optString("oprateType"));
											entity.setOprateDetail(jsonObj.optString("oprateDetail"));
											entity.setIcon(jsonObj.optString("image"));
											Log.d("tag2", entity.getIcon());
											list.add(entity);
										}
										// The list is cleared only after the new page has parsed,
										// so a failed or malformed response leaves the old rows on
										// screen.
										if(clearFlag){
											saleList.clear();
										}
										saleList.addAll(list);
										pu.refreshAdapter(saleList);
										
									}
								}else{
									// A non-zero status rolls the page back so the next footer
									// pull asks for the same page again; for example, page 3
									// fails, page becomes 2, and the next pull requests 3. Page 1
									// is never decremented.
									if(MyPublishActivity.this.page > 1){
										MyPublishActivity.this.page -= 1;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						// Same rollback as for a non-zero status, applied to transport failures;
						// the error message is then shown as a toast.
						if(MyPublishActivity.this.page > 1){
							MyPublishActivity.this.page -= 1;
						}
						showToast(error.getMessage());
					}

				});
	}

	
}
