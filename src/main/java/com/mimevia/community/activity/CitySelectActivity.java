/*
 * Lets the user pick a city from a list sorted by pinyin, with a letter side bar and a search box
 * that matches Chinese names or pinyin. Two pinned rows come first: the city found by location
 * (from BaseApplication) and the city already stored in the "DATA_MYHOUSE" preferences. initViews
 * builds those two rows, binds the adapter and then calls sendRequestCity. That call loads every
 * region, turns each one into a row with a sort letter through filledData, sorts the rows and
 * rebuilds temp with the pinned rows in front. Tapping a row saves its code and name to
 * preferences. With type 1 the screen then returns RESULT_OK, and otherwise it opens
 * CellSelectActivity.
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
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.app.AllContants;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.CommonEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.pinyin.CharacterParser;
import com.mimevia.community.pinyin.PhoneModel;
import com.mimevia.community.pinyin.PinyinComparator;
import com.mimevia.community.pinyin.SideBar;
import com.mimevia.community.pinyin.SortAdapter;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.widget.ClearableEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择城市，城市名支持拼音查询
 * 
 */
public class CitySelectActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.back_btn)	
	private LinearLayout back_btn;	//返回键
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	@ViewInject(R.id.editText)
	private ClearableEditText mClearEditText;
	
	private CharacterParser characterParser;
	/**
	 * Before the region response arrives, this holds only the two pinned rows; afterwards it holds
	 * the sorted region list without them.
	 */
	private List<PhoneModel> SourceDateList;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private LodingWaitUtil lodingUtil;

	private SharePreferenceUtil spData;//用于存储定位
	/**
	 * temp is the list last handed to the adapter, and click positions index into it.
	 */
	private List<PhoneModel> temp = new ArrayList<PhoneModel>();
	private PhoneModel ceCity;//系统定位
	private PhoneModel selectCity;//已选城市
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_select_activity);
		
		if (AllContants.IS_DEBUG) {
			Log.e("tag", "onCreate");
		}
		ViewUtils.inject(this); //注入view和事件	
		
		lodingUtil=new LodingWaitUtil(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");		
		type = getIntent().getIntExtra("type", 0);
		
		initViews();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		
		// The back button is made visible and clickable only when a city code is already stored,
		// so a first-time user has to pick a city.
		if (spData.getCityCode()!=0) {
			back_btn.setVisibility(View.VISIBLE);
			back_btn.setOnClickListener(this);
		}
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("城市选择");
		 
		//实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		  //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					sortListView.setSelection(position);
				}
				
			}
		});
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String name = temp.get(position).getName();
				// The row shown when location failed is ignored, so that placeholder is never
				// saved as a city.
				if(!"定位失败".equals(name)){
					spData.setCityCode(temp.get(position).getCode());
					spData.setCityName(name.trim());
					Intent intent = new Intent();
					if(type==1){
						setResult(RESULT_OK, intent);
						finish();
					}else{
						intent.setClass(CitySelectActivity.this, CellSelectActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		});
		//初始化数据SourceDateList
		String city = BaseApplication.mInstance.city;
		String cityCode = BaseApplication.mInstance.cityCode;
		if(StringUtils.isEmpty(city)){
			city="定位失败";
		}
		// The located city's code comes from BaseApplication as a string and is parsed to an int
		// here; a name-based code may replace it once the regions load.
		ceCity = new PhoneModel(Integer.parseInt(cityCode), city, "#");//系统定位
		String cityName = spData.getCityName();
		if(TextUtils.isEmpty(cityName)){
			// When no city is stored, the pinned "selected" row shows this placeholder with code 0
			// from preferences.
			cityName="未选";
		}
		selectCity = new PhoneModel(spData.getCityCode(), cityName, "#");
		SourceDateList=new ArrayList<PhoneModel>();
		SourceDateList.add(ceCity);
		SourceDateList.add(selectCity);
		temp.addAll(SourceDateList);
		
		adapter = new SortAdapter(getBaseContext(), SourceDateList);
		sortListView.setAdapter(adapter);
		
		//根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String filterStr = s.toString().trim();
				temp.clear();
				if (TextUtils.isEmpty(filterStr)) {
					//没有过滤条件则显示全部
					temp.addAll(SourceDateList);
					
				} else {
					//有关键字则过滤
					for (PhoneModel model : SourceDateList) {
						String name = model.getName();
						//过滤汉字与拼音
						if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).indexOf(filterStr.toString()) != -1) {
							temp.add(model);
						}
					}
				}
				//定位永远显示在顶部
				temp.add(0,selectCity);
				temp.add(0,ceCity);
				adapter.updateListView(temp);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		sendRequestCity();
	}

	/**
	 * 为ListView填充数据
	 * @param cityList
	 * @return 带排序字母的城市列表
	 */
	private List<PhoneModel> filledData(List<CommonEntity> cityList){
		List<PhoneModel> mSortList = new ArrayList<PhoneModel>();
		
		for(int i=0; i<cityList.size(); i++){
			PhoneModel sortModel = new PhoneModel();
			sortModel.setCode(cityList.get(i).getId());
			sortModel.setName(cityList.get(i).getName());
			
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(cityList.get(i).getName());
			// The sort letter is the first pinyin character in upper case. For example, pinyin
			// starting with "s" gives "S", and one starting with a digit fails the [A-Z] check and
			// gives "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			
			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}
    		
			mSortList.add(sortModel);
		}
		return mSortList;
		
	}		
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			// Finishing without setResult returns RESULT_CANCELED, so CellSelectActivity's
			// onActivityResult leaves its list unchanged.
			finish();			
			break;

		default:
			break;
		}
	}


	private void sendRequestCity() {
		// The region list is requested with no filter parameters.
		RequestParam rq = new RequestParam();
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("house/regionController/listAll.do"), rq,
				new AbStringHttpResponseListener() {
					
					@Override
					public void onStart() {
						super.onStart();
						lodingUtil.showAlertDialog();
					}
					
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							if (AllContants.IS_DEBUG) {
								Log.i("Get 请求返回成功JSON值: ", content);
							}
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String message = jsonObj.optString("message");
								if (status==0) {
									//成功
									List<CommonEntity> cityList = new ArrayList<CommonEntity>();
									JSONArray optJSONArray = jsonObj.optJSONArray("result");
									for (int i = 0; i < optJSONArray.length(); i++) {
										JSONObject optJSONObject = optJSONArray.optJSONObject(i);
										int regionId = optJSONObject.optInt("regionId");
										String district = optJSONObject.optString("district");
										// A pinned row takes the regionId of any district its name
										// starts with. If both "A" and "AB" match the name "ABC",
										// the later one in the response wins.
										if(ceCity.getName().trim().startsWith(district)){
											ceCity.setCode(regionId);
										}
										if(selectCity.getName().trim().startsWith(district)){
											selectCity.setCode(regionId);
										}
										CommonEntity ce = new CommonEntity(regionId, district, "");
										cityList.add(ce);
									}
									// SourceDateList is replaced, so later filtering searches the
									// full sorted region list instead of the two pinned rows.
									SourceDateList = filledData(cityList);
									Collections.sort(SourceDateList, pinyinComparator);
									temp.clear();
									temp.addAll(SourceDateList);
									// As in the filter, the selected city is inserted first and
									// the located city second so that the located city ends up at
									// the top.
									temp.add(0,selectCity);
									temp.add(0,ceCity);
									adapter.updateListView(temp);
									
								}else{
									ToastUtil.showShort(CitySelectActivity.this, message);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
		
					@Override
					public void onFailure(int statusCode, String responseBody,Throwable e) {
						// Network failures only show the exception message; temp and the list stay
						// as they were.
						ToastUtil.showShort(CitySelectActivity.this, e.getMessage());
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						// Hides the wait dialog shown in onStart once the request ends either way.
						lodingUtil.cancelAlertDialog();
					}
				});
	}

}
