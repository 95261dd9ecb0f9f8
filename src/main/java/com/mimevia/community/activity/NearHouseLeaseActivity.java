/*
 * Shows a grid of lease categories taken from Macro.getHomeLease and, on a tap, opens
 * NearCommonActivity with a HOUSETYPE chosen by the tapped position.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.lidroid.xview.annotation.event.OnItemClick;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.CommonEntity;
import com.mimevia.community.viewcomponent.HouseLeaseAdapter;

import java.util.List;

/**
 * 租户房屋
 */
public class NearHouseLeaseActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.title) private TextView title;
	@ViewInject(R.id.back_btn) private LinearLayout backBtn;
	
	@ViewInject(R.id.homeLeaseGridView) private GridView homeLeaseGridView;//房屋租赁
	private HouseLeaseAdapter hAdapter;//房屋租赁
	List<CommonEntity> homeLease;//房屋租赁
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_lease_activity);
		ViewUtils.inject(this);
		// initListener uses the injected views, so it must run after ViewUtils.inject.
		initListener();
	}

	private void initListener() {
		title.setText("房屋租赁");
		
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		homeLease = Macro.getHomeLease();
		// screenWidth is inherited rather than declared here, and it is passed to the adapter
		// along with the category list.
		hAdapter = new HouseLeaseAdapter(this, homeLease, screenWidth);
		homeLeaseGridView.setAdapter(hAdapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			this.finish();
			break;

		default:
			break;
		}
		
	}
	
	@OnItemClick(R.id.homeLeaseGridView)
	public void onImageItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent=new Intent();
		// Positions 0 to 3 map to HOUSETYPE 5 to 8 in grid order, and any other position starts
		// nothing. Example: tapping the third cell (position 2) sends HOUSETYPE 7.
		switch (position) {
		case 0: //房源信息
			intent.putExtra("HOUSETYPE", 5);
			intent.setClass(this, NearCommonActivity.class);
			startActivity(intent);
		break;
		case 1: //房屋求租
			intent.putExtra("HOUSETYPE", 6);
			intent.setClass(this, NearCommonActivity.class);
			startActivity(intent);
		break;
		case 2: //求租邻居
			intent.putExtra("HOUSETYPE", 7);
			intent.setClass(this, NearCommonActivity.class);
			startActivity(intent);
		break;
		case 3: //房屋出租
			intent.putExtra("HOUSETYPE", 8);
			intent.setClass(this, NearCommonActivity.class);
			startActivity(intent);
		break;
	   default:
			break;
		}
	}

}
