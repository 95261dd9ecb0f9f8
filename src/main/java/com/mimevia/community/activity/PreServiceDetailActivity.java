/*
 * Shows one reservation's details and offers the actions its status allows. The reservation id
 * comes from the launching Intent. onCreate posts a detail request, and its response fills the
 * text views, stores the status in state, sets the sure button's label and decides whether
 * cancelling is enabled. Tapping the sure button later branches on that same state to open a
 * dialog that starts the evaluation screen or posts a confirm or delete request. Successful
 * confirm, delete or cancel set RESULT_OK and close the screen, so the caller can reload its list.
 */
package com.mimevia.community.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PreServiceDetailActivity extends BaseActivity implements View.OnClickListener{
	
    /** 评价信息.*/
	private static final int REQUEST_CODE_EVALUATE = 3; //评价
	@ViewInject(R.id.title) 
	private TextView title; //标题
	@ViewInject(R.id.back_btn) 
	LinearLayout back_btn; //返回按钮
	@ViewInject(R.id.sure_btn) 
	private Button sureBtn;  //确认/评价按钮
	@ViewInject(R.id.cancelPre)
	private Button cancelPre; //取消预约
	
	@ViewInject(R.id.servType) private TextView servType;
	@ViewInject(R.id.servPrice) private TextView servPrice;
	@ViewInject(R.id.serv_user) private TextView servUser;
	@ViewInject(R.id.serv_userTel) private TextView servUserTel;
	@ViewInject(R.id.order_time) private TextView orderTime;
	@ViewInject(R.id.startTime) private TextView startTime;
	@ViewInject(R.id.endTime) private TextView endTime;
	@ViewInject(R.id.servAddr) private TextView servAddr;
	@ViewInject(R.id.contacter) private TextView contacter;
	@ViewInject(R.id.contactTel) private TextView contactTel;
	@ViewInject(R.id.servMessage) private TextView servMessage;
	@ViewInject(R.id.servStatus) private TextView servStatus;
	@ViewInject(R.id.comment)
	private TextView comment;  //用户评价
	@ViewInject(R.id.img) private ImageView img;
	@ViewInject(R.id.layout1) private LinearLayout layout1;
	@ViewInject(R.id.layout) private LinearLayout layout;
	
	/**
	 * Status text from the last detail response. It is null until the first response arrives, so
	 * every equals check in onClick fails and the sure button does nothing before then.
	 */
	private String state;
	private LodingWaitUtil lodingUtil;
	/**
	 * Set in initView from the Intent extra "reservId". It is null if the screen was started
	 * without that extra.
	 */
	private String reservId; //预约记录Id
	/**
	 * Backed by the "DATA_MYHOUSE" preferences, which supply the user id and cell code sent with
	 * the cancel request.
	 */
	private SharePreferenceUtil spData;//保存信息的类
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preservice_detail_activity);
		// Must run after setContentView so the annotated fields can find their views, and before
		// initView, which uses them.
		ViewUtils.inject(this); 
		spData = new SharePreferenceUtil(PreServiceDetailActivity.this,
				"DATA_MYHOUSE");//spData:sharepreference缓存数据
		lodingUtil = new LodingWaitUtil(this);
		// initView reads reservId from the Intent, so it has to run before sendRequestPreDetail
		// puts that id into the request.
		initView();
		sendRequestPreDetail();
	}

	private void initView() {
		title.setText("订单详情"); 
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		cancelPre.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so disabling has to come after it. The button
		// becomes clickable again only when the detail response reports one of three statuses.
		cancelPre.setClickable(false);
		sureBtn.setOnClickListener(this);
		reservId=getIntent().getStringExtra("reservId");
	}
	
	//发送网络请求,获取订单详情
	private void sendRequestPreDetail() {
		RequestParam rp = new RequestParam();
		rp.put("reservId", reservId);  //服务唯一标识
		
		// The wait dialog opens in onStart and closes in onFinish, so it covers the whole request.
		AbHttpUtil.getInstance(this).post(DConfig.getUrl2("reservationServ/reservationServController/details.do"), rp,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish(); 
						lodingUtil.cancelAlertDialog();
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							// An empty body, a status other than 0 or a missing "result" object
							// all leave the views unfilled and show no message.
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status"); 
								jsonObj.optString("message");
	 
								if (status == 0) {
	
									JSONObject jsonResult = jsonObj.optJSONObject("result");
									if (jsonResult != null) {
										// optString returns an empty string for a missing key, so
										// each label still shows, with nothing after its prefix,
										// instead of throwing.
										servType.setText("服务类型："+jsonResult.optString("reservType"));
										servPrice.setText("费用：￥"+jsonResult.optString("reservCost"));
										servUser.setText("服务人员："+jsonResult.optString("reservUserName"));
										servUserTel.setText("服务人员电话："+jsonResult.optString("reservPhone"));
										orderTime.setText("预约时间："+jsonResult.optString("reservTime"));
										startTime.setText("预约开始时间："+jsonResult.optString("startTime"));
										endTime.setText("预约结束时间："+jsonResult.optString("endTime"));
										servAddr.setText(jsonResult.optString("address"));
										contacter.setText(jsonResult.optString("realName"));
										contactTel.setText("移动电话："+jsonResult.optString("mobilePhone"));
										servMessage.setText("预约留言："+jsonResult.optString("reservMsg"));
										comment.setText("用户评价："+jsonResult.optString("commentContent"));
										state = jsonResult.optString("reservStatus"); //预约状态
										servStatus.setText("订单状态："+state);
										
										// The comment view is only made visible here, for the 已评价
										// status; other statuses leave it as the layout defines
										// it.
										if ("已评价".equals(state)) {
											comment.setVisibility(View.VISIBLE);														
										}
										//如果状态为未分派，分派中，已分派，则置取消预约按钮可点击
										if ("未分派".equals(state)||"分派中".equals(state)||"已分派".equals(state)) {
											// The background change and enabling the cancel button
											// happen together, and only for these three statuses.
											layout.setBackgroundResource(R.drawable.wyf_07);
											cancelPre.setClickable(true);
										}
										// This label chain mirrors the branches in onClick. For
										// example, 已分派 gets 确 认 here and the block above also
										// enables cancel, so both actions are offered. Any status
										// outside the four named ones hides layout1.
										if("已完成".equals(state)){
											sureBtn.setText("评 价");
										}else if ("已分派".equals(state)) {
											sureBtn.setText("确 认");
										}else if ("已取消".equals(state)||"已评价".equals(state)) {
											sureBtn.setText("删 除");
										}else {
											layout1.setVisibility(View.GONE);
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Malformed JSON shows the parser's message as a toast.
							ToastUtil.showShort(PreServiceDetailActivity.this, e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						// On failure the img view is shown. If a network looks available, a remote
						// image is loaded into it and a generic failure toast appears; otherwise
						// the toast asks the user to check the connection.
						img.setVisibility(View.VISIBLE);
						if (isNetworkConnected(getBaseContext())) {
							BaseApplication.mInstance
									.display("http://ww2.sinaimg.cn/bmiddle/89550654gw1e8qtmjixafg208c09et96.gif", img);
							Toast.makeText(getBaseContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getBaseContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
						}
						// onFinish also closes this dialog, so the dialog is closed on both paths.
						lodingUtil.cancelAlertDialog();
					}
				});
	}
	
	//发送网络请求,取消预约
	private void sendRequestCanclePre() {
		RequestParam rp = new RequestParam();
		// Reads the id from the Intent again rather than from the reservId field; both come from
		// the same extra.
		rp.put("reservId", getIntent().getStringExtra("reservId"));  //id
		rp.put("userId", spData.getUserId());
		// The cell code is sent as a string.
		rp.put("houseId", String.valueOf(spData.getCellCode()));
	
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("reservationServ/reservationServController/cancel.do"), rp,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish(); 
						lodingUtil.cancelAlertDialog();
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							// No status check is made here. Any non-empty response that parses
							// shows the server's message, sets RESULT_OK and closes the screen.
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								
								String message = jsonObj.optString("message");
								ToastUtil.showShort(PreServiceDetailActivity.this, message);
								setResult(Activity.RESULT_OK); //有进行操作，刷新数据
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						ToastUtil.showShort(PreServiceDetailActivity.this, error.getMessage());
					}
				});
	}
	
	/**
	 * Returns false for a null context or when there is no active network. Otherwise it returns
	 * the active network's isAvailable flag, which does not show whether the server can be
	 * reached.
	 */
	public boolean isNetworkConnected(Context context) {
		boolean bisConnFlag=false;
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				bisConnFlag = mNetworkInfo.isAvailable();
			}
		}
		return bisConnFlag;
	}
 
	@Override 
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish(); 
			break;
		case R.id.sure_btn:
			// Uses the same status strings as the label chain in the detail response. Statuses
			// without a label, or a null state before loading, fall through and do nothing.
			if("已完成".equals(state)){
				showEvaluateDialog(reservId);
			}else if ("已分派".equals(state)) {
				showConfirmDialog(reservId);
			}else if ("已取消".equals(state)||"已评价".equals(state)) { 
				showDeleteDialog(reservId);
			} 
			break;
		case R.id.cancelPre:
			// Cancelling sends the request at once, with no confirmation dialog; whether the
			// button can be clicked is decided in initView and the detail response.
			sendRequestCanclePre();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the return from evaluation is handled. On success the detail is reloaded so the new
		// status and comment show, and RESULT_OK is set so the list caller refreshes even if the
		// user leaves with the back button.
		if (requestCode == REQUEST_CODE_EVALUATE) { 
			//评价
			if (resultCode == Activity.RESULT_OK) {
				sendRequestPreDetail(); //刷新数据
				setResult(Activity.RESULT_OK); //列表也要刷新
			}
		}
	}
	
	/**
	 * @Description: 评价弹出框.
	 * 
	 */
	private void showEvaluateDialog(final String reservId) {
		// The three dialog methods build the same layout with the dialog1 style. They differ only
		// in the message text and in what the right button does.
		final Dialog dialog = new Dialog(PreServiceDetailActivity.this,
				R.style.dialog1);
		// 设置它的ContentView
		dialog.setContentView(R.layout.notification_dialog_custom);
		
		TextView title = (TextView) dialog.findViewById(R.id.title); // 信息提示
		title.setText("提示");
		TextView message = (TextView) dialog.findViewById(R.id.message); // 具体提示内容
		message.setText("确定要评价吗？");
		final Button confirm_btn = (Button) dialog
				.findViewById(R.id.rightBtn); // 确定按钮
		final Button cancel_btn = (Button) dialog
				.findViewById(R.id.leftBtn); // 取消按钮

		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PreServiceDetailActivity.this,
						EvaluateActivity.class);
				intent.putExtra("reservId", reservId); //预约id
				// Started before the dismiss; the result comes back to onActivityResult under
				// REQUEST_CODE_EVALUATE.
				startActivityForResult(intent, REQUEST_CODE_EVALUATE);
				dialog.dismiss();
			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Touching outside or pressing back closes the dialog without sending any request.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}
	
	/**
	 * @Description: 删除弹出框.
	 * 
	 */
	private void showDeleteDialog(final String reservId) {
		final Dialog dialog = new Dialog(PreServiceDetailActivity.this,
				R.style.dialog1);
		// 设置它的ContentView
		dialog.setContentView(R.layout.notification_dialog_custom);
		
		TextView title = (TextView) dialog.findViewById(R.id.title); // 信息提示
		title.setText("提示");
		TextView message = (TextView) dialog.findViewById(R.id.message); // 具体提示内容
		message.setText("确定要删除吗？");
		final Button confirm_btn = (Button) dialog
				.findViewById(R.id.rightBtn); // 确定按钮
		final Button cancel_btn = (Button) dialog
				.findViewById(R.id.leftBtn); // 取消按钮

		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request runs on its own, so dismissing the dialog right after does not stop
				// it.
				sendRequestDeleteResult(reservId);
				dialog.dismiss();
			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}
	
	/**
	 * @Description: 确认弹出框.
	 * 
	 */
	private void showConfirmDialog(final String reservId) {
		final Dialog dialog = new Dialog(PreServiceDetailActivity.this,
				R.style.dialog1);
		// 设置它的ContentView
		dialog.setContentView(R.layout.notification_dialog_custom);
		
		TextView title = (TextView) dialog.findViewById(R.id.title); // 信息提示
		title.setText("提示");
		TextView message = (TextView) dialog.findViewById(R.id.message); // 具体提示内容
		message.setText("确定要确认收货吗？");
		final Button confirm_btn = (Button) dialog
				.findViewById(R.id.rightBtn); // 确定按钮
		final Button cancel_btn = (Button) dialog
				.findViewById(R.id.leftBtn); // 取消按钮

		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As with delete, the request carries on after the dialog is dismissed, and its
				// callbacks close this screen on success.
				sendRequestConfirmResult(reservId); //调用确认请求
				dialog.dismiss();
			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}
	
	//发送网络请求,确认预约
	private void sendRequestConfirmResult(String reservId) {
		RequestParam rp = new RequestParam();
		rp.put("reservId", reservId);  
		
		AbHttpUtil.getInstance(this).post(DConfig.getUrl2("reservationServ/reservationServController/confirmResult.do"), rp,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish(); 
						lodingUtil.cancelAlertDialog();
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status"); 
								jsonObj.optString("message");
	 
								// A status of 0 counts as success. Any other status leaves the
								// screen open with no message.
								if (status == 0) {
									
									setResult(Activity.RESULT_OK); //有进行操作，刷新数据
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showShort(PreServiceDetailActivity.this, e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						ToastUtil.showShort(PreServiceDetailActivity.this, error.getMessage());
					}
				});
	}
	
	//发送网络请求,删除接口
	private void sendRequestDeleteResult(String reservId) {
		RequestParam rp = new RequestParam();
		rp.put("reservId", reservId);  
		
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("reservationServ/reservationServController/visible.do"), rp,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish(); 
						lodingUtil.cancelAlertDialog();
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status"); 
								jsonObj.optString("message");
	 
								// The delete endpoint counts status 1 as success, while the detail
								// and confirm handlers use 0. Any change to this check must follow
								// what this endpoint returns.
								if (status == 1) {
									
									setResult(Activity.RESULT_OK); //有进行操作，刷新数据
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showShort(PreServiceDetailActivity.this, e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						// On failure the error's message is shown as a toast and the screen stays
						// open, so the user can try again.
						ToastUtil.showShort(PreServiceDetailActivity.this, error.getMessage());
					}
				});
	}

}
