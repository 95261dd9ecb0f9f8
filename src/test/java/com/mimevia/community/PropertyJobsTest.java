/*
 * Exercises the property-service screens under Robolectric. Each test signs a user in through the
 * base class, launches screens and taps views or list items. It then waits with await for the
 * server's answers before checking texts, list counts, toasts, started intents or rows the server
 * stored. List paging is driven by drag, which scrolls a list and sends a down/up touch pair to
 * the pull-refresh view. Results of screens started for a result are handed back with answer, and
 * addPhoto chains the source menu, album and crop screens this way.
 */
package com.mimevia.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.PayUtil;
import com.mimevia.community.activity.*;
import com.mimevia.community.utils.record.RecordUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The property-service jobs, each started from the screen that opens it. */
public class PropertyJobsTest extends ScreenTestBase {

	@After
	public void unpaid() {
		// The fee test switches the static payment answer to paid; resetting it after each test
		// means later tests start unpaid, whatever order JUnit runs them in.
		PayUtil.setAnswerPaid(false);
	}

	/** Signs the owner in, with the house number and carport LoginActivity also keeps. */

	private void clickItem(AdapterView<?> list, int position) {
		// The row view is built fresh by the adapter rather than taken from the list's children,
		// so rows not laid out on screen can still be clicked; the position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Idling runs whatever the click posted to the main looper, such as a started screen or
		// dialog, before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private int count(Activity a, int id) {
		// Counts adapter items rather than laid-out child views, so rows scrolled off screen are
		// included.
		return ((AdapterView<?>) a.findViewById(id)).getAdapter().getCount();
	}

	private Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so a field declared in a
		// superclass throws NoSuchFieldException here.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Drags the list's pull view up at its end, the footer refresh that loads the next page. */
	private void pullUp(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		// Scrolling to the last row puts the list at its end; the finger then moves from y 400 up
		// to y 20.
		drag(a, list, list.getCount() - 1, 400, 20);
	}

	/** Drags the list's pull view down at its top, the header refresh that loads the first page again. */
	private void pullDown(Activity a, int listId) {
		// At the top the finger moves from y 20 down to y 400, the opposite direction to pullUp.
		drag(a, (ListView) a.findViewById(listId), 0, 20, 400);
	}

	private void drag(Activity a, ListView list, int position, int fromY, int toY) {
		list.setSelection(position);
		// The selection must take effect before the touches, so the pull view sees the list at the
		// intended end.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The touches go to the pull-refresh container, not to the list itself.
		View pull = a.findViewById(R.id.mPullRefreshView);
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		// Only a down and an up, 100 ms apart at x 10, with no move events between them.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	/** Hands the screen the result of the activity it started last for a result. */
	private void answer(Activity a, int resultCode, Intent data) {
		// getNextStartedActivityForResult consumes the oldest pending request, so each call
		// answers exactly one request.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, resultCode, data);
	}

	/** Adds a photo through the source menu, the album and the crop screen. */
	private void addPhoto(Activity screen) throws Exception {
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.editGridView);
		// The last grid cell is the add cell, which stays after any photos already added.
		clickItem(grid, grid.getAdapter().getCount() - 1);
		// peek leaves the request pending, so the answer given after the menu closes consumes this
		// same request.
		Intent menuIntent = shadowOf(screen).peekNextStartedActivityForResult().intent;
		HotMenuActivity menu = launch(HotMenuActivity.class, menuIntent);
		click(menu, R.id.albums);
		// Handing back the menu's album choice makes the screen start its album pick request next.
		answer(screen, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		// A real 40x30 PNG on disk gives the crop screen an image to decode; a second call
		// overwrites the same file.
		File photo = new File(context().getFilesDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Confirms the pending request is now the album pick before answering it with the file's
		// URI.
		assertEquals(Intent.ACTION_PICK, shadowOf(screen).peekNextStartedActivityForResult().intent.getAction());
		answer(screen, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The crop screen is launched with the screen's own request intent, so it receives the
		// picked image.
		CropImageActivity crop = launch(CropImageActivity.class, shadowOf(screen).peekNextStartedActivityForResult().intent);
		click(crop, R.id.okBtn);
		answer(screen, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	@Test
	public void propertyTabShowsTheGridByCertificationAndGatesEntries() throws Exception {
		signIn("1");
		WuyeActivity tab = launch(WuyeActivity.class);
		AdapterView<?> grid = (AdapterView<?>) tab.findViewById(R.id.serviceGridView);
		// User 1 gets nine service cells; after user 2 signs in, a newly launched tab shows six,
		// so the grid follows the signed-in user.
		assertEquals(9, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("小区通知", ((TextView) cell.findViewById(R.id.homeName)).getText().toString());
		assertEquals(R.drawable.community_notice,
				shadowOf(((android.widget.ImageView) cell.findViewById(R.id.homeImg)).getDrawable()).getCreatedFromResId());
		clickItem(grid, 3);
		// Cell 3 opens the property fee screen, the same cell the fee test uses.
		assertEquals(WyFeeActivity.class.getName(), started(tab).getComponent().getClassName());
		clickItem(grid, 4);
		assertEquals("暂未开放，敬请期待！", toast());

		signIn("2");
		tab = launch(WuyeActivity.class);
		grid = (AdapterView<?>) tab.findViewById(R.id.serviceGridView);
		assertEquals(6, grid.getAdapter().getCount());
		clickItem(grid, 2);
		// For user 2, cell 2 starts nothing and shows a dialog holding the certifity_no string
		// instead.
		assertNull(started(tab));
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
		assertEquals(tab.getString(R.string.certifity_no), message.getText().toString());

		// The first back press only toasts and leaves the tab running; the second finishes it, and
		// ShadowProcess records the process being killed.
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		assertFalse(tab.isFinishing());
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(tab.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void noticesPageByTypeAndOpenTheirBody() throws Exception {
		signIn("1");
		WuyeActivity tab = launch(WuyeActivity.class);
		clickItem((AdapterView<?>) tab.findViewById(R.id.serviceGridView), 0);
		final CellNoticeActivity left = launch(CellNoticeActivity.class, started(tab));
		// Tab 1's first page holds five notices, and tab 2 holds one.
		await(() -> count(left, R.id.cellNoticeListView) == 5);
		click(left, R.id.pro2); // left on tab 2: the next visit starts on tab 1 again
		await(() -> count(left, R.id.cellNoticeListView) == 1);
		// The second screen reuses the first one's intent and still opens on tab 1 with five rows.
		final CellNoticeActivity notices = launch(CellNoticeActivity.class, left.getIntent());
		await(() -> count(notices, R.id.cellNoticeListView) == 5);
		// The footer refresh adds the one row of the next page, giving six.
		pullUp(notices, R.id.cellNoticeListView);
		await(() -> count(notices, R.id.cellNoticeListView) == 6);
		click(notices, R.id.pro2);
		await(() -> count(notices, R.id.cellNoticeListView) == 1);
		click(notices, R.id.pro1);
		// Asserted at once, without await: switching back to tab 1 keeps both pages already
		// loaded.
		assertEquals(6, count(notices, R.id.cellNoticeListView));

		clickItem((AdapterView<?>) notices.findViewById(R.id.cellNoticeListView), 0);
		// Row 0 opens the detail screen; its body arrives later and is loaded into the WebView as
		// HTML with a base URL.
		final CellNoticeDetailActivity detail = launch(CellNoticeDetailActivity.class, started(notices));
		assertEquals("停水通知", text(detail, R.id.title));
		final WebView web = (WebView) detail.findViewById(R.id.webView);
		await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<p>12月5日"));

		ConnectivityManager cm = (ConnectivityManager) notices.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, tapping tab 3 asks whether to open network settings instead of
		// loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(notices, R.id.pro3);
		assertEquals("网络连接不可用，是否进行设置？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void propertyFeeStaysPayableWhenUnpaidAndWaitsForConfirmationWhenPaid() throws Exception {
		signIn("1");
		WuyeActivity tab = launch(WuyeActivity.class);
		clickItem((AdapterView<?>) tab.findViewById(R.id.serviceGridView), 3);
		final WyFeeActivity fee = launch(WyFeeActivity.class, started(tab));
		// Once the status has arrived, the other fields are read without waiting, so they are
		// filled from the same answer.
		await(() -> text(fee, R.id.pay_status).equals("当前状态：未缴费"));
		assertEquals("业主姓名：张三", text(fee, R.id.house_name));
		assertEquals("门牌号：1单元1层101室", text(fee, R.id.pay_num));
		assertEquals("缴费年月：2024-07-01~2024-12-31", text(fee, R.id.pay_year));
		assertEquals("￥360.00", text(fee, R.id.pay_fee));

		// While the payment answer is unpaid, tapping pay leaves both the status and the row's
		// clickability unchanged.
		click(fee, R.id.layout_1);
		assertEquals("当前状态：未缴费", text(fee, R.id.pay_status));
		assertTrue(fee.findViewById(R.id.layout_1).isClickable());
		PayUtil.setAnswerPaid(true);
		click(fee, R.id.layout_1);
		assertEquals("当前状态：支付宝已缴,等待物业确认", text(fee, R.id.pay_status));
		assertFalse(fee.findViewById(R.id.layout_1).isClickable());
		// performClick runs the listener even on an unclickable view, so this third tap still
		// reaches the handler, which refuses a second payment.
		click(fee, R.id.layout_1);
		assertEquals("您已缴费，无需重复缴费！", toast());

		click(fee, R.id.layout_2);
		final WyPayrecordsActivity records = launch(WyPayrecordsActivity.class, started(fee));
		assertEquals("物业缴费记录", text(records, R.id.title));
		// Five rows load, the footer refresh adds one, and the header refresh reloads the first
		// page, bringing the list back to five.
		await(() -> count(records, R.id.payList) == 5);
		pullUp(records, R.id.payList);
		await(() -> count(records, R.id.payList) == 6);
		pullDown(records, R.id.payList);
		await(() -> count(records, R.id.payList) == 5);
	}

	@Test
	public void aFeeWithNoBillRefusesToPay() throws Exception {
		signIn("2");
		final WyFeeActivity fee = launch(WyFeeActivity.class);
		// User 2 has no bill. The test waits until the loading dialog has been created and then
		// dismissed before tapping pay.
		await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		click(fee, R.id.layout_1);
		assertEquals("查询失败，禁止支付操作！", toast());
	}

	@Test
	public void parkingAndUtilityBillsWithTheirHistories() throws Exception {
		signIn("1");
		final WyParkFeeActivity park = launch(WyParkFeeActivity.class);
		await(() -> text(park, R.id.pay_status).equals("当前状态：未缴费"));
		// The plate number shown is the signed-in user's carport; the parking history has two
		// rows.
		assertEquals("车牌号：A-01", text(park, R.id.pay_num));
		click(park, R.id.wyfee_record);
		final WyPayrecordsActivity parkRecords = launch(WyPayrecordsActivity.class, started(park));
		await(() -> count(parkRecords, R.id.payList) == 2);

		final WyggActivity gg = launch(WyggActivity.class);
		// The default utility type reads 137 and is unpaid; picking row 1 of the popup's list
		// switches to a paid type reading 3386.
		await(() -> text(gg, R.id.pay_cbs).equals("137"));
		assertEquals("未缴费", text(gg, R.id.pay_status));
		click(gg, R.id.spLinear);
		// The popup opened by the tap on spLinear is kept and reused when the list is reopened
		// below.
		PopupWindow picker = shadowOf(gg.getApplication()).getLatestPopupWindow();
		clickItem((AdapterView<?>) picker.getContentView().findViewById(R.id.spListview), 1);
		await(() -> text(gg, R.id.pay_status).equals("已缴费"));
		assertEquals("电费", text(gg, R.id.spValue));
		assertEquals("3386", text(gg, R.id.pay_cbs));
		click(gg, R.id.layout_1);
		final WyggPayrecordsActivity ggRecords = launch(WyggPayrecordsActivity.class, started(gg));
		assertEquals("电费缴费记录", text(ggRecords, R.id.title));
		await(() -> count(ggRecords, R.id.payList) == 1);
		pullDown(ggRecords, R.id.payList);
		await(() -> count(ggRecords, R.id.payList) == 1);
		// The first cost with costType 4 is removed before row 3 of the popup is picked. The fee
		// then stays empty, and the pay tap on layout_2 is refused with the failed-query toast.
		server.remove("costs", server.first("costs", "costType", "4"));
		click(gg, R.id.spLinear);
		clickItem((AdapterView<?>) picker.getContentView().findViewById(R.id.spListview), 3);
		await(() -> text(gg, R.id.pay_fee).isEmpty());
		click(gg, R.id.layout_2);
		assertEquals("查询失败，禁止支付操作！", toast());

		// TcFeeActivity is only launched and checked for having a pay_fee view.
		assertTrue(launch(TcFeeActivity.class).findViewById(R.id.pay_fee) != null);
	}

	@Test
	public void butlerShowsAndDials() throws Exception {
		signIn("1");
		final WyManagerActivity butler = launch(WyManagerActivity.class);
		await(() -> text(butler, R.id.employee_name).equals("王管家"));
		assertEquals("负责1至5号楼日常事务", text(butler, R.id.employee_info));
		// The rating bar shows four stars; ACTION_DIAL only opens the dialer, so no call
		// permission is involved.
		assertEquals(4f, ((RatingBar) butler.findViewById(R.id.ratingBar)).getRating(), 0f);
		click(butler, R.id.wy_call);
		Intent dial = started(butler);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0535-6660001", dial.getData().toString());

		// Blanks the mobilePhone of employee 31 in the object first returns; a new launch then
		// sees the empty number and toasts instead of dialing.
		server.first("employees", "employeeId", "31").put("mobilePhone", "");
		final WyManagerActivity noPhone = launch(WyManagerActivity.class);
		await(() -> text(noPhone, R.id.employee_name).equals("王管家"));
		click(noPhone, R.id.wy_call);
		assertEquals("物业管家联系方式为空", toast());
	}

	@Test
	public void vehicleRequestChecksItsFieldsAndSendsPhotos() throws Exception {
		signIn("1");
		WuyeActivity tab = launch(WuyeActivity.class);
		clickItem((AdapterView<?>) tab.findViewById(R.id.serviceGridView), 2);
		final CarServiceActivity car = launch(CarServiceActivity.class, started(tab));
		click(car, R.id.sureComplaints);
		// Submit checks name, plate number and vehicle info in that order; each empty field stops
		// it with its own toast.
		assertEquals("请输入名称", toast());
		((EditText) car.findViewById(R.id.c_content)).setText("张三");
		click(car, R.id.sureComplaints);
		assertEquals("请输入车牌号", toast());
		((EditText) car.findViewById(R.id.car_num)).setText("鲁F12345");
		click(car, R.id.sureComplaints);
		assertEquals("请输入车辆信息", toast());
		((EditText) car.findViewById(R.id.car_content)).setText("洗车");

		addPhoto(car);
		addPhoto(car);
		// Two photos plus the add cell give three cells; deleting through the second menu leaves
		// one photo and the add cell.
		assertEquals(3, count(car, R.id.editGridView));
		clickItem((AdapterView<?>) car.findViewById(R.id.editGridView), 0);
		HotMenuActivity2 menu = launch(HotMenuActivity2.class, shadowOf(car).peekNextStartedActivityForResult().intent);
		click(menu, R.id.delete);
		answer(car, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		assertEquals(2, count(car, R.id.editGridView));

		click(car, R.id.sureComplaints);
		// A successful upload finishes the screen; the stored row holds the plate number and a
		// single comma-separated upload entry, for the one photo left.
		await(() -> car.isFinishing());
		assertEquals("上传成功", toast());
		JSONObject sent = server.table("complaints").getJSONObject(0);
		assertEquals("鲁F12345", sent.getString("carNum"));
		assertEquals(1, sent.getString("upload").split(",").length);
	}

	@Test
	public void complaintNeedsTextAndSendsPhotoAndVoice() throws Exception {
		signIn("1");
		WuyeActivity tab = launch(WuyeActivity.class);
		clickItem((AdapterView<?>) tab.findViewById(R.id.serviceGridView), 5);
		final ComplaintsActivity complaint = launch(ComplaintsActivity.class, started(tab));
		click(complaint, R.id.sureComplaints);
		assertEquals("请输入投诉内容", toast());

		addPhoto(complaint);
		clickItem((AdapterView<?>) complaint.findViewById(R.id.editGridView), 0);
		HotMenuActivity2 menu = launch(HotMenuActivity2.class, shadowOf(complaint).peekNextStartedActivityForResult().intent);
		// The photo menu's look entry makes the screen start DetailActivity.
		click(menu, R.id.look);
		answer(complaint, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		Intent look = started(complaint);
		assertEquals(DetailActivity.class.getName(), look.getComponent().getClassName());

		View talk = complaint.findViewById(R.id.comBtn);
		long t = SystemClock.uptimeMillis();
		// The talk button records while held: press, wait 1.3 s of wall time, then release.
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Thread.sleep(1300);
		// recordUtil is private, so it is read by reflection; the bytes written to its file path
		// are the ones the stored complaint must later carry.
		RecordUtil recorder = (RecordUtil) field(complaint, "recordUtil");
		String voice = recorder.getFilePath();
		FileOutputStream out = new FileOutputStream(voice); // what the microphone recorded
		out.write("#!AMR\n".getBytes());
		out.close();
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.VISIBLE, complaint.findViewById(R.id.bofang_btn).getVisibility());
		// ShadowMediaPlayer needs media info registered for a data source before preparing it:
		// here a length of 1000 ms and no preparation delay, so the play tap starts playback at
		// once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
		click(complaint, R.id.bofang_btn);
		assertTrue(((MediaPlayer) field(recorder, "mMediaPlayer")).isPlaying());

		((EditText) complaint.findViewById(R.id.c_content)).setText("楼道灯坏了");
		click(complaint, R.id.sureComplaints);
		await(() -> complaint.isFinishing());
		assertEquals("提交成功", toast());
		JSONObject sent = server.table("complaints").getJSONObject(0);
		assertEquals("楼道灯坏了", sent.getString("content"));
		assertEquals("11", sent.getString("houseId"));
		// upload carries the photo's encoded data, well over 100 characters; recordMsg is Base64
		// of the voice file, decoded with DEFAULT flags for comparison.
		assertTrue(sent.getString("upload").length() > 100);
		assertEquals("#!AMR\n", new String(android.util.Base64.decode(sent.getString("recordMsg"), 0)));
	}

	@Test
	public void phoneBookDialsFromARow() throws Exception {
		signIn("1");
		final ConventPhoneActivity phones = launch(ConventPhoneActivity.class);
		await(() -> count(phones, R.id.phone_list) == 2);
		ListView list = (ListView) phones.findViewById(R.id.phone_list);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("开锁服务", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// Each row has its own phone button; row 1's button starts an intent with its tel URI.
		row.findViewById(R.id.phoneBtn).performClick();
		assertEquals("tel:13900000042", started(phones).getData().toString());
	}

	@Test
	public void nearbyDealsPageAndOpenADeal() throws Exception {
		signIn("1");
		final SurroundDealsActivity deals = launch(SurroundDealsActivity.class);
		await(() -> count(deals, R.id.surroundListView) == 5);
		pullUp(deals, R.id.surroundListView);
		await(() -> count(deals, R.id.surroundListView) == 6);
		// Row 5 is the single row the footer refresh brought from the second page; the header
		// refresh afterwards brings the list back to five.
		clickItem((AdapterView<?>) deals.findViewById(R.id.surroundListView), 5);
		CellNoticeDetailActivity detail = launch(CellNoticeDetailActivity.class, started(deals));
		assertEquals("干洗九折", text(detail, R.id.title));
		pullDown(deals, R.id.surroundListView);
		await(() -> count(deals, R.id.surroundListView) == 5);
	}

	@Test
	public void citizenCardPaymentSignsTheAmountAndShowsTheResult() throws Exception {
		signIn("1");
		final WyFeeActivity fee = launch(WyFeeActivity.class);
		await(() -> text(fee, R.id.pay_fee).equals("￥360.00"));
		// layout_3 starts WebView2Activity, passing the trade number in the extra no, which also
		// goes into the signed string.
		click(fee, R.id.layout_3);
		Intent next = started(fee);
		WebView2Activity page = launch(WebView2Activity.class, next);
		WebView web = (WebView) page.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The parameters in the order they are signed, with total_fee matching the ￥360.00 the fee
		// screen shows.
		String signed = "input_charset=gb2312&version=1.0&busi_type=epay&partner=YOUR_PARTNER_ID&partner_trade_no="
				+ next.getStringExtra("no") + "&total_fee=360.00&return_url="
				+ "http://portal.example/admin/mycellapp/owner/user/LogonController/pay.do&mer_url="
				+ "http://portal.example/admin/mycellapp/owner/user/LogonController/pay.do";
		// The loaded URL points at the test server's port, with the parameters as the query.
		assertTrue(url.startsWith("http://127.0.0.1:" + server.getListeningPort() + "/smksearch/epay/m_index.jsp?"));
		assertTrue(url.contains("&total_fee=360.00&"));
		// The signature is the MD5 of the parameter string with the sign key appended directly,
		// with no separator.
		assertTrue(url.endsWith("&sign_content=" + WebView2Activity.MD5(signed + "YOUR_SIGN_KEY")));

		// A finished page makes the client load a javascript URL that passes the page body to the
		// bridge registered as handler1.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://portal.example/pay.do");
		assertEquals("javascript:window.handler1.show(document.body.innerHTML);", shadowOf(web).getLastLoadedUrl());
		Object bridge = shadowOf(web).getJavascriptInterface("handler1");
		// setAccessible lets the reflective call through even when the bridge's class is not
		// public.
		Method show = bridge.getClass().getMethod("show", String.class);
		show.setAccessible(true);
		// A success body finishes the page and starts Result2Activity, which shows that payment
		// succeeded.
		show.invoke(bridge, "{\"result\":\"success\"}");
		assertTrue(page.isFinishing());
		Result2Activity result = launch(Result2Activity.class, started(page));
		assertEquals("支付成功", text(result, R.id.content));
	}
}
