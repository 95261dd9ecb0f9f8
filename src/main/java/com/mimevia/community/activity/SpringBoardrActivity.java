/*
 * Lists shops for the category named in the "model" intent extra, loaded page by page from
 * shop/shopController/list.do around the position held by BaseApplication. onCreate reads the
 * intent and wires the views in initListener, then SpringBoardrRequestSet posts the current
 * filters. The callback of that request parses the JSON into SpringBoardrEntity rows, appends them
 * to slist or replaces it, and redraws the adapter. Pull-down, pull-up and both dropdown filters
 * all reuse that one request and differ only in the page, clearFlag, flag and distanceType values
 * they set first. One SpinerPopWindow serves both dropdowns, and clickFlag records which one is
 * open.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.CommonEntity;
import com.mimevia.community.entity.SpringBoardrEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.SpringBoardrAdapter;
import com.mimevia.community.widget.SpinerAdapter;
import com.mimevia.community.widget.SpinerPopWindow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家列表
 */
public class SpringBoardrActivity extends AbActivity implements View.OnClickListener,SpinerAdapter.IOnItemSelectListener{
	@ViewInject(R.id.title)private TextView title;
	@ViewInject(R.id.back_btn)private LinearLayout backBtn;	
	@ViewInject(R.id.springBoardListView)private ListView springBoardListView;
	@ViewInject(R.id.mPullRefreshView)private AbPullToRefreshView mAbPullToRefreshView;
	@ViewInject(R.id.gpLinear) private LinearLayout gpLinear;//类型
	@ViewInject(R.id.gValue) private TextView gValue;
	@ViewInject(R.id.gLinear2) private LinearLayout gLinear2;//距离
	@ViewInject(R.id.gValue2) private TextView gValue2;
	private SpinerPopWindow mSpinerPopWindow;
	private SpinerAdapter mAdapter; 
	/**
	 * The adapter was built on this list and keeps showing it, so responses are appended to it or
	 * replace its contents, and item taps index into it.
	 */
	private List<SpringBoardrEntity> slist=new ArrayList<SpringBoardrEntity>();
	/**
	 * Holds only the rows parsed from the latest response until they are merged into slist.
	 */
	private List<SpringBoardrEntity> list;
	private int position=-1;
	private SharePreferenceUtil spData;
	private SpringBoardrAdapter boardrAdapter;
	private List<String> styleList=new ArrayList<String>();
	private List<String> styleList2=new ArrayList<String>();
	/**
	 * Set by onClick just before the shared popup opens, so onItemClick knows whether a choice
	 * changes flag (type dropdown) or distanceType (distance dropdown).
	 */
	private boolean clickFlag=true;//false表示为第二个单击事件
	private LodingWaitUtil lodingUtil;
	/**
	 * Next page to request. It moves forward only on a status-0 response and goes back to 1 on
	 * pull-down or a filter change.
	 */
	private int page=1;
	/**
	 * Read once in onCreate, so every later request, including refreshes, sends the same
	 * coordinates.
	 */
	private double lng,lat;
	private CommonEntity commonEntity;
	/**
	 * Defaults to the "flag" intent extra (0 when absent) and becomes the selected type index
	 * after a choice.
	 */
	private int flag=0;//请求参数
	/**
	 * Holds 1, 2 or 3 for dropdown positions 0 to 2 (within 500 m, within 1000 m, all), and starts
	 * at 1 to match the first label shown.
	 */
	private int distanceType=1;//请求参数
	private String msg;
	/**
	 * When true, the next successful response replaces slist instead of extending it. Pull-down
	 * and filter changes set it, and pull-up clears it.
	 */
	private boolean clearFlag=false;
	private boolean hasImgFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.springboardr_list_activity);
		ViewUtils.inject(this);
		spData=new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodingUtil=new LodingWaitUtil(this);
		lat= BaseApplication.mInstance.getLat();
		lng=BaseApplication.mInstance.getLng();
		hasImgFlag=getIntent().getBooleanExtra("hasImgFlag", false);
		initListener();
		lodingUtil.showAlertDialog();
		// Runs after initListener because the request reads commonEntity, which initListener loads
		// from the intent. The dialog opened here is closed in the request's onFinish.
		SpringBoardrRequestSet();
	}
	
	private void initListener() {
		// The "model" extra must be present, because its name gives the title here and the
		// categoryList parameter of every request.
		commonEntity=(CommonEntity) getIntent().getSerializableExtra("model");
		flag=getIntent().getIntExtra("flag", 0);
		if (!TextUtils.isEmpty(commonEntity.getName())) {
			title.setText(commonEntity.getName());
		} else {
			title.setText("商户");
		}
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		gpLinear.setOnClickListener(this);
		gLinear2.setOnClickListener(this);
		lodingUtil=new LodingWaitUtil(this);
		boardrAdapter=new SpringBoardrAdapter(this, slist,hasImgFlag);
		springBoardListView.setAdapter(boardrAdapter);

		styleList.add("所有商户");
		styleList.add("认证");
		styleList.add("未认证");

		styleList2.add("500米内");
		styleList2.add("1000米内");
		styleList2.add("全部");

		mAdapter=new SpinerAdapter(this);
		mAdapter.refreshData(styleList, 0);
		mSpinerPopWindow=new SpinerPopWindow(this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(this);
		
		gValue.setText(styleList.get(0));
		gValue2.setText(styleList2.get(0));

		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// Pull-down restarts at page 1 and replaces the list once new rows arrive.
				clearFlag=true;
				page=1;
				SpringBoardrRequestSet();
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// Pull-up keeps the page counter, which already points past the loaded rows, and
				// appends.
				clearFlag=false;
				SpringBoardrRequestSet();
			}
		});

	}

	private void refreshAdapter(final List<SpringBoardrEntity> items) {
		// The response callback may not run on the UI thread, so the adapter is updated through
		// runOnUiThread. It is handed slist itself.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boardrAdapter.refreshAdapter(items);
			}
		});
	}

	private void SpringBoardrRequestSet() {
		RequestParam rp=new RequestParam();
		rp.put("lng", String.valueOf(lng));
		rp.put("lat", String.valueOf(lat));
		rp.put("categoryList", commonEntity.getName());
		rp.put("flag", String.valueOf(flag));
		rp.put("distanceType", String.valueOf(distanceType));
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		rp.put("page", String.valueOf(page));
		// The first request asks for 10 rows, and later ones use Macro.PAGESIZE.
		if(page==1){
			rp.put("maxResult", "10");//第一次请求的时候请求10笔数据
		}else{
			rp.put("maxResult", Macro.PAGESIZE);
		}
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("shop/shopController/list.do"), rp, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				list=new ArrayList<SpringBoardrEntity>();
				try {
					Log.i("Get 请求放回JSON成功",content);
					if(!TextUtils.isEmpty(content)){
						JSONObject jsonObject=new JSONObject(content);
						int status=jsonObject.optInt("status");
						msg=jsonObject.optString("message");
						if(status==0){
							// The first 10 rows count as two pages, so page goes from 1 to 3 after
							// the first load and then rises by one per load, e.g. 3 to 4 to 5.
							page += page == 1 ? 2 : 1;//第一页是10笔，即两页
							JSONArray jsonArr=jsonObject.optJSONArray("result");
							if(null!=jsonArr){
								for(int i=0;i<jsonArr.length();i++){
									JSONObject jsonObj=jsonArr.optJSONObject(i);
									SpringBoardrEntity entity=new SpringBoardrEntity();
									entity.setId(jsonObj.optString("shopId"));
									entity.setPictare(jsonObj.optString("logoPath"));
									entity.setCategoryList(jsonObj.optString("categoryList"));//商家类型
									entity.setName(jsonObj.optString("shopName"));
									entity.setStarLevel(jsonObj.optString("starLevel"));//星级
									StringBuffer sbPhone=new StringBuffer();
									String telephone=jsonObj.optString("telephone");
									String telephone2=jsonObj.optString("telephone2");
									// Joins the two numbers: both present gives "a,b", one present
									// gives just that one, and neither gives an empty string.
									if(!StringUtils.isEmpty(telephone)){
										sbPhone.append(telephone);
										if(!StringUtils.isEmpty(telephone2)){
											sbPhone.append(",");
											sbPhone.append(telephone2);
										}
									}else if(!StringUtils.isEmpty(telephone2)){
										sbPhone.append(telephone2);
									}
									entity.setPhone(sbPhone.toString());
									// The distance is divided by 1000 and rounded half-up to three
									// decimals, e.g. 2345.6 becomes 2.3456 and then 2.346.
									double distance=jsonObj.optDouble("distance")/1000;
									entity.setSdist(new BigDecimal(distance).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue());//距离
									entity.setScomment(jsonObj.optString("comment"));//评论数量
									entity.setFlag(jsonObj.optString("flag"));
									entity.setShopAddress(jsonObj.optString("shopAddress"));//商户地址
									list.add(entity);
								}
								// Old rows are dropped only after new rows have arrived, so the
								// list stays filled while a refresh or filter change is loading.
								if (clearFlag) {
									slist.clear();
								}
								slist.addAll(list);
								refreshAdapter(slist);
							}
							
						}else{
							// A non-zero status on page 1 empties the list so results for the
							// previous filter are not left showing. On later pages the rows stay
							// and only the message appears.
							if(page==1){
								slist.clear();
								refreshAdapter(slist);
							}
							showToast(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				ToastUtil.showShort(SpringBoardrActivity.this, error.getMessage());
			}

			@Override
			public void onFinish() {
				// Ends both refresh indicators whichever one started the request, and closes any
				// dialog still open.
				lodingUtil.cancelAlertDialog();
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
			}
		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.gpLinear:
			clickFlag=true;
			// Both dropdowns share one adapter and one popup, so the matching labels are swapped
			// in and the popup is sized to the field it drops from.
			mAdapter.refreshAdapter(styleList);
			mSpinerPopWindow.setWidth(gValue.getWidth());
			mSpinerPopWindow.showAsDropDown(gValue);
			break;
		case R.id.gLinear2:
			clickFlag=false;
			mAdapter.refreshAdapter(styleList2);
			mSpinerPopWindow.setWidth(gValue2.getWidth());
			mSpinerPopWindow.showAsDropDown(gValue2);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(int pos) {
		if(clickFlag){
			if (pos >= 0 && pos <= styleList.size()) {
				gValue.setText(styleList.get(pos).toString());
				position = pos;
				// The position is sent as the request flag: 0 all shops, 1 certified, 2
				// uncertified, in label order.
				flag=pos;//控制flag
			}
			// A new filter restarts at page 1 and replaces the list when the response arrives.
			clearFlag=true;
			page=1;
			SpringBoardrRequestSet();
		}else{
			if (pos >= 0 && pos <= styleList2.size()) {
				gValue2.setText(styleList2.get(pos).toString());
				position = pos;
				// Offset by one, so position 0 (within 500 m) sends distanceType 1 and position 2
				// (all) sends 3.
				distanceType=pos+1;//控制距离
			}
			clearFlag=true;
			page=1;
			SpringBoardrRequestSet();
		}

	}
	
	@OnItemClick(R.id.springBoardListView)
	public void onImageItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent(SpringBoardrActivity.this,ShopDetailsActivity.class);
		// The row position indexes slist, the list the adapter shows. The shop id and the whole
		// entity are passed to ShopDetailsActivity.
		intent.putExtra("shopId", slist.get(position).getId());
		intent.putExtra("entity", slist.get(position));
		startActivity(intent);
	}

}
