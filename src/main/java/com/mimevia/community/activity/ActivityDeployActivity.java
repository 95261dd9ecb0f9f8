/*
 * Lets a user publish an activity. The user enters a theme, details, a deadline picked from a
 * three-wheel date dialog and a phone number, and attaches images through a grid. Tapping a grid
 * cell opens a menu activity. The results come back to onActivityResult, which sends captured or
 * chosen pictures through a crop screen and stores the cropped path in the list behind the grid.
 * On deploy, the inputs are checked and the images are Base64-encoded from their paths and posted
 * with the form. On success, the temporary image files are deleted and a SaleActivityEntity is
 * handed back to the caller as the activity result.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDateUtil;
import com.ab.view.wheel.AbWheelUtil;
import com.ab.view.wheel.AbWheelView;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.SaleActivityEntity;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动发布界面
 */
public class ActivityDeployActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.right_btn)
	private ImageButton shareBtn;
	
	@ViewInject(R.id.activityTime)
	private TextView activityTime;
	
	@ViewInject(R.id.deployBtn)
	private Button deployBtn;
	
	@ViewInject(R.id.activityTheme)
	private EditText activityTheme;
	
	@ViewInject(R.id.activityDetail)
	private EditText activityDetail;
	
	@ViewInject(R.id.activityTel)
	private EditText activityTel;

	private GridView mGridView;

	private Uri imageUri;

	/**
	 * Backs the image grid. Each map's "url" key holds a cropped image path, and an entry whose
	 * url is null is the "add picture" cell.
	 */
	private List<Map<String, Object>> list;

	private HotTalkEditGridViewAdapter editAdapter;

	/**
	 * Remembers which grid cell launched the picker, because onActivityResult gets no position of
	 * its own.
	 */
	private int templeposition = -1; // 拍照之前保存将索引位置

	private int houseType;

	private SharePreferenceUtil spData; // 共享数据参数

	/**
	 * Updated by DoPicCapUtil.addData with the Base64 preview strings of the added images.
	 */
	private List<String> strList = new ArrayList<String>(); // 保存从地址转成base64
															// String列表用于显示
	private View mTimeView1;
	
	private LodingWaitUtil lodUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deploy_activity);
		ViewUtils.inject(this);

		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodUtil = new LodingWaitUtil(this);
		
		initData();
		initView();
	}

	private void initData() {
		// A fixed temporary file that the camera result is written to and then read from for
		// cropping.
		imageUri = Uri.parse("file:///mnt/sdcard/temp.jpg");
		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		// Seeds the grid with one add cell, so a new screen shows a single tappable slot.
		map.put("url", null);
		list.add(map);
	}


	private void initView() {
		// Passed to the server as oprateType. It defaults to 0 if the caller supplies nothing.
		houseType = getIntent().getIntExtra("HOUSETYPE", 0);

		title.setText("发布活动");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		deployBtn.setOnClickListener(this);
		activityTime.setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.editGridView);
		editAdapter = new HotTalkEditGridViewAdapter(this,list);
		mGridView.setAdapter(editAdapter);
	
		mGridView.setOnItemClickListener(this);
		
		/**
		 * 三级联动
		 */
		mTimeView1 = mInflater.inflate(R.layout.choose_three, null);
		// Binds the wheel dialog to activityTime, so a confirmed date is written into that
		// TextView.
		initWheelDate(mTimeView1,activityTime);
		
		// The validation in sendRequestForAddDeploy treats this exact placeholder text as "no date
		// chosen".
		activityTime.setText("请选择截止时间");
		// The stored phone can be the literal string "null", and that is shown as empty.
		activityTel.setText(spData.getMobilePhone().equals("null") ? "" : spData.getMobilePhone());
	}

	/***
	 * 初始化滚轮
	 */
	public void initWheelDate(View mDateView,TextView mText)  {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added to get the calendar month the picker expects;
		// January becomes 1.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		AbWheelView mWheelViewY = (AbWheelView) mDateView.findViewById(R.id.wheelView1);
		AbWheelView mWheelViewM = (AbWheelView) mDateView.findViewById(R.id.wheelView2);
		AbWheelView mWheelViewD = (AbWheelView) mDateView.findViewById(R.id.wheelView3);
		
		Button okBtn = (Button) mDateView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) mDateView.findViewById(R.id.cancelBtn);

		mWheelViewY.setCenterSelectDrawable(this.getResources().getDrawable(
				R.drawable.wheel_select));
		mWheelViewM.setCenterSelectDrawable(this.getResources().getDrawable(
				R.drawable.wheel_select));
		mWheelViewD.setCenterSelectDrawable(this.getResources().getDrawable(
				R.drawable.wheel_select));
		// Today's year, month and day are passed as the wheel's starting selection.
		AbWheelUtil.initWheelDatePicker(this, mText, mWheelViewY,
				mWheelViewM, mWheelViewD, okBtn, cancelBtn, year, month, day ,
				year, 20, true);
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.activityTime:
			showDialog(DIALOG_BOTTOM, mTimeView1);
			break;
		case R.id.deployBtn:
			sendRequestForAddDeploy();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The add cell opens the picker menu with request 1. A filled cell opens the view/delete
		// menu with request 4.
		if (list.get(position).get("url") == null) { // 添加图片
			Intent intent = new Intent(this, HotMenuActivity.class);
			templeposition = position;
			startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent(this, HotMenuActivity2.class);
			templeposition = position;
			startActivityForResult(intent, 4); // 查看并删除图片
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. Cases 3 (camera) and 2 (gallery) both hand a file path to
		// CropImageActivity under request 3022, so every image is cropped before it is stored.
		if (resultCode == RESULT_OK) {
			String filePath = null;
			switch (requestCode) {
			case 3: // 照相
				Intent intent1 = new Intent(this, CropImageActivity.class);
				
				intent1.putExtra("PATH", imageUri.getPath());
				startActivityForResult(intent1, 3022);
				break;
			case 1:
				if (data != null) {
					// Hands the picker menu's reply to DoPicCapUtil together with the temp file
					// URI used for camera capture.
					DoPicCapUtil.openCapture(data, this, imageUri);
				} 
				break;
			case 2: // 返回的为图片文件的路径，需要进一步转成bitmap处理

				Intent intent = new Intent(this, CropImageActivity.class);
				filePath = DoPicCapUtil.doPicture(data, this);
				intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("PATH", filePath);
				startActivityForResult(intent, 3022);

				break;
			case 3022:

				// Reads the cropped file path, makes a reduced bitmap and its string form, then
				// stores both at templeposition.
				String path = data.getStringExtra("PATH");
				Bitmap smallBit = PictureUtil.getSmallBitmap(path);
				String src = PictureUtil.bitmapToString(smallBit);

				strList = DoPicCapUtil.addData(path, src, list, templeposition,
						strList);

				editAdapter.setList(list);
				break;
			case 4:
				if (data != null) {
					// Replaces the list with the one DoPicCapUtil returns after a view/delete
					// action, and then refreshes the grid.
					list = DoPicCapUtil.lookDeletePic(data, this, templeposition,
							list);
					editAdapter.setList(list);
				}
				break;
			}
		}
	}
	
	/**
	 * The checks run in order theme, detail, date, phone, and the first missing field stops the
	 * request with a toast.
	 */
	private void sendRequestForAddDeploy(){
		String theme = activityTheme.getEditableText().toString();
		String detail = activityDetail.getEditableText().toString();
		String time = activityTime.getText().toString();
		String tel = activityTel.getEditableText().toString();
		if(StringUtils.isEmpty(theme)){
			ToastUtil.showShort(this, "请输入活动主题");
			return;
		}
		
		if(StringUtils.isEmpty(detail)){
			ToastUtil.showShort(this, "请输入活动详情");
			return;
		}
		
		if(StringUtils.isEmpty(time) || "请选择截止时间".equals(time)){
			ToastUtil.showShort(this, "请选择截止时间");
			return;
		}
		
		if(StringUtils.isEmpty(tel)){
			ToastUtil.showShort(this, "请输入联系电话");
			return;
		}
		//判断截止日期是否大于当前日期
		time+=" 24:00:00";
		Date offTime = AbDateUtil.getDateByFormat(time, "yyyy-MM-dd HH:mm:ss");
		long nowTime = new Date().getTime();
		// A deadline that is already past is rejected on the device before anything is sent.
		if(nowTime > offTime.getTime()){
			ToastUtil.showShort(this, "截止时间必须大于当前时间");
			return;
		}
		
		RequestParam rp = new RequestParam();
		rp.put("userId", spData.getUserId());
		rp.put("oprateType", String.valueOf(houseType));
		rp.put("theme", theme);
		rp.put("oprateDetail", detail);
		rp.put("telephone", tel);
		// Sends the date with slashes instead of dashes, with the appended time included.
		rp.put("endTime", time.replace("-", "/"));
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		// Each image file is Base64-encoded and given a leading comma. For two images A and B this
		// builds ",A,B", and substring(1) below turns it into "A,B". The add cell's null url is
		// filtered out by the isEmpty check.
		StringBuffer sbBuffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			String url = (String) list.get(i).get("url");
			if (!StringUtils.isEmpty(url)) {
				sbBuffer.append(",").append(Base64Util.encodeBase64File(url));
			}
		}

		if (!StringUtils.isEmpty(sbBuffer.toString())) {
			rp.put("upload", (sbBuffer.toString().substring(1)));
		} else {
			// With no images attached, upload is still sent, as an empty string.
			rp.put("upload", "");
		}
		
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.post(DConfig.getUrl("operation/operationController/add.do"), rp, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				super.onStart();
				// The wait dialog covers the whole request and is dismissed in onFinish whatever
				// the outcome.
				lodUtil.showAlertDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lodUtil.cancelAlertDialog();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast(error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					if(!StringUtils.isEmpty(content)){
						JSONObject jsonObj  = new JSONObject(content);
						int status = jsonObj.optInt("status");
						String msg = jsonObj.optString("message");
						// Status 0 means the activity was created. Any other status shows the
						// server's message and leaves the form open.
						if(status == 0){
							// The new entity is built from the response fields, with the detail
							// text the user typed.
							SaleActivityEntity entity = new SaleActivityEntity();
							entity.setId(jsonObj.optString("operationId"));
							entity.setName(jsonObj.optString("themt"));
							entity.setOprateDetail(detail);
							entity.setTime(jsonObj.optString("createTime"));
							// The local image files are deleted only after a successful post, so
							// the user can retry after a failure.
							for (int i = 0; i < list.size(); i++) {
								String url = (String) list.get(i).get("url");
								if (!StringUtils.isEmpty(url)) {
									DoPicCapUtil.deleteTemp(url);
								}
							}
							Intent intent = new Intent();
							intent.putExtra("entity", entity);
							// Returns the new entity to the caller, which can show it without a
							// refetch.
							setResult(RESULT_OK, intent);
							finish();
						}else{
							showToast(msg);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response is shown to the user as the parser's message.
					showToast(e.getMessage());
				}
			}
		});
	}
}
