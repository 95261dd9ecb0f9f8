/*
 * Collects a complaint as text, a grid of photos and an optional voice recording, and posts them
 * to the server as one form. The grid is backed by `list`, whose maps hold a "url" key; an entry
 * with a null url acts as the add-photo slot. Photo picks, album and camera returns are forwarded
 * to CropImageActivity, and the cropped path comes back under request 3022, where it is added at
 * `templeposition`. Touches on `comBtn` drive `recordUtil`, and `bofang_btn` is shown only while a
 * recording file exists. On submit, the photo paths and the recording file are Base64-encoded into
 * the request, and on status 0 the temporary photos are deleted and the screen closes.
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

/**
 * 投诉建议
 * 
 * 
 */
public class ComplaintsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener {

	public static final String TAG = "ComplaintsActivity";
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;
	private GridView mGridView;
	private HotTalkEditGridViewAdapter editAdapter;
	private LodingWaitUtil lodUtil;
	private SharePreferenceUtil spData;

	private List<Map<String, Object>> list; // 所添加的照片
	private Uri imageUri; // 照相设置照片路径
	private int templeposition = -1; // 临时记录position
	/**
	 * Passed to DoPicCapUtil.addData on every crop return and replaced by its result.
	 */
	private List<String> strList = new ArrayList<String>();
	@ViewInject(R.id.c_content)
	private EditText c_content;
	@ViewInject(R.id.comBtn)
	private Button comBtn;

	/**
	 * The one recorder shared by the touch handler, the play button, submit and onDestroy; its
	 * getFilePath() is the recording file whose existence decides whether a recording is sent or
	 * offered for playback.
	 */
	private RecordUtil recordUtil;

	@ViewInject(R.id.bofang_btn)
	private ImageButton bofang_btn;

	@ViewInject(R.id.sureComplaints)
	private Button sureComplaints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaints_activity);
		// Must run after setContentView and before initView, or the @ViewInject fields are still
		// null when initView uses them.
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodUtil = new LodingWaitUtil(this);
		// initData has to run first because initView hands `list` to the grid adapter.
		initData();
		initView();

		recordUtil = new RecordUtil(ComplaintsActivity.this);
		// A fixed file path; the camera-return branch (code 3) passes its path on to the cropper.
		imageUri = Uri.parse("file:///mnt/sdcard/temp.jpg");

		// A recording left from an earlier visit makes the play button visible straight away.
		if (new File(recordUtil.getFilePath()).exists()) {
			bofang_btn.setVisibility(View.VISIBLE);

		} else {

			bofang_btn.setVisibility(View.GONE);

		}
	}

	private void initData() {

		// The list starts with a single map whose url is null, so the grid first shows only the
		// add slot that onItemClick recognises by that null.
		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("url", null);
		list.add(map);
	}

	private void initView() {

		title.setText("投诉建议");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.editGridView);
		editAdapter = new HotTalkEditGridViewAdapter(this, list);
		mGridView.setAdapter(editAdapter);
		mGridView.setOnItemClickListener(this);

		// A touch listener rather than a click listener, so that pressing, moving and releasing
		// the button can each be passed to the recorder.
		comBtn.setOnTouchListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sureComplaints:
			sendRequestComplaints();
			break;
		case R.id.bofang_btn:
			recordUtil.palyRecord();

			break;
		case R.id.back_btn:
			finish();
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A null url marks the add slot; either way the position is saved so the result handler
		// knows which entry to fill or remove.
		if (list.get(position).get("url") == null) {
			Intent intent = new Intent(ComplaintsActivity.this,
					HotMenuActivity.class);
			templeposition = position;
			startActivityForResult(intent, 1);
		} else {// 点击查看大图
			Intent intent = new Intent(ComplaintsActivity.this,
					HotMenuActivity2.class);
			templeposition = position;
			startActivityForResult(intent, 4);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result other than RESULT_OK, such as a cancelled pick, changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 点击加号 返回
				if (data != null) {
					DoPicCapUtil.openCapture(data, ComplaintsActivity.this,
							imageUri);
				}
				break;
			case 2:// 相册返回
				Intent it = new Intent(ComplaintsActivity.this,
						CropImageActivity.class);
				// Codes 2 and 3 both end by sending a file path to CropImageActivity under code
				// 3022, so every photo passes through cropping before it is stored.
				String filePath = DoPicCapUtil.doPicture(data,
						ComplaintsActivity.this);
				Intent intents = new Intent(ComplaintsActivity.this,
						CropImageActivity.class);
				intents.putExtra("PATH", filePath);
				startActivityForResult(intents, 3022);
				break;

			case 3:// 相机返回
				Intent intent = new Intent(ComplaintsActivity.this,
						CropImageActivity.class);
				intent.putExtra("PATH", imageUri.getPath());
				startActivityForResult(intent, 3022);
				break;
			case 3022: // 等图片裁剪完后返回
				// The cropped file is scaled down and turned into a string, then stored with its
				// path at the saved grid position.
				String path = data.getStringExtra("PATH");
				Bitmap bm = PictureUtil.getSmallBitmap(path);
				String picStream = PictureUtil.bitmapToString(bm);
				strList = DoPicCapUtil.addData(path, picStream, list,
						templeposition, strList);
				editAdapter.setList(list);
				break;
			case 4:// 查看大图删除
				if (data != null) {
					// The returned list replaces the field, so a later submit encodes only the
					// photos that remain.
					list = DoPicCapUtil.lookDeletePic(data,
							ComplaintsActivity.this, templeposition, list);
					editAdapter.setList(list);
				}
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Recording needs external storage; if its root is missing, every touch only shows a
		// toast.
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
			case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture is handled like a release, so recording still stops when the
			// touch is taken away.
			case MotionEvent.ACTION_UP:

				// actionUp reports whether a recording was kept, and the play button follows that
				// result.
				if (recordUtil.actionUp(event)) {
					bofang_btn.setVisibility(View.VISIBLE);
				} else {
					bofang_btn.setVisibility(View.GONE);
				}
				break;
			}
		}
		// Returning false leaves the event unconsumed for the button's own handling.
		return false;
	}

	private void sendRequestComplaints() {

		String content = c_content.getEditableText().toString();
		if (StringUtils.isEmpty(content)) {
			ToastUtil.showShort(this, "请输入投诉内容");
		} else {

			RequestParam rp = new RequestParam();
			rp.put("userId", spData.getUserId());

			rp.put("content", content);

			rp.put("houseId", String.valueOf(spData.getCellCode()));

			// A comma is written before each encoded photo and the first one is dropped
			// afterwards; for two photos ",A,B" becomes "A,B", and with no photos upload is sent
			// as "".
			StringBuffer sbBuffer = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				String url = (String) list.get(i).get("url");// 路径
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

			// The recording is sent only if its file exists; otherwise recordMsg is an empty
			// string.
			File file = new File(recordUtil.getFilePath());
			if (file.exists()) {
				rp.put("recordMsg", Base64Util.encodeBase64File(recordUtil
						.getFilePath()));
			} else {
				rp.put("recordMsg", "");
			}
			// The loading dialog is shown in onStart and closed in onFinish around the request.
			AbHttpUtil.getInstance(this).post(
					DConfig.getUrl("complaint/complaintController/add.do"), rp,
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
									int status = jsonObj.optInt("status");
									String msg = jsonObj.optString("message");
									// On status 0 the temporary photo files are deleted before the
									// screen closes; any other status shows the server message and
									// leaves the form open so it can be sent again.
									if (status == 0) {
										for (int i = 0; i < list.size(); i++) {
											String url = (String) list.get(i)
													.get("url");// 路径
											if (!StringUtils.isEmpty(url)) {
												DoPicCapUtil.deleteTemp(url);
											}
										}
										showToast(msg);
										finish();
									} else {
										showToast(msg);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showToast(e.getMessage());
							}
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recordUtil.stopPaly();
	}
}
