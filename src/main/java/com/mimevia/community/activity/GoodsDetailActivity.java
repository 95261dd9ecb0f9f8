/*
 * Shows one goods item. The entity passed in the intent supplies the id, and the intent's
 * shopAddress and phone extras fill the store rows. A POST to the goods detail endpoint then fills
 * the name, intro, price, unit and a single image slide, writing those fields back into the same
 * entity that the buy button later passes to the order screen. Tapping the phone row splits the
 * phone extra on commas into up to two numbers and shows them in a popup; a tap on either number
 * opens the dialer with it.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.GoodsEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener{

    private SharePreferenceUtil spData;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.back_btn)
    private LinearLayout backBtn;
    
    /**
     * Height of the image slider, set in initView to two thirds of the screen width.
     */
    private int disHeight;
    @ViewInject(R.id.store_phone)
    private TextView storePhone;
    @ViewInject(R.id.mAbSlidingPlayView)
    private AbSlidingPlayView mSlidingPlayView;
    @ViewInject(R.id.store_info)
    private TextView storeInfo;
    @ViewInject(R.id.store_name)
    private TextView storeName;
    @ViewInject(R.id.goodsUnit)
    private TextView goodsUnit;
    @ViewInject(R.id.new_price)
    private TextView newPrice;
    @ViewInject(R.id.buy_btn)
    private Button buyBtn;
    private PopupWindow popupWindow;
    /**
     * phone3 and phone4 keep the numbers shown in the popup so that the later phone1 and phone2
     * clicks can dial them; phone4 is empty when only one number was given.
     */
    private String phone3;
    private String phone4;
    private String phone;
    @ViewInject(R.id.store_addr)
    private TextView storeAddr;
    private String flag;
    /**
     * Read from the intent in initView and then updated in place by the detail response; the
     * request and the buy click both use it.
     */
    private GoodsEntity entity;
    private LodingWaitUtil lodUtil;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        ViewUtils.inject(this);
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        lodUtil = new LodingWaitUtil(this);
        initView();
        sendRequestForGetGroupDetail();
    }

    private void initView() {
        entity = (GoodsEntity)getIntent().getSerializableExtra("entity");
        // Gives the slider a 3:2 shape; for example, a screenWidth of 1080 makes it 720 pixels
        // tall.
        disHeight = screenWidth * 2 / 3;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, disHeight);
        mSlidingPlayView.setLayoutParams(params);
        mSlidingPlayView.setNavHorizontalGravity(Gravity.RIGHT);
        title.setText("商品详情");
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        buyBtn.setOnClickListener(this);
        storePhone.setOnClickListener(this);
        final Intent intent = getIntent();
        String shopAddress = intent.getStringExtra("shopAddress");
        storeAddr.setText(shopAddress);
        phone = intent.getStringExtra("phone");
        // An empty phone extra shows a placeholder, and the store_phone click makes the same check
        // before splitting.
        if(StringUtils.isEmpty(phone)){
            storePhone.setText("暂无号码");
        }else{
            storePhone.setText(phone);
        }
    }
    
    /**
     * Sends entity.goodsId, so initView must have read the entity before this runs.
     */
    private void sendRequestForGetGroupDetail(){
         RequestParam rp = new RequestParam();
         rp.put("goodsId", entity.goodsId);
         String url = DConfig.getUrl("goods/goodsController/goodsDetail.do");
         AbHttpUtil.getInstance(this).post(url, rp, new AbStringHttpResponseListener(){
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
                 Log.i("tag", "onSuccess" + content);
                 try {
                     if(!TextUtils.isEmpty(content)){
                         JSONObject jsonObject = new JSONObject(content);
                         int status = jsonObject.optInt("status");
                         // Only status 0 updates the screen; any other status or an empty body
                         // leaves the fields as they were, and a JSON parse error is only printed.
                         if(status == 0){
                             JSONObject jsonObj = jsonObject.optJSONObject("result");
                             // optString gives an empty string for a missing key and the text
                             // "null" for a JSON null, which is why the checks below test for
                             // both.
                             entity.goodsUnit = jsonObj.optString("goodsUnit");
                             entity.createTime = jsonObj.optString("createTime");
                             entity.goodsImage = jsonObj.optString("goodsImage");
                             entity.goodsPrice = jsonObj.optString("goodsPrice");
                             entity.goodsId = jsonObj.optString("goodsId");
                             entity.goodsIntro = jsonObj.optString("goodsIntro");
                             entity.goodsName = jsonObj.optString("goodsName");
                             storeInfo.setText(entity.goodsIntro);
                             newPrice.setText("￥" + entity.goodsPrice);
                             storeName.setText(entity.goodsName);
                             // An empty or "null" unit is set as it is; any other unit gets a
                             // leading slash so it reads after the price, e.g. unit "kg" shows
                             // "/kg" beside "￥12".
                             if(TextUtils.isEmpty(entity.goodsUnit) || "null".equals(entity.goodsUnit)){
                                 goodsUnit.setText(entity.goodsUnit);
                             }else{
                                 goodsUnit.setText("/"+entity.goodsUnit);
                             }
                             // Builds exactly one slide, using the server image under F_PHOTO_URL
                             // when one is named and the no_group drawable otherwise; the item's
                             // text layout is hidden in both cases.
                             if(!TextUtils.isEmpty(entity.goodsImage) && !"null".equals(entity.goodsImage)){
                                 View mPlayView = mInflater.inflate(R.layout.play_view_item, null);
                                 final ImageView mPlayImage = (ImageView)mPlayView.findViewById(R.id.mPlayImage);
                                 TextView mPlayText = (TextView)mPlayView.findViewById(R.id.mPlayText);
                                 mPlayText.setText("");
                                 final View view = mPlayView.findViewById(R.id.layout);
                                 view.setVisibility(View.INVISIBLE);
                                 BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + entity.goodsImage, mPlayImage);
                                 mSlidingPlayView.addView(mPlayView);
                             }else{
                                 View mPlayView = mInflater.inflate(R.layout.play_view_item, null);
                                 final ImageView mPlayImage = (ImageView)mPlayView.findViewById(R.id.mPlayImage);
                                 TextView mPlayText = (TextView)mPlayView.findViewById(R.id.mPlayText);
                                 mPlayText.setText("");
                                 final View view = mPlayView.findViewById(R.id.layout);
                                 view.setVisibility(View.INVISIBLE);
                                 mPlayImage.setBackgroundResource(R.drawable.no_group);
                                 mSlidingPlayView.addView(mPlayView);
                             }
                             // Hides the slider's navigation row; this response adds only one
                             // slide.
                             mSlidingPlayView.HideNavLinearLayout();
                             
                         }
                     }
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             }

             @Override
             public void onFailure(int statusCode, String content, Throwable error) {
                 super.onFailure(statusCode, content, error);
                 ToastUtil.showShort(GoodsDetailActivity.this, error.getMessage());
             }
             });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        switch(id){
        // Passes the entity as the detail response left it, or as received if the response has not
        // arrived yet, together with type 1 and the shopId extra forwarded from this screen's own
        // intent.
        case R.id.buy_btn:
            intent.setClass(this, GroupBuyOrderActivity.class);
            intent.putExtra("entity", entity);
            intent.putExtra("type", 1);
            intent.putExtra("shopId", getIntent().getStringExtra("shopId"));
            startActivity(intent);
            break;
        case R.id.store_phone:
            if(!StringUtils.isEmpty(phone)){
                // String.split drops trailing empty parts, so "123,456" gives two numbers, "123"
                // gives one, and "," gives zero, which shows the no-number toast.
                String[] split = phone.split(",");
                if(split.length == 2){
                    phone3 = split[0];
                    phone4 = split[1];
                    // A new popup is built on every tap and replaces the previous one in
                    // popupWindow before it is shown centred.
                    initPopWindow(phone3,phone4);
                    popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                }else if(split.length == 1){
                    phone3 = split[0];
                    phone4 = "";
                    initPopWindow(phone3,phone4);
                    popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                }else if(split.length == 0){
                    showToast("暂无号码,无法拨打!");
                }
                
            }else{
                showToast("暂无号码,无法拨打!");
            }
            break;
        case R.id.back_btn:
            finish();
            break;
        // phone1, phone2 and cancel_button are in the popup and reach this handler because
        // initPopWindow registers this activity as their listener, so popupWindow has been created
        // before these cases run.
        case R.id.phone1:
            popupWindow.dismiss();
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            intent.setAction(Intent.ACTION_DIAL);  
            intent.setData(Uri.parse("tel:" + phone3));  
            startActivity(intent); 
            break;
        case R.id.phone2:
            popupWindow.dismiss();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone4));  
            startActivity(intent);
            break;
        case R.id.cancel_button:
            popupWindow.dismiss();
            break;
        default:
            break;
        
        }
    }
    
    /**
     * Inflates the dial_number layout as a full-screen focusable popup. The second button is made
     * visible and labelled when phone4 is not empty, and all three buttons send their clicks to
     * onClick.
     */
    private void initPopWindow(String phone3, String phone4) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dial_number, null,false);
        popupWindow=new PopupWindow(contentView,RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT,true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        Button phone1 = (Button) contentView.findViewById(R.id.phone1);
        Button phone2 = (Button) contentView.findViewById(R.id.phone2);
        Button cancelBtn = (Button) contentView.findViewById(R.id.cancel_button);
        if(!StringUtils.isEmpty(phone4)){
            phone2.setVisibility(View.VISIBLE);
            phone2.setText(phone4);
        }
        phone1.setText(phone3);
        phone1.setOnClickListener(this);
        phone2.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }
}
