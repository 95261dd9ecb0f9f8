/*
 * Loads and shows one panic-buy offer, lets the user dial the shop and starts an Alipay payment
 * for the offer. onCreate takes the offer id from the intent and the user name from preferences,
 * then requests the detail. parseJsonResult turns the reply into an entity kept in a field, and
 * showData fills the views from it. The buy button builds its payment from that stored entity, and
 * mHandler receives the payment result and marks the button as bought. Until a reply has been
 * parsed the entity is null and the buy button does nothing.
 */
package com.mimevia.community.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.alipay.PayUtil;
import com.alipay.Product;
import com.alipay.Result;
import com.chat.ourtownchat.util.DateUtil;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.QiangGouDetaiEntity;
import com.mimevia.community.entity.QiangGouDetailImgUrls;
import com.mimevia.community.entity.QiangGouDetailInfo;
import com.mimevia.community.entity.QiangGouDetailShop;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 每一项点击后的详情 界面，  展示当前抢购的内容，
 * 以及点击加入购物车，到网上支票界面可以直接抢购。
 */
public class QiangGouDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG="QiangGouDetailActivity";
	private LinearLayout backBtn;
	private TextView headLine; //标题
	private ImageView smallPic; //图片
	private TextView originalPrice;//原价
	private TextView panicBuyPrice;//抢购价
	private TextView title;//抢购商品的名称
	private TextView endTime;//使用时间
	private TextView intro;//优惠详情
	private TextView restNum;//库存
	private LinearLayout imgUrls;//详情图片
	private TextView storeAdd;//商家地址
	private TextView storePhone;//商家电话
	private TextView remark;
	private TextView qiangGouNum;//抢够数量
	private TextView verify; //服务验证
	private TextView qiangGouMa; //抢购码
	//拼接的url
	private String baseUrl="http://" + DConfig.IP + "/shopmycellapp/control/bottom/"
			+ "PanicBuyController/queryPanicBuyDetailByCustomer.do?panicBuyId=";
	private LodingWaitUtil lodUtil;
	private String myId; //用户名
	private SharePreferenceUtil spData;//保存用户名
	private int panicBuyId;
	/**
	 * Holds the query fragment placed before the user name, not an id; with offer 57 and user name
	 * "abc" the request ends in "panicBuyId=57&userName=abc".
	 */
	private String userId="&userName="; //用户名
	/**
	 * Set on each successful reply; it is null before the first one and after a parse failure, and
	 * the buy button reads it.
	 */
	private QiangGouDetaiEntity entity;
	private Button qiangBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qianggoudetail);
		lodUtil=new LodingWaitUtil(this);
		//获得传递过来的id
		panicBuyId=getIntent().getIntExtra("panicBuyId", 0);
		Log.i(TAG, "panicBuyId-->"+panicBuyId);
		//获取用户名
		spData=new SharePreferenceUtil(this, "DATA_MYHOUSE");
		// The user name is sent with the detail request and is also written into the payment
		// subject.
		myId=spData.getUserName();
		//初始化控件
		initView();
		//请求服务器
		requestData(baseUrl+panicBuyId+userId+myId);
	}
	
	private void initView() {
		title=(TextView)findViewById(R.id.textView_title);
		originalPrice=(TextView)findViewById(R.id.textView_originalPrice);
		panicBuyPrice=(TextView)findViewById(R.id.textView_panicBuyPrice);
		endTime=(TextView)findViewById(R.id.textView_endTime);
		intro=(TextView)findViewById(R.id.textView_intro);
		restNum=(TextView)findViewById(R.id.textView_restNum);
		// showData still fills this view, but it stays hidden.
		restNum.setVisibility(View.GONE); //取消库存显示
		storeAdd=(TextView)findViewById(R.id.store_addr);
		storePhone=(TextView)findViewById(R.id.store_phone);
		storePhone.setOnClickListener(this);
		qiangGouNum=(TextView)findViewById(R.id.textView_qianggouNum);
		verify=(TextView)findViewById(R.id.textView_verify);
		remark=(TextView)findViewById(R.id.textView_remark);
		qiangGouMa=(TextView)findViewById(R.id.textView_qianggouma);
		smallPic=(ImageView)findViewById(R.id.imageView_smallPic);
		qiangBtn=(Button)findViewById(R.id.button_qiang);
		qiangBtn.setOnClickListener(this);
		backBtn=(LinearLayout)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		headLine=(TextView)findViewById(R.id.title);
		imgUrls=(LinearLayout)findViewById(R.id.linearLayout_imgUrls);
	}
	/**
	 * 请求服务器
	 */
	private void requestData(String url){
		Log.i(TAG, "QiangGouDetailUrl-->"+url);
		// Unlike the list screen this request uses GET; onStart shows the loading dialog and
		// onFinish closes it.
		AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
			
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
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// The dialog is closed here as well, before parsing, so it is gone while showData
				// fills the views.
				lodUtil.cancelAlertDialog();
				if(!TextUtils.isEmpty(content)){
					//解析json
					entity=parseJsonResult(content);
					//dialog消失，刷新数据
					if(entity!=null){
						showData(entity);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				// A failure only closes the dialog; no message is shown and entity keeps its
				// previous value.
				lodUtil.cancelAlertDialog();
			}
		});
	}

	/**
	 * 刷新数据
	 * @param entity
	 */
	@SuppressLint("NewApi")
	private void showData(QiangGouDetaiEntity entity) {
        // Info and shop can be used without null checks because parseJsonResult returns null
        // whenever either object is missing.
        headLine.setText(entity.getShop().getShopName());
        panicBuyPrice.setText("抢购价："+entity.getInfo().getPanicBuyPrice()+"元");
		originalPrice.setText("原价："+entity.getInfo().getOriginalPrice()+"元");
		title.setText(entity.getInfo().getTitle());
		endTime.setText("使用时间："+DateUtil.getShortNormalTime(entity.getInfo().getStartTime())+
				"——"+DateUtil.getShortNormalTime(entity.getInfo().getEndTime()));
		intro.setText(entity.getInfo().getIntro());
		restNum.setText("剩余数量："+entity.getInfo().getProductRestNum()+"/"+entity.getInfo().getProductMaxNum());
		storeAdd.setText(entity.getShop().getShopAddress());
		storePhone.setText(entity.getShop().getTelephone());
		remark.setText("备注："+"\n"+entity.getInfo().getRemark());
		//当code码为1时，表示用户已经抢购 过相同的商品。按钮变灰，不能再抢购
		if(entity.getCode().equals("1")){
			qiangBtn.setClickable(false);
			qiangBtn.setBackgroundColor(0xFF888888);
			qiangBtn.setText("已抢购");
		}else{
			qiangBtn.setClickable(true);
		}
		
		// Image paths from the server are relative and are appended to this upload root.
		String baseUrl="http://" + DConfig.IP + "/shopmycellapp/upload";
		//图片数组
		ArrayList<QiangGouDetailImgUrls> list=entity.getImgUrls();
		// Clearing first keeps the gallery from doubling if showData runs again.
		imgUrls.removeAllViews();
		// A null list means the reply had no image array, and the gallery stays empty.
		if(list!=null && list.size()>0){
			for (int i = 0; i < list.size(); i++) {
				ImageView imageView=new ImageView(this);
				imageView.setPadding(0, 5, 0, 0);
				BaseApplication.mInstance.display(baseUrl+list.get(i).getImgUrl(), imageView);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)); 
				imgUrls.addView(imageView);
			}//end for
		}
		
		String smallPicPath=entity.getInfo().getSmallPicPath(); 
		if(smallPicPath!=null){
			// The thumbnail uses the same upload root as the gallery images.
			BaseApplication.mInstance.display(baseUrl+smallPicPath, smallPic);
		}
	}
	
    /**
     * the method to show scaled image
     */
    private void showScaledImage(Bitmap bm,int screenWidth,ImageView imageView){
        // Fits the bitmap to the given width and keeps its aspect ratio: a 400x300 bitmap with
        // screenWidth 1080 gives scale 0.75 and a 1080x810 layout.
        float scale=(float)bm.getHeight()/bm.getWidth(); 
        int newW=screenWidth;
        int newH=(int)(screenWidth*scale);    
        
        //从新设置图片高度、宽度
        LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(newW,newH);
            
        imageView.setLayoutParams(lp);
        imageView.setImageBitmap(bm);    
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_phone:{
			//打开拨号盘，拨打电话
			final String phoneNum=(String)storePhone.getText();
			Log.i(TAG, "phoneNum-->"+phoneNum);
			if(phoneNum!=null ){
				AlertDialog.Builder dialog=new AlertDialog.Builder(this);
				dialog.setTitle("提示");
				dialog.setMessage("是否拨打电话");
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri=Uri.parse("tel:"+phoneNum);
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still places the call.
						Intent intent=new Intent(Intent.ACTION_DIAL, uri);
						startActivity(intent);
					}
				});
				// The empty listener means cancelling just closes the dialog.
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				dialog.create();
				dialog.show();
			}
			break;
		}
		case R.id.back_btn:{
			this.finish();
			break;
		}
		case R.id.button_qiang:{
			//购物车。
			if(entity==null){
				break;
			}
			int panicId=entity.getInfo().getId();
			Product product = new Product();
			product.setOrderId("" + panicId);
			// Subject and body are the same string: offer 57, title "Tea" and user "abc" give
			// "57_Tea_抢购_abc_安卓".
			product.setSubject(panicId
					+ "_" + entity.getInfo().getTitle()
					+ "_抢购_" + myId
					+ "_安卓");
			product.setBody(panicId
					+ "_" + entity.getInfo().getTitle()
					+ "_抢购_" + myId
					+ "_安卓");
			product.setPrice("0.01");
			// Server endpoint handed to the payment as its callback address.
			product.setCallBackUrl(DConfig.getUrl("user/userController/returnValue.do")); // 回调的的后台地址
			product.setType(2);//抢购类型
			// The result comes back through mHandler, which updates the buy button.
			new PayUtil(QiangGouDetailActivity.this, mHandler).pay(product);
			break;
		}
		default:
			break;
		}
	}
	/**
	 * 支付宝需要的，完成后回调handler
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is cast to String for any message, before what is checked.
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			// Only what 1 is handled; a failed payment or any other message leaves the button
			// unchanged.
			case 1:{
				if (result.isPaySuccess()) {
					//抢购成功后，按钮设为不可用，显示已抢购
					qiangBtn.setClickable(false);
					qiangBtn.setBackgroundColor(0xFF888888);
					qiangBtn.setText("已抢购");
				} 
				break;
			}
			}
		}
	};
	/**
	 * 解析json数据的方法
	 */
	private QiangGouDetaiEntity parseJsonResult(String content){
		// Builds the whole entity or nothing: any JSONException, such as a missing "info", "shop"
		// or required field, returns null, so callers never get a half-filled entity.
		QiangGouDetaiEntity entity=new QiangGouDetaiEntity();
		try {
			JSONObject jsonObject=new JSONObject(content);
			String code=jsonObject.optString("code");//状态标记
			entity.setCode(code);
			ArrayList<QiangGouDetailImgUrls> imgUrls=new ArrayList<QiangGouDetailImgUrls>();
			// isNull is true both when the key is missing and when it holds JSON null; either way
			// imgUrls becomes null and showData skips the gallery.
			if(jsonObject.isNull("imgUrls")){
				//没有图片数组时赋值为null
				imgUrls=null;
			}else{
				JSONArray jsonImgUrls=jsonObject.getJSONArray("imgUrls");
				for (int i = 0; i < jsonImgUrls.length(); i++) {
					JSONObject obj=jsonImgUrls.getJSONObject(i);
					QiangGouDetailImgUrls imgUrl=new QiangGouDetailImgUrls();
					imgUrl.setId(obj.getInt("id"));
					imgUrl.setPanicBuyId(obj.getInt("panicBuyId"));
					imgUrl.setImgUrl(obj.getString("imgUrl"));
					imgUrls.add(imgUrl);
				}
			}
			entity.setImgUrls(imgUrls);
			
			QiangGouDetailInfo info=new QiangGouDetailInfo();
			// "info" and "shop" are required; getJSONObject throws when either is absent, which
			// ends in the null return.
			JSONObject jsonInfo=jsonObject.getJSONObject("info");
			info.setId(jsonInfo.getInt("id"));
			info.setShopId(jsonInfo.getInt("shopId"));
			info.setHouseId(jsonInfo.getInt("houseId"));
			info.setUserid(jsonInfo.getInt("userid"));
			info.setSmallPicPath(jsonInfo.getString("smallPicPath"));
			info.setTitle(jsonInfo.getString("title"));
			info.setOriginalPrice(jsonInfo.getDouble("originalPrice"));
			info.setDiscount(jsonInfo.getDouble("discount"));
			info.setPanicBuyPrice(jsonInfo.getDouble("panicBuyPrice"));
			info.setProductMaxNum(jsonInfo.getInt("productMaxNum"));
			info.setProductRestNum(jsonInfo.getInt("productRestNum"));
			info.setIntro(jsonInfo.getString("intro"));
			info.setStartTime(jsonInfo.getLong("startTime"));
			info.setEndTime(jsonInfo.getLong("endTime"));
			info.setCreateTime(jsonInfo.getLong("createTime"));
			info.setRemark(jsonInfo.getString("remark"));
			info.setStatus(jsonInfo.getInt("status"));
			entity.setInfo(info);
			
			QiangGouDetailShop shop=new QiangGouDetailShop();
			JSONObject jsonShop=jsonObject.getJSONObject("shop");
			shop.setShopId(jsonShop.getInt("shopId"));
			shop.setHouseId(jsonShop.getInt("houseId"));
			shop.setShopName(jsonShop.getString("shopName"));
			shop.setCategory(jsonShop.getInt("category"));
			shop.setCategoryList(jsonShop.getString("categoryList"));
			shop.setShopAddress(jsonShop.getString("shopAddress"));
			shop.setTelephone(jsonShop.getString("telephone"));
			shop.setTelephone2(jsonShop.getString("telephone2"));
			shop.setLng(jsonShop.getString("lng"));
			shop.setLat(jsonShop.getString("lat"));
			shop.setCity(jsonShop.getString("city"));
			shop.setCityCode(jsonShop.getInt("cityCode"));
			shop.setProvince(jsonShop.getString("province"));
			shop.setDistrict(jsonShop.getString("district"));
			shop.setStreet(jsonShop.getString("street"));
			shop.setStreetNum(jsonShop.getString("streetNum"));
			shop.setShopDesc(jsonShop.getString("shopDesc"));
			shop.setLogoPath(jsonShop.getString("logoPath"));
			shop.setWebsite(jsonShop.getString("website"));
			shop.setStarLevel(jsonShop.getInt("starLevel"));
			shop.setFlag(jsonShop.getInt("flag"));
			entity.setShop(shop);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return entity;
	}
}
