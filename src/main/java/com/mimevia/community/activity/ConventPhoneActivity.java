/*
 * Loads the convenience phone directory for the house code stored in preferences and shows it in a
 * list. initListener binds an empty list to the adapter first and then sends the request, so the
 * screen is usable while data loads. On status 0, each object in the "result" array is mapped into
 * a ConventPhoneEntity, appended to the same list and the adapter refreshed; the loading dialog
 * spans the request from onStart to onFinish.
 */
package com.mimevia.community.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.AllContants;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.ConventPhoneEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.ConventPhoneAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 便民电话
 * 
 * 
 */
public class ConventPhoneActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;
	private SharePreferenceUtil spData;
	@ViewInject(R.id.phone_list)
	private ListView phone_list;

	private List<ConventPhoneEntity> cneList;

	private ConventPhoneAdapter cna;

	private LodingWaitUtil lodingUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convent_phone_activity);
		ViewUtils.inject(this);
		// Opened under the same preference name the other screens use, and read here only for the
		// cell code sent as houseId.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodingUtil = new LodingWaitUtil(this);
		initListener();
	}

	private void initListener() {

		title.setText("便民服务");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		// The adapter wraps this list, which the response handler later fills in place.
		cneList = new ArrayList<ConventPhoneEntity>();
		cna = new ConventPhoneAdapter(this, cneList);
		phone_list.setAdapter(cna);
		sendRequestPhone();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	private void sendRequestPhone() {
		RequestParam aq = new RequestParam();
		aq.put("houseId", String.valueOf(spData.getCellCode()));
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("house/convenienceController/list.do"), aq,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							// The raw response is logged only in debug builds.
							if (AllContants.IS_DEBUG)
								Log.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String message = jsonObj.optString("message");
								if (status == 0) {
									// Each result object supplies convId, servName, servTelephone
									// and servAddress; a key that is missing becomes an empty
									// string through optString.
									JSONArray optJSONArray = jsonObj
											.optJSONArray("result");
									for (int i = 0; i < optJSONArray.length(); i++) {
										JSONObject optJSONObject = optJSONArray
												.optJSONObject(i);
										ConventPhoneEntity cne = new ConventPhoneEntity();
										cne.setId(optJSONObject
												.optString("convId"));
										cne.setName(optJSONObject
												.optString("servName"));
										cne.setPhone(optJSONObject
												.optString("servTelephone"));
										cne.setAddress(optJSONObject
												.optString("servAddress"));
										// Entries are appended to the existing list; the request
										// runs once per onCreate, so the list starts empty each
										// time.
										cneList.add(cne);
									}
									cna.refreshAdapter(cneList);
								} else {
									// A non-zero status shows the server's message, and the list
									// stays as it was.
									ToastUtil.showShort(
											ConventPhoneActivity.this, message);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String responseBody,
							Throwable e) {
						ToastUtil.showShort(ConventPhoneActivity.this,
								e.getMessage());
					}

					// Runs after both success and failure, so the dialog always closes.
					@Override
					public void onFinish() {
						super.onFinish();
						lodingUtil.cancelAlertDialog();
					}
				});
	}
}
