/*
 * Shows one coupon that arrives as a serialized entity, loads its full content from findContent.do
 * using the coupon id and the stored user id, and lets the user claim it through add.do. onCreate
 * reads the entity and flag extras, initView sizes the image and sets the claim button's
 * visibility from the flag, and the detail response then fills the text views and hides the button
 * again when the result carries a user id. A successful claim opens MyTicketActivity and closes
 * this screen. Both requests read the entity's id, so the entity extra has to be present.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.YouhuiInfoEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: YouHuiQuanDetailActivity.java
 * @Description:优惠券详情页面
 */
public class YouHuiQuanDetailActivity extends AbActivity implements View.OnClickListener {
	
	@ViewInject(R.id.back_btn)                                     	                      private LinearLayout backBtn;                                  //返回
	@ViewInject(R.id.youhui_img)                                                          private ImageView storeImg;                                    //商铺图片
	@ViewInject(R.id.youhui_info)                                                         private TextView youhuiInfo;                                   //优惠券描述
	@ViewInject(R.id.temp_info)                                                           private TextView tempInfo;                                     //地址
	/**
	 * Visibility is first set from flag in initView and can later be hidden by the detail response
	 * when the coupon is already claimed.
	 */
	@ViewInject(R.id.get_btn)                                               	          private ImageView getBtn;                                      //领取按钮
	@ViewInject(R.id.youhui_title)                                            	          private TextView youhuiTitle;                                  //优惠券标题
	@ViewInject(R.id.youhui_date)                                    	                  private TextView youhuiDate;                                   //优惠券有效期
	/**
	 * Written only when the detail response reports a user id; otherwise it keeps its layout text.
	 */
	@ViewInject(R.id.tv_state)                                         	                  private TextView tv_state;                                     //状态
	@ViewInject(R.id.title)                                        	                      private TextView title;                                        //标题
	
	private LodingWaitUtil                                lodUtil;                                                                                  //等待组件
	private SharePreferenceUtil                           spData;                                                                                   //保存的数据
	/**
	 * Screen width in pixels from the default display; the image height is derived from it.
	 */
	private int                                           disWidth;                                                                                 //屏幕宽
	private int                                           disHeight;                                                                                //图片高度
	private YouhuiInfoEntity                              entity;                                                                                   //优惠券数据
	/**
	 * Compared against the TAG constants of the list and ticket screens to choose the claim
	 * button's visibility.
	 */
	private String                                        flag;                                                                                     //标志位
	
	/*-------------------------------------------------------系统函数--------------------------------------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youhuiquan_detail_layout);
		ViewUtils.inject(this);
		
		lodUtil = new LodingWaitUtil(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		// Both network requests call getYouhuiId on this entity.
		entity = (YouhuiInfoEntity)getIntent().getSerializableExtra("entity");
		flag = getIntent().getStringExtra("flag");
		initView();
		// Runs after initView, so the views and the button's initial visibility are already set
		// when the response arrives.
		senRequestForYouhuiDetail();
	}
	
	/**
	 * @Description 初始化组件
	 */
	private void initView(){
		disWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Height is two thirds of the width using integer division: for example, 1080 gives 720
		// and 1000 gives 666.
		disHeight = disWidth * 2 / 3;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(disWidth, disHeight);
		storeImg.setLayoutParams(params);
		
		title.setText("优惠券详情");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);                                                  //返回
		getBtn.setOnClickListener(this);                                                   //领取
		
		// A null flag or any other value leaves the button's visibility as the layout defines it.
		if(YouHuiQuanActivity.TAG.equals(flag)){
			getBtn.setVisibility(View.VISIBLE);
		}else if(MyTicketActivity.TAG.equals(flag)){
			getBtn.setVisibility(View.GONE);
		}
	}
	
	/*-------------------------------------------------------网络请求-------------------------------------------------------*/
	/**
	 * @Description:优惠券详情请求
	 */
	private void senRequestForYouhuiDetail(){
		RequestParam rp = new RequestParam();
		rp.put("privId", entity.getYouhuiId());
		// The user id is sent so the result can report whether this user has already claimed the
		// coupon.
		rp.put("userId", spData.getUserId());
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("privilege/privilegeController/findContent.do"), 
											rp, 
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
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.d("tag", "content:" + content);
				try {
					if(!TextUtils.isEmpty(content)){
						JSONObject jsonObject = new JSONObject(content);
						int status = jsonObject.optInt("status");
						String msg = jsonObject.optString("message");
						if(status == 0){
							JSONObject jsonObj = jsonObject.optJSONObject("result");
							String intro = StringUtils.replaceHtmlTag(jsonObj.optString("privDesc"));
							String startTime = jsonObj.optString("startTime");
							String endTime = jsonObj.optString("endTime");
							startTime.substring(0, startTime.lastIndexOf(" "));
							// Each date keeps only the text before its last space, which drops a
							// trailing time part. Each value must contain a space, because
							// lastIndexOf returns -1 otherwise and substring(0, -1) throws.
							youhuiDate.setText("有效期：" + startTime.substring(0, startTime.lastIndexOf(" ")) + " 至  " + endTime.substring(0, endTime.lastIndexOf(" ")));
							// The four leading spaces indent the first line of the description.
							youhuiInfo.setText("    " + intro);
							tempInfo.setText(StringUtils.replaceHtmlTag(jsonObj.optString("privAddress")));
							youhuiTitle.setText(StringUtils.replaceHtmlTag(jsonObj.optString("privName")));
							// With no image path, a placeholder drawable is shown; otherwise the
							// image is loaded from F_PHOTO_URL followed by the path.
							if(StringUtils.isEmpty(jsonObj.optString("imagePath"))){
								storeImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.no_group));
							}else{
								BaseApplication.mInstance.display(DConfig.F_PHOTO_URL +jsonObj.optString("imagePath"), storeImg);
							}
							// A user id that is present and is not the literal text null marks the
							// coupon as claimed and hides the claim button.
							String userid = jsonObj.optString("userId","");
							if(!TextUtils.isEmpty(userid) && !TextUtils.equals(userid, "null")){
								tv_state.setText("已领取");
								getBtn.setVisibility(View.GONE);
							}
						}else{
							ToastUtil.showShort(YouHuiQuanDetailActivity.this, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				ToastUtil.showShort(YouHuiQuanDetailActivity.this, error.getMessage());
			}
		});
	}
	
	/**
	 * @Description:领取优惠券请求
	 */
	private void sendRequestForGetYouhui(){
		RequestParam rp = new RequestParam();
		// Sends the same user and coupon pair that the detail request used.
		rp.put("userId", spData.getUserId());
		rp.put("privId", entity.getYouhuiId());
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("privilege/privilegeActivityController/add.do"), 
										  rp, 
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
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					if(!StringUtils.isEmpty(content)){
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						String msg = jsonObj.optString("message");
						// On success, the server message is shown if there is one, then
						// MyTicketActivity is started and this screen finishes, so pressing back
						// does not return to the claimed coupon.
						if (status == 0) {
							if(!TextUtils.isEmpty(msg)){
								ToastUtil.showShort(YouHuiQuanDetailActivity.this, msg);
							}
							
							Intent intent = new Intent();
							intent.setClass(YouHuiQuanDetailActivity.this, MyTicketActivity.class);
							YouHuiQuanDetailActivity.this.startActivity(intent);
							YouHuiQuanDetailActivity.this.finish();
						} else {
							// A rejected claim only shows the message and leaves the screen as it
							// is.
							if(!TextUtils.isEmpty(msg)){
								ToastUtil.showShort(YouHuiQuanDetailActivity.this, msg);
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
				// A toast is shown only when there is an error carrying a non-empty message;
				// otherwise the failure passes silently.
				if(error != null){
					if(!TextUtils.isEmpty(error.getMessage())){
						ToastUtil.showShort(YouHuiQuanDetailActivity.this, error.getMessage());
					}
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_btn:
			// Unlike the list screen, back here always just finishes.
			this.finish();
			break;
		case R.id.get_btn:
			// Only reachable while the claim button is visible, that is, when the screen was
			// opened from the list and the coupon is not yet claimed.
			sendRequestForGetYouhui();
			break;

		default:
			break;
		}
	}
}
