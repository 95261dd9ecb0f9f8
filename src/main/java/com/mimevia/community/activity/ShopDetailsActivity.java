/*
 * Shows one shop's details screen. The shop id and a SpringBoardrEntity arrive in the launching
 * Intent; onCreate injects the views, and initListener wires the clicks and pull-to-refresh before
 * it fires the details request. The details response fills the shop header, the image slider and
 * the first goods. Later pages come from doListRequest and are appended to the same list that
 * backs GoodsAdapter. Both requests share the loading dialog, the msg field and the refresh view,
 * and each ends both header and footer refresh states when it finishes. Phone numbers from the
 * details response are kept comma-joined in phone and split again when the phone button opens a
 * dial popup.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.GoodsEntity;
import com.mimevia.community.entity.SpringBoardrEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.GoodsAdapter;
import com.mimevia.community.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and the popup buttons, and as the item listener
 * for the goods list.
 */
public class ShopDetailsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.orderBtn)
	private Button orderBtn;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	@ViewInject(R.id.mAbSlidingPlayView)
	private AbSlidingPlayView mSlidingPlayView;
	@ViewInject(R.id.looks)
	private Button looks;
	@ViewInject(R.id.phone)
	private Button phoneBtn;
	@ViewInject(R.id.layout_order)
	private LinearLayout layout_order;
	
	private LodingWaitUtil lodingUtil;

	/**
	 * Passed by the caller under the key entity; only its flag is read, to decide whether ordering
	 * is allowed.
	 */
	private SpringBoardrEntity entity;
	/** 轮播图高度 **/
	private int disHeight;
	/**
	 * Last server message from either request; it is shown as a toast when status is not 0.
	 */
	private String msg;
	// 商品EnTity集合
	private List<GoodsEntity> list = new ArrayList<GoodsEntity>();
	private SharePreferenceUtil spData;
	/**
	 * Last goods page loaded. Pull-down resets it to 1, and it moves forward only after a
	 * successful page load, so a failed load-more retries the same page.
	 */
	int page = 1;

	// 店铺电话
	private String phone;
	/**
	 * Rebuilt by initPopWindow on every phone-button tap; phone1, phone2 and cancel each dismiss
	 * it.
	 */
	private PopupWindow popupWindow;
	// 商品适配器
	private GoodsAdapter goodsAdapter;

	@ViewInject(R.id.mylistView)
	private MyListView myListView;
	// 电话
	private String phone3;
	// 电话
	private String phone4;
	@ViewInject(R.id.shop_desc)
	private TextView shop_desc;

	@ViewInject(R.id.shop_address)
	private TextView shop_address;
	@ViewInject(R.id.shop_name)
	private TextView shopName;

	@ViewInject(R.id.shop_phone)
	private TextView shop_phone;
	@ViewInject(R.id.shop_comment)
	private TextView shop_comment;
	//地址
	private String shopAddress;
	/**
	 * Read from the launching Intent, sent with both requests and forwarded to the order and goods
	 * screens.
	 */
	private String shopId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_details_activity);
		ViewUtils.inject(this);
		// Read before initListener, which sends it in the first request.
		shopId = getIntent().getStringExtra("shopId");
		initListener();
	}

	private void initListener() {
		// 设置商品图片
		disHeight = screenWidth * 2 / 3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, disHeight);
		mSlidingPlayView.setLayoutParams(params);
		mSlidingPlayView.setNavHorizontalGravity(Gravity.RIGHT);
		title.setText("店铺详情");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		orderBtn.setOnClickListener(this);
		phoneBtn.setOnClickListener(this);
		looks.setOnClickListener(this);
		
		lodingUtil = new LodingWaitUtil(this);
		// 上一页传入的数据，flag不为1时屏蔽下单按钮
		entity = (SpringBoardrEntity) getIntent().getSerializableExtra("entity");
		// Any flag other than "1" greys out the order layout and leaves the button blank and
		// unclickable.
		String flag = entity.getFlag();
		if (!"1".equals(flag)) {
			layout_order.setBackgroundResource(R.drawable.xiadan_030);
			// This must come after setOnClickListener above, because setting a click listener
			// makes a view clickable again.
			orderBtn.setClickable(false);
			orderBtn.setText("");
		}

		goodsAdapter = new GoodsAdapter(this, list);
		myListView.setAdapter(goodsAdapter);
		myListView.setOnItemClickListener(this);
		// 刷新
		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// 初始化页是第1页
						page = 1;
						// Clear before re-requesting, because the details response appends its
						// goodsList to list instead of replacing it; without this a refresh would
						// duplicate the goods.
						list.clear();
						goodsAdapter.notifyDataSetChanged();
						ShopDetailsActivityRequest();
					}

				});
		// 加载更多
		mAbPullToRefreshView
				.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(AbPullToRefreshView view) {
						// Asks for the next page; page itself only moves forward once that
						// response succeeds.
						doListRequest(page + 1);
					}
				});
		// First load: page stays 1 and the first goods come from the details response, not from
		// doListRequest.
		ShopDetailsActivityRequest();
	}

	/**
	 * @param phone3
	 *            ,phone4 电话
	 */
	private void initPopWindow(String phone3, String phone4) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dial_number, null, false);
		popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		// A background drawable lets the focusable popup be dismissed by an outside touch or the
		// back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		Button phone1 = (Button) contentView.findViewById(R.id.phone1);
		Button phone2 = (Button) contentView.findViewById(R.id.phone2);
		Button cancelBtn = (Button) contentView
				.findViewById(R.id.cancel_button);

		// The second button is made visible and labelled only when a second number exists; onClick
		// passes an empty phone4 when there is a single number.
		if (!StringUtils.isEmpty(phone4)) {
			phone2.setVisibility(View.VISIBLE);
			phone2.setText(phone4);
		}
		phone1.setText(phone3);

		phone1.setOnClickListener(this);
		phone2.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

	}
	
	/**店铺信息请求*/
	private void ShopDetailsActivityRequest() {

		RequestParam rp = new RequestParam();
		rp.put("shopId", shopId);
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("shop/shopController/details.do"), rp,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Log.i("Get 请求返回成功JSON值", content);
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObject = new JSONObject(content);
								int status = jsonObject.optInt("status");
								// getString throws when message is missing, so such a response
								// lands in the catch and toasts the exception message instead.
								msg = jsonObject.getString("message");
								if (status == 0) {
									JSONObject json = jsonObject
											.optJSONObject("result");
									// 商品解析
									JSONArray goodsList = json
											.getJSONArray("goodsList");
									// Goods here are appended, so the list holds only the
									// first-page goods when header refresh has cleared it
									// beforehand.
									int count = goodsList.length();
									for (int i = 0; i < count; i++) {
										JSONObject js_good = goodsList
												.getJSONObject(i);
										GoodsEntity entity = new GoodsEntity();

										/** 发布时间 */
										entity.createTime = js_good
												.optString("createTime");
										/** 商品Id */
										entity.goodsId = js_good
												.optString("goodsId");
										/** 图片 */
										entity.goodsImage = js_good
												.optString("goodsImage");
										/** 介绍 */
										entity.goodsIntro = js_good
												.optString("goodsIntro");
										/** 商品名称 */
										entity.goodsName = js_good
												.optString("goodsName");
										/** 价格 */
										entity.goodsPrice = js_good
												.optString("goodsPrice");
										/** 单位 */
										entity.goodsUnit = js_good
												.optString("goodsUnit");
										list.add(entity);
									}
									goodsAdapter.notifyDataSetChanged();

									// 顶部店名
									shopName
											.setText(json.optString("shopName"));
									// 店电话
									StringBuffer sbPhone = new StringBuffer();
									// Numbers are joined as telephone,telephone2: 123 and 456 give
									// 123,456, only 456 gives 456, and both empty give an empty
									// string and the 暂无号码 label. onClick splits on this comma.
									String telephone = json
											.optString("telephone");
									String telephone2 = json
											.optString("telephone2");
									if (!StringUtils.isEmpty(telephone)) {
										sbPhone.append(telephone);
										if (!StringUtils.isEmpty(telephone2)) {
											sbPhone.append(",");
											sbPhone.append(telephone2);
										}
									} else {
										if (!StringUtils.isEmpty(telephone2)) {
											sbPhone.append(telephone2);
										}
									}
									phone = sbPhone.toString();
									if (StringUtils.isEmpty(phone)) {
										shop_phone.setText("暂无号码");
									} else {
										shop_phone.setText(phone);
									}
									shopAddress = json.optString("shopAddress");
									shop_address.setText(shopAddress);
									// 店铺简介
									if (StringUtils.isEmpty(json
											.optString("shopDesc"))) {
										// An empty description shows the fixed text; otherwise
										// HTML tags are stripped through
										// StringUtils.replaceHtmlTag.
										shop_desc.setText("暂无评论");
									} else {
										shop_desc.setText(StringUtils
												.replaceHtmlTag(json
														.optString("shopDesc")));
									}
									JSONArray picPathArray = json
											.optJSONArray("picPath");
									// Old slides are removed so a refresh does not stack a second
									// set of images.
									mSlidingPlayView.removeAllViews();
									if (picPathArray != null
											&& picPathArray.length() > 0) {
										for (int i = 0; i < picPathArray
												.length(); i++) {
											JSONObject optJSONObject = picPathArray
													.optJSONObject(i);
											// 网络下载图片
											View mPlayView = mInflater.inflate(
													R.layout.play_view_item,
													null);
											ImageView mPlayImage = (ImageView) mPlayView
													.findViewById(R.id.mPlayImage);
											TextView mPlayText = (TextView) mPlayView
													.findViewById(R.id.mPlayText);
											mPlayText.setText("");
											// Each picPath value is appended to
											// DConfig.F_PHOTO_URL before it is loaded into the
											// slide.
											BaseApplication.mInstance
													.display(
															DConfig.F_PHOTO_URL
																	+ optJSONObject
																			.optString("picPath"),
															mPlayImage);
											mSlidingPlayView.addView(mPlayView);

										}
									} else {
										// With no pictures, a single placeholder slide keeps the
										// slider from being empty.
										View mPlayView = mInflater.inflate(
												R.layout.play_view_item, null);
										ImageView mPlayImage = (ImageView) mPlayView
												.findViewById(R.id.mPlayImage);
										TextView mPlayText = (TextView) mPlayView
												.findViewById(R.id.mPlayText);
										mPlayText.setText("");
										mPlayImage
												.setBackgroundResource(R.drawable.no_group);
										mSlidingPlayView.addView(mPlayView);
									}
								} else {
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
						// Failure only shows a toast; the goods list and page stay as they were.
						ToastUtil.showShort(ShopDetailsActivity.this,
								error.getMessage());
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, and ends both refresh states
						// whichever gesture started the request.
						lodingUtil.cancelAlertDialog();
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}
				});

	};
	
	/** 商品网络请求 */
	private void doListRequest(final int page) {

		RequestParam rp = new RequestParam();
		rp.put("shopId", shopId);
		rp.put("page", String.valueOf(page));
		// The first page asks for 10 items; later pages ask for Macro.PAGESIZE.
		if (page == 1) {
			rp.put("maxResult", "10");
		} else {
			rp.put("maxResult", Macro.PAGESIZE);
		}
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("goods/goodsController/list.do"), rp,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Log.i("Get 请求返回成功JSON值", content);
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObject = new JSONObject(content);
								int status = jsonObject.optInt("status");
								msg = jsonObject.getString("message");
								if (status == 0) {
									// 商品解析
									JSONArray goodsList = jsonObject
											.getJSONArray("result");
									// Here result is the goods array itself, unlike the details
									// response, where the goods sit under result.goodsList.
									int count = goodsList.length();
									for (int i = 0; i < count; i++) {
										JSONObject js_good = goodsList
												.getJSONObject(i);
										GoodsEntity entity = new GoodsEntity();

										/** 发布时间 */
										entity.createTime = js_good
												.optString("createTime");
										/** 商品Id */
										entity.goodsId = js_good
												.optString("goodsId");
										/** 图片 */
										entity.goodsImage = js_good
												.optString("goodsImage");
										/** 介绍 */
										entity.goodsIntro = js_good
												.optString("goodsIntro");
										/** 商品名称 */
										entity.goodsName = js_good
												.optString("goodsName");
										/** 价格 */
										entity.goodsPrice = js_good
												.optString("goodsPrice");
										/** 单位 */
										entity.goodsUnit = js_good
												.optString("goodsUnit");
										list.add(entity);
									}
									goodsAdapter.notifyDataSetChanged();
									// Stored only after parsing succeeds with status 0, so a
									// failed or rejected page is requested again on the next
									// pull-up.
									ShopDetailsActivity.this.page = page;
								} else {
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
						ToastUtil.showShort(ShopDetailsActivity.this,
								error.getMessage());
					}

					@Override
					public void onFinish() {
						// Same shared cleanup as the details request, run whichever way the
						// request ended.
						lodingUtil.cancelAlertDialog();
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// 拨号用的Intent
		Intent myIntentDial = new Intent();
		switch (v.getId()) {
		case R.id.phone:
			if (!StringUtils.isEmpty(phone)) {
				// phone is the comma-joined string built from the details response. Two parts fill
				// both popup buttons; one part leaves phone4 empty, so only phone1 shows.
				String[] split = phone.split(",");
				if (split.length == 2) {
					phone3 = split[0];
					phone4 = split[1];
					initPopWindow(phone3, phone4);
					// 显示窗口
					popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				} else if (split.length == 1) {
					phone3 = split[0];
					phone4 = "";
					initPopWindow(phone3, phone4);
					popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				} else if (split.length == 0) {
					showToast("暂无号码,无法拨打!");
				}
			} else {
				showToast("暂无号码,无法拨打!");
			}
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.phone2:
			popupWindow.dismiss();
			/* 指定action */
			myIntentDial.setAction("android.intent.action.DIAL");
			// The DIAL action opens the dialer with the number filled in; placing the call is left
			// to the user.
			myIntentDial.setData(Uri.parse("tel:" + phone4));
			startActivity(myIntentDial);
			break;
		case R.id.phone1:
			// Dismiss before leaving, so the popup is not still open on return.
			popupWindow.dismiss();
			/* 指定action */
			myIntentDial.setAction("android.intent.action.DIAL");
			myIntentDial.setData(Uri.parse("tel:" + phone3));
			startActivity(myIntentDial);
			break;
		case R.id.cancel_button:
			popupWindow.dismiss();
			break;
		case R.id.orderBtn:
			// Reached only when flag was "1", since otherwise the button was made unclickable.
			Intent intent = new Intent(this, PlaceOrderActivity.class);
			intent.putExtra("shopId", shopId);
			startActivity(intent);
			break;
		case R.id.looks:
			intent = new Intent();
			intent.setClass(this, OrderDiscussActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(ShopDetailsActivity.this,
				GoodsDetailActivity.class);
		// position indexes list directly, the same list GoodsAdapter draws; phone is passed on
		// still comma-joined.
		intent.putExtra("entity", list.get(position));
		intent.putExtra("shopAddress", shopAddress);
		intent.putExtra("phone", phone);
		intent.putExtra("shopId", String.valueOf(shopId));
		startActivity(intent);
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the goods list from taking focus each time the screen resumes.
		myListView.setFocusable(false);
	}

}
