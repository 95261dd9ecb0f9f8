/*
 * Loads one activity the user published, identified by the "id" extra of the starting Intent, and
 * fills the detail views, the sign-up list and an image grid from the server reply. From there the
 * user can dial a phone, share the activity, or close or delete it. onCreate injects the views and
 * reads the extras in initListener before it requests the details, so operationId is set when it
 * is sent. The detail reply fills phone, listMap and picList, which the dial, sign-up dialog and
 * share handlers read later. Close and delete post a status change and finish the screen when the
 * server answers with status 0.
 */
package com.mimevia.community.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.ListUtils;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.DialogAdapter;
import com.mimevia.community.viewcomponent.ImageGridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPublishDetailActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.acDetailGv)
	private GridView acDetailGv;
	@ViewInject(R.id.right_btn)
	private ImageButton shareBtn;
	@ViewInject(R.id.wy_call)
	private ImageButton callBtn;
	@ViewInject(R.id.oprateDetail)
	private TextView detail;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.theme)
	private TextView theme;
	@ViewInject(R.id.fqtime)
	private TextView time;
	@ViewInject(R.id.phone)
	private TextView phoneTxt;
	@ViewInject(R.id.fqr)
	private TextView fqr;
	@ViewInject(R.id.endTime)
	private TextView endTime;
	/**
	 * Raw sign-up array from the last detail reply; each of its elements is copied into listMap.
	 */
	private JSONArray jsonArr;
	/**
	 * Activity id from the "id" extra, sent with both the detail request and the status change.
	 */
	private String operationId;
	@ViewInject(R.id.closeBtn)
	private Button closeBtn;
	@ViewInject(R.id.deleteBtn)
	private Button deleteBtn;
	
	
	/**
	 * One map per signed-up user with the keys userId, activityName and activityPhone, in reply
	 * order; the sign-up dialog's row position indexes it when dialing.
	 */
	private List<Map<String,String>> listMap = new ArrayList<Map<String,String>>();
	/**
	 * Publisher's phone from the reply's telephone field; null until the detail reply arrives.
	 */
	private String phone;
	/**
	 * Row index of this item in the calling list, from the "position" extra (default 0), handed
	 * back to the caller after a delete.
	 */
	private int position;
	@ViewInject(R.id.join_name)
	private TextView join_name;
	private LodingWaitUtil lodUtil;
	private ImageGridViewAdapter imageGridViewAdapter;
	/**
	 * Image paths from the reply's picPath array, relative to the upload base URL used when
	 * sharing; the grid adapter is also built on this list.
	 */
	private List<String> picList = new ArrayList<String>();
	private SharePreferenceUtil spData;
	/**
	 * Creation time passed in as the "time" extra; the publish-time view shows it instead of a
	 * value from the reply.
	 */
	private String  createTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypublic_detail_activity);
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodUtil=new LodingWaitUtil(this);
		initListener();
		sendRequestforNearDetail();
		
	}

	/**
	 * Reads the Intent extras and wires the back and share buttons; the grid adapter is bound to
	 * picList while it is still empty and is filled when the detail reply arrives.
	 */
	private void initListener() {
		operationId = getIntent().getStringExtra("id");
		createTime = getIntent().getStringExtra("time");
		position = getIntent().getIntExtra("position", 0);
		title.setText("发起活动详情");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		shareBtn.setVisibility(View.VISIBLE);
		shareBtn.setOnClickListener(this);
		imageGridViewAdapter = new ImageGridViewAdapter(this, picList);
		acDetailGv.setAdapter(imageGridViewAdapter);
	}

	/**
	 * Dispatches by view id; the dial, sign-up, close and delete cases work on data that the
	 * detail reply fills in.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	 
		// ACTION_DIAL opens the dialer with the publisher's number filled in but does not place
		// the call.
		case R.id.wy_call:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phone));
			startActivity(intent);
			break;
		// DialogAdapter is built on listMap, so tapping row n dials the activityPhone of entry n;
		// with no sign-ups nothing is shown.
		case R.id.join_name:
			if (ListUtils.isNotEmpty(listMap)) {
				View inflate = mInflater.inflate(R.layout.dialog_listview, null);
				ListView dialogListview = (ListView) inflate.findViewById(R.id.dialogListview);
				DialogAdapter da = new DialogAdapter(this, listMap);
				dialogListview.setAdapter(da);
				showDialog(DIALOG_CENTER, inflate);
				getCenterDialog().setCanceledOnTouchOutside(true);
				dialogListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// Dialog id DIALOG_CENTER must match the id passed to showDialog above, or the dialog
						// stays open behind the dialer.
						removeDialog(DIALOG_CENTER);
						String telPhone = listMap.get(arg2).get("activityPhone");
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + telPhone));
						startActivity(intent);
					}
				});
			}
			break;
		case R.id.back_btn:
			 finish();
			break;
		// Passes no platform, so showShare skips setPlatform.
		case R.id.right_btn://分享
			showShare(true, null, false);
			break;
		// After confirmation, posts status "3", the same temp1 value the detail reply uses to mark
		// a closed activity.
		case R.id. closeBtn:
			showDialog("提示", "确定关闭？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					sendRequest("3");
				}
			});
			
			break;
		// After confirmation, posts status "4"; on success sendRequest hands this item's position
		// back to the caller.
		case R.id.deleteBtn:
			showDialog("提示", "确定删除？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					sendRequest("4");
				}
			});
			break;
		}
	}
	//OnekeyShare
	private void showShare(boolean silent,String platform,boolean captureView) {
		// Title and text are read from the views as they stand, so a share made before the reply
		// arrives uses whatever those views hold then.
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(theme.getText().toString());
		// text是分享文本，所有平台都需要这个字段
		oks.setText(detail.getText().toString());
		// With images, the first path is appended to the upload base URL, so "/a.jpg" gives
		// ".../upload/a.jpg"; without images, the local image prepared by initSharePicPath is
		// used.
		if(picList!=null&&picList.size()>0){
			oks.setImageUrl("http://community.example/admin/mycell/upload"+picList.get(0));
		}else{
			initSharePicPath();
			// imagePath是图片的本地路径
			oks.setImagePath(SHARE_IMAGE);
		}
		oks.setUrl("http://community.example/admin/mycell/upload/down.htm");
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(MyPublishDetailActivity.this);
	}
	/**
		 * 获取发起活动详情
		 */
	
		private void sendRequestforNearDetail() {
			// Posts operationId to the details endpoint; the loading dialog shows from onStart
			// until onFinish, and onSuccess fills the views from the reply.
			RequestParam rp = new RequestParam();
			rp.put("operationId", operationId);
			AbHttpUtil.getInstance(this).post(DConfig.getUrl("operation/operationController/details.do"), rp, new AbStringHttpResponseListener() {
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
						// An empty body or a non-zero status leaves the screen unchanged, and a
						// JSONException is only logged.
						if (StringUtils.isEmpty(content)) {
						} else {
							JSONObject jsonObj = new JSONObject(content);
							int status = jsonObj.optInt("status");
							if (status == 0) {
								JSONObject jsonObject = jsonObj.optJSONObject("result");
								jsonArr = jsonObject.optJSONArray("activityList");
									if(jsonArr != null && jsonArr.length() > 0){
										for(int i = 0 ; i < jsonArr.length() ; i++){
											Map<String,String> map = new HashMap<String, String>();
											JSONObject activityItem = jsonArr.optJSONObject(i);
											String userid = activityItem.optString("userid");
											map.put("userId", userid);
											map.put("activityName", activityItem.optString("activityName"));
											map.put("activityPhone", activityItem.optString("activityPhone"));
											listMap.add(map);
										}
									}
									// Appends each sign-up as name(phone) followed by "、", then
									// drops the last separator: entries A/111 and B/222 give
									// "A(111)、B(222)". With no entries the text stays empty and
									// the placeholder message is shown instead.
									StringBuilder sb = new StringBuilder();
									for(Map<String,String> mapItem :listMap){
										sb.append(mapItem.get("activityName")+"("+mapItem.get("activityPhone")+")");
										sb.append("、");
									}
									String name = "";
									if(sb.length()>0){
										name = sb.substring(0, sb.length()-1);
									}
									
									if(StringUtils.isEmpty(name)){
										join_name.setText("暂无用户参与报名");
									}else{
										join_name.setText(name);
									}
								
							 
								theme.setText(StringUtils.replaceHtmlTag(jsonObject.optString("theme")));
								// The publish time comes from the caller's extra, not from this
								// reply.
								time.setText("发布时间："+createTime);
								detail.setText("详情：\n"+StringUtils.replaceHtmlTag(jsonObject.optString("oprateDetail")));
								phone = jsonObject.optString("telephone");
								phoneTxt.setText(phone);
								String petname = jsonObject.optString("petname");
								// The nickname is preferred; when it is empty or the text "null",
								// realName is used instead, and realName is itself blanked when it
								// is the text "null".
								if(StringUtils.isEmpty(petname)||"null".equals(petname)){
									fqr.setText("发起人："+(jsonObject.optString("realName").equals("null")?"":jsonObject.optString("realName")));
								}else{
									fqr.setText("发起人："+jsonObject.optString("petname"));
								}
								String endTimeStr = jsonObject.optString("endTime");
								endTime.setText(endTimeStr);
								// Paths are appended to picList, and the grid becomes visible only
								// when at least one path exists.
								JSONArray picPathArray = jsonObject.optJSONArray("picPath");
								if(picPathArray != null && picPathArray.length() > 0){
									for(int i = 0 ; i < picPathArray.length() ; i++){
										picList.add(picPathArray.optString(i));
									}
									imageGridViewAdapter.setList(picList);
									acDetailGv.setVisibility(View.VISIBLE);
								}
								
                                // A temp1 of 3 is the closed state that sendRequest("3") sets; the
                                // close button is then shown as closed and disabled.
                                int temp1 = jsonObject.optInt("temp1");
                                if(temp1==3){
                                	closeBtn.setText("已关闭");
                                	closeBtn.setEnabled(false);
                                	closeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_gray_btn));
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
					ToastUtil.showShort(MyPublishDetailActivity.this, error.getMessage());
				}
				
			});
		}
		/**
		 * Posts the new status with the activity id and the stored user id. On status 0 the screen
		 * finishes, but only type "4" sets RESULT_OK with the position, so a close finishes
		 * without a result. Any other status shows the server message.
		 */
		private void sendRequest(final String type) {
			RequestParam rp = new RequestParam();
			rp.put("operationId", operationId);
			rp.put("userId", spData.getUserId());
			rp.put("temp1", type);
			AbHttpUtil.getInstance(this).post(DConfig.getUrl("operation/operationController/editStatus.do"), rp, new AbStringHttpResponseListener() {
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
						if (StringUtils.isEmpty(content)) {
						} else {
							JSONObject jsonObj = new JSONObject(content);
							int status = jsonObj.optInt("status");
							String message = jsonObj.optString("message");
							if (status == 0) {
								if("4".equals(type)){
									Intent it = new Intent();
									it.putExtra("position", position);
									setResult(Activity.RESULT_OK, it);
								}
								finish();
							}else{
								showToast(message);
							}
						}	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					super.onFailure(statusCode, content, error);
					ToastUtil.showShort(MyPublishDetailActivity.this, error.getMessage());
				}
				
			});
		}
}
