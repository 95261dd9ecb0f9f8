/*
 * Shows one reverse group-buy in detail and lets its owner close or delete it. onCreate reads the
 * entity and list position from the launching intent and sets up the title bar and picture grid.
 * It then posts a details request whose success handler fills the text views, the participant maps
 * in listMap and the picture paths in picList. Clicks are dispatched by view id to dialing, a
 * participant picker dialog, sharing through OnekeyShare, or a confirmed status change sent by
 * sendRequest. A successful delete hands the list position back to the caller as RESULT_OK.
 */
package com.mimevia.community.activity;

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
import com.mimevia.community.entity.InversionGrouponEntity;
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

public class MyInversionGroupDetailActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.wy_call)
	private ImageButton callBtn;
	@ViewInject(R.id.right_btn)
	private ImageButton shareBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.join_name)
	private TextView join_name;
	@ViewInject(R.id.ivd_title)
	private TextView theme;
	@ViewInject(R.id.ivd_remark)
	private TextView detail;
	@ViewInject(R.id.ivd_phone)
	private TextView phoneTxt;
	@ViewInject(R.id.ivd_fqtime)
	private TextView time;
	@ViewInject(R.id.ivd_fqr)
	private TextView fqr;
	@ViewInject(R.id.ivd_endTime)
	private TextView endTime;

	@ViewInject(R.id.ivd_shopPrice)
	private TextView ivd_shopPrice;
	@ViewInject(R.id.ivd_revGroupBuyPrice)
	private TextView ivd_revGroupBuyPrice;
	@ViewInject(R.id.ivd_revGroupBuyNum)
	private TextView ivd_revGroupBuyNum;

	@ViewInject(R.id.closeBtn)
	private Button closeBtn;
	@ViewInject(R.id.deleteBtn)
	private Button deleteBtn;

	/**
	 * Set from the "telephone" field of the details response and used by the wy_call case; it
	 * stays null until that response arrives.
	 */
	private String phone;

	@ViewInject(R.id.ivd_activityCount)
	private TextView ivd_activityCount;
	private String revGroupBuyId;
	/**
	 * One map per participant with keys userId, activityName and activityPhone; the dialog adapter
	 * is built on this same list, so a dialog row index is also an index into it.
	 */
	private List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
	private LodingWaitUtil lodUtil;
	private SharePreferenceUtil spData;
	private JSONArray jsonArr;

	@ViewInject(R.id.ivd_acDetailGv)
	private GridView acDetailGv;

	/**
	 * Picture paths from the details response, shared with imageGridViewAdapter; the first entry
	 * also becomes the share image.
	 */
	private List<String> picList = new ArrayList<String>();
	private ImageGridViewAdapter imageGridViewAdapter;

	/**
	 * Index of this item in the caller's list, sent back unchanged after a successful delete so
	 * the caller can drop that row.
	 */
	private int position;// 列表的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinversion_detail_activity);
		ViewUtils.inject(this);
		// Same preferences file as the list screen; it supplies the user id sent with status
		// changes.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodUtil = new LodingWaitUtil(this);
		initListener();
		// Must follow initListener, which sets revGroupBuyId, the only parameter of the details
		// request.
		sendRequestforNearDetail();
	}

	private void initListener() {

		// The launching intent must carry an InversionGrouponEntity under "entity"; "position"
		// falls back to 0 when absent.
		InversionGrouponEntity rental = (InversionGrouponEntity) this
				.getIntent().getSerializableExtra("entity");
		revGroupBuyId = rental.getRevGroupBuyId();
		position = this.getIntent().getIntExtra("position", 0);
		title.setText("反向团购详情");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		shareBtn.setVisibility(View.VISIBLE);
		shareBtn.setOnClickListener(this);

		imageGridViewAdapter = new ImageGridViewAdapter(this, picList);
		acDetailGv.setAdapter(imageGridViewAdapter);

		// The participant count comes from the list entity, not from the details response, so it
		// shows the count as of when the list was loaded.
		ivd_activityCount.setText("当前参与人数：" + rental.getCurrentNum());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.wy_call:
			Intent intent = new Intent();
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call.
			intent.setAction("android.intent.action.DIAL");
			intent.setData(Uri
					.parse("tel:" + phone));
			startActivity(intent);
			break;
		case R.id.join_name:
			// With no participants loaded, this click does nothing.
			if (ListUtils.isNotEmpty(listMap)) {
				final View inflate = mInflater.inflate(
						R.layout.dialog_listview, null);
				ListView dialogListview = (ListView) inflate
						.findViewById(R.id.dialogListview);
				DialogAdapter da = new DialogAdapter(this, listMap);
				dialogListview.setAdapter(da);

				// Dialog id DIALOG_CENTER is what removeDialog(DIALOG_CENTER) in the item click relies on to close it.
				showDialog(DIALOG_CENTER, inflate);
				getCenterDialog().setCanceledOnTouchOutside(true);

				dialogListview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								MyInversionGroupDetailActivity.this
										.removeDialog(DIALOG_CENTER);
								// arg2 is the clicked row position, which indexes listMap
								// directly.
								String telPhone = listMap.get(arg2).get(
										"activityPhone");
								Intent intent = new Intent();
								intent.setAction("android.intent.action.DIAL");
								intent.setData(Uri
										.parse("tel:" + telPhone));
								startActivity(intent);
							}
						});
			}
			break;
		case R.id.back_btn:
			finish();
			break;

		case R.id.right_btn:
			// No platform is passed, so setPlatform is skipped and OnekeyShare is not limited to
			// one platform.
			this.showShare(true, null, false);
			break;

		case R.id.closeBtn:

			// 关闭团购
			showDialog("提示", "确定关闭？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// "3" is the status value for closing; the details handler also treats a
					// group-buy status of 3 as closed.
					sendRequest("3");
				}
			});

			break;

		case R.id.deleteBtn:
			// 删除团购
			showDialog("提示", "确定删除？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// "4" is the status value for deleting; sendRequest checks for it to report
					// the position back to the caller.
					sendRequest("4");
				}
			});

			break;

		default:
			break;
		}
	}

	private void showShare(boolean silent, String platform, boolean captureView) {
		final OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		// Title and text are read from the views, so sharing before the details load uses whatever
		// those views currently hold.
		oks.setTitle(theme.getText().toString());

		oks.setText(detail.getText().toString());

		// The share image is the first uploaded picture appended to the upload path. Without
		// pictures a local image is used, and initSharePicPath has to run before SHARE_IMAGE is
		// read.
		if (picList != null && picList.size() > 0) {
			oks.setImageUrl("http://community.example/admin/mycell/upload"
					+ picList.get(0));
		} else {
			initSharePicPath();
			oks.setImagePath(SHARE_IMAGE);
		}
		oks.setUrl("http://community.example/admin/mycell/upload/down.htm");
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 去自定义不同平台的字段内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(this);
	}

	private void sendRequestforNearDetail() {
		RequestParam rp = new RequestParam();
		rp.put("revGroupBuyId", revGroupBuyId);

		// onStart and onFinish show and dismiss the wait dialog around the request.
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("shop/revGroupBuyController/details.do"), rp,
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
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								// Only a top-level status of 0 updates the screen; any other
								// status, or empty content, leaves every view unchanged.
								if (status == 0) {
									JSONObject jsonObject = jsonObj
											.optJSONObject("result");

									jsonArr = jsonObject
											.optJSONArray("activityList");

									if (jsonArr != null && jsonArr.length() > 0) {
										for (int i = 0; i < jsonArr.length(); i++) {
											Map<String, String> map = new HashMap<String, String>();
											JSONObject jsonObject2 = jsonArr
													.optJSONObject(i);
											String userid = jsonObject2
													.optString("activityUserId");// 活动报名人员的id
											map.put("userId", userid);
											map.put("activityName",
													jsonObject2
															.optString("activityName"));
											map.put("activityPhone",
													jsonObject2
															.optString("activityPhone"));
											// listMap is appended to, not cleared; in the shown
											// code this request runs only once from onCreate, so
											// it holds a single response.
											listMap.add(map);
										}
									}

									// Builds "name(phone)" entries, each followed by a separator.
									// For example, A/111 and B/222 give "A(111)、B(222)、", and the
									// trailing separator is removed below.
									StringBuilder sb = new StringBuilder();
									for (Map<String, String> tempMap : listMap) {
										sb.append(tempMap.get("activityName")
												+ "("
												+ tempMap.get("activityPhone")
												+ ")");
										sb.append("、");
									}

									String name = "";
									// With no participants, sb is empty, name stays "" and the
									// placeholder text is shown instead.
									if (sb.length() > 0) {
										name = sb.substring(0,
												sb.length() - 1);
									}

									if (StringUtils.isEmpty(name)) {
										join_name.setText("暂无用户参与报名");
									} else {
										join_name.setText(name);
									}

									theme.setText(StringUtils
											.replaceHtmlTag(jsonObject
													.optString("revGroupBuyName")));
									time.setText("发布时间："
											+ jsonObject.optString("startTime"));
									detail.setText("备注：\n"
											+ StringUtils
													.replaceHtmlTag(jsonObject
															.optString("remark")));
									phone = jsonObject.optString("telephone");
									phoneTxt.setText(phone);

									String petname = jsonObject
											.optString("petname");

									// org.json's optString returns the text "null" for a JSON
									// null, so that string is treated as missing. The nickname is
									// preferred, with the real name as fallback and an empty
									// string if that is also "null".
									if (!StringUtils.isEmpty(petname)
											&& !"null".equals(petname))
										fqr.setText("发起人："
												+ jsonObject.optString("petname"));
									else {
										String s1 = jsonObject.optString(
												"realName").equals("null") ? ""
												: jsonObject
														.optString("realName");
										fqr.setText("发起人：" + s1);
									}

									endTime.setText(jsonObject
											.optString("endTime"));

									ivd_shopPrice.setText("电商价格：￥"
											+ jsonObject.optString("shopPrice"));
									ivd_revGroupBuyPrice.setText("团购价格：￥"
											+ jsonObject
													.optString("revGroupBuyPrice"));
									ivd_revGroupBuyNum.setText("组团人数："
											+ jsonObject
													.optString("revGroupBuyNum"));

									JSONArray picPathArray = jsonObject
											.optJSONArray("picPath");

									// The grid is only made visible when at least one picture path
									// arrives.
									if (picPathArray != null
											&& picPathArray.length() > 0) {
										for (int i = 0; i < picPathArray
												.length(); i++) {
											picList.add(picPathArray
													.optString(i));
										}
										imageGridViewAdapter.setList(picList);
										acDetailGv.setVisibility(View.VISIBLE);
									}

									// This is the group-buy's own status inside result, distinct
									// from the top-level response status; at 3 the close button is
									// relabelled, disabled and greyed.
									int groupBuyStatus = jsonObject.optInt("status");
									if (groupBuyStatus == 3) {
										closeBtn.setText("已关闭");
										closeBtn.setEnabled(false);
										closeBtn.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.common_gray_btn));
									}
								}

							}
						} catch (JSONException e) {
							// On malformed JSON, the trace is printed and the views keep whatever
							// was already set.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						ToastUtil.showShort(MyInversionGroupDetailActivity.this,
								error.getMessage());
					}
				});
	}

	// 修改指定团购信息状态
	private void sendRequest(final String type) {
		// Sends the item id, the stored user id and the target status ("3" close, "4" delete).
		RequestParam rp = new RequestParam();
		rp.put("revGroupBuyId", revGroupBuyId);
		rp.put("userId", spData.getUserId());
		rp.put("status", type);

		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("shop/revGroupBuyController/editStatus.do"), rp,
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
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String message = jsonObj.optString("message");

								if (status == 0) {

									// Only a delete sets a result; after a close the activity
									// finishes without RESULT_OK, so the caller keeps the row.
									if ("4".equals(type)) {
										Intent it = new Intent();
										it.putExtra("position", position);
										MyInversionGroupDetailActivity.this
												.setResult(RESULT_OK, it);
									}
									finish();
								} else {
									// On a non-zero status, the server's message is shown and the
									// screen stays open.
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
						ToastUtil.showShort(MyInversionGroupDetailActivity.this,
								error.getMessage());
					}
				});
	}

}
