/*
 * Home screen showing a grid of feature entries taken from Macro.getHomeList, the current
 * community name, and a settings button. Tapping the name opens CellSelectActivity with type 1 for
 * a result. On RESULT_OK the name is reread from preferences rather than from the returned Intent.
 * Grid taps open screens chosen by position. The back key uses a two-press exit controlled by
 * isWaitingExit and a three-second timer.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.lidroid.xview.annotation.event.OnItemClick;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.CommonEntity;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.viewcomponent.HomeAdapter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页Activity
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the community picker, matched again in onActivityResult.
	 */
	private static final int HOME1 = 0;
	@ViewInject(R.id.title)
	private TextView title;
	/** 选择小区按钮 */
	@ViewInject(R.id.cellSelectBtn)
	private TextView cellSelectBtn;
	/** 设置按钮 */
	@ViewInject(R.id.settingBtn)
	private ImageButton settingBtn;
	private SharePreferenceUtil spData;
	@ViewInject(R.id.homeGridView)
	private GridView homeGridView;

	List<CommonEntity> homeList;
	private HomeAdapter hAdapter;
	/** 所在小区名 */
	private String cellName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.home_activity);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		ViewUtils.inject(this);
		initListener();
	}

	/**
	 * 初始化
	 */
	private void initListener() {
		title.setText("首页");
		// The name is read from the shared preferences file and shown on the selector button.
		cellName = spData.getCellName();
		cellSelectBtn.setText(cellName);
		settingBtn.setOnClickListener(this);
		cellSelectBtn.setOnClickListener(this);
		homeList = Macro.getHomeList();
		hAdapter = new HomeAdapter(this, homeList,screenWidth);

		homeGridView.setAdapter(hAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cellSelectBtn:
			Intent intent = new Intent();
			intent.putExtra("type", 1);
			intent.setClass(this, CellSelectActivity.class);
			startActivityForResult(intent, HOME1);
			break;
		case R.id.settingBtn:
			Intent intent1 = new Intent();
			intent1.setClass(this, MoreActivity.class);
			startActivity(intent1);
			break;
		}
	}

	@OnItemClick(R.id.homeGridView)
	public void onImageItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Only positions 2, 3, 4 and 7 open a screen; every other grid position does nothing.
		switch (position) {
		
		case 2:// 小区公告
			intent.setClass(this, CellNoticeActivity.class);
			startActivity(intent);
			break;
		case 3:// 周边团购
			intent.setClass(this, SurroundDealsActivity.class);
			startActivity(intent);
			break;
		case 4:// 便民电话查询
			intent.setClass(this, ConventPhoneActivity.class);
			startActivity(intent);
			break;
		case 7:// 团购
			intent.setClass(this, GroupBuyActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned Intent is not read, so the picker must have saved the new name to
		// preferences before returning RESULT_OK.
		if (resultCode == RESULT_OK) {
			if (HOME1 == requestCode) {
				cellName = spData.getCellName();
				cellSelectBtn.setText(cellName);
			}
		}

	}
	
	/*---------------------------------退出程序的相关处理----------------------------------------*/

		/**
		 * 按钮控制事件
		 * 
		 * @param keyCode
		 * @param event
		 * @return
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// 退出流程
			boolean result;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The first back press shows a toast and sets the flag; a second press within 3000
				// ms clears the flag and calls tack.exit().
				if (isWaitingExit) {
					// 退出应用，释放所有资源
					isWaitingExit = false;
					tack.exit();
				} else {
					// 显示警告信息
					Toast.makeText(HomeActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					isWaitingExit = true;
					Timer timer = new Timer();
					// The timer clears the flag after 3 seconds, so a later single press only
					// shows the warning again.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							isWaitingExit = false;
						}
					}, 3000);
				}
				// The back key is always consumed here, so the default back handling never runs
				// for it.
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			return result;
		}
	
	/**
	 * 是否明确退出程序
	 */
	private boolean isWaitingExit = false;
}
