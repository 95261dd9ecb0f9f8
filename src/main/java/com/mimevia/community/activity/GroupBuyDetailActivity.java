/*
 * Shows the details of one group-buy item. It reads the entity and the "flag" extra from the
 * launching intent, fetches full details by groupBuyId, copies them into the entity and the views,
 * and fills the image carousel. The flag sets the buy button's look and where the button leads:
 * the order screen when opened from GroupBuyActivity, the delivery screen when opened from
 * MyGroupActivity. The buy button is disabled once the end time has passed or stock reaches zero.
 * The stored phone value holds two numbers joined by a comma; tapping it splits them into phone3
 * and phone4 and shows a dial popup whose buttons route back to onClick.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDateUtil;
import com.ab.view.sliding.AbSlidingPlayView;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.TuangouInfoEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**团购商品详情页面
 *
 **/
public class GroupBuyDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static reference to the latest created instance, assigned in onCreate.
	 */
	public static GroupBuyDetailActivity mInstance;
	private LodingWaitUtil lodUtil;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.buy_btn)
	private Button buyBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.gtime)
	private TextView gtime;
	@ViewInject(R.id.store_name)
	private TextView storeName;
	@ViewInject(R.id.productNum)
	private TextView productNum;
	@ViewInject(R.id.store_info)
	private WebView storeInfo;
	@ViewInject(R.id.store_phone)
	private TextView storePhone;
	@ViewInject(R.id.store_addr)
	private TextView storeAddr;
	@ViewInject(R.id.new_price)
	private TextView newPrice;
	@ViewInject(R.id.old_price)
	private TextView oldPrice;
	@ViewInject(R.id.synum)
	private TextView synum;
	
	private String flag;
	@ViewInject(R.id.mAbSlidingPlayView)
	private AbSlidingPlayView mSlidingPlayView;
	
	private TuangouInfoEntity entity;
	/**
	 * phone3 and phone4 are set when the phone field is tapped and read later by the popup's
	 * phone1 and phone2 clicks.
	 */
	private String phone3;
	private String phone4;
	private PopupWindow popupWindow;
	private int disHeight;
	
	private SharePreferenceUtil spData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_detail_layout);
		mInstance = this;
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		flag = getIntent().getStringExtra("flag");
		lodUtil = new LodingWaitUtil(this);
		
		// initView must run before the request because it reads the entity whose id the request
		// sends.
		initView();
		sendRequestForGetGroupDetail();
	}
	
	private void initView(){
		entity = (TuangouInfoEntity) getIntent().getSerializableExtra("entity");
		
		// Carousel height is two thirds of screenWidth, e.g. 1080 gives 720.
		disHeight = screenWidth*2/3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, disHeight);
		mSlidingPlayView.setLayoutParams(params);
		mSlidingPlayView.setNavHorizontalGravity(Gravity.RIGHT);
		
		title.setText("团购详情");
		backBtn.setVisibility(View.VISIBLE);
		
		backBtn.setOnClickListener(this);
		buyBtn.setOnClickListener(this);
		storePhone.setOnClickListener(this);
		
		// flag comes from the intent; if it matches neither tag, the button keeps its default
		// background and synum stays as laid out.
		if( flag.equals(GroupBuyActivity.TAG) ){
			buyBtn.setBackgroundResource(R.drawable.groupbuy_btn);
		}else if( flag.equals(MyGroupActivity.TAG) ){
			buyBtn.setBackgroundResource(R.drawable.peisongbutton);
			synum.setVisibility(View.VISIBLE);
			synum.setText("剩余次数：10次");
		}
	}
	
	//请求商品详情
	private void sendRequestForGetGroupDetail(){
		RequestParam rp = new RequestParam();
		// Uses the id carried by the entity passed from the list screen.
		rp.put("groupBuyId", entity.getTuangouId());
		
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("shop/groupBuyController/details.do"), rp, new AbStringHttpResponseListener() {
			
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
				try {
					if( !TextUtils.isEmpty(content) ){
						JSONObject jsonObject = new JSONObject(content);
						int status = jsonObject.optInt("status");
						if( status == 0 ){
							// The response overwrites fields of the same entity object, so the
							// click handlers later use the detail values, including phone and num.
							JSONObject jsonObj = jsonObject.optJSONObject("result");
							entity.setTuangouId( jsonObj.optString("groupBuyId") );//团购商品id
							entity.setStoreId( jsonObj.optString("shopId") );//商家id
							entity.setTuangouTitle( jsonObj.optString("title") );//团购商品标题
							entity.setOrginalPrice( jsonObj.optString("originalPrice") );//原价
							entity.setGroupPrice( jsonObj.optString("groupBuyPrice") );//团购价
							entity.setNum( jsonObj.optInt("productNum") );//剩余个数
							// The description is prefixed with seven spaces as leading
							// indentation.
							entity.setDesc("       "+jsonObj.optString("intro") );//商品描述
							entity.setCreateTime( jsonObj.optString("createTime") );//创建时间
							entity.setStartTime( jsonObj.optString("startTime") );//开始时间
							entity.setEndTime( jsonObj.optString("endTime") );//结束时间
							//若获取到商家地址则赋值，否则赋'暂无地址'
							String shopAddress = jsonObj.optString("shopAddress");
							if( !StringUtils.isEmpty(shopAddress) ){
								entity.setAddress( jsonObj.optString("shopAddress") );//商家地址
							}else{
								entity.setAddress("暂无地址");
							}
							entity.setCount( jsonObj.optInt("distributionNum") );//团购次数 
							
							// Builds "telephone,telephone2"; optString gives an empty string for a
							// missing key, so a missing second number leaves a trailing comma.
							StringBuffer sb = new StringBuffer();
							sb.append( jsonObj.optString("telephone") );
							sb.append(",");
							sb.append( jsonObj.optString("telephone2") );
							String phone = sb.toString();
							entity.setPhone( phone );
							
							newPrice.setText( entity.getGroupPrice() );
							oldPrice.setText( "￥" + entity.getOrginalPrice() );
							gtime.setText( "团购截止时间：" + StringUtils.cutStrDate(entity.getEndTime()) );
							
							// The end time is parsed with the pattern yyyy-MM-dd HH:mm:ss and
							// compared with the current time in milliseconds.
							Date dateByFormat2 = AbDateUtil.getDateByFormat(entity.getEndTime(), "yyyy-MM-dd HH:mm:ss");
							if( new Date().getTime() > dateByFormat2.getTime() ){
								buyBtn.setText("团购已结束");
								buyBtn.setEnabled(false);
								buyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray_n));
							}
							storeName.setText( entity.getTuangouTitle() );
							int num = entity.getNum();
							// Checked after the end-time test, so when both apply the button shows
							// the sold-out text.
							if( num <= 0 ){
								buyBtn.setText("团购已抢空");
								buyBtn.setEnabled(false);
								buyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray_n));
							}
							productNum.setText( "剩余数量：" + num );
							// Switching the WebView to wrap-content height lets it size to the
							// loaded description.
							ViewGroup.LayoutParams layoutParams = storeInfo.getLayoutParams();
							layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
							storeInfo.setLayoutParams(layoutParams);
							// The description goes through StringUtils.replaceHtmlTag and is then
							// loaded as UTF-8 HTML with no base URL.
							storeInfo.loadDataWithBaseURL(null, StringUtils.replaceHtmlTag( entity.getDesc() ), "text/html",  "utf-8", null);
							storePhone.setText( phone );
							storeAddr.setText( entity.getAddress() );
							
							//加载团购商品图片
							JSONArray picPathArray = jsonObj.optJSONArray("bigPicPath");
							// Adds one carousel page per path, each loaded from
							// DConfig.F_PHOTO_URL plus the path; with no paths a single page shows
							// the no_group placeholder.
							if( picPathArray != null && picPathArray.length() > 0 ){
								for(int i=0; i < picPathArray.length(); i++ ){
									View mPlayView = mInflater.inflate(R.layout.play_view_item, null);
									ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
									TextView mPlayText = (TextView) mPlayView.findViewById(R.id.mPlayText);

									mPlayText.setText("");
									BaseApplication.mInstance.display( DConfig.F_PHOTO_URL+picPathArray.optString(i), mPlayImage );
									mSlidingPlayView.addView(mPlayView);
								}
							}else{
								View mPlayView = mInflater.inflate(R.layout.play_view_item, null);
								ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
								TextView mPlayText = (TextView) mPlayView.findViewById(R.id.mPlayText);

								mPlayText.setText("");
								mPlayImage.setBackgroundResource(R.drawable.no_group);
								mSlidingPlayView.addView(mPlayView);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				ToastUtil.showShort(GroupBuyDetailActivity.this, error.getMessage());
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		switch( id ){
		// When stock is zero it only shows a toast; otherwise flag picks the order screen, which
		// receives the entity, or the delivery screen, which receives no extras.
		case R.id.buy_btn:
			showToast("您抢购成功");
			int num = entity.getNum();
			if( num == 0 ){
				showToast("团购已抢空，敬请期待下一次的团购！");
			}else{
				if( flag.equals(GroupBuyActivity.TAG) ){
					intent.setClass(GroupBuyDetailActivity.this, GroupBuyOrderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("entity", entity);
					intent.putExtras(bundle);
					startActivity(intent);
				}else if( flag.equals(MyGroupActivity.TAG) ){
					intent.setClass(GroupBuyDetailActivity.this, GroupPeiSongActivity.class);
					startActivity(intent);
				}
			}
			
			break;
		case R.id.store_phone:
			String phone = entity.getPhone();
			if( !StringUtils.isEmpty(phone) ){
				String[] split = phone.split(",");
				// String.split drops trailing empty strings: "111,222" gives two parts, "111,"
				// gives one so only the first button shows, and "," gives zero and a toast.
				if( split.length == 2 ){
					phone3 = split[0];
					phone4 = split[1];
					initPopWindow(phone3, phone4);
					popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				}else if( split.length == 1 ){
					phone3 = split[0];
					phone4 = "";
					initPopWindow(phone3, phone4);
					popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				}else if( split.length == 0 ){
					showToast("暂无号码,无法拨打!");
				}
			}else{
				showToast("暂无号码,无法拨打!");
			}
			break;
			
		case R.id.back_btn:
			finish();
			break;
		// phone1, phone2 and cancel_button are the popup's buttons, wired to this listener in
		// initPopWindow.
		case R.id.phone1:
			popupWindow.dismiss();
			// The DIAL action opens the dialer with the number filled in rather than placing the
			// call.
			intent.setAction("android.intent.action.DIAL");
			intent.setData(Uri.parse("tel:"+phone3));
			startActivity(intent);
			break;
		case R.id.phone2:
			popupWindow.dismiss();
			intent.setAction("android.intent.action.DIAL");
			intent.setData(Uri.parse("tel:"+phone4));
			startActivity(intent);
			break;
		case R.id.cancel_button:
			popupWindow.dismiss();
			break;
		}
	}
	/**
	 * 初始化拨号框
	 */
	private void initPopWindow(String phone3, String phone4){
		View contentView = LayoutInflater.from(this).inflate(R.layout.dial_number, null, false);
		
		// A new full-screen, focusable popup is built on every phone tap and stored in popupWindow
		// for the dismiss calls in onClick.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        Button phone1Btn = (Button) contentView.findViewById(R.id.phone1);
        Button phone2Btn = (Button) contentView.findViewById(R.id.phone2);
        Button cancelBtn = (Button) contentView.findViewById(R.id.cancel_button);
        
        // The second button is made visible only when a second number exists.
        if( !StringUtils.isEmpty(phone4) ){
        	phone2Btn.setVisibility(View.VISIBLE);
            phone2Btn.setText(phone4);
        }
        phone1Btn.setText(phone3);
        
        // All three buttons report to this activity's onClick, which dismisses the popup before
        // dialing.
        phone1Btn.setOnClickListener(this);
        phone2Btn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
	}
	
	
	
}
