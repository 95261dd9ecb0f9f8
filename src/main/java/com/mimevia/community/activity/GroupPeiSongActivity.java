/*
 * Lets the user enter recipient, address, phone, delivery date and one of three time slots, then
 * posts a delivery request for either a goods order or a group-buy order. The "type" extra decides
 * which entity class initView reads from the "PSENTITY" extra, and which endpoint and order id
 * sendRequestPeiSong uses, so the caller must keep the type and entity consistent. The date comes
 * from a wheel picker built by initWheelDate and shown as a bottom dialog. The three radio buttons
 * set timeType by hand. On a zero status the activity returns RESULT_OK with the original position
 * and finishes.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.mimevia.community.entity.MyGoodsOrderEntity;
import com.mimevia.community.entity.TuangouInfoEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class GroupPeiSongActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.back_btn)
	private LinearLayout back_btn;

	@ViewInject(R.id.title)
	private TextView title;
	// 收货人
	@ViewInject(R.id.peisong_name)
	private EditText peisong_name;
	// 收货地址
	@ViewInject(R.id.peisong_addr)
	private EditText peisong_addr;
	// 联系方式
	@ViewInject(R.id.peisong_tel)
	private EditText peisong_tel;
	// 选择日期
	@ViewInject(R.id.riqiText)
	private TextView riqiText;
	// 选择时间段
	@ViewInject(R.id.kuang1)
	private RadioButton kuang1;
	@ViewInject(R.id.kuang2)
	private RadioButton kuang2;
	@ViewInject(R.id.kuang3)
	private RadioButton kuang3;
	@ViewInject(R.id.layout)
	private LinearLayout layout;
	//确认配送
	@ViewInject(R.id.peisongbtn)
	private Button peisongbtn;
	// 日期选择视图
	private View mTimeView1;
	// 用于判断哪个时间段
	private int timeType = 1;

	private SharePreferenceUtil spData;
	private int position = 0;
	private LodingWaitUtil lodingUtil;
	/**
	 * Set only when type is 1; otherwise it stays null.
	 */
	private MyGoodsOrderEntity entity;
	// 配送数量
	@ViewInject(R.id.peisongCount)
	private TextView peisongCount;
	private int type;
	/**
	 * Set only when type is not 1; otherwise it stays null.
	 */
	private TuangouInfoEntity psEntity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_peisong_activity);
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodingUtil = new LodingWaitUtil(this);
		initView();
	}

	// 初始化控件
	private void initView() {
		type = getIntent().getIntExtra("type", 0);
		// Type 1 is a goods order, so the count row is hidden. Any other value expects a
		// TuangouInfoEntity, whose count is displayed.
		if (type == 1) {
			entity = (MyGoodsOrderEntity) getIntent().getSerializableExtra("PSENTITY");
			layout.setVisibility(View.GONE);
		} else {
			psEntity = (TuangouInfoEntity) getIntent().getSerializableExtra("PSENTITY");
			// The cast is unchecked, so the caller must pass the entity class matching the type or
			// this line throws.
			peisongCount.setText(String.valueOf(psEntity.getCount()));
			
		}
		position = getIntent().getIntExtra("position", 0);
		title.setText("配送信息填写");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		kuang1.setOnClickListener(this);
		kuang2.setOnClickListener(this);
		kuang3.setOnClickListener(this);
		riqiText.setOnClickListener(this);
		peisongbtn.setOnClickListener(this);
		//日历视图初始化
		mTimeView1 = mInflater.inflate(R.layout.choose_three, null);
		initWheelDate(mTimeView1, riqiText);
		// This placeholder text doubles as the "no date chosen" marker checked in onClick, so the
		// two strings must stay identical.
		riqiText.setText("请选择送达日期");
		// Preferences may hold the literal string "null"; it is shown as an empty field instead.
		peisong_name.setText(spData.getRealName().equals("null")?"":spData.getRealName());
		peisong_tel.setText(spData.getMobilePhone().equals("null")?"":spData.getMobilePhone());
		peisong_addr.setText(spData.getAddress().equals("null")?"":spData.getAddress());
	}

	public void initWheelDate(View mDateView, TextView mText) {
		Calendar calendar = Calendar.getInstance();
		// 当前年
		int year = calendar.get(Calendar.YEAR);
		// 当前月(0-11)所以月份加一
		int month = calendar.get(Calendar.MONTH) + 1;
		// 当前日
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		AbWheelView mWheelViewY = ((AbWheelView) mDateView
				.findViewById(R.id.wheelView1));
		AbWheelView mWheelViewM = ((AbWheelView) mDateView
				.findViewById(R.id.wheelView2));
		AbWheelView mWheelViewD = ((AbWheelView) mDateView
				.findViewById(R.id.wheelView3));
		Button okBtn = (Button) mDateView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) mDateView.findViewById(R.id.cancelBtn);
		mWheelViewY.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_select));
		mWheelViewM.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_select));
		mWheelViewD.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_select));
		// Starts the wheels at today's year, 1-based month and day, and hands riqiText to the
		// picker together with its OK and cancel buttons.
		AbWheelUtil.initWheelDatePicker(GroupPeiSongActivity.this, mText,
				mWheelViewY, mWheelViewM, mWheelViewD, okBtn, cancelBtn, year,
				month, day, year, 20, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.riqiText:
			// 显示日期布局
			showDialog(DIALOG_BOTTOM, mTimeView1);

			break;
		// The buttons are toggled manually so that exactly one is checked and timeType matches it.
		case R.id.kuang1:
			timeType = 1;
			kuang1.setChecked(true);
			kuang2.setChecked(false);
			kuang3.setChecked(false);
			break;
		case R.id.kuang2:
			timeType = 2;
			kuang1.setChecked(false);
			kuang2.setChecked(true);
			kuang3.setChecked(false);
			break;
		case R.id.kuang3:
			timeType = 3;
			kuang1.setChecked(false);
			kuang2.setChecked(false);
			kuang3.setChecked(true);
			break;
		case R.id.peisongbtn:
			String peiSongName = peisong_name.getEditableText().toString();
			String peiSongTel = peisong_tel.getEditableText().toString();
			String peiSongAddr = peisong_addr.getEditableText().toString();
			String riqiTextStr = riqiText.getText().toString();
			// Checks run in the order name, address, phone, date, and only the first failure is
			// shown.
			if (StringUtils.isEmpty(peiSongName)) {
				showToast("请输入收货人姓名");
			} else {
				if (StringUtils.isEmpty(peiSongAddr)) {
					showToast("请输入收货地址");
				} else {
					if (StringUtils.isEmpty(peiSongTel)) {
						showToast("请输入联系方式");
					} else {
						if ("请选择送达日期".equals(riqiTextStr)) {
							showToast("请选择送达日期");
						} else {
							sendRequestPeiSong(peiSongName, peiSongTel,
									peiSongAddr, riqiTextStr);
						}
					}
				}
			}
			break;

		default:
			break;
		}
	}

	private void sendRequestPeiSong(String peiSongName, String peiSongTel,
			String peiSongAddr, String riqiTextStr) {
		String time = "";
		RequestParam aq = new RequestParam();
		String url;
		// Goods orders send entity.orderId; group-buy orders send the tuangou id under the same
		// orderId key.
		if(type ==1){
			url = DConfig.getUrl("goods/goodsDistributionController/add.do");
			aq.put("orderId", entity.orderId);
		}else{
			url = DConfig.getUrl("distribution/distributionController/add.do");
			aq.put("orderId", psEntity.getTuangouId());
		}
		
		aq.put("acceptUserName", peiSongName);
		aq.put("phone", peiSongTel);
		aq.put("acceptAddress", peiSongAddr);
		aq.put("sendDate", riqiTextStr);
		if (timeType == 1) {
			aq.put("sendStartTime", "7:00");
			aq.put("sendEndTime", "9:00");
			// The slot start is appended to the date text to form a full timestamp; a date text D
			// becomes "D 7:00:00".
			time = riqiTextStr + " 7:00:00"; 
		} else if (timeType == 2) {
			aq.put("sendStartTime", "14:00");
			aq.put("sendEndTime", "18:00");
			time = riqiTextStr + " 14:00:00"; 
		} else if (timeType == 3) {
			aq.put("sendStartTime", "17:00");
			aq.put("sendEndTime", "19:00");
			time = riqiTextStr + " 17:00:00"; 
		}

		// The combined text is parsed with the pattern yyyy-MM-dd HH:mm:ss, so the date text must
		// be in yyyy-MM-dd form.
		Date dateByFormat2 = AbDateUtil.getDateByFormat(time, "yyyy-MM-dd HH:mm:ss");
		// Rejects a slot whose start time has already passed. For example, choosing today at noon
		// refuses the 7:00 slot but allows the 17:00 slot.
		if(new Date().getTime()>dateByFormat2.getTime()){
			ToastUtil.showShort(GroupPeiSongActivity.this, "送达日期必须大于当前日期");
		}else{
		AbHttpUtil
				.getInstance(this)
				.post(url,
						aq, new AbStringHttpResponseListener() {
							@Override
							public void onStart() {
								lodingUtil.showAlertDialog();
							}

							@Override
							public void onSuccess(int statusCode, String content) {
								try {
									Log.i("Get 请求返回成功JSON值: ", content);
									if (!TextUtils.isEmpty(content)) {
										JSONObject jsonObj = new JSONObject(content);
										int status = jsonObj.optInt("status");
										// A zero status, which is also what optInt returns when
										// the key is absent, returns RESULT_OK with the launching
										// position and closes the form.
										if (status == 0) {
											jsonObj.optString("message");
											Intent intent = new Intent();
											intent.putExtra("position", position);
											setResult(RESULT_OK, intent);
											GroupPeiSongActivity.this.finish();
										} 
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								ToastUtil.showShort(GroupPeiSongActivity.this,
										error.getMessage());
							}

							@Override
							public void onFinish() {
								lodingUtil.cancelAlertDialog();
							}
						});
	}
	}
}
