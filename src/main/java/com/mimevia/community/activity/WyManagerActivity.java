/*
 * Shows the contact card of the community property steward for the logged-in user and lets the
 * user dial that steward. initView wires the back and call buttons and sends the lookup. The
 * response fills the photo, name, phone, introduction and star rating, and the call button later
 * reads the phone text that the response wrote. addZeroForNum is a standalone static helper that
 * turns a code into a fixed 10-digit number.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 小区管家功能模块
 * 
 **/
public class WyManagerActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.title)
	private TextView title; // 标题
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn; // 返回按钮
	@ViewInject(R.id.employee_img)
	private ImageView employeeImg; // 小区管家头像
	@ViewInject(R.id.employee_name)
	private TextView employeeName; // 小区管家名字
	@ViewInject(R.id.employee_phone)
	private TextView employeePhone; // 小区管家电话
	@ViewInject(R.id.employee_info)
	private TextView employeeInfo; // 小区管家信息
	@ViewInject(R.id.ratingBar)
	private RatingBar ratingBar; // 星级评定布局
	@ViewInject(R.id.wy_call)
	private LinearLayout wy_call; // 拨打电话布局
	private LodingWaitUtil lodingUtil; // 加载等待工具类
	private String s_employeeId; // 小区管家ID标识
	private String s_realName; // 小区管家真实姓名
	private SharePreferenceUtil spData; // 共享工具类
	/**
	 * Holds the last server message; it is overwritten on every non-empty response.
	 */
	private String msg="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wy_manager_activity);

		ViewUtils.inject(this);

		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodingUtil = new LodingWaitUtil(this);
		initView(); // 初始化所有控件
	}

	/**
	 * 初始化所有控件
	 */
	private void initView() {
		title.setText("物业管家");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		wy_call.setOnClickListener(this);
		// Called from initView, so the request is sent once per onCreate.
		sendRequestForWyManager();
	}

	/*************************************************************************************************************************************************************************************
	 * 获取小区管家信息请求
	 *************************************************************************************************************************************************************************************/
	private void sendRequestForWyManager() {
		RequestParam rp = new RequestParam();
		rp.put("userId", spData.getUserId());
		AbHttpUtil abHttpUtil = AbHttpUtil.getInstance(WyManagerActivity.this);
		// The address is built from DConfig.IP and a fixed path rather than through
		// DConfig.getUrl.
		abHttpUtil.post(
				"http://" + com.mimevia.community.app.DConfig.IP + "/mycellapp/property/system/employeeController/find.do",
				rp, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) { // statusCode：服务器应答状态码，如200
						try {
							Log.i("Get 请求返回成功JSON值：", content);
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								msg = jsonObj.optString("message");
								// Only status 0 fills the views; any other status toasts msg and
								// leaves the layout defaults.
								if (status == 0) {
									JSONObject json = jsonObj
											.optJSONObject("result");
									s_employeeId = json.optString("employeeId");
									// The photo URL is F_PHOTO_URL plus headUrl, with
									// wuyeguanjia_03 as the placeholder drawable.
									BaseApplication.mInstance.display(com.mimevia.community.app.DConfig.F_PHOTO_URL
											+ json.optString("headUrl"),employeeImg,R.drawable.wuyeguanjia_03);
									s_realName = json.optString("realName"); // 小区管家真实姓名
									// optString can yield the text "null" for a JSON null, so that
									// text is treated like empty and the view keeps its layout
									// text.
									if (!StringUtils.isEmpty(s_realName)
											&& !"null".equals(s_realName))
										employeeName.setText(s_realName);
									String mobilePhone = json
											.optString("mobilePhone");
									if (!StringUtils.isEmpty(mobilePhone)
											&& !"null".equals(mobilePhone))
										employeePhone.setText(mobilePhone);
									String introduce = json
											.optString("introduce");
									// Unlike name and phone, a missing introduction gets fallback
									// text instead of keeping the layout text.
									if (!StringUtils.isEmpty(introduce)
											&& !"null".equals(introduce))
										employeeInfo.setText(introduce);
									else
										employeeInfo.setText("暂无介绍");
									// A missing starLevel gives 0, so no stars show.
									ratingBar.setRating(json
											.optLong("starLevel"));

								} else {
									showToast(msg);
								}

							}

						} catch (Exception e) {
							e.printStackTrace();
							showToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) { // statusCode：服务器应答状态码，如200
						ToastUtil.showShort(WyManagerActivity.this,
								error.getMessage()); // 网络未连接或其他错误原因
						Log.d("tag", "content:" + content);
					}

					@Override
					public void onFinish() {
						lodingUtil.cancelAlertDialog();
					}
				});

	}

	/**
	 * 按钮监听回调方法
	 * 
	 * @param v
	 *            传入视图控件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wy_call:
			// Reads the displayed text, so it dials whatever the response wrote into the view.
			String tel = employeePhone.getText().toString(); // 拨打电话
			if (!StringUtils.isEmpty(tel)) {
				Intent intent = new Intent(); // 设置Intent
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				intent.setAction(Intent.ACTION_DIAL); // 针对拨号的Action
				intent.setData(Uri.parse("tel:" + tel)); // 设置intent中的数据
				startActivity(intent);
			} else {
				showToast("物业管家联系方式为空");
			}
			break;
		case R.id.back_btn:// 返回
			finish();
			break;
		}
	}

	/**
	 * 将编号补零至9位并加前缀"1"，生成10位编号；已是10位或超长时返回-1
	 */
	public static Integer addZeroForNum(Integer code) {
		Integer intHao = code;
		String strHao = intHao.toString();
		// A 10-character code returns -1 at once.
		if (strHao.length() == 10) {
			intHao = -1;
		} else {
			// Example: 42 becomes "000000042", then "1000000042", which fits in an int because it
			// is below 2147483647.
			while (strHao.length() < 9) {
				strHao = "0" + strHao;
			}
			strHao = "1" + strHao;
			// Reached only by strings of 11 characters, such as "-2147483648", which skip padding
			// and become 12 characters after the prefix.
			if (strHao.length() > 10) {
				intHao = -1;
			} else {
				// A short negative code such as -5 becomes "10000000-5", so parseInt throws
				// NumberFormatException here.
				intHao = Integer.parseInt(strHao);// 转换为int类型
			}
		}
		return intHao;
	}

}
