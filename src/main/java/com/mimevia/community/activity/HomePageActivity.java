/*
 * Shows the signed-in user's profile page and sends taps on its menu rows to other screens.
 * Avatar, nickname, signature and certification flag are read from the "DATA_MYHOUSE" preferences
 * through spData. onCreate must create spData, inject the views and only then call initListenr,
 * which uses both to wire clicks and fill the header once. onResume reloads the avatar and decides
 * whether the add-sub-account row shows, so these track preference changes made on other screens.
 * The settings button is opened for a result, and onActivityResult re-reads name and signature
 * when that screen returns RESULT_OK.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.ourtownchat.MyNoticeActivity;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.app.Macro;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.widget.RoundImageView;

/**
 * @Description:我的首页
 */
public class HomePageActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.myMsg)
	private LinearLayout myMsg;
	@ViewInject(R.id.setting)
	private LinearLayout setting;
	@ViewInject(R.id.myTickets)
	private LinearLayout myTickets;
	@ViewInject(R.id.myGroup)
	private LinearLayout myGroup;
	@ViewInject(R.id.mydeploy)
	private LinearLayout mydeploy;
	@ViewInject(R.id.myShopOrder)
	private LinearLayout myShopOrder;
	@ViewInject(R.id.settingBtn)
	private LinearLayout settingBtn;
	@ViewInject(R.id.addSubAcount)
	private LinearLayout ll_addSubAcount;

	@ViewInject(R.id.hp_headUrl)
	private RoundImageView hp_headUrl;
	@ViewInject(R.id.hp_username)
	private TextView hp_username;
	@ViewInject(R.id.hp_signature)
	private TextView hp_signature;
	@ViewInject(R.id.hp_isOwner)
	private TextView hp_isOwner;


	private SharePreferenceUtil spData;
	/**
	 * Request code for the settings screen; onActivityResult matches it to know the profile text
	 * may have changed.
	 */
	public static final int SETTING = 1;

	@Override
        protected void onCreate(final Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
              setContentView(R.layout.home_page_activity);
			  spData = new SharePreferenceUtil(HomePageActivity.this, "DATA_MYHOUSE");
                // Fills the @ViewInject fields from the layout set just above; initListenr
                // dereferences them, so it has to run after this.
                ViewUtils.inject(this);
                initListenr();
        }

		@Override
		protected void onResume() {
			super.onResume();
			if(!StringUtils.isEmpty(spData.getHeadUrl())){
				// The stored value is appended to the DConfig.F_PHOTO_URL prefix to form the full
				// image address; nothing is loaded when it is empty.
				BaseApplication.mInstance.display(com.mimevia.community.app.DConfig.F_PHOTO_URL+spData.getHeadUrl(),hp_headUrl);
			}
			//账户数据信息   只有主账号才显示
			if(spData.getMasterAccount() == 0 && spData.getCertificationFlag().equals("1")){
				// The row shows only for a master-account value of 0 together with certification
				// flag "1"; for example 0 and "1" shows it, while 1 and "1" or 0 and "0" hide it.
				ll_addSubAcount.setVisibility(View.VISIBLE);
			}else{
				ll_addSubAcount.setVisibility(View.GONE);
			}

		}

		private void initListenr() {
			settingBtn.setOnClickListener(this);
			mydeploy.setOnClickListener(this);
			myShopOrder.setOnClickListener(this);
			// The tickets row is hidden here, so its click case in onClick cannot be reached from
			// the screen while it stays gone.
			myTickets.setVisibility(View.GONE);
			myTickets.setOnClickListener(this);
			myGroup.setOnClickListener(this);
			myMsg.setOnClickListener(this);
			setting.setOnClickListener(this);
			ll_addSubAcount.setOnClickListener(this);

			if(!StringUtils.isEmpty(spData.getHeadUrl())){
				BaseApplication.mInstance.display(com.mimevia.community.app.DConfig.F_PHOTO_URL+spData.getHeadUrl(),hp_headUrl);
			}

			String name = spData.getPetname();
			String signature = spData.getIntroduce();
			// Empty values fall back to fixed placeholder text so the header never shows a blank
			// line.
			if(!StringUtils.isEmpty(name)){
				hp_username.setText(name);
			}else{
				hp_username.setText("暂无昵称");
			}
			if(!StringUtils.isEmpty(signature)){
				// Here the signature is shown after a "签名：" label, unlike the refresh in
				// onActivityResult, which sets the bare text.
				hp_signature.setText("签名："+signature);
			}else{
				hp_signature.setText("暂无签名");
			}
			// The label comes from Macro.cerfireMap, keyed by the stored certification flag.
			hp_isOwner.setText(Macro.cerfireMap.get(spData.getCertificationFlag()));

		}

		@Override
		public void onClick(View v) {
			// Dispatch by view id; an id with no matching case does nothing.
			int id = v.getId();
			switch (id) {
			case R.id.settingBtn:
				Intent intent = new Intent();
				intent.setClass(HomePageActivity.this,SetActivity.class);
				// Opened for a result so onActivityResult can refresh the header text on return.
				startActivityForResult(intent, SETTING);
				break;
			case R.id.myMsg:
				Intent myMsgIntent = new Intent();
				myMsgIntent.setClass(HomePageActivity.this,MyNoticeActivity.class);
				startActivity(myMsgIntent);
				break;
			case R.id.addSubAcount:
				//新增  子账号
				Intent addSubAcount = new Intent(HomePageActivity.this,AddSubAcountActivity.class);
				startActivity(addSubAcount);
					break;
			case R.id.mydeploy:
				Intent mydeployIntent = new Intent();
				mydeployIntent.setClass(HomePageActivity.this,MyPublishActivity.class);
				startActivity(mydeployIntent);
				break;
			case R.id.myShopOrder:
				Intent myShopOrderIntent = new Intent();
				myShopOrderIntent.setClass(HomePageActivity.this,MyOrderActivity.class);
				startActivity(myShopOrderIntent);
				break;
			case R.id.myTickets:
				Intent myTicketsIntent = new Intent();
				myTicketsIntent.setClass(HomePageActivity.this,MyTicketActivity.class);
				startActivity(myTicketsIntent);
				break;
			case R.id.myGroup:
				Intent myGroupIntent = new Intent();
				myGroupIntent.setClass(HomePageActivity.this,MyBuyActivity.class);
				startActivity(myGroupIntent);
				break;
			case R.id.myGoods:
				Intent myGoodsIntent = new Intent();
				myGoodsIntent.setClass(HomePageActivity.this,MyGoodsActivity.class);
				startActivity(myGoodsIntent);
				break;
			case R.id.setting:
				Intent setting = new Intent();
				setting.setClass(HomePageActivity.this,MoreActivity.class);
				startActivity(setting);
				break;
			default:
				break;
			}

		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent mIntent) {
			// Any other result code, such as a cancelled settings screen, leaves the header
			// unchanged.
			if (resultCode == RESULT_OK) {
                switch (requestCode) {
		        case SETTING:
		        	String name = spData.getPetname();
					String signature = spData.getIntroduce();
					if(!StringUtils.isEmpty(name)){
						hp_username.setText(name);
					}else{
						hp_username.setText("暂无昵称");
					}
					if(!StringUtils.isEmpty(signature)){
						hp_signature.setText(signature);
					}else{
						hp_signature.setText("暂无签名");
					}
		            break;
		            }
             }
			}
		
}
