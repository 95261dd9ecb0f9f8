/*
 * Collects a resident's name, phone, ID number and unit details from a form, checks that the
 * required fields are filled in, and posts them with the stored user, cell and city codes to the
 * certification endpoint. onCreate sets the layout, builds the preference and wait helpers,
 * injects the annotated views and then wires the click handlers. On the confirm tap, onClick
 * copies every field into the v* strings, and sendRequestValida reads those strings when it builds
 * the request, so the copy must come first. The server's reply is shown as a short toast.
 */
package com.mimevia.community.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *验证业主
 *
 */
public class ValidationActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.back_btn)
	private LinearLayout back_btn;
	
	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.v_cellName)
	private TextView v_cellName;		//当前小区名称
	
	@ViewInject(R.id.v_name)
	private EditText v_name;		//业主姓名
	@ViewInject(R.id.v_phone)
	private EditText v_phone;		//业主手机号
	@ViewInject(R.id.v_idcard)
	private EditText v_idcard;		//业主身份证号
	@ViewInject(R.id.v_qi)
	private EditText v_qi;		//期
	
	@ViewInject(R.id.v_dong)
	private EditText v_dong;	//栋输入框
	@ViewInject(R.id.v_danyuan)
	private EditText  v_danyuan; //单元输入框
	@ViewInject(R.id.v_ceng)
	private EditText v_ceng;	//层输入框
	@ViewInject(R.id.v_hao)
	private EditText v_hao;	//号输入框
	@ViewInject(R.id.v_carLc)
	private EditText v_carLc;	//车位输入框
	
	@ViewInject(R.id.v_sure)
	private ImageButton v_sure;  //确认按钮
	
	private SharePreferenceUtil spData;
	private LodingWaitUtil loadUtil;
	
	/**
	 * Text captured from the form on each confirm tap. sendRequestValida reads these strings, not
	 * the views, so they hold what was typed at the last tap.
	 */
	private String vName;
	private String vPhone;
	private String vIdcard;
	private String vQi;
	private String vDong;
	private String vDanyuan;
	private String vCeng;
	private String vHao;
	private String vCarLc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.validation_activity);
		
		// WelcomActivity and WebView1Activity open the same "DATA_MYHOUSE" preference set, so
		// user, cell and city values are shared with those screens.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		loadUtil = new LodingWaitUtil(this);
		
		// Must run after setContentView, so the annotated views exist, and before initListener,
		// which would otherwise dereference null fields.
		ViewUtils.inject(this);
		
		initListener();
		
	}
	
	private void initListener(){
		title.setText("业主认证");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		
		v_sure.setOnClickListener(this);
		
		// The cell name is read only once at creation and is not refreshed while the screen is
		// open.
		v_cellName.setText("当前小区:   "+spData.getCellName());
	}

	@Override
	public void onClick(View v) {
		// Both the back button and the confirm button use this single listener, which dispatches
		// on the view id.
		switch (v.getId()) {
		case R.id.back_btn://返回按钮
			finish();
			break;
		case R.id.v_sure:
			vName=v_name.getEditableText().toString();
			vPhone=v_phone.getEditableText().toString();
			vIdcard=v_idcard.getEditableText().toString();
			vQi=v_qi.getEditableText().toString();
			vDong=v_dong.getEditableText().toString();
			vDanyuan=v_danyuan.getEditableText().toString();
			vCeng=v_ceng.getEditableText().toString();
			vHao=v_hao.getEditableText().toString();
			vCarLc=v_carLc.getEditableText().toString();
			// The checks run in this order and stop at the first empty field, so each tap shows at
			// most one toast. For example, if both name and phone are empty, only the name toast
			// appears. Phase (vQi) and parking space (vCarLc) are not checked and may be sent
			// empty.
			if(StringUtils.isEmpty(vName)){
				ToastUtil.showShort(this, "业主姓名为空！");
			}else if(StringUtils.isEmpty(vPhone)){
				ToastUtil.showShort(this, "业主手机号码为空！");
			}else if(StringUtils.isEmpty(vIdcard)){
				ToastUtil.showShort(this, "业主身份号码为空！");
			}else if(StringUtils.isEmpty(vDong)){
				ToastUtil.showShort(this, "栋输入为空！");
			}else if(StringUtils.isEmpty(vDanyuan)){
				ToastUtil.showShort(this, "单元输入为空！");
			}else if(StringUtils.isEmpty(vCeng)){
				ToastUtil.showShort(this, "层输入为空！");
			}else if(StringUtils.isEmpty(vHao)){
				ToastUtil.showShort(this, "号输入为空！");
			}else{
				// Reached only when all seven checked fields are non-empty.
				sendRequestValida();
		}
			break;
		default:
			break;
		}
	}

	private void sendRequestValida() {
		String userId = spData.getUserId();
		// The cell code is sent as "houseId" and the city code as "regionId", each as a decimal
		// string; for example, 12 becomes "12".
		int cellCode = spData.getCellCode();
		int cityCode = spData.getCityCode();
		RequestParam rq = new RequestParam();
		rq.put("userId", userId);
		rq.put("houseId", Integer.toString(cellCode));
		rq.put("regionId", Integer.toString(cityCode));
		rq.put("realName", vName);
		rq.put("mobilePhone", vPhone);
		rq.put("idCard", vIdcard);
		rq.put("phase", vQi);
		// The building input goes under "floor" and the storey input under "floorNum", so keep
		// these keys paired with the server's names, not with the field names.
		rq.put("floor", vDong);
		rq.put("unit", vDanyuan);
		rq.put("floorNum", vCeng);
		rq.put("roomNum", vHao);
		rq.put("carport", vCarLc);
		String url = DConfig.getUrl("user/userController/certification.do");
		AbHttpUtil.getInstance(ValidationActivity.this).post(url, rq,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						// showAlertDialog here is paired with cancelAlertDialog in onFinish, so
						// the two calls bracket the request.
						loadUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							// An empty body produces no toast at all.
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								// optInt returns 0 when "status" is missing, so a reply without
								// that key takes the success branch.
								int status = jsonObj.optInt("status");
								String message = jsonObj.optString("message");
								if (status == 0) {
									JSONObject resultObj = jsonObj
											.optJSONObject("result");
									// On status 0 the toast shows the "result" object's JSON text
									// when present, and the message otherwise.
									ToastUtil.showShort(ValidationActivity.this,
										resultObj != null ? resultObj.toString() : message);
								} else {
									ToastUtil.showShort(ValidationActivity.this,message);
								}
							}
						} catch (JSONException e) {
							// A body that is not valid JSON is only printed as a stack trace; the
							// user sees no toast.
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, String responseBody,
							Throwable e) {
						// On a transport or HTTP failure the toast shows the throwable's message.
						ToastUtil.showShort(ValidationActivity.this,e.getMessage());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						loadUtil.cancelAlertDialog();
					}
				});

	}
}
