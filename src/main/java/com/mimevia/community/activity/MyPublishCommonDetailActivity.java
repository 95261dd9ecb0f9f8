/*
 * Shows one non-type-1 post of the user's and lets them call the listed phone number, share the
 * post, close it or delete it. The id, time, type and list position arrive as intent extras; the
 * details request then fills the text views, the picture grid and the closed state. Closing and
 * deleting both go through sendRequest with a status code. Only a successful delete returns the
 * list position to the caller, so that MyPublishActivity can drop that row.
 */
package com.mimevia.community.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.demo.ShareContentCustomizeDemo;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.app.Macro;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.ImageGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPublishCommonDetailActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.right_btn)
	private ImageButton shareBtn;
	@ViewInject(R.id.theme)
	private TextView theme;
	@ViewInject(R.id.fqtime)
	private TextView time;
	@ViewInject(R.id.oprateDetail)
	private TextView detail;
	@ViewInject(R.id.fqr)
	private TextView fqr;
	@ViewInject(R.id.wy_call)
	private ImageButton callBtn;
	@ViewInject(R.id.phone)
	private TextView phoneTxt;
	@ViewInject(R.id.acDetailGv)
	private GridView acDetailGv;
	
	private ImageGridViewAdapter imageGridViewAdapter;
	private List<String> picList = new ArrayList<String>();
	private String createTime;
	private String operationId;
	private String phone;
	/**
	 * Parsed from the "HOUSETYPE" extra and used only to pick the title.
	 */
	private int houseType;
	private LodingWaitUtil lodUtil;
	@ViewInject(R.id.closeComBtn)
	private Button closeComBtn;
	@ViewInject(R.id.deleteComBtn)
	private Button deleteComBtn;
	/**
	 * List position from the caller, sent back unchanged on successful delete.
	 */
	private int position;
	private SharePreferenceUtil spData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypublic_com_detail);
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodUtil = new LodingWaitUtil(this);
		initListener();
		sendRequestforNearDetail();
	}

	private void initListener() {
		operationId = getIntent().getStringExtra("id");
		createTime = getIntent().getStringExtra("time");
		houseType = Integer.parseInt(getIntent().getStringExtra("HOUSETYPE"));
		position = getIntent().getIntExtra("position", 0);
		// Types 2 through 8 get the label from Macro.houseType plus the "详情" suffix; any other
		// value keeps the title from the layout.
		switch (houseType) {
		case 2:
			title.setText(Macro.houseType.get(Integer.valueOf(houseType))+"详情");
			break;
		case 3:
			title.setText(Macro.houseType.get(Integer.valueOf(houseType))+"详情");
			break;
		case 4:
			title.setText(Macro.houseType.get(Integer.valueOf(houseType))+"详情");
			break;
		case 5:
			title.setText(Macro.houseType.get(Integer.valueOf(houseType))+"详情");
			break;
		case 6:
			title.setText(Macro.houseType.get(Integer.valueOf(houseType))+"详情");
			break;
		case 7:
			title.setText(Macro.houseType.get(Integer.valueOf(houseType))+"详情");
			break;
		case 8:
			title.setText(Macro.houseType.get(Integer.valueOf(houseType))+"详情");
			break;
		}
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		shareBtn.setVisibility(View.VISIBLE);
		shareBtn.setOnClickListener(this);
		callBtn.setOnClickListener(this);
		closeComBtn.setOnClickListener(this);
		deleteComBtn.setOnClickListener(this);
		
		// The grid adapter shares picList, which is filled when the details arrive.
		imageGridViewAdapter = new ImageGridViewAdapter(this, picList);
		acDetailGv.setAdapter(imageGridViewAdapter);
	}
	/**
	 * 获取发布详情数据
	 */
	private void sendRequestforNearDetail(){
		RequestParam rp = new RequestParam();
		rp.put("operationId", operationId);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("operation/operationController/details.do"), rp,new AbStringHttpResponseListener() {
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
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						if (status == 0) {
							JSONObject jsonObject = jsonObj.optJSONObject("result");
							// Theme and detail pass through StringUtils.replaceHtmlTag before
							// display; the time shown comes from the intent, not from the
							// response.
							theme.setText(StringUtils.replaceHtmlTag(jsonObject.optString("theme")));
							time.setText("发布时间："+createTime);
							detail.setText("详情：\n"+StringUtils.replaceHtmlTag(jsonObject.optString("oprateDetail")));
							phone = jsonObject.optString("telephone");
							phoneTxt.setText(phone);
							String petname = jsonObject.optString("petname");
							// The nickname is used unless it is empty or the literal text "null";
							// then realName is shown instead, itself blanked when it is "null".
							if(StringUtils.isEmpty(petname) || "null".equals(petname)){
								String realName = jsonObject.optString("realName").equals("null")?"":jsonObject.optString("realName");
								fqr.setText("发起人："+realName);
							}else{
								fqr.setText("发起人："+petname);
							}
							JSONArray picPathArray = jsonObject.optJSONArray("picPath");
							// The grid is made visible only when at least one picture path is
							// returned.
							if(picPathArray != null && picPathArray.length() > 0){
								for(int i=0;i<picPathArray.length();i++){
									String path = picPathArray.optString(i);
									picList.add(path);
								}
								imageGridViewAdapter.setList(picList);
								acDetailGv.setVisibility(View.VISIBLE);
							}
							
							// A closed post gets a disabled gray button, so close cannot be sent
							// again from this screen.
							if(jsonObject.optInt("temp1") == 3){//已关闭
								closeComBtn.setText("已关闭");
								closeComBtn.setEnabled(false);
								closeComBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_gray_btn));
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
				ToastUtil.showShort(MyPublishCommonDetailActivity.this, error
						.getMessage());
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wy_call:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// ACTION_DIAL opens the dialer with the number filled in; the user still places the
			// call.
			intent.setData(Uri.parse("tel:" + phone));
			startActivity(intent);
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.right_btn:
			// Shares silently with no fixed platform and no view capture.
			showShare(true, null, false);
			break;
		case R.id.closeComBtn:
			showDialog("提示", "确定关闭？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Sends "3", the same temp1 value that the details response uses to mark a
					// post as closed.
					sendRequest("3");
				}
			});
			break;
		case R.id.deleteComBtn:
			showDialog("提示", "确定删除？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Sends "4", which sendRequest treats as a delete.
					sendRequest("4");
				}
			});
			break;
		}
	}
	/**
	 * 分享框
	 * 
	 * @param silent
	 *            false:显示选择平台界面，true：直接分享
	 * @param platform
	 *            目标平台，null时不指定
	 */
	private void showShare(boolean silent, String platform, boolean captureView) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		// Title and text are read from the views on screen, so they carry whatever the details
		// response put there.
		oks.setTitle(theme.getText().toString());
		oks.setText(detail.getText().toString());
		// The first picture path is appended to the upload base URL. Without pictures,
		// initSharePicPath is called before SHARE_IMAGE is passed as a local image path.
		if(picList !=null && picList.size()>0){
			// Uses the first picture as the shared image by appending its path to the upload base
			// address.
			oks.setImageUrl("http://share.example/admin/mycell/upload"+picList.get(0));
		}else{
			initSharePicPath();
			oks.setImagePath(SHARE_IMAGE);
		}
		oks.setUrl("http://share.example/admin/mycell/upload/down.htm");
		oks.setSilent(silent);

		// With null, as passed from onClick, no platform is set and the share UI decides.
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

		oks.show(this);
	}
	/**
	 * 关闭或删除发布
	 */
	private void sendRequest(final String type) {
		RequestParam rp = new RequestParam();
		rp.put("operationId", operationId);
		rp.put("userId", spData.getUserId());
		// type is sent as temp1: "3" closes the post, "4" deletes it.
		rp.put("temp1", type);
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("operation/operationController/editStatus.do"),
				rp, new AbStringHttpResponseListener() {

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
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String message = jsonObj.optString("message");
								if (status == 0) {
									// Only a delete reports RESULT_OK with the position; after a
									// close the screen finishes with no result, so the caller
									// keeps the row.
									if("4".equals(type)){
										Intent it = new Intent();
										it.putExtra("position", position);
										setResult(RESULT_OK, it);
									}
									finish();
								} else {
									// A non-zero status keeps the screen open and shows the
									// server's message.
									showToast(message);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						// Transport failures only show the error; the screen stays open.
						ToastUtil.showShort(MyPublishCommonDetailActivity.this, error.getMessage());
					}

				});
	}
}
