/*
 * Shows the property-services grid and routes taps on its nine cells either to feature screens or
 * to a "not open yet" toast. Two checks read from the "DATA_MYHOUSE" preferences decide both which
 * list the grid shows (enabled or disabled) and whether a tap may open a gated screen: the
 * certification flag, and whether the stored cell code matches the stored house id. onCreate
 * builds the adapter once, and onResume recomputes the list and refreshes that same adapter, so a
 * certification change made elsewhere shows on return. The back button goes home, and two back-key
 * presses within three seconds leave the app.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mimevia.community.viewcomponent.HomeAdapter3;
import com.mimevia.community.widget.CustomIosDialog;
import com.mimevia.community.widget.MyGridView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 物业服务界面类，
 * 展示小区公告、物业费等9个功能模块
 * 
 **/
public class WuyeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static handle to the most recently created instance, set in onCreate and not cleared in this
	 * class.
	 */
	public static WuyeActivity mInstance;
	@ViewInject(R.id.cellSelectBtn)
	private TextView title; // 标题
	@ViewInject(R.id.back_btn)
	private LinearLayout back_btn; // 返回首页按钮
	@ViewInject(R.id.home_left)
	private ImageView homeLeft; // 左上角图标
	@ViewInject(R.id.serviceGridView)
	private MyGridView serviceGridView; // 9个翼网格视图控件
	private SharePreferenceUtil spData; // 共享参数工具类
	List<CommonEntity> wuyeList; // 物业服务9个翼的集合
	private HomeAdapter3 hAdapter; // 9个翼适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuye_activity);
		mInstance = this;
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE"); // 初始化

		// Must run before initListener, because injection fills title, back_btn and
		// serviceGridView, which initListener uses.
		ViewUtils.inject(this); // 注解初始化
		initListener();// 初始化所有控件及其监听器
	}

	/**
	 * 初始化所有控件及其监听器
	 */
	private void initListener() {
		title.setText("服务"); // 设置标题
		// 设置返回首页按钮监听器
		back_btn.setOnClickListener(this);

		// The enabled list needs the flag to be exactly "1" and the two ids to compare equal with
		// ==; any other flag, including "0", gets the disabled list.
		if ("1".equals(spData.getCertificationFlag())
				&& spData.getCellCode() == spData.getHouseId()) {
			wuyeList = Macro.getWuYeList();
		} else {
			wuyeList = Macro.getWuYeDisableList();
		}

		// diaplayWidth comes from BaseActivity; the adapter keeps wuyeList, which onResume later
		// replaces through refreshAdapter.
		hAdapter = new HomeAdapter3(this, wuyeList, diaplayWidth);
		serviceGridView.setAdapter(hAdapter);
	}

	/**
	 * GridView单击事件监听
	 * 
	 * @param parent
	 *            父容器
	 * @param view
	 *            当前单击视图
	 * @param position
	 *            单击项
	 * @param id
	 *            标识
	 */
	@OnItemClick(R.id.serviceGridView)
	public void onImageItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent();
		// Positions follow the order of the list from Macro: 0, 2 and 3 are gated by isAllow, 5
		// always opens complaints, 1, 4, 6, 7 and 8 only toast, and any other position does
		// nothing.
		switch (position) {
		case 0:
			if (isAllow()) {
				intent.setClass(WuyeActivity.this, CellNoticeActivity.class); // 小区通知
				startActivity(intent);
			}
			break;
		case 1:
			Toast.makeText(WuyeActivity.this, "暂未开放，敬请期待！", // Toast输出信息
					Toast.LENGTH_SHORT).show();
			break;
		case 2:
			if (isAllow()) {
				intent.setClass(WuyeActivity.this, CarServiceActivity.class); // 车位服务
				startActivity(intent);
			}
			break;
		case 3:
			if (isAllow()) {
				intent.setClass(WuyeActivity.this, WyFeeActivity.class); // 物业费用
				startActivity(intent);
			}
			break;
		case 4:
			Toast.makeText(WuyeActivity.this, "暂未开放，敬请期待！", // Toast输出信息
					Toast.LENGTH_SHORT).show();
			break;
		case 5:
			// There is no isAllow check here, so complaints open even for users who are not
			// certified.
			intent.setClass(WuyeActivity.this, ComplaintsActivity.class); // 物业投诉与报修
			startActivity(intent);
			break;
		case 6:
			Toast.makeText(WuyeActivity.this, "暂未开放，敬请期待！", // Toast输出信息
					Toast.LENGTH_SHORT).show();
			break;
		case 7:
			Toast.makeText(WuyeActivity.this, "暂未开放，敬请期待！", // Toast输出信息
					Toast.LENGTH_SHORT).show();
			break;
		case 8:
			Toast.makeText(WuyeActivity.this, "暂未开放，敬请期待！", // Toast输出信息
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * 窗体对话框弹出方法
	 */
	private void showDialog() {
		// Info dialog with a single confirm button whose null listener just closes it; isAllow
		// shows it when access is refused.
		CustomIosDialog.Builder builder = new CustomIosDialog.Builder(this); // 新建builder
		builder.setTitle("温馨提示"); // 设置标题
		builder.setMessage(R.string.certifity_no); // 设置弹出信息
		builder.setPositiveButton(R.string.sure, null); // 设置确定按钮
		builder.create().show();
	}

	/**
	 * 判断是否允许操作
	 * 
	 * @return 权限标识
	 */
	private boolean isAllow() {
		// This rule is looser than the grid rule: flag "0" (under review) with matching ids is
		// allowed, so such a user sees the disabled list yet can still open cells 0, 2 and 3. Flag
		// "2" or an id mismatch shows the dialog and returns false.
		boolean flag = false;
		// 是否认证0：正在审核，1：通过审核，2：未通过，未审核
		if (!"2".equals(spData.getCertificationFlag())
				&& spData.getCellCode() == spData.getHouseId()) {
			flag = true;
		} else {
			showDialog();
			flag = false;
		}
		return flag;
	}

	/**
	 * 界面恢复回调方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		serviceGridView.setFocusable(false); // 防止点击屏幕后控制器获得焦点遮挡一个Item问题
		// Same rule as in initListener; on first start this runs right after onCreate, so the list
		// is chosen twice.
		if ("1".equals(spData.getCertificationFlag())
				&& spData.getCellCode() == spData.getHouseId()) {
			wuyeList = Macro.getWuYeList();
		} else {
			wuyeList = Macro.getWuYeDisableList();
		}

		// 获取最新数据，更新适配器
		hAdapter.refreshAdapter(wuyeList);
	}

	/**
	 * 判断再按一次退出程序标识
	 */
	private boolean isWaitingExit = false;

	/**
	 * 按键下;
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键判断
			// The first press arms the flag, and a one-shot Timer clears it 3000 ms later on the
			// Timer's own thread. A second press while armed exits via tack.exit(). Returning true
			// consumes the back key, so default handling does not finish the activity.
			if (isWaitingExit) { // 标识控制
				isWaitingExit = false;
				tack.exit(); // 关闭进程
			} else {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				isWaitingExit = true;
				Timer timer = new Timer(); // 时间控制
				timer.schedule(new TimerTask() {
					public void run() {
						isWaitingExit = false;
					}
				}, 3000);
			}
		} else {
			// Keys other than back keep their default behaviour.
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Goes home and finishes this screen so it leaves the back stack; the mySet_btn case
		// starts HomePageActivity without finishing.
		case R.id.back_btn:
			intent.setClass(WuyeActivity.this, HomeActivity1.class); // 设置前一个界面
			startActivity(intent);
			finish(); // 结束当前界面
			break;
		case R.id.mySet_btn:
			intent.setClass(WuyeActivity.this, HomePageActivity.class); // 设置前一个界面
			startActivity(intent);
			break;
		}
	}
}
