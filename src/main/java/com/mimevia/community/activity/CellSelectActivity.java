/*
 * Lists the housing estates in the city stored in the shared "DATA_MYHOUSE" preferences and lets
 * the user search them by Chinese name or pinyin, then saves the chosen estate. onCreate wires the
 * views, and initListener binds the adapter and search box before sendRequestCell posts the stored
 * city code to the server. The response fills cellList, which is then copied into tempList; the
 * list shows tempList, and each filter rebuilds it from cellList. The back button opens
 * CitySelectActivity for a result, and an OK result reloads the list for the newly stored city.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.lidroid.xview.annotation.event.OnItemClick;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.AllContants;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.CellEntity;
import com.mimevia.community.pinyin.CharacterParser;
import com.mimevia.community.utils.ListUtils;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.CellSelectAdapter;
import com.mimevia.community.widget.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择小区
 * 
 */
public class CellSelectActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)	
	private LinearLayout back_btn;
	@ViewInject(R.id.cellGridView)
	private ListView cellGridView;
	@ViewInject(R.id.editText)
	private ClearableEditText mClearEditText;

	/**
	 * Request code for the city picker; onActivityResult acts only when it comes back with this
	 * code and RESULT_OK.
	 */
	private static final int CITYNUN = 0;
	
	private CellSelectAdapter csAdapter;
	private LodingWaitUtil lodingUtil;
	private SharePreferenceUtil spData;
	
	/**
	 * cellList holds every estate from the last response, and tempList holds the rows shown after
	 * filtering. Item clicks index into tempList, so it must match what the adapter was last
	 * given.
	 */
	List<CellEntity> cellList = new ArrayList<CellEntity>();
	List<CellEntity> tempList = new ArrayList<CellEntity>();
	private CharacterParser characterParser;
	private String name = "";
	private int code = 0;
	/**
	 * Taken from the "type" extra, defaulting to 0. A value of 1 means the caller expects a
	 * result, and any other value means the app continues to MainActivity.
	 */
	private int type = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cell_select_activity);
		ViewUtils.inject(this);//注入view和事件
		lodingUtil=new LodingWaitUtil(this);
		// CitySelectActivity writes the city code and name into this same preferences file, and
		// this screen reads them back.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		ViewUtils.inject(this); //注入view和事件	
		
		initListener();
		sendRequestCell();
	}
	
	private void initListener() {
		name = spData.getCityName();
		code = spData.getCityCode();
		type = getIntent().getIntExtra("type", 0);

		title.setText(name);
		back_btn.setOnClickListener(this);	
		// The adapter starts on cellList; every later refresh passes tempList.
		csAdapter = new CellSelectAdapter(this,cellList,screenWidth);
		cellGridView.setAdapter(csAdapter);
		
		characterParser = CharacterParser.getInstance();
		mClearEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke re-filters, using the trimmed text.
				filterData(s.toString().trim());
			}
				
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			Intent intent = new Intent(this,CitySelectActivity.class);
			// Passing type 1 makes CitySelectActivity return RESULT_OK to this screen instead of
			// starting a new estate list.
			intent.putExtra("type", 1);
			startActivityForResult(intent, CITYNUN);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK && requestCode==CITYNUN) {
			
			// The picker has already saved the new city to preferences, so both the title and the
			// request read it from there.
			name = spData.getCityName();
			title.setText(name);
			// onSuccess appends to cellList, so it is cleared first to keep the old city's estates
			// out of the new list.
			if (ListUtils.isNotEmpty(cellList)) {
				cellList.clear();
			}
			sendRequestCell();
		}
	}
	
	@OnItemClick({R.id.cellGridView})
	public void onImageItemClick(AdapterView<?> parent, View view,int position, long id) {
		
		// The position is taken from tempList because that is the filtered list on screen.
		String cellName = tempList.get(position).getHouseName();
		int cellCode = tempList.get(position).getHouseId();
		spData.setCellCode(cellCode);
		spData.setCellName(cellName);

		Intent intent = new Intent();
		if (type==1) {
			setResult(RESULT_OK);
			finish();
		}else{
			// With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the back stack is brought
			// forward and the activities above it are closed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();				
		}
	}	
	private void sendRequestCell() {
		// The city code is read from preferences on each call, so a refetch after the picker uses
		// the new city.
		int cityCode = spData.getCityCode();
		AbRequestParams rq = new AbRequestParams();
		rq.put("regionId", String.valueOf(cityCode));
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("house/houseController/find.do"), rq,
				new AbStringHttpResponseListener() {
					
					@Override
					public void onStart() {
						super.onStart();
						lodingUtil.showAlertDialog();
					}
					
					@Override
					public void onSuccess(int statusCode, String content) {
						tempList.clear();
						try {
							if (AllContants.IS_DEBUG) {
								Log.i("Get 请求返回成功JSON值: ", content);
							}
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String message = jsonObj.optString("message");
								// Status 0 means success; any other status shows the server's
								// message as a toast.
								if (status==0) {
									JSONArray optJSONArray = jsonObj.optJSONArray("result");
									for (int j = 0; j < optJSONArray.length(); j++) {
										JSONObject optJSONObject = optJSONArray.optJSONObject(j);
										CellEntity ce = new CellEntity();
										ce.setHouseId(optJSONObject.optInt("houseId"));
										ce.setHouseName(optJSONObject.optString("houseName"));
										// The image URL is built by putting DConfig.F_PHOTO_URL in
										// front of the returned imagePath.
										ce.setImgUrl(DConfig.F_PHOTO_URL+optJSONObject.optString("imagePath"));
										ce.setHouseAddress(optJSONObject.optString("houseAddress"));
										ce.setLat(optJSONObject.optString("lat"));
										ce.setLng(optJSONObject.optString("lng"));
										ce.setHouseIntro(optJSONObject.optString("houseIntro"));
										cellList.add(ce);
									}
									tempList.addAll(cellList);
									csAdapter.refreshAdapter(tempList);
								}else{
									ToastUtil.showShort(CellSelectActivity.this, message);
								}
							}
						} catch (Exception e) {
							// A missing "result" array makes length() throw, and the error is only
							// printed here, which leaves the adapter without a refresh.
							e.printStackTrace();
						}
					}
		
					@Override
					public void onFailure(int statusCode, String responseBody,Throwable e) {
						ToastUtil.showShort(CellSelectActivity.this, e.getMessage());
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						// Closes the wait dialog opened in onStart, on both success and failure.
						lodingUtil.cancelAlertDialog();
					}
				});
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		
		tempList.clear();
		
		if(TextUtils.isEmpty(filterStr)){
			tempList.addAll(cellList);
		}else{
			for(CellEntity ce : cellList){
				String name = ce.getHouseName();
				// A row matches when the text occurs in the estate name or in its pinyin. The
				// match is case-sensitive, so the filter "ab" matches the name "xaby", but "AB"
				// does not.
				if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).indexOf(filterStr.toString()) != -1){
					tempList.add(ce);
				}
			}
		}
		csAdapter.refreshAdapter(tempList);
	}
}
