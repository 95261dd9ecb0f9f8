/*
 * Shows a community's notices in three tabs, each with its own cached list and page counter, while
 * the adapter always draws from the shared tempList. onCreate picks the starting tab from the
 * "NOTICE" extra and fetches page 1. A tab switch copies that tab's cache into tempList, or
 * fetches when the cache is empty. Pull gestures set isUpOrDown, and commonRequest either moves
 * the selected tab's page on or resets it and clears its cache before sendRequestCellNotice posts.
 * The response appends to the list matching the request's newsType and refills tempList, failures
 * step the page back through pageBack, and tapping a row opens CellNoticeDetailActivity.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.lidroid.xview.annotation.event.OnItemClick;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.AllContants;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.CellNoticeEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.DialogUtil;
import com.mimevia.community.utils.ListUtils;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.NetCheck;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.CellNoticeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/******************************************************************************************
 * Title: CellNoticeActivity.java
 * 功能描述：小区通知
 ******************************************************************************************/

public class CellNoticeActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	//标题栏栏TEXTVIEW
	@ViewInject(R.id.title)
	private TextView title;
	
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;
	
	//下拉刷新/上拉加载控件
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView   mAbPullToRefreshView;
	
	/**
	 * Shows the loading dialog when a request starts and hides it when the request finishes.
	 */
	private LodingWaitUtil lodingUtil;
	
	@ViewInject(R.id.cellNoticeListView)
	private ListView cellNoticeListView;
	
	/**
	 * Built over tempList, which is cleared and refilled in place rather than reassigned, so the
	 * adapter and tempList stay the same instance.
	 */
	private CellNoticeAdapter cna ;
	
	@ViewInject(R.id.radioGroup1)
	private RadioGroup radioGroup1;
	
	/**
	 * Exactly one of these flags should be true. getJustOneTrue returns -1 otherwise, and a
	 * pull-to-refresh then sends no request.
	 */
	private boolean isTab1Selected = true;  
	private boolean isTab2Selected = false;  
	private boolean isTab3Selected = false;
	
	private SharePreferenceUtil spData;
	
	/**
	 * Per-tab caches: wyggList holds NOTICE_ONE, syttList NOTICE_TWO and cxxxList NOTICE_THREE
	 * results, accumulated across pages.
	 */
	private List<CellNoticeEntity> wyggList = new ArrayList<CellNoticeEntity>();
	private List<CellNoticeEntity> syttList = new ArrayList<CellNoticeEntity>();
	private List<CellNoticeEntity> cxxxList = new ArrayList<CellNoticeEntity>();
	private List<CellNoticeEntity> tempList = new ArrayList<CellNoticeEntity>();
	
	//1：下拉刷新，0：上拉加载更多
	private int isUpOrDown = -1;
	
	/**
	 * Next page number per tab, starting at 1; load-more raises it before the request and pageBack
	 * lowers it on failure.
	 */
	private int page1 = 1;
	private int page2 = 1;
	private int page3 = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cell_notice_activity);
		lodingUtil = new LodingWaitUtil(this);
		spData = new SharePreferenceUtil(this,"DATA_MYHOUSE");
		ViewUtils.inject(this);
		initListener();//加载侦听
		// Tab 1 is already flagged by the field defaults, so only tabs 2 and 3 need
		// setJustOneTrue; an extra outside 1 to 3 sends no first request.
		int notice = getIntent().getIntExtra("NOTICE", 1);
        switch (notice) {
        case 1:
        	sendRequestCellNotice(Macro.NOTICE_ONE, page1);
			break;
        case 2:
        	setJustOneTrue(2);
        	sendRequestCellNotice(Macro.NOTICE_TWO, page1);
			break;
        case 3:
        	setJustOneTrue(3);
        	sendRequestCellNotice(Macro.NOTICE_THREE, page1);
			break;
		}
	}
	
	private void initListener() {
		// With "flag" set, the tab bar is hidden and the "title" extra replaces the default
		// heading, so only the starting tab's notices can be shown.
		boolean flag = getIntent().getBooleanExtra("flag", false);
		if(flag){
			radioGroup1.setVisibility(View.GONE);
			title.setText(getIntent().getStringExtra("title"));
		}else{
			title.setText("小区通知");
		}
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		
		//单选按钮监听
		radioGroup1.setOnCheckedChangeListener(this);
		
		//加载适配器
		cna = new CellNoticeAdapter(this, tempList);
	    cellNoticeListView.setAdapter(cna);
	    
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                // isUpOrDown must be set before commonRequest, which reads it to choose between
                // refresh and load-more.
                isUpOrDown = 1;
                commonRequest();
            }
        });
        mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(AbPullToRefreshView view) {
            	isUpOrDown = 0;
            	commonRequest();
            }
        });
	}
	
	private void commonRequest(){
		// Load-more increments first, e.g. page1 2 becomes 3 and page 3 is requested; if that
		// request fails, pageBack returns it to 2.
		if(isUpOrDown == 0){//加载下一页
			if(getJustOneTrue() == 1){
				++page1;
				sendRequestCellNotice(Macro.NOTICE_ONE, page1);
			}else if(getJustOneTrue() == 2){
				++page2;
				sendRequestCellNotice(Macro.NOTICE_TWO, page2);
			}else if(getJustOneTrue() == 3){
				++page3;
				sendRequestCellNotice(Macro.NOTICE_THREE, page3);
			}
		}else if(isUpOrDown == 1){//刷新页
			// Refresh resets the page to 1 and empties the tab's cache, because the response
			// handler appends. Without the clear, page 1 would be added again after the old rows.
			if(getJustOneTrue() == 1){
				page1 = 1;
				if(ListUtils.isNotEmpty(wyggList)){
					wyggList.clear();
				}
				sendRequestCellNotice(Macro.NOTICE_ONE, page1);
			}else if(getJustOneTrue() == 2){
				page2 = 1;
				if(ListUtils.isNotEmpty(syttList)){
					syttList.clear();
				}
				sendRequestCellNotice(Macro.NOTICE_TWO, page2);
			}else if(getJustOneTrue() == 3){
				page3 = 1;
				if(ListUtils.isNotEmpty(cxxxList)){
					cxxxList.clear();
				}
				sendRequestCellNotice(Macro.NOTICE_THREE, page3);
			}
		}
	}
	
	/**
	 * Any position other than 1, 2 or 3 leaves all three flags unchanged.
	 */
	private void setJustOneTrue(int position){
		if(position == 1){
			isTab1Selected = true;
			isTab2Selected = false;
			isTab3Selected = false;
		}else if(position == 2){
			isTab1Selected = false;
			isTab2Selected = true;
			isTab3Selected = false;
		}else if(position == 3){
			isTab1Selected = false;
			isTab2Selected = false;
			isTab3Selected = true;
		}
	}
	
	/**
	 * After a failed load, lowers the page of the tab it was sent for, never below 1.
	 */
	private void pageBack(String newsType){
		// Keyed on the request's newsType, not on the selected tab, so a failure that arrives
		// after a tab switch still corrects the counter it was sent for.
		if(newsType.equals(Macro.NOTICE_ONE) && page1 > 1){
			page1 -= 1;
		}else if(newsType.equals(Macro.NOTICE_TWO) && page2 > 1){
			page2 -= 1;
		}else if(newsType.equals(Macro.NOTICE_THREE) && page3 > 1){
			page3 -= 1;
		}
	}
	
	//返回当前选中的标签（1-3），无唯一选中时返回-1
	private int getJustOneTrue(){
		int i = -1;
		if(isTab1Selected && !isTab2Selected && !isTab3Selected){
			i = 1;
		}else if(!isTab1Selected && isTab2Selected && !isTab3Selected){
			i = 2;
		}else if(!isTab1Selected && !isTab2Selected && isTab3Selected){
			i = 3;
		}
		return i;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every child is cast to RadioButton and tinted orange, then the checked one is tinted
		// white. The cases below assume children 0, 1 and 2 are pro1, pro2 and pro3.
		int childCount = group.getChildCount();
		for (int i = 0; i < childCount; i++) {
			RadioButton childButton = (RadioButton) group.getChildAt(i);
			childButton.setTextColor(Color.rgb(255, 85, 0));
		}
		
		switch (checkedId) {
		case R.id.pro1:
			RadioButton tab1Button = (RadioButton) group.getChildAt(0);

			tab1Button.setTextColor(Color.WHITE);

			setJustOneTrue(1);
			
			// A cached tab is shown at once with no request. An empty cache clears the display and
			// then fetches the tab's current page, or shows a dialog when there is no network.
			if(ListUtils.isNotEmpty(tempList)){
				tempList.clear();
			}
			if(ListUtils.isNotEmpty(wyggList)){
				tempList.addAll(wyggList);
				cna.refreshAdapter(tempList);
			}else{
				cna.refreshAdapter(tempList);
				if(NetCheck.isNetworkAvailable(this)){
					sendRequestCellNotice(Macro.NOTICE_ONE, page1);
				}else{
					DialogUtil.ShowDialog(this);
				}
			}
			break;
		case R.id.pro2:
			RadioButton tab2Button = (RadioButton) group.getChildAt(1);

			tab2Button.setTextColor(Color.WHITE);

			setJustOneTrue(2);
			
			if(ListUtils.isNotEmpty(tempList)){
				tempList.clear();
			}
			if(ListUtils.isNotEmpty(syttList)){
				tempList.addAll(syttList);
				cna.refreshAdapter(tempList);
			}else{
				cna.refreshAdapter(tempList);
				if(NetCheck.isNetworkAvailable(this)){
					sendRequestCellNotice(Macro.NOTICE_TWO, page2);
				}else{
					DialogUtil.ShowDialog(this);
				}
			}
			break;
		case R.id.pro3:
			RadioButton tab3Button = (RadioButton) group.getChildAt(2);

			tab3Button.setTextColor(Color.WHITE);

			setJustOneTrue(3);
			
			if(ListUtils.isNotEmpty(tempList)){
				tempList.clear();
			}
			if(ListUtils.isNotEmpty(cxxxList)){
				tempList.addAll(cxxxList);
				cna.refreshAdapter(tempList);
			}else{
				cna.refreshAdapter(tempList);
				if(NetCheck.isNetworkAvailable(this)){
					sendRequestCellNotice(Macro.NOTICE_THREE, page3);
				}else{
					DialogUtil.ShowDialog(this);
				}
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}
	
	@OnItemClick(R.id.cellNoticeListView)
	public void onImageItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The position indexes tempList, the same list the adapter draws, so the row tapped and
		// the entity sent match.
		CellNoticeEntity news = tempList.get(position);
		Intent intent = new Intent(this,CellNoticeDetailActivity.class);
		// CellNoticeDetailActivity reads this back with getSerializableExtra("news").
		intent.putExtra("news", news);
		startActivity(intent);
	}
	
	private void sendRequestCellNotice(final String newsType,int pageNum){
		// The stored cell code is sent as houseId, together with the page number, the page size
		// from Macro.PAGESIZE and the tab's newsType.
		int cellCode = spData.getCellCode();
		RequestParam rq = new RequestParam();
		rq.put("houseId", String.valueOf(cellCode));
		rq.put("page", String.valueOf(pageNum));
		rq.put("maxResult", Macro.PAGESIZE);
		rq.put("newsType", newsType);
		
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("news/newsController/list.do"),rq,new AbStringHttpResponseListener(){
			@Override
			public void onStart() {
				super.onStart();
				lodingUtil.showAlertDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try{
					if(AllContants.IS_DEBUG){
						Log.i("Get 请求返回成功JSON值: ", content);
					}
					// An empty body returns early, leaving the lists and page counter as they
					// were.
					if(StringUtils.isEmpty(content)){
						return;
					}
					JSONObject jsonObj = new JSONObject(content);
					int status = jsonObj.optInt("status");
					String message = jsonObj.optString("message");
					// Status 0 means success. Any other status moves the tab's page back and shows
					// the server message in a toast.
					if(status == 0){
						// Each page is parsed into a fresh list and then appended to the tab's
						// cache, so the cache grows with every successful load-more.
						List<CellNoticeEntity> cneList = new ArrayList<CellNoticeEntity>();
						JSONArray optJSONArray = jsonObj.optJSONArray("result");
						for(int j = 0;j<optJSONArray.length();j++){
							JSONObject optJSONObject = optJSONArray.optJSONObject(j);
							CellNoticeEntity cne = new CellNoticeEntity();
							cne.setId(optJSONObject.optString("newsId"));
							// Title and intro pass through StringUtils.replaceHtmlTag before being
							// stored for the list rows.
							cne.setTitle(StringUtils.replaceHtmlTag(optJSONObject.optString("title")));
							cne.setContentIntro(StringUtils.replaceHtmlTag(optJSONObject.optString("contentIntro")));
							cne.setImgUrl(optJSONObject.optString("imgPath"));
							cne.setTime(optJSONObject.optString("createTimeStr"));
							cneList.add(cne);
						}
						// The target cache is chosen by the request's newsType. tempList is then
						// rebuilt from the whole cache, not only from the new page.
						if(newsType.equals(Macro.NOTICE_ONE)){
							wyggList.addAll(cneList);
							if(ListUtils.isNotEmpty(tempList)){
								tempList.clear();
							}
							tempList.addAll(wyggList);
						}else if(newsType.equals(Macro.NOTICE_TWO)){
							syttList.addAll(cneList);
							if(ListUtils.isNotEmpty(tempList)){
								tempList.clear();
							}
							tempList.addAll(syttList);
						}else if(newsType.equals(Macro.NOTICE_THREE)){
							cxxxList.addAll(cneList);
							if(ListUtils.isNotEmpty(tempList)){
								tempList.clear();
							}
							tempList.addAll(cxxxList);
						}
						cna.refreshAdapter(tempList);
					}else{
						pageBack(newsType);
						ToastUtil.showShort(CellNoticeActivity.this,message);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, String responseBody,
					Throwable error) {
				pageBack(newsType);
				ToastUtil.showShort(CellNoticeActivity.this,error.getMessage());
				
			}
			
			@Override
			public void onFinish() {
				// Both header and footer completion are signalled because the response does not
				// record which gesture started the request.
				super.onFinish();
				lodingUtil.cancelAlertDialog();
				mAbPullToRefreshView.onHeaderRefreshComplete();
                mAbPullToRefreshView.onFooterRefreshComplete();
			}
		});
	}
}
