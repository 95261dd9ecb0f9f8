/*
 * Shows a paged list of group-buy items for the house code stored in preferences. It loads page 1
 * on creation and more pages through pull-to-refresh. A header pull resets page to 1 and sets
 * clearFlag, so the next successful response replaces the list; a footer pull increments page and
 * clears clearFlag, so results are appended. Each response is parsed into a fresh group, merged
 * into list and pushed to the adapter on the UI thread; a non-zero status or a network failure
 * steps the page counter back. Tapping a row opens the detail screen with the entity and this
 * class's TAG as the "flag" extra, which decides what the detail screen's buy button does.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.TuangouInfoEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.GroupBuyAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购页面
 *
 **/
public class GroupBuyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Besides logging, this value is sent as the "flag" extra and compared against in
	 * GroupBuyDetailActivity to tell which screen opened it.
	 */
	public static String TAG = "GroupBuyActivity";
	
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	
	@ViewInject(R.id.groupBuyListView)
	private ListView listView;
	/**
	 * Backing list handed to the adapter and indexed by onItemClick; group holds only the items
	 * parsed from the latest response.
	 */
	private List<TuangouInfoEntity> list = new ArrayList<TuangouInfoEntity>();
	private List<TuangouInfoEntity> group;
	private GroupBuyAdapter adapter;
	@ViewInject(R.id.group_btn)
	private ImageButton groupBtn;
	
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	private LodingWaitUtil lodUtil;
	
	/**
	 * True means the next successful response replaces list, false means it is appended to list;
	 * set by the header and footer pull listeners.
	 */
	private boolean clearFlag = true;
	/**
	 * Page being requested, starting at 1; footer pulls increment it and failed loads step it back
	 * while it is above 1.
	 */
	private int page = 1;
	private SharePreferenceUtil spData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_layout);
		ViewUtils.inject(this);
		lodUtil = new LodingWaitUtil(GroupBuyActivity.this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		sendRequestForFindGroupList(1);
		initView();
	}
	
	private void initView(){
		title.setText("抢购");
		backBtn.setVisibility(View.VISIBLE);
		
		backBtn.setOnClickListener(this);
		groupBtn.setOnClickListener(this);
		
		// The adapter receives the same list instance that the response handler clears and fills.
		adapter = new GroupBuyAdapter(GroupBuyActivity.this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// A header pull restarts from page 1 and marks the result to replace the current
				// rows.
				clearFlag = true;
				page = 1;
				sendRequestForFindGroupList(page);
			}
		});
		
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// A footer pull asks for the next page and keeps the existing rows so the new page
				// is appended.
				clearFlag = false;
				page++;
				sendRequestForFindGroupList(page);
			}
		});
		
	}
	
	/**
	 * Runs the adapter update through runOnUiThread so the list view is touched on the main thread
	 * whichever thread delivers the callback.
	 */
	private void refreshAdapter(final List<TuangouInfoEntity> items){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adapter.refreshList(items);
			}
		});
	}
	
	//查询团购商品列表
	private void sendRequestForFindGroupList(int page) {
		// Sends the stored cell code as houseId, the requested page and the page size from
		// Macro.PAGESIZE.
		RequestParam rp = new RequestParam();
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		rp.put("page", String.valueOf(page));
		rp.put("maxResult", Macro.PAGESIZE);
		int houseid = spData.getCellCode();
		
		Log.i(TAG, "houseId-->"+houseid);
		
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("shop/groupBuyController/list.do")
				, rp, new AbStringHttpResponseListener() {
					
					@Override
					public void onStart() {
						super.onStart();
						lodUtil.showAlertDialog();
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						lodUtil.cancelAlertDialog();
						// Both completion calls are made because the same request serves header
						// pulls, footer pulls and the initial load.
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						group = new ArrayList<TuangouInfoEntity>();
						try {
							if( !TextUtils.isEmpty(content) ){
								JSONObject jsonObject = new JSONObject(content);
								int status = jsonObject.optInt("status");
								String msg = jsonObject.optString("message");
								if( status == 0 ){
									JSONArray jsonArr = jsonObject.optJSONArray("result");
									// When the result array is missing, list and the adapter are
									// left unchanged.
									if( jsonArr != null ){
										for( int i = 0; i < jsonArr.length(); i++ ){
											JSONObject jsonObj = jsonArr.optJSONObject(i);
											TuangouInfoEntity entity = new TuangouInfoEntity();
											entity.setGroupPrice( jsonObj.optString("groupBuyPrice") );//团购价
											entity.setTuangouTitle( jsonObj.optString("title") );//团购商品名
											entity.setOrginalPrice( jsonObj.optString("originalPrice") );//原价
											entity.setDisCount( jsonObj.optString("discount") );//折扣
											entity.setEndTime( jsonObj.optString("endTime") );//结束时间
											entity.setTuangouId( jsonObj.optString("groupBuyId") );//团购商品id
											entity.setSmallPic( jsonObj.optString("smallPicPath") );//商品图片
											
											group.add(entity);
										}

										// Example: after pages 1 and 2 of 10 items each, list
										// holds 20; a header pull sets clearFlag, so the page 1
										// response clears those 20 and adds its 10.
										if( clearFlag && ( list.size() > 0 ) ){
											list.clear();
										}
										list.addAll(group);

										refreshAdapter(list);
									}
								}else{
									// Stepping back lets the next footer pull retry the same page:
									// if page 3 returns a non-zero status, page becomes 2 and the
									// next pull asks for 3 again.
									if( GroupBuyActivity.this.page > 1 ){
										GroupBuyActivity.this.page -= 1;
									}
									showToast(msg);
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
						// Same step-back as for a non-zero status, so a failed page is requested
						// again on the next footer pull.
						if( GroupBuyActivity.this.page > 1 ){
							GroupBuyActivity.this.page -= 1;
						}
						ToastUtil.showShort(GroupBuyActivity.this, error.getMessage());
					}
				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		switch( id ){
		case R.id.back_btn:
			// Finishes this screen when BaseApplication.mInstance.isOpen is true, otherwise starts
			// MainActivity.
			if( BaseApplication.mInstance.isOpen ){
				finish();
			}else{
				intent.setClass(GroupBuyActivity.this, MainActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.group_btn:
			intent.setClass(GroupBuyActivity.this, MyGroupActivity.class);
			startActivity(intent);
			break;
		default:break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(GroupBuyActivity.this, GroupBuyDetailActivity.class);
		Bundle bundle = new Bundle();
		// Position indexes list, the same instance the adapter displays.
		bundle.putSerializable("entity", list.get(position));
		intent.putExtras(bundle);
		intent.putExtra("flag", TAG);
		startActivity(intent);
		
	}
	
	
}
