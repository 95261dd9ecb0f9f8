/*
 * Shows a paged news list of type Macro.NOTICE_THREE for the house code saved in the DATA_MYHOUSE
 * preferences, and opens CellNoticeDetailActivity when a row is tapped. initListener binds the
 * adapter to cneList, wires pull-down and pull-up, and loads page 1. Every load goes through
 * sendRequestCellNotice, whose callback appends the parsed CellNoticeEntity rows to cneList and
 * redraws. page is shared state: the refresh listeners set it and the callback corrects it.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.CellNoticeEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.ListUtils;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.SurroundDealsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 周边优惠
 */
public class SurroundDealsActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.back_btn)LinearLayout back_btn;
	@ViewInject(R.id.title) private TextView title;
	@ViewInject(R.id.mPullRefreshView)private AbPullToRefreshView mAbPullToRefreshView;
	@ViewInject(R.id.surroundListView) private ListView surroundListView;
	private SharePreferenceUtil spData;
	private SurroundDealsAdapter  cna;
	/**
	 * The adapter was built on this list, so rows added or cleared here are what the list view
	 * shows and what item taps index into.
	 */
	private List<CellNoticeEntity> cneList;
	private LodingWaitUtil lodingUtil;
	/**
	 * The page being requested or last loaded. It is lowered only while above 1, so it never goes
	 * below 1.
	 */
	private int page=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surround_deals_activity);
		ViewUtils.inject(this);
		spData=new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodingUtil=new LodingWaitUtil(this);
		initListener();
	}

	private void initListener() {
		title.setText("周边优惠");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		cneList=new ArrayList<CellNoticeEntity>();
		cna =new SurroundDealsAdapter(SurroundDealsActivity.this, cneList);
		surroundListView.setAdapter(cna);

		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				page=1;
				// Pull-down empties the list and redraws before the request, so the view stays
				// empty until page 1 arrives.
				if(ListUtils.isNotEmpty(cneList))
					cneList.clear();
				cna.notifyDataSetChanged();
				sendRequestCellNotice(Macro.NOTICE_THREE,page);
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// The page advances before the request and goes back if that request fails.
				page++;
				sendRequestCellNotice(Macro.NOTICE_THREE,page);
			}
		});

		sendRequestCellNotice(Macro.NOTICE_THREE,page);
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.back_btn:
			// When BaseApplication reports isOpen, the screen just closes. Otherwise MainActivity
			// is started and this activity stays open.
			if(BaseApplication.mInstance.isOpen){
				finish();
			}else{
				intent.setClass(SurroundDealsActivity.this, MainActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	@OnItemClick(R.id.surroundListView)
	public void onImageItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// position indexes cneList directly, matching the adapter's rows.
		CellNoticeEntity news=cneList.get(position);
		Intent intent=new Intent(SurroundDealsActivity.this,CellNoticeDetailActivity.class);
		intent.putExtra("news", news);
		startActivity(intent);
		
	}

	/**
	 * 网络请求小区公告数据信息
	 */
	private void sendRequestCellNotice(String status1,int pageNum) {
		int cellCode=spData.getCellCode();
		RequestParam rq=new RequestParam();
		// The saved cell code is sent as houseId, so the results follow the house stored in
		// preferences.
		rq.put("houseId", ""+cellCode);
		rq.put("page", String.valueOf(pageNum));
		rq.put("maxResult", Macro.PAGESIZE);
		rq.put("newsType", status1);  //周边优惠
		AbHttpUtil.getInstance(SurroundDealsActivity.this).post(DConfig.getUrl("news/newsController/list.do"),rq,new AbStringHttpResponseListener(){
			@Override
			public void onStart() {
				super.onStart();
				// Every request, pull-to-refresh included, shows the dialog, and onFinish closes
				// it.
				lodingUtil.showAlertDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					Log.i("Get 请求返回成功JSON值: ",content);
					if(!StringUtils.isEmpty(content)){
						JSONObject jsonObj=new JSONObject(content);
						int status=jsonObj.optInt("status");
						String message=jsonObj.optString("message");
						if(status==0){
							JSONArray optJSONArray = jsonObj.optJSONArray("result");
							for(int j=0;j<optJSONArray.length();j++){
								JSONObject optJSONObject = optJSONArray.optJSONObject(j);
								CellNoticeEntity cne=new CellNoticeEntity();
								cne.setId(optJSONObject.optString("newsId"));
								cne.setTitle(optJSONObject.optString("title"));
								cne.setContentIntro(optJSONObject.optString("contentIntro"));
								// imgPath is stored with DConfig.F_PHOTO_URL in front of it.
								cne.setImgUrl(DConfig.F_PHOTO_URL+optJSONObject.optString("imgPath"));//商家图片
								cne.setTime(optJSONObject.optString("createTimeStr"));
								// Rows are always appended, so pull-up extends the list. Only
								// pull-down clears it.
								cneList.add(cne);
							}
							cna.refreshAdapter(cneList);
						}else{
							// Undoes the pull-up increment so the same page is requested again
							// next time. Page 1 is never lowered.
							if(page>1){
								page-=1;
							}
							ToastUtil.showShort(SurroundDealsActivity.this, message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody, Throwable e) {
				if(page>1){
					page-=1;
				}
				ToastUtil.showShort(SurroundDealsActivity.this, e.getMessage());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lodingUtil.cancelAlertDialog();
				// Both indicators are ended because either one may have started the request.
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
			}
		});
	}
}
