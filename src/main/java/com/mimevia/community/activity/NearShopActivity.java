/*
 * Builds the life screen from four grids, each filled from its own Macro list, and opens
 * SpringBoardrActivity with the tapped CommonEntity as the "model" extra. Each click handler reads
 * the same list its grid's adapter was built from, so a position maps straight to an entry. The
 * back key is consumed: a first press shows a toast and arms a three-second window, and a second
 * press inside it calls tack.exit(). onCreate also stores the instance in the static mInstance
 * field.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.lidroid.xview.annotation.event.OnItemClick;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.CommonEntity;
import com.mimevia.community.viewcomponent.HomeAdapter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 生活界面
 */
public class NearShopActivity  extends BaseActivity implements View.OnClickListener{
     /**
      * Set to the latest instance in onCreate and not cleared in this class.
      */
     public static NearShopActivity mInstance;

	 @ViewInject(R.id.jujia1) private GridView jujia1;//居家
	 @ViewInject(R.id.cellSelectBtn) private TextView title;//【生活】
	 @ViewInject(R.id.jujia2) private GridView jujia2;//美容
	 @ViewInject(R.id.gonggong) private GridView gonggong;//公共
	 @ViewInject(R.id.life) private GridView life;//生活用品
	 
	 private HomeAdapter hAdapter1,hAdapter11;//  居家适配器
	 private HomeAdapter hAdapter3;//生活用品适配器
	 private HomeAdapter hAdapter2;//公共适配器
	 
	 List<CommonEntity> jujiaList1;//居家
	 List<CommonEntity> jujiaList2;//美容
	 List<CommonEntity> gonggongList;//公共
	 List<CommonEntity> lifeList;//生活用品
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_service_activity);
		mInstance=this;
		ViewUtils.inject(this);//使用VIEWUTILS 必须先注册 注解
		// initListener needs the injected grids and title, so it follows ViewUtils.inject.
		initListener();
	}

	private void initListener() {
		title.setText("生活");
		
		jujiaList1=Macro.getJujiaList1();
		hAdapter1 =new HomeAdapter(this,jujiaList1,screenWidth);
		jujia1.setAdapter(hAdapter1);
		jujiaList2=Macro.getJujiaList2();
		hAdapter11 =new HomeAdapter(this,jujiaList2,screenWidth);
		jujia2.setAdapter(hAdapter11);
		
		gonggongList=Macro.getGonggongList();
		hAdapter2 =new HomeAdapter(this,gonggongList,screenWidth);
		gonggong.setAdapter(hAdapter2);
		
		lifeList=Macro.getLifeList();
		hAdapter3 =new HomeAdapter(this,lifeList,screenWidth);
		life.setAdapter(hAdapter3);
		
	}

	@OnItemClick(R.id.jujia1)
	public void onImageItemClick1(AdapterView<?> parent, View view,
			int position, long id) {
		// position indexes jujiaList1 because hAdapter1 was built from that list; the other three
		// handlers pair list and grid the same way.
		CommonEntity commonEntity= jujiaList1.get(position);
		Intent intent = new Intent(this,SpringBoardrActivity.class);
		intent.putExtra("model", commonEntity);
		startActivity(intent);
	}
	
	@OnItemClick(R.id.jujia2)
	public void onImageItemClick11(AdapterView<?> parent, View view,
			int position, long id) {
		CommonEntity commonEntity= jujiaList2.get(position);
		Intent intent = new Intent(this,SpringBoardrActivity.class);
		intent.putExtra("model", commonEntity);
		startActivity(intent);
	}
	
	@OnItemClick(R.id.gonggong)
	public void onImageItemClick2(AdapterView<?> parent, View view,
			int position, long id) {
		CommonEntity commonEntity= gonggongList.get(position);
		Intent intent = new Intent(this,SpringBoardrActivity.class);
		intent.putExtra("model", commonEntity);
		startActivity(intent);
	}
	
	@OnItemClick(R.id.life)
	public void onImageItemClick3(AdapterView<?> parent, View view,
			int position, long id) {
		CommonEntity commonEntity= lifeList.get(position);
		Intent intent = new Intent(this,SpringBoardrActivity.class);
		intent.putExtra("model", commonEntity);
		startActivity(intent);
	}
	
	/**
	 * True for up to 3000 ms after a first back press.
	 */
	private boolean isWaitingExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: a back press at 0 ms toasts and sets the flag; a second press at 2000 ms calls
		// tack.exit(), while one at 3500 ms finds the flag reset by the timer and toasts again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isWaitingExit) {
				isWaitingExit = false;
				tack.exit();
			} else {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				isWaitingExit = true;
				// A new Timer is created on each first press, and its task resets the flag on the
				// timer's own thread.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						isWaitingExit = false;
					}
				}, 3000);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes the back key, so the default finish does not run.
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only mySet_btn is handled, opening HomePageActivity; other ids do nothing.
		Intent intent = new Intent();
		int id = v.getId();
		switch (id) {
		case R.id.mySet_btn: // 用户头像
			intent.setClass(this, HomePageActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
}
