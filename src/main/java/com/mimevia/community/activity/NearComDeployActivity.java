/*
 * Posts a neighbourhood entry made of a theme, a detail text, a contact phone and optional photos
 * picked into a grid. The HOUSETYPE extra chooses the titles and hints and is sent as oprateType.
 * Tapping an empty cell starts HotMenuActivity (request 1), and tapping a filled cell starts
 * HotMenuActivity2 (request 4). Requests 2 and 3 go through CropImageActivity (request 3022),
 * whose result is stored at templeposition. On submit the fields are checked, each picture file is
 * Base64-encoded into one comma-joined "upload" value and POSTed. On status 0 the temp files are
 * deleted and the new entity is returned to the caller.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.SaleActivityEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.Base64Util;
import com.mimevia.community.utils.EditCheckUtil;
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

import org.json.JSONException;
import org.json.JSONObject;

public class NearComDeployActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener{

	/**
	 * Taken from the HOUSETYPE extra, defaulting to 0, and sent to the server as oprateType.
	 */
	private int houseType;
	@ViewInject(R.id.nearTheme)
	private EditText nearTheme;		//主题
	@ViewInject(R.id.nearDetail)
	private EditText nearDetail;		//详情
	@ViewInject(R.id.contact_style)
	private EditText contactStyle;		//联系方式
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;			//返回
	@ViewInject(R.id.title)
	private TextView title;					//houseType交流房屋列表
	@ViewInject(R.id.deploy_title)
	private TextView deploy_title;					//houseType交流发表
	private GridView mGridView;		//话题交流的图片数据集合
	/**
	 * Each map has a "url" key; a null url marks the add-picture cell, and the deploy loop skips
	 * it.
	 */
	private List<Map<String, Object>> list;	//话题交流图片数据集合LIST
	private HotTalkEditGridViewAdapter editAdapter;
	/**
	 * Fixed temp file used for the camera output and later handed to the cropper in request 3.
	 */
	private Uri imageUri; 				//为了中途加载图片时的数据uri1
	@ViewInject(R.id.deployBtn)
	private Button deployBtn;			//发表
	private SharePreferenceUtil spData;
	/**
	 * Grid index of the last tapped cell, -1 until a tap; the result handlers use it to know which
	 * cell to fill or delete.
	 */
	private int templeposition=-1;
	private LodingWaitUtil lodUtil;
	
	/*
	 * 上传图片Base64数据流
	 */
	private List<String> strList = new ArrayList<String>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_comdeploy_activity);
		ViewUtils.inject(this);
		// This store supplies the user id, cell code and saved mobile phone used below.
		spData = new SharePreferenceUtil(this,
				"DATA_MYHOUSE");
		lodUtil = new LodingWaitUtil(this);
		// initData must run first because initView builds the adapter from list.
		initData();
		initView();
	}
	
	private void initData(){
		imageUri = Uri.parse("file:///mnt/sdcard/temp.jpg");
		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		// Seeds one placeholder cell so the grid starts with a tappable add slot.
		map.put("url", null);
		list.add(map);
	}

	private void initView(){
		deployBtn.setOnClickListener(this);
		//获取前页houseType type
		houseType =	this.getIntent().getIntExtra("HOUSETYPE", 0); 
		// Types 2–8 each get their own heading, title and hints; 0 or any other value keeps the
		// layout's own texts.
		switch (houseType) {
		case 2:
			deploy_title.setText(getString(R.string.deploy_qiuzhu));
			title.setText(Macro.houseType.get(houseType));
			nearTheme.setHint(R.string.nearHelpTheme);
			nearDetail.setHint(R.string.nearHelpDetail);
			break;
		case 3:
			deploy_title.setText(getString(R.string.deploy_zres));
			title.setText(Macro.houseType.get(houseType));
			nearTheme.setHint(R.string.nearESZRTheme);
			nearDetail.setHint(R.string.nearESZRDetail);
			break;
		case 4:
			deploy_title.setText(getString(R.string.deploy_qges));
			title.setText(Macro.houseType.get(houseType));
			nearTheme.setHint(R.string.nearESQGTheme);
			nearDetail.setHint(R.string.nearESQGDetail);
			break;
		case 5:
			deploy_title.setText(getString(R.string.deploy_cz));
			title.setText(Macro.houseType.get(houseType));
			nearTheme.setHint(R.string.nearCZTheme);
			nearDetail.setHint(R.string.nearCZDetail);
			break;
		case 6:
			deploy_title.setText(getString(R.string.deploy_qz));
			title.setText(Macro.houseType.get(houseType));
			nearTheme.setHint(R.string.nearQZTheme);
			nearDetail.setHint(R.string.nearQZDetail);
			break;
		case 7:
			deploy_title.setText(getString(R.string.deploy_cs));
			title.setText(Macro.houseType.get(houseType));
			nearTheme.setHint(R.string.nearCSTheme);
			nearDetail.setHint(R.string.nearCSDetail);
			break;
		case 8:
			deploy_title.setText(getString(R.string.deploy_qs));
			title.setText(Macro.houseType.get(houseType));
			nearTheme.setHint(R.string.nearQGTheme);
			nearDetail.setHint(R.string.nearQGDetail);
			break;
		default:
			break;
		}
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		mGridView = (GridView)findViewById(R.id.editGridView);
		editAdapter = new HotTalkEditGridViewAdapter(this, list);
		mGridView.setAdapter(editAdapter);
		mGridView.setOnItemClickListener(this);
		// A stored phone equal to the text "null" is shown as an empty field.
		contactStyle.setText(spData.getMobilePhone().equals("null")?"":spData.getMobilePhone());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deployBtn:	//发表
			sendRequestForAddDeploy();
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Only the null-url check picks the menu; templeposition is set in both branches before
		// the result returns.
		if(list.get(position).get("url")==null){
			Intent intent = new Intent(this,HotMenuActivity.class);
			templeposition = position;
			startActivityForResult(intent,1);
		}else{
			Intent intent2 = new Intent(this,HotMenuActivity2.class);
			templeposition = position;
			startActivityForResult(intent2,4);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			// The cropped file is shrunk and turned into a string, then DoPicCapUtil.addData
			// places it into list at templeposition and returns the updated strList.
			case 3022: //裁剪之后的数据操作
				String path = data.getStringExtra("PATH");
				Bitmap bitmap = PictureUtil.getSmallBitmap(path);
				String picStream = PictureUtil.bitmapToString(bitmap);
				strList = DoPicCapUtil.addData(path, picStream, list, templeposition, strList);
				editAdapter.setList(list);
				break;
			case 4:		//查看Activity调回的逻辑处理
				if(data!=null){
					// The returned list replaces the field, so later uploads and temp-file
					// deletions see the change.
					list = DoPicCapUtil.lookDeletePic(data, this,templeposition, list);
					editAdapter.setList(list);
				}
				break;
			case 1:
				if(data!=null){
					DoPicCapUtil.openCapture(data,this,imageUri);
				}
				break;
			// Requests 2 and 3 both forward a picture path to CropImageActivity under request
			// 3022, which ends at the crop case above.
			case 2:
				Intent intent = new Intent(this,CropImageActivity.class);
				String picPath = DoPicCapUtil.doPicture(data, this);
				Intent intent4 = new Intent(this,CropImageActivity.class);
				intent4.putExtra("PATH", picPath);
				startActivityForResult(intent4, 3022);
				break;
			case 3:
				Intent intent1 = new Intent(this,
						CropImageActivity.class);
				// The camera result is read from the fixed imageUri, not from data.
				intent1.putExtra("PATH", imageUri.getPath());
				startActivityForResult(intent1, 3022);
			default:
				break;
			}
		}
	}
	
	//描述：发表邻里圈数据请求

	private void sendRequestForAddDeploy(){
		String theme = nearTheme.getEditableText().toString();
		String detail = nearDetail.getEditableText().toString();
		String tel = contactStyle.getEditableText().toString();
		// Only the first failing check shows a toast; an empty theme or detail shows that field's
		// hint as the message.
		if(StringUtils.isEmpty(theme)){
			ToastUtil.showShort(this, nearTheme.getHint().toString());
		}else{
			// Characters outside 0x00–0xFF are each replaced by two, so a Chinese character counts
			// double: 15 Chinese plus 10 Latin gives 40 and passes, while 16 plus 10 gives 42 and
			// is rejected.
			String temp = theme.replaceAll("[^\\x00-\\xff]", "**");
			if(temp.length()>40){
				ToastUtil.showShort(this, "主题过长!");
				return;
			}
			if(StringUtils.isEmpty(detail)){
				ToastUtil.showShort(this, nearDetail.getHint().toString());
			}else{
				// Same double-width count as the theme, with a limit of 100.
				String temp2 = detail.replaceAll("[^\\x00-\\xff]", "**");
				if(temp2.length()>100){
					ToastUtil.showShort(this, "详情过长!");
					return ;
				}
				if(StringUtils.isEmpty(tel)){
					ToastUtil.showShort(this, "请输入联系电话");
				}else if(!EditCheckUtil.isPhoneNumber(tel)&&
						!EditCheckUtil.isMachineNumber(tel)){
					ToastUtil.showShort(this, "请输入有效的联系电话");
				}else{
					
					RequestParam requestParam = new RequestParam();
					requestParam.put("userId", spData.getUserId());
					requestParam.put("oprateType", String.valueOf(houseType));
					requestParam.put("theme", theme);
					requestParam.put("oprateDetail", detail);
					requestParam.put("telephone", tel);
					requestParam.put("houseId", String.valueOf(spData.getCellCode()));
					StringBuffer sbBuffer = new StringBuffer();
					// Each non-empty url is Base64-encoded behind a leading comma, which is then
					// cut off: files A and B give ",A,B" and then "A,B", and no files give "".
					for(int i=0;i<list.size();i++){
						String str = (String)list.get(i).get("url");
						if(!StringUtils.isEmpty(str)){
							sbBuffer.append(",");
							sbBuffer.append(Base64Util.encodeBase64File(str));
						}
					}
					
					if(!StringUtils.isEmpty(sbBuffer.toString())){
						requestParam.put("upload", sbBuffer.toString().substring(1));
					}else{
						requestParam.put("upload", "");
					}
					
					// The loading dialog is shown in onStart and hidden in onFinish, so it closes
					// on both success and failure.
					AbHttpUtil.getInstance(this).post(DConfig.getUrl("operation/operationController/add.do"), requestParam, new AbStringHttpResponseListener() {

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
								if(!StringUtils.isEmpty(content)){
									JSONObject jsonObj = new JSONObject(content);
									// optInt yields 0 when "status" is absent, so such a response
									// takes the success branch.
									int status = jsonObj.optInt("status");
									String msg = jsonObj.optString("message");
									if(status == 0){
										SaleActivityEntity entity = new SaleActivityEntity();
										entity.setId(jsonObj.optString("operationId"));
										entity.setName(jsonObj.optString("themt"));
										entity.setOprateDetail(detail);
										entity.setTime(jsonObj.optString("createTime"));
										
										//图片的删除
										for(int i=0;i<list.size();i++){
											String str = (String)list.get(i).get("url");
											if(!StringUtils.isEmpty(str)){
												DoPicCapUtil.deleteTemp(str);
											}
										}
										
										Intent it = new Intent();
										it.putExtra("entity", entity);
										// The caller that started this screen for a result gets
										// the new entry under "entity".
										setResult(RESULT_OK, it);
										finish();
									}else{
										// A non-zero status shows the server's message and leaves
										// the form open.
										showToast(msg);
										return;
									}
								}
							} catch (JSONException e) {
								// A reply that is not valid JSON shows the parser's message; an
								// empty reply does nothing.
								e.printStackTrace();
								showToast(e.getMessage());
								return;
							}
						}
					});
				}
			}
		}
	}
}
