/*
 * Home screen that shows a banner gallery, a grid of function shortcuts and a paged grid of
 * panic-buy items for the currently selected housing cell. onCreate reads the stored cell from
 * preferences, wires the listeners, then fires asynchronous HTTP posts: an app-start report, the
 * banner picture list and the first page of items. Banner results collect in galleryEntities and
 * reach the gallery through mHandler message 1, sent when that request finishes. Item results are
 * appended to totalList, the list the item grid's adapter was given. Pulling down reloads
 * everything, pulling up fetches items after the last visible one, and returning from cell
 * selection reloads for the new cell.
 */
package com.mimevia.community.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.chat.ourtownchat.adapter.QiangGouAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.activity.adapter.FuncGuideAdapter;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.CellNoticeEntity;
import com.mimevia.community.entity.FunctionGuideEntity;
import com.mimevia.community.entity.GalleryEntity;
import com.mimevia.community.entity.QiangGouEntity;
import com.mimevia.community.entity.SpringBoardrEntity;
import com.mimevia.community.entity.TuangouInfoEntity;
import com.mimevia.community.entity.YouhuiInfoEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.DeviceInfoUtils;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.Logger;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.version.Versionparse;
import com.mimevia.community.viewcomponent.MySelfGalleryAdapter;
import com.mimevia.community.widget.CustomIosDialog;
import com.mimevia.community.widget.MyGridView;
import com.mimevia.community.widget.MySelfGallery;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity1 extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
    
    /**
     * Request code shared by onClick, which starts cell selection for a result, and
     * onActivityResult, which reacts only when this code comes back with RESULT_OK.
     */
    private static final int HOME1=0;
	public static String TAG="HomeActivity1";
	  
	private LodingWaitUtil lodUtil;
	
	/**
	 * Holds every loaded item across pages; code here clears or appends to this list and then
	 * calls notifyDataSetChanged on the adapter it was handed to in onCreate.
	 */
	private ArrayList<QiangGouEntity> totalList;//抢购活动集合
	private QiangGouAdapter adapterListView;//抢购适配器
	
	@ViewInject(R.id.home_left)
	private ImageView homeLeft;
	@ViewInject(R.id.cellSelectBtn)
	private TextView cellSelectBtn;
	@ViewInject(R.id.back_btn)
	private LinearLayout back_btn;
	@ViewInject(R.id.myGridView)
	private MyGridView mylistView;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	private String cellName="";
	private SharePreferenceUtil spData;
	//商品列表url
	private String refreshUrl="http://" + DConfig.IP + "/shopmycellapp/control/bottom/PanicBuyController/refreshPanicBuyByCustomer.do?houseId=";
	private String loadUrl="http://" + DConfig.IP + "/shopmycellapp/control/bottom/PanicBuyController/loadPanicBuyByCustomer.do?houseId=";
	private String panicBuyId="&panicBuyId=";
	/**
	 * Loaded by getHouseId in initListener, replaced by getCellCode after a cell change; used only
	 * to build the item URLs.
	 */
	private int houseId=0;
	private int page=1;
	/**
	 * Picture URLs rebuilt from galleryEntities by mHandler; the gallery adapter is built over
	 * this list in initGallery.
	 */
	private List<String> galleryList = new ArrayList<String>();
	
	/**
	 * Filled by the banner response and cleared when each banner request starts; gallery clicks
	 * also index into it.
	 */
	List<GalleryEntity> galleryEntities = new ArrayList<GalleryEntity>();
	private FuncGuideAdapter guideAdapter;
	private MyGridView guideGridView;
	private List<FunctionGuideEntity> guideList;
	private MySelfGalleryAdapter galleryAdapter;
	private Versionparse version;
	
	private static final int REQUEST_ADVERT=1;
	private static final int REQUEST_NEWS_LIST=2;
	private static final int REQUEST_GROUP_LIST=3;
	
	private MySelfGallery gallery;
	
	private LinearLayout ll_focus_indicator_container = null;
	
	private TextView gallery_name = null;
	
	private CellNoticeEntity news = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity1);
		// Must exist before initListener, which reads houseId, cellName and the certification
		// flags from it.
		spData=new SharePreferenceUtil(HomeActivity1.this, "DATA_MYHOUSE");
		lodUtil=new LodingWaitUtil(this);
		// Injection must run after setContentView and before initListener, which touches the
		// annotated views.
		ViewUtils.inject(this);
		
		initListener();
		
		// The gallery and its adapter must exist before the banner request finishes, because
		// mHandler calls both.
		initGallery();
		initGuide();
		
		doAppStartRequest();
		doHomePicListRequest();
		
		// Created before requestData so its success callback has a list to append to.
		totalList = new ArrayList<QiangGouEntity>();
		adapterListView = new QiangGouAdapter(HomeActivity1.this);
		adapterListView.setList(totalList);
		mylistView.setAdapter(adapterListView);
		mylistView.setOnItemClickListener(this);
		
		requestData(refreshUrl+houseId);
		
	}
	
	/**
	 * Fills the function grid from Macro.getMainItems; this grid shares onItemClick with the item
	 * grid, which tells them apart by adapter.
	 */
	private void initGuide() {
		guideGridView = (MyGridView) findViewById(R.id.grid_view);
		guideList = new ArrayList<FunctionGuideEntity>();
		initGuideData();
		guideAdapter = new FuncGuideAdapter(guideList, this);
		guideGridView.setAdapter(guideAdapter);
		guideGridView.setOnItemClickListener(this);
	}
	private void initGuideData() {
		// Clearing first keeps repeated calls from duplicating the entries.
		guideList.clear();
		guideList.addAll(Macro.getMainItems());
	}
	
	
	/**
	 * Handles only message 1, sent from the banner request's onFinish; it runs on the thread that
	 * created the Handler, so the gallery views are updated there.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			 switch(msg.what) {
				case 1:
					 // Both lists are rebuilt in step so index i has the URL and name of the same
					 // picture; after a failed request galleryEntities is already empty, so the
					 // banner is emptied rather than left stale.
					 galleryList.clear();
					 galleryNameList.clear();
					 for (GalleryEntity g : galleryEntities) {
						 galleryList.add(g.picUrl);
						 galleryNameList.add(g.picName);
					 }
					 galleryAdapter.refreshAdapter(galleryList);
					 gallery.refresh(galleryList.size(),galleryNameList);
				break;
			}
		}
	};
	
	

	
	private void initListener() {
		// The same stored values back the cell button label and the first item request.
		houseId=spData.getHouseId();
		cellName=spData.getCellName();
		cellSelectBtn.setText(cellName);
		homeLeft.setImageResource(R.drawable.home_nav_left);
		
		back_btn.setOnClickListener(HomeActivity1.this);
		
		// A version check is started here and again in every onResume, so the first launch starts
		// two.
		version = new Versionparse();
		version.setContext(this);
		version.doInBackground1();
		
		// The notice is shown only when the certification flag is "2" and getPopCertifi returns
		// true; confirming calls setPopCertifi before dismissing.
		if ("2".equals(spData.getCertificationFlag()) && spData.getPopCertifi() ) {
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.certifity_no)) ;
			builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					spData.setPopCertifi() ;
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		
		// Pull-down reloads banners, the notice and the first item page; totalList is cleared
		// first so the response replaces the old items instead of following them. Completion is
		// signalled at once, not when the responses arrive.
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				//banner 图片刷新
				doHomePicListRequest();
				//通告刷新
				doNoticeNewRequest();
				
				totalList.clear();
				requestData(refreshUrl+houseId);
				adapterListView.notifyDataSetChanged();
				mAbPullToRefreshView.onHeaderRefreshComplete();
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// The empty check guards totalList.get, which would throw on an empty list.
				if (totalList!=null && totalList.size()>0) {
					
					// The last visible grid position indexes totalList, and that item's id becomes
					// the cursor for the next page; e.g. position 9 holding id 340 requests items
					// after 340.
					int lastPosition = mylistView.getLastVisiblePosition();
					int lastPanicBuyId = totalList.get(lastPosition).getId();
					String url = loadUrl+houseId+panicBuyId+lastPanicBuyId;
					requestData(url);
				}
				mAbPullToRefreshView.onFooterRefreshComplete();
			}
		});
	}
	
	/**
	 * Reports the app start with device IMEI, location and user name; the response is only logged.
	 * Its houseId parameter comes from getCellCode, unlike the banner request which uses
	 * getHouseId.
	 */
	private void doAppStartRequest() {
		RequestParam rq = new RequestParam();
		rq.put("mobileType", "1");
		rq.put("systemType", "1");
		rq.put("houseId", spData.getCellCode()+"");
		rq.put("status", "1");
		rq.put("category", "1");
		rq.put("deviceNum", DeviceInfoUtils.getIMEI(getBaseContext()));
		
		// Coordinates are turned into strings by concatenating with an empty string.
		rq.put("lng", BaseApplication.mInstance.getLng()+"");
		rq.put("lat", BaseApplication.mInstance.getLat()+"");
		rq.put("username", spData.getUserName());
		
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("appStart/appStartController/add.do"), rq, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Logger.i("tag", "doAppStartRequest: " + content);
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				Logger.d("Get ", "onFailure(doAppStartRequest):" + content);
			}
		});
	}
	
	
	/**
	 * galleryEntities is cleared before the post, and onFinish sends message 1 whether the request
	 * succeeded or failed, so the gallery always redraws from whatever was parsed.
	 */
	private void doHomePicListRequest() {
		galleryEntities.clear();
		RequestParam rq = new RequestParam();
		rq.put("mobileType", "1");
		rq.put("systemType", "1");
		rq.put("houseId", spData.getHouseId()+"");
		
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("houseManage/homePicController/homePicList.do"), rq, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Logger.i("tag", "doHomePicListRequest: " + content);
				if (!StringUtils.isEmpty(content)) {
					
					try {
						JSONObject jsonObj = new JSONObject(content);
						String status = jsonObj.optString("status");
						String message = jsonObj.optString("message");
						// Here status is compared as the string "0"; the notice request parses it
						// as an int instead.
						if (status.equals("0")) {
							JSONArray result = jsonObj.getJSONArray("result");
							int j = result.length();
							for (int i = 0; i < j; i++) {
								JSONObject jsonObject = result.getJSONObject(i);
								GalleryEntity galleryEntity = new GalleryEntity();
								galleryEntity.id = jsonObject.optString("id");
								galleryEntity.objId = jsonObject.optString("objId");
								galleryEntity.picName = jsonObject.optString("picName");
								galleryEntity.picUrl = jsonObject.optString("picUrl");
								// picType picks the screen a banner click opens in initGallery: 1
								// shop, 2 coupon, 3 group buy.
								galleryEntity.picType = jsonObject.optInt("picType");
								galleryEntities.add(galleryEntity);
							}
						} else {
							ToastUtil.showLong(getBaseContext(), message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.showLong(getBaseContext(), e.getMessage());
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				Logger.d("Get ", "onFailure(doHomePicListRequest):" + content);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				mHandler.sendEmptyMessage(1);
			}
		});
	}
	
	/**
	 * Requests the first page of the cell's notices and keeps only one entry in news.
	 */
	private void doNoticeNewRequest() {
		// 接口：房屋管理-获取当前小区通告列表
		RequestParam rq = new RequestParam();
		rq.put("houseId", spData.getCellCode()+"");
		rq.put("page", "1");
		rq.put("maxResult", Macro.PAGESIZE);
		rq.put("newsType", "1");
		
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("news/newsController/list.do"), rq, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.i("tag", "doNoticeListRequest: " + content);
				if (!StringUtils.isEmpty(content)) {
					try {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						String message = jsonObj.optString("message");
						if (status == 0) {// 请求成功
							JSONArray result = jsonObj.getJSONArray("result");
							news = new CellNoticeEntity();
							// Null entries are skipped and the loop stops at the first non-null
							// one, so news holds the first usable notice.
							for (int j = 0; j < result.length(); j++) {
								JSONObject optJSONObject = result.optJSONObject(j);
								if (optJSONObject != null) {
									news.setId(optJSONObject.optString("newsId"));
									news.setTitle(StringUtils.replaceHtmlTag(optJSONObject.optString("title")));
									news.setContentIntro(StringUtils.replaceHtmlTag(optJSONObject.optString("contentIntro")));
									news.setImgUrl(optJSONObject.optString("imgPath"));
									news.setTime(optJSONObject.optString("createTimeStr"));
									break;
								}
							}
						} else {
							ToastUtil.showLong(getBaseContext(), message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.showLong(getBaseContext(), e.getMessage());
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				Logger.d("Get ", "onFailure(doNoticeListRequest):" + content);
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		switch (id) {
		case R.id.back_btn://小区按钮点击事件
			intent.putExtra("type", 1);
			intent.setClass(HomeActivity1.this, CellSelectActivity.class);
			startActivityForResult(intent, HOME1);
			break;
		case R.id.mySet_btn://用户按钮
			intent.setClass(HomeActivity1.this, HomePageActivity.class);
			startActivity(intent);
			break;
			default:
				break;
		}
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		gallery.start();
		mylistView.setFocusable(true);

		//检查更新
		version = new Versionparse();
		version.setContext(this);
		version.doInBackground1();
	}
	
	private void showDialog(){
		CustomIosDialog.Builder builder=new CustomIosDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(R.string.certifity_no);
		builder.setPositiveButton(R.string.sure, null);
		builder.create().show();
	}
	
	/**
	 * Returns true only when the certification flag is not "2" and the selected cell code equals
	 * the stored house id; otherwise shows the notice dialog and returns false. E.g. flag "1",
	 * cell 5, house 7 gives the dialog and false.
	 */
	private boolean isAllow(){
		boolean flag=false;
		if ( !"2".equals(spData.getCertificationFlag()) && spData.getCellCode() == spData.getHouseId() ){
			flag=true;
		}else{
			showDialog();
		}
		return flag;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode HOME1 matches the cell-selection screen started in onClick. After a change,
		// houseId is taken from getCellCode, not getHouseId as in initListener.
		if (resultCode==RESULT_OK && requestCode==HOME1) {// 更换小区
			cellName=spData.getCellName();
			houseId=spData.getCellCode();
			cellSelectBtn.setText(cellName);
			// Called here only for its dialog; the result is ignored and the reload below runs
			// either way.
			isAllow();
			totalList.clear();
			//广播图片刷新
			doHomePicListRequest();
			//通告刷新
			doNoticeNewRequest();
			requestData(refreshUrl+houseId);
			// Notifying right after the clear leaves the grid empty until the new page arrives.
			adapterListView.notifyDataSetChanged();
			doAppStartRequest();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		gallery.Pause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the last started version check.
		if (version!=null) {
			version.cancel(true);
		}
	}
	/**
	 * Set by a first back press and reset by a timer three seconds later; a second press while it
	 * is set calls tack.exit.
	 */
	private boolean isWaitingExit=false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			if (isWaitingExit) {
				isWaitingExit=false;
				tack.exit();
			}else {
				Toast.makeText(HomeActivity1.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				isWaitingExit=true;
				// The reset runs on the Timer's own thread after 3000 ms.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						isWaitingExit=false;
					}
				},3000);
			}
			// The back key is always consumed, so the activity never finishes through the default
			// back handling.
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Posts to the given URL with no body parameters, showing the loading dialog from onStart to
	 * onFinish. Parsed items are appended to totalList, so callers that want a fresh list clear it
	 * first.
	 */
	private void requestData(String url) {
		Log.i(TAG, "QiangGouActivityUrl-->"+url);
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
				
				// An empty body shows two toasts with the same text.
				if (TextUtils.isEmpty(content)) {
					showToast("数据为空");
					ToastUtil.showShort(HomeActivity1.this, "数据为空");
				}else {
					ArrayList<QiangGouEntity> temp = new ArrayList<QiangGouEntity>();					
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
							JSONArray jsonArray = jsonObject.getJSONArray("infos");
							if (jsonArray!=null && jsonArray.length()>0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.getJSONObject(i);
									QiangGouEntity entity = new QiangGouEntity();
									// Every field is read with a strict getter, so one missing or
									// mistyped field throws JSONException and, since temp is only
									// added after the loop, the whole page is dropped.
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
									
									JSONArray jsonImgUrls = obj.getJSONArray("imgDetails");
									List<String> imgUrls = new ArrayList<String>();
	
									for (int j = 0; j < jsonImgUrls.length(); j++) {
										String url = jsonImgUrls.get(j).toString();
										imgUrls.add(url);
									}
									// The cast holds because imgUrls was created as an ArrayList
									// above.
									entity.setImgUrls((ArrayList<String>) imgUrls);
									temp.add(entity);
								}
								// Adding the page in one step after the loop keeps a half-parsed
								// page out of the grid.
								totalList.addAll(temp);
								adapterListView.notifyDataSetChanged();
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				ToastUtil.showShort(HomeActivity1.this, error.getMessage());
			}
		
		});
	}
	
	/**
	 * Posts refreshList to the UI thread so the adapter is changed only there.
	 */
	private void refreshAdapter(final List<QiangGouEntity> items) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adapterListView.refreshList(items);
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both grids share this listener; the adapter's identity decides whether an item or a
		// shortcut was tapped.
		if (parent.getAdapter()==adapterListView) {
			QiangGouEntity entity = (QiangGouEntity) parent.getItemAtPosition(position);
			int panicBuyId = entity.getId();
			
			Intent intent = new Intent(HomeActivity1.this,QiangGouDetailActivity.class);
			intent.putExtra("panicBuyId", panicBuyId);
			startActivity(intent);
		}else if(parent.getAdapter()==guideAdapter){
			Intent intent = new Intent();
			// Shortcut ids 1, 4 and 5 open only when isAllow passes; 3 and 8 just show a
			// not-yet-open toast; unknown ids do nothing.
			switch (guideAdapter.getItem(position).getId()) {
			case 1:// 社区通告
				if (isAllow()) {
					intent.setClass(HomeActivity1.this, CellNoticeActivity.class);
					startActivity(intent);
				}
				break;
			case 2:// 抢购活动
				intent.setClass(HomeActivity1.this, QiangGouActivity.class);
				startActivity(intent);
				break;
			case 3:
				Toast.makeText(HomeActivity1.this, "暂未开放，敬请期待！",Toast.LENGTH_SHORT).show();
				break;
			case 4:// 便民服务
				if (isAllow()) {
					intent.setClass(HomeActivity1.this, PreServiceActivity.class);
					startActivity(intent);
				}
				break;
			case 5:// 洗美车服务
				if (isAllow()) {
					intent.setClass(HomeActivity1.this, CarServiceActivity.class);
					startActivity(intent);
				}
				break;
			case 6:// 周边圈子
				intent.setClass(HomeActivity1.this, NearCircleActivity.class);
				startActivity(intent);
				break;
			case 7:// 投诉建议
				intent.setClass(HomeActivity1.this, ComplaintsActivity.class);
				startActivity(intent);
				break;
			case 8:
				Toast.makeText(HomeActivity1.this, "暂未开放，敬请期待！",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Banner titles, kept parallel to galleryList by mHandler and passed to the gallery on
	 * refresh.
	 */
	private List<String> galleryNameList = new ArrayList<String>();
	
	private void initGallery() {
		ll_focus_indicator_container=(LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		gallery=(MySelfGallery) findViewById(R.id.banner_gallery);
		gallery_name = (TextView) findViewById(R.id.gallery_name);
		// The banner is a third of phoneWH[1] tall; for 1920 that gives 640 pixels, truncated to
		// int.
		double h = BaseApplication.phoneWH[1] / 3.0;
		gallery.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,(int) h));
		galleryAdapter=new MySelfGalleryAdapter(this, galleryList);
		gallery.setAdapter(galleryAdapter);
		gallery.setPointViews(ll_focus_indicator_container);
		gallery.setGalleryName(gallery_name);
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks before any banner data arrives are ignored, which also avoids a modulo by
				// zero below.
				if (galleryEntities.size() == 0) {
					return;
				}
				// Wraps the clicked position into the entity range; with 3 entities position 7
				// maps to 1.
				position = position % galleryEntities.size();
				GalleryEntity galleryEntity = galleryEntities.get(position);
				// Only picType 1, 2 and 3 open a screen; any other type does nothing.
				switch (galleryEntity.picType) {
				case 1://商家
					Intent intent = new Intent(HomeActivity1.this,ShopDetailsActivity.class);
					// A shop banner sends objId as shopId together with a SpringBoardrEntity whose
					// flag is "1".
					intent.putExtra("shopId", galleryEntity.objId);
					SpringBoardrEntity springBoardrEntity = new SpringBoardrEntity();
					springBoardrEntity.setFlag("1");
					intent.putExtra("entity", springBoardrEntity);
					startActivity(intent);
					break;
				case 2://优惠券
					Intent intent2 = new Intent(HomeActivity1.this, YouHuiQuanDetailActivity.class);
					YouhuiInfoEntity youhuiInfoEntity = new YouhuiInfoEntity();
					youhuiInfoEntity.setYouhuiId(galleryEntity.objId);
					intent2.putExtra("entity", youhuiInfoEntity);
					intent2.putExtra("flag", "YouHuiQuanActivity");
					startActivity(intent2);
					break;
				case 3://团购
					Intent intent3 = new Intent(HomeActivity1.this, GroupBuyDetailActivity.class);
					TuangouInfoEntity tuangouInfoEntity = new TuangouInfoEntity();
					tuangouInfoEntity.setTuangouId(galleryEntity.objId);
					// Group buy passes its entity through a Bundle as Serializable, while the
					// coupon case puts the entity straight into the Intent.
					Bundle bundle = new Bundle();
					bundle.putSerializable("entity", tuangouInfoEntity);
					intent3.putExtras(bundle);
					intent3.putExtra("flag", "GroupBuyActivity");
					startActivity(intent3);
					break;
				}
			}
		});
		
	}
}
