/*
 * Car service request form. The user enters a name, plate number and description, attaches photos
 * through a grid, and records a voice note by holding comBtn. Photos reach the grid through a
 * chain of picker and crop activities, routed by request code in onActivityResult. Each photo is
 * stored as a map under "url" in the list that the grid adapter shows. On submit the fields are
 * validated, each photo file and the recording are Base64-encoded, and everything is posted to the
 * complaint add endpoint. On status "0" the temporary photo files are deleted and the screen
 * closes.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.Base64Util;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.utils.imgload.DoPicCapUtil;
import com.mimevia.community.utils.imgload.PictureUtil;
import com.mimevia.community.utils.record.RecordUtil;
import com.mimevia.community.viewcomponent.HotTalkEditGridViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarServiceActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;
	@ViewInject(R.id.comBtn)
	private Button comBtn;
	@ViewInject(R.id.car_num)
	private EditText etCarNumber;
	@ViewInject(R.id.car_content)
	private EditText etCarContent;
	@ViewInject(R.id.sureComplaints)
	private Button sureComplaints;
	@ViewInject(R.id.bofang_btn)
	private ImageButton bofang_btn;
	@ViewInject(R.id.c_content)
	private EditText car_name;

	/**
	 * One map per grid cell. A map whose "url" is null is an empty add-photo cell, and initData
	 * seeds the list with exactly one such cell.
	 */
	private List<Map<String, Object>> list;
	private HotTalkEditGridViewAdapter editAdapter;
	private GridView mGridView;
	/**
	 * Index of the last grid cell tapped, -1 until a tap. Cases 4 and 3022 in onActivityResult use
	 * it to decide which cell a returned picture belongs to.
	 */
	private int templeposition = -1;
	private Uri imageUri;
	private SharePreferenceUtil spData;
	private List<String> strList = new ArrayList<String>(); // 上述载图片的URl数组
	private RecordUtil recordUtil;
	public static final String TAG = "CarServiceActivity";
	private LodingWaitUtil lodUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_service);
		ViewUtils.inject(this);
		// Preferences file from which the user id for the request is read.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodUtil = new LodingWaitUtil(this);
		initData();
		initView();
		recordUtil = new RecordUtil(this);

		// Fixed file path used as the camera output. Request code 3 reads the photo from this path
		// and sends it to cropping.
		imageUri = Uri.parse("file:///mnt/sdcard/" + "temp.jpg");

		// A recording file left at recordUtil's path makes the play button visible right away.
		if (new File(recordUtil.getFilePath()).exists()) {
			bofang_btn.setVisibility(View.VISIBLE);
		} else {
			bofang_btn.setVisibility(View.GONE);
		}
	}

	private void initData() {
		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("url", null);
		list.add(map);

	}

	/**
	 * Runs after initData, because the adapter is built from list and it must already exist.
	 */
	private void initView() {
		title.setText("车辆服务");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.editGridView);
		editAdapter = new HotTalkEditGridViewAdapter(this, list);
		mGridView.setAdapter(editAdapter);
		mGridView.setOnItemClickListener(this);
		comBtn.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.sureComplaints:
			sendRequestComplaints();
			break;
		case R.id.bofang_btn:
			recordUtil.palyRecord();
			break;
		case R.id.back_btn:
			CarServiceActivity.this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// An empty cell opens HotMenuActivity with code 1 to add a picture. A filled cell opens
		// HotMenuActivity2 with code 4 to view or delete it.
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
		// Codes 2 and 3 both lead to CropImageActivity with code 3022. Code 2 takes the path from
		// DoPicCapUtil.doPicture, and code 3 takes the camera file at imageUri.
		if (resultCode == RESULT_OK) {// 如果返回数据
			switch (requestCode) {// 判断是哪一个requestCode发的请求
			case 1:
				if (null != data) {
					DoPicCapUtil.openCapture(data, this, imageUri);
				}
				break;
			case 2:
				Intent intent2 = new Intent(this, CropImageActivity.class);

				String filePath = DoPicCapUtil.doPicture(data, this);
				intent2 = new Intent(this, CropImageActivity.class);
				intent2.putExtra("PATH", filePath);
				startActivityForResult(intent2, 3022);

				break;
			case 3:
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("PATH", imageUri.getPath());
				startActivityForResult(intent, 3022);
				break;
			case 4:
				if (null != data) {
					// lookDeletePic returns a new list, so the field is replaced and the adapter
					// is given the new reference.
					list = DoPicCapUtil.lookDeletePic(data, this,
							templeposition, list);
					editAdapter.setList(list);
				}
				break;
			case 3022:
				// The crop screen returns the image path under "PATH". The image is shrunk, turned
				// into a string, and stored by addData at templeposition.
				String path = data.getStringExtra("PATH");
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Without external storage, only a toast appears and no recording gesture is tracked.
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recordUtil.actionDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				recordUtil.actionMove(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 根据返回值，设置可见性
				if (recordUtil.actionUp(event)) {
					bofang_btn.setVisibility(View.VISIBLE);
				} else {
					bofang_btn.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}

	/**
	 * Name, plate and content are checked in that order. The first empty one shows a toast and
	 * stops the submit.
	 */
	private void sendRequestComplaints() {
		String userName = car_name.getEditableText().toString();
		String carNumber = etCarNumber.getEditableText().toString();
		String carContent;
		if (etCarContent.getEditableText().toString() == null) {
			carContent = "";
		} else {
			carContent = etCarContent.getEditableText().toString();
		}

		if (StringUtils.isEmpty(userName)) {
			ToastUtil.showShort(this, "请输入名称");
			return;
		}
		if (StringUtils.isEmpty(carNumber)) {
			ToastUtil.showShort(this, "请输入车牌号");
			return;
		}
		if (StringUtils.isEmpty(carContent)) {
			ToastUtil.showShort(this, "请输入车辆信息");
			return;
		}

		RequestParam rp = new RequestParam();
		rp.put("userId", spData.getUserId());
		rp.put("ownerName", userName);
		rp.put("carNum", carNumber);
		rp.put("content", carContent);
		// Each photo is written with a leading comma, and substring(1) drops the first one. For
		// example, two photos A and B give ",A,B", which becomes "A,B". With no photos, "upload"
		// is sent as an empty string.
		StringBuffer sbBuffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			String url = (String) list.get(i).get("url");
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
		// 添加录音参数
		File file = new File(recordUtil.getFilePath());
		if (file.exists()) {
			rp.put("recordMsg", Base64Util.encodeBase64File(recordUtil
					.getFilePath()));
		} else {
			rp.put("recordMsg", "");
		}

		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("complaint/complaintController/add.do"),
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
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast(error.getMessage());
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								String status = jsonObj
										.optString("status");
								jsonObj.optString("message");
								// Status is compared as the string "0". optString yields "" when
								// the key is missing, which takes the failure branch.
								if (status.equals("0"))// 成功
								{
									// Temporary photo files are deleted only after a successful
									// upload, so after a failure the same files are still there to
									// resend.
									for (int i = 0; i < list.size(); i++) {
										String url = (String) list.get(i).get(
												"url");
										if (!StringUtils.isEmpty(url)) {
											DoPicCapUtil.deleteTemp(url);
										}
									}

									showToast("上传成功");
									finish();
								} else {
									showToast("上传失败");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(e.getMessage());
						}
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any playback of the recording when the screen is destroyed.
		recordUtil.stopPaly();// 停止播放
	}

}
