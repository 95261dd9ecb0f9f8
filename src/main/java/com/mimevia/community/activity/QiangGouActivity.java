/*
 * Shows a pull-to-refresh list of panic-buy items for the house code saved in preferences, and
 * opens the detail screen for a tapped item. onCreate reads the house code, builds the views,
 * binds the adapter to one shared list and requests the first page. requestData parses every reply
 * and appends it to that same list, then notifies the adapter. Pulling down clears the list and
 * fetches the first page again, while pulling up asks for the next page, keyed by the id of the
 * last visible item.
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

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.entity.QiangGouEntity;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.HomeGroupBuyAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiangGouActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
	private static final String TAG="QiangGouActivity";
	private ListView listView;
	private HomeGroupBuyAdapter adapter;
	private ArrayList<QiangGouEntity> list;
	private SharePreferenceUtil spData;//保存房间号
	/**
	 * Read once in onCreate and appended straight after "houseId=" in both the refresh and
	 * load-more URLs.
	 */
	private int houseId;
	//刷新的url
	private String refreshUrl="http://" + com.mimevia.community.app.DConfig.IP + "/shopmycellapp/control/bottom/"
			+ "PanicBuyController/refreshPanicBuyByCustomer.do?houseId=";
	//加载更多的url
	private String loadUrl="http://" + com.mimevia.community.app.DConfig.IP + "/shopmycellapp/control/bottom/"
			+ "PanicBuyController/loadPanicBuyByCustomer.do?houseId=";
	/**
	 * Query fragment that, with an item id after it, gives the server the paging cursor for
	 * load-more requests.
	 */
	private String panicBuyId="&panicBuyId=";
	private LodingWaitUtil lodUtil;
	private AbPullToRefreshView abPullToRefreshView;
	private LinearLayout backBtn;
	private TextView headLine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qianggou);
		spData=new SharePreferenceUtil(this, "DATA_MYHOUSE");
		// Read only here, so a house code changed in preferences later is not used until the
		// activity is created again.
		houseId=spData.getCellCode();
		//加载等待动画的自定义类
		lodUtil=new LodingWaitUtil(this);
		
		// initView runs before list and adapter exist; that works because its listeners only touch
		// them when the user pulls, after onCreate has returned.
		initView();
		list=new ArrayList<QiangGouEntity>();
		// The adapter holds this same list instance, so addAll followed by notifyDataSetChanged is
		// enough to show new rows.
		adapter=new HomeGroupBuyAdapter(this, list);
		listView.setAdapter(adapter);
		// First page: a house code of 12 gives a URL ending in "houseId=12".
		requestData(refreshUrl+houseId);
	}
	
	private void initView() {
		listView=(ListView)findViewById(R.id.listView_qianggou);
		listView.setOnItemClickListener(this);
		//下拉刷新的自定义类
		abPullToRefreshView=(AbPullToRefreshView)findViewById(R.id.mPullRefreshView);
		abPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				//下拉刷新
				list.clear();
				// Clearing and notifying before the request empties the screen, so the fetched
				// first page replaces the old rows instead of being appended after them.
				adapter.notifyDataSetChanged();
				requestData(refreshUrl+houseId);
				// The header is retracted as soon as the request is queued, not when the reply
				// arrives; the loading dialog from requestData covers the wait.
				abPullToRefreshView.onHeaderRefreshComplete();
			}
		});
		//上拉加载更多
		abPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// An empty list has no item to use as a cursor, so no request is sent and the
				// footer just retracts.
				if(list!=null && list.size()>0){
					int lastPosition=listView.getLastVisiblePosition(); //获取显示的最后一个position
					// The item at the last visible position is the cursor: with house code 12 and
					// item id 57 the request becomes loadUrl + "12&panicBuyId=57".
					int lastPanicBuyId=list.get(lastPosition).getId(); //获取id
					String url=loadUrl+houseId
							+panicBuyId+lastPanicBuyId;
					requestData(url);
				}
				//加载完成后回缩
				abPullToRefreshView.onFooterRefreshComplete();
			}
		});
		backBtn=(LinearLayout)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
        headLine=(TextView)findViewById(R.id.title);
        headLine.setText("抢购列表");
	}
	/**
	 * 请求服务器获取数据
	 */
	private void requestData(String url){
		Log.i(TAG, "QiangGouActivityUrl-->"+url);
		// Shared by first page, refresh and load-more; onStart shows the loading dialog and
		// onFinish closes it around each request.
		AbHttpUtil.getInstance(this).post(url, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				super.onStart();
				lodUtil.showAlertDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lodUtil.cancelAlertDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// An empty body shows a toast and leaves the list as it was.
				if(TextUtils.isEmpty(content)){
					showToast("数据为空");
				}else{
					//数据不为空时，开始解析数据
					ArrayList<QiangGouEntity> temp=new ArrayList<QiangGouEntity>();
					try {
						//总json数据
						JSONObject json=new JSONObject(content);
						//获得json数组
						JSONArray jsonArray=json.getJSONArray("infos");
						// An empty "infos" array adds nothing and skips the adapter notify.
						if(jsonArray!=null && jsonArray.length()>0){
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj=jsonArray.getJSONObject(i);
								QiangGouEntity entity=new QiangGouEntity();
								entity.setId(obj.getInt("id"));
								entity.setShopId(obj.getInt("shopId"));
								entity.setHouseId(obj.getInt("houseId"));
								entity.setUserid(obj.getInt("userid"));
								entity.setSmallPicPath(obj.getString("smallPicPath"));
								entity.setTitle(obj.getString("title"));
								entity.setOriginalPrice(obj.getDouble("originalPrice"));
								entity.setDiscount(obj.getDouble("discount"));
								entity.setPanicBuyPrice(obj.getDouble("panicBuyPrice"));
								entity.setProductMaxNum(obj.getInt("productMaxNum"));
								entity.setProductRestNum(obj.getInt("productRestNum"));
								entity.setIntro(obj.getString("intro"));
								entity.setStartTime(obj.getLong("startTime"));
								entity.setEndTime(obj.getLong("endTime"));
								entity.setCreateTime(obj.getLong("createTime"));
								entity.setRemark(obj.getString("remark"));
								entity.setStatus(obj.getInt("status"));
								//获取的图片的路径数组的string,转成路径数组
								JSONArray jsonImgUrls=obj.getJSONArray("imgDetails");
								List<String> imgUrls=new ArrayList<String>();
								for (int j = 0; j < jsonImgUrls.length(); j++) {
									String url=jsonImgUrls.get(j).toString();
									imgUrls.add(url);
								}
								// The cast holds because imgUrls was created as an ArrayList just
								// above.
								entity.setImgUrls((ArrayList<String>) imgUrls);
								temp.add(entity);
							}//end for
							//数据发生变化
							list.addAll(temp);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						// Malformed JSON is only logged; the user sees no message.
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				// On a failed request the user sees the throwable's message as a short toast.
				ToastUtil.showShort(QiangGouActivity.this, error.getMessage());
			}
		});
	}

	/**
	 * 点击跳到详情界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is taken through the adapter view, and its id travels as the int extra
		// "panicBuyId", which QiangGouDetailActivity reads.
		QiangGouEntity entity=(QiangGouEntity) parent.getItemAtPosition(position);
		int panicBuyId=entity.getId();
		Intent intent=new Intent(this, QiangGouDetailActivity.class);
		intent.putExtra("panicBuyId", panicBuyId);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:{
			this.finish();
			break;
		}
		default:
			break;
		}
	}
}
