/*
 * A compose screen for three actions, chosen by the integer state from the launching Intent:
 * publishing a new post, replying to a post, or replying to a comment. The grid shows image slots
 * kept in list, starting with a single slot whose url is null. Taps on the grid open helper
 * screens, and their results come back through onActivityResult, go through cropping, and end up
 * in list. On send, the text and every chosen image file, Base64-encoded and joined by commas, are
 * posted to the server. When the server reports status 0, the returned record becomes a
 * MessageInfoEntity that is handed back to the caller with RESULT_OK.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.MessageInfoEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.Base64Util;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.utils.imgload.DoPicCapUtil;
import com.mimevia.community.utils.imgload.PictureUtil;
import com.mimevia.community.viewcomponent.HotTalkEditGridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 回复、发表动态、评论动态界面
 * 
 */
public class HotTalkEditActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String TAG = "HotTalkEditActivity";
	/**
	 * Picks the action in onClick: 1 publishes, 2 comments on parentEntity's post, 3 comments
	 * using commentId; any other value, including 0 when the extra is absent, makes the send
	 * button do nothing.
	 */
	private int state;// 判断当前是那个Fragment调用的Activity；
	private GridView mGridView;
	/**
	 * Each map holds a "url" key, and a null url marks the empty slot that opens the picker; the
	 * adapter is built on this list, so any replacement must be passed to editAdapter.setList.
	 */
	private List<Map<String, Object>> list;
	private HotTalkEditGridViewAdapter editAdapter;
	private LodingWaitUtil lodingUtil;
	private EditText content;
	private SharePreferenceUtil spData;
	private String userId;
	private String houseId;// 团队Id
	/**
	 * Grid index of the last tapped cell, remembered across the round trip to another activity so
	 * the result handlers know which slot to fill or delete; -1 until the first tap.
	 */
	private int templeposition = -1;// 点击位置下标
	/**
	 * Fixed file the camera writes to; it is given to DoPicCapUtil.openCapture and read back when
	 * request 3 returns.
	 */
	private Uri imageUri;
	private String commentId;// 帖子id
	/**
	 * Built from the server reply and returned to the caller as the "entity" extra.
	 */
	private MessageInfoEntity messageInfo;// 回复内容
	private MessageInfoEntity parentEntity;
	/**
	 * Read from the "parentId" extra and only echoed back in the comment result, so the caller can
	 * find the row to update.
	 */
	private int parentPostion;
	/**
	 * Replaced by whatever DoPicCapUtil.addData returns; the send methods read the paths from
	 * list, not from this.
	 */
	private List<String> strList = new ArrayList<String>();// base64集合
	private TextView title_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hottalk_edit_activity);
		lodingUtil = new LodingWaitUtil(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		userId = spData.getUserId();
		// initData must run before initView because the adapter is constructed on list, and
		// initView must run before the Intent is read because it sets title_tv.
		initData();
		initView();

		Intent intent = getIntent();
		if (intent != null) {
			houseId = intent.getStringExtra("houseId");
			parentEntity = (MessageInfoEntity) intent
					.getSerializableExtra("MessageInfoEntity");
			state = intent.getIntExtra(HotTalkActivity.MESSAGESTATE, 0);
			parentPostion = intent.getIntExtra("parentId", 0);
			commentId = intent.getStringExtra("commentId");
			String titleString = intent.getStringExtra("title");
			// 设置界面title
			title_tv.setText(titleString);
		}

	}

	private void initData() {
		// 拍照后照片路径
		imageUri = Uri.parse("file:///mnt/sdcard/temp.jpg");
		// 初始化图片数据List
		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("url", null);
		list.add(map);
	}

	private void initView() {
		title_tv = (TextView) findViewById(R.id.title);
		LinearLayout goback_ib = (LinearLayout) findViewById(R.id.back_btn);
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(this);
		// The right header button becomes the send button, and onClick dispatches on state.
		Button rightButton = (Button) findViewById(R.id.localBtn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("发表");
		rightButton.setOnClickListener(this);

		mGridView = (GridView) findViewById(R.id.editGridView);
		content = (EditText) findViewById(R.id.et_content);

		editAdapter = new HotTalkEditGridViewAdapter(HotTalkEditActivity.this,
				list);
		mGridView.setAdapter(editAdapter);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.localBtn:
			switch (state) {
			case 1:// 发表动态
				sendRequestDepaloyCommit();
				break;
			case 2:// 回复主贴
				// States 2 and 3 post to the same endpoint; they differ only in where the id comes
				// from, parentEntity here and the commentId extra below.
				sendRequestPlComment(parentEntity.getCommentId());
				break;
			case 3:// 评论评论
				sendRequestPlComment(commentId);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发表动态方法
	 */
	private void sendRequestDepaloyCommit() {

		final String contentStr = content.getText().toString();
		// Empty text blocks sending with a toast, even when images were chosen.
		if (StringUtils.isEmpty(contentStr)) {
			ToastUtil.showShort(HotTalkEditActivity.this, "发送信息为空！");
		} else {
			RequestParam rp = new RequestParam();
			rp.put("userId", userId);
			rp.put("petname", spData.getPetname());
			rp.put("content", contentStr);
			rp.put("houseId", houseId);
			// Each non-empty slot appends a comma and then its file's Base64 text, so two images
			// give ",a,b"; substring(1) drops the leading comma to give "a,b", and with no images
			// upload is sent as "".
			StringBuffer sbBuffer = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				String url = (String) list.get(i).get("url");
				// 把编码放入数组中
				if (!StringUtils.isEmpty(url)) {
					sbBuffer.append(",");
					sbBuffer.append(Base64Util.encodeBase64File(url));
				}
			}
			if (!StringUtils.isEmpty(sbBuffer.toString())) {
				rp.put("upload", sbBuffer.toString().substring(1));
			} else {
				rp.put("upload", "");
			}
			// onStart shows the wait dialog and onFinish cancels it.
			AbHttpUtil.getInstance(HotTalkEditActivity.this).post(
					DConfig.getUrl("showMyself/showMyselfController/add.do"),
					rp, new AbStringHttpResponseListener() {
						@Override
						public void onStart() {
							super.onStart();
							lodingUtil.showAlertDialog();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							Log.i(TAG, "Get 请求返回成功JSON值: " + content);
							if (!StringUtils.isEmpty(content)) {
								try {
									JSONObject jsonObj = new JSONObject(content);
									// optInt yields 0 when status is absent, so only a non-zero
									// status is handled as an error, by showing the server
									// message.
									int status = jsonObj.optInt("status");
									String resultMessage = jsonObj.optString("message");
									if (status == 0) {

										// For a new post, the author and the post itself are
										// stored in the parent fields of the entity.
										JSONObject jsonObjRes = jsonObj.optJSONObject("result");
										//发表动态返回entity并返回;用于更新列表，回显数据
										messageInfo = new MessageInfoEntity();
										messageInfo.setCommentId(jsonObjRes.optString("showMyselfId"));
										messageInfo.setParentId(jsonObjRes.optString("userId"));
										messageInfo.setParentName(jsonObjRes.optString("petname"));
										messageInfo.setParentIcon(jsonObjRes.optString("headUrl"));
										messageInfo.setHouseId(jsonObjRes.optString("houseId"));
										messageInfo.setParentContent(jsonObjRes.optString("content"));
										messageInfo.setParentTime(jsonObjRes.optString("time"));
										messageInfo.setParentImg(StringUtils.getJsonToStringArray(jsonObjRes.optJSONArray("picPath")));
										Intent it = new Intent();
										it.putExtra("entity", messageInfo);
										// The caller receives the entity and can show the new post
										// without reloading; the screen closes immediately
										// afterwards.
										setResult(RESULT_OK, it);
										finish();
									} else {
										showToast(resultMessage);
									}
								} catch (Exception e) {
									showToast(e.getMessage());
								}
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							lodingUtil.cancelAlertDialog();
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							showToast(error.getMessage());
						}
					});
		}
	}

	/**
	 * 评论\回复请求发送到服务器：
	 * userId(帖子主体用户id),petname(帖子主体用户昵称)
	 * fromId(评论，回复信息发送人id);fromPetname(评论，回复信息发送人用户昵称)
	 */
	private void sendRequestPlComment(String showMyselfId) {
		final String contentStr = content.getText().toString();
		if (StringUtils.isEmpty(contentStr)) {
			ToastUtil.showShort(HotTalkEditActivity.this, "发送信息为空！");
		} else {
			RequestParam rp = new RequestParam();
			rp.put("showMyselfId", showMyselfId);
			rp.put("houseId", houseId);
			rp.put("fromId", userId);
			rp.put("fromPetname", spData.getPetname());
			// userId and petname here belong to the post's author, taken from parentEntity, while
			// fromId and fromPetname are the current user.
			rp.put("userId", parentEntity.getParentId());
			rp.put("petname", parentEntity.getParentName());
			rp.put("commentContent", contentStr);
			StringBuffer sbBuffer = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				String url = (String) list.get(i).get("url");
				// 把编码放入数组中
				if (!StringUtils.isEmpty(url)) {
					sbBuffer.append(",");
					sbBuffer.append(Base64Util.encodeBase64File(url));
				}
			}
			if (!StringUtils.isEmpty(sbBuffer.toString())) {
				rp.put("upload", sbBuffer.toString().substring(1));
			} else {
				rp.put("upload", "");
			}

			AbHttpUtil
					.getInstance(HotTalkEditActivity.this)
					.post(DConfig
							.getUrl("showMyself/showMyselfCommentController/add.do"),
							rp, new AbStringHttpResponseListener() {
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
								public void onSuccess(int statusCode,
										String content) {
									Log.i(TAG, "Get 请求返回成功JSON值: " + content);
									if (!StringUtils.isEmpty(content)) {
										try {
											JSONObject jsonObj = new JSONObject(
													content);
											int status = jsonObj
													.optInt("status");
											String resultMessage = jsonObj
													.optString("message");
											if (status == 0) {
												String result = jsonObj
														.optString("result");
												// 已返回实体类
												if (!StringUtils.isEmpty(result)) {
													JSONObject jsonObjRes = jsonObj
															.getJSONObject("result");
													messageInfo = new MessageInfoEntity();
													// For a comment, the sender fills the parent fields
													// and the recipient fills the child fields; both
													// shop ids are set to empty strings.
													messageInfo
															.setReplyId(jsonObjRes
																	.optString("showMyselfCommentId"));
													messageInfo
															.setParentId(jsonObjRes
																	.optString("fromId"));
													messageInfo
															.setParentName(jsonObjRes
																	.optString("fromPetname"));
													messageInfo
															.setParentIcon(jsonObjRes
																	.optString("fromHeadUrl"));
													messageInfo
															.setFromShopId("");
													messageInfo
															.setChildId(jsonObjRes
																	.optString("userId"));
													messageInfo
															.setChildName(jsonObjRes
																	.optString("petname"));
													messageInfo
															.setChildIcon(jsonObjRes
																	.optString("toHeadUrl"));
													messageInfo
															.setChildContent(jsonObjRes
																	.optString("commentContent"));
													messageInfo
															.setChildImg(StringUtils
																	.getJsonToStringArray(jsonObjRes
																			.optJSONArray("picPath")));
													messageInfo
															.setChildTime(jsonObjRes
																	.optString("commentTime"));
													messageInfo.setToShopId("");
												}

												Intent it = new Intent();
												it.putExtra("parentPostion",
														parentPostion);
												it.putExtra("entity",
														messageInfo);
												setResult(RESULT_OK, it);
												finish();
											} else {
												showToast(resultMessage);
											}
										} catch (Exception e) {
											e.printStackTrace();
											showToast(e.getMessage());
										}
									}
								}

								@Override
								public void onFailure(int statusCode,
										String content, Throwable error) {
									showToast(error.getMessage());
								}
							});

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// An empty slot opens HotMenuActivity with request 1 to add a picture, and a filled slot
		// opens HotMenuActivity2 with request 4 to view or delete it.
		if (list.get(position).get("url") == null) {
			Intent intent = new Intent(this, HotMenuActivity.class);
			templeposition = position;
			startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent(this, HotMenuActivity2.class);
			templeposition = position;
			startActivityForResult(intent, 4);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, so a cancelled pick, crop or delete leaves list
		// unchanged.
		if (resultCode == RESULT_OK) {
			// requestCode标示请求的标示 resultCode表示有数据
			switch (requestCode) {
			case 1:
				if (data != null) {
					// The menu's reply is passed with imageUri to DoPicCapUtil.openCapture, which
					// acts on the source the user chose.
					DoPicCapUtil.openCapture(data, this, imageUri);
				}
				break;
			case 2:
				// 选取图片的返回值
				Intent intent = new Intent(this, CropImageActivity.class);
				// 根据点击时间区分，拍照返回值和选取图片返回值
				String filePath = DoPicCapUtil.doPicture(data, this);
				Intent intent2 = new Intent(this, CropImageActivity.class);
				intent2.putExtra("PATH", filePath);
				startActivityForResult(intent2, 3022);
				break;
			case 3:
				// 拍照的返回值
				Intent intent1 = new Intent(this, CropImageActivity.class);
				// The camera wrote to imageUri, so its path is the file to crop.
				intent1.putExtra("PATH", imageUri.getPath());
				startActivityForResult(intent1, 3022);
				break;
			case 4:
				// 返回值删除照片的返回值
				if (data != null) {
					// lookDeletePic returns the updated list, which replaces the field and is
					// pushed to the adapter so the grid redraws.
					list = DoPicCapUtil.lookDeletePic(data, this,
							templeposition, list);
					editAdapter.setList(list);
				}
				break;
			case 3022:
				// 截取返回的路径加入集合list中
				String path = data.getStringExtra("PATH");
				// The cropped file is shrunk and converted to a string, then addData stores the
				// path in list at templeposition and returns the new strList.
				Bitmap bitmap = PictureUtil.getSmallBitmap(path);
				String picStream = PictureUtil.bitmapToString(bitmap);
				strList = DoPicCapUtil.addData(path, picStream, list,
						templeposition, strList);
				editAdapter.setList(list);
				break;
			default:
				break;
			}
		}
	}
}
