/*
 * Drives the reservation screens under Robolectric from the user's list through booking, details
 * and evaluation. Helpers do the steps several tests share: myList signs user 1 in and waits for
 * the first page, and open taps a row and waits for its details. answer confirms the details'
 * action dialog, pick and choose hand a chosen person back to the booking, and setTime turns the
 * time-picker wheels. Results of finished screens are handed back by hand with receiveResult,
 * since each screen is built on its own. Some tests make server routes throw to check failure
 * paths, toggling ImageLoader's network downloads around them.
 */
package com.mimevia.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.wheel.AbWheelView;
import com.mimevia.community.activity.EvaluateActivity;
import com.mimevia.community.activity.HomeActivity1;
import com.mimevia.community.activity.PreOrderActivity;
import com.mimevia.community.activity.PreOrderListActivity;
import com.mimevia.community.activity.PrePersonListActivity;
import com.mimevia.community.activity.PreServiceActivity;
import com.mimevia.community.activity.PreServiceDetailActivity;
import com.mimevia.community.entity.PreServiceEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountRoutes;

/** Property service reservations: my list, booking, details with their actions, the person list. */
public class ServiceJobsTest extends ScreenTestBase {

	@Test
	public void myReservationsArePagedAndOpenDetailsAndBooking() throws Exception {
		signIn("1");
		HomeActivity1 home = launch(HomeActivity1.class);
		((GridView) home.findViewById(R.id.grid_view)).performItemClick(null, 3, 3); // 便民服务
		PreServiceActivity screen = launch(PreServiceActivity.class, started(home));
		ListView list = screen.findViewById(R.id.pre_list);
		// The first page holds five reservations.
		await(() -> list.getAdapter().getCount() == 5);
		assertEquals("家电维修", text(row(list, 0), R.id.serviceName));
		assertEquals("预约人：钱师傅", text(row(list, 0), R.id.servUserName));
		list.setSelection(4);
		// Lets 100 ms of looper time pass, so the scroll to the last row settles before the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A drag from y 400 up to y 100 on the pull view triggers the footer refresh, adding the
		// next page's two rows.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 400, 0);
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 100, 0);
		screen.findViewById(R.id.mPullRefreshView).dispatchTouchEvent(down);
		screen.findViewById(R.id.mPullRefreshView).dispatchTouchEvent(up);
		await(() -> list.getAdapter().getCount() == 7);
		assertEquals("您的预约已评价", text(row(list, 6), R.id.status_show));
		list.performItemClick(row(list, 1), 1, 1);
		// Row 1 is reservation 106, passed to the details as the reservId extra.
		assertEquals("106", started(screen).getStringExtra("reservId"));
		screen.findViewById(R.id.newPre).performClick();
		assertEquals(PreOrderActivity.class.getName(), started(screen).getComponent().getClassName());
	}

	@Test
	public void aFailedLoadShowsTheErrorPictureAndToast() throws Exception {
		signIn("1");
		// Refusing downloads lets the error picture show without a network fetch.
		ImageLoader.getInstance().denyNetworkDownloads(true);
		// route replaces the list endpoint with one that throws, so the screen takes its failure
		// path.
		server.route(AccountRoutes.OWNER + "reservationServ/reservationServController/find.do", c -> {
			throw new IllegalStateException("down");
		});
		PreServiceActivity screen = launch(PreServiceActivity.class);
		await(() -> "获取数据失败".equals(toast()));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.img).getVisibility());
		ImageLoader.getInstance().denyNetworkDownloads(false); // one loader a process: the later tests load from the stand-in
	}

	@Test
	public void aBookedServiceShowsInTheList() throws Exception {
		PreServiceActivity screen = myList();
		screen.findViewById(R.id.newPre).performClick();
		Intent toOrder = started(screen);
		PreOrderActivity order = launch(PreOrderActivity.class, toOrder);
		PreOrderListActivity pick = pick(order);
		assertEquals("家政保洁", text(pick, R.id.type_1));
		pick.findViewById(R.id.more).performClick();
		GridView grid = pick.findViewById(R.id.type_view);
		// more opens the full type grid of four types; cell 3 has a single person.
		await(() -> grid.getAdapter().getCount() == 4);
		grid.performItemClick(row(grid, 3), 3, 3);
		ListView people = pick.findViewById(R.id.listView);
		await(() -> people.getAdapter().getCount() == 1);
		choose(order, pick, 0);
		assertEquals("开锁换锁", text(order, R.id.preservice));
		assertEquals("￥30", text(order, R.id.pre_fee));
		// Wheel positions: day 1 at hour 9 to day 1 at hour 11.
		setTime(order, R.id.pre_start_time, 1, 9);
		setTime(order, R.id.pre_end_time, 1, 11);
		((TextView) order.findViewById(R.id.pre_addr)).setText("幸福小区1号楼101");
		order.findViewById(R.id.surePre).performClick();
		await(order::isFinishing);
		assertEquals("预约成功", toast());
		// Handing back the booking's result code makes the list reload with the new booking first.
		shadowOf(screen).receiveResult(toOrder, shadowOf(order).getResultCode(), null);
		await(() -> "开锁换锁".equals(text(row(screen.findViewById(R.id.pre_list), 0), R.id.serviceName)));
		// The stored reservation has the chosen person and the same start time text the screen
		// shows.
		JSONObject booked = server.first("reservations", "reservTypeCode", "4");
		assertEquals("周师傅", booked.getString("reservUserName"));
		assertEquals(text(order, R.id.pre_start_time), booked.getString("startTime"));
	}

	@Test
	public void bookingChecksItsInputInOrder() throws Exception {
		signIn("1");
		PreOrderActivity order = launch(PreOrderActivity.class);
		View sure = order.findViewById(R.id.surePre);
		// Each tap stops at the first missing or wrong input, so the toasts follow the screen's
		// order of checks.
		sure.performClick();
		assertEquals("服务类型为空!", toast());
		choose(order, pick(order), 0);
		sure.performClick();
		assertEquals("预约开始时间为空!", toast());
		// Day 0 at hour 0 is already past, so once the address is filled the time check fails.
		setTime(order, R.id.pre_start_time, 0, 0);
		setTime(order, R.id.pre_end_time, 1, 10);
		sure.performClick();
		assertEquals("预约地点为空!", toast());
		((TextView) order.findViewById(R.id.pre_addr)).setText("幸福小区1号楼101");
		sure.performClick();
		assertEquals("预约时间必须大于当前时间!", toast());
		// A start of day 1 at hour 12 lies after the end of day 1 at hour 10, which gives the
		// start-and-end order message.
		setTime(order, R.id.pre_start_time, 1, 12);
		sure.performClick();
		assertEquals("预约开始时间必须大于预约结束时间!", toast());
		setTime(order, R.id.pre_end_time, 7, 12);
		sure.performClick();
		assertEquals("预约时间超过有效期!", toast());
		// The table keeps its eight rows: no refused submit stored anything.
		assertEquals(8, server.table("reservations").length());
	}

	@Test
	public void theServiceListBearsFewTypesAndAFailedTypeLoad() throws Exception {
		server.remove("reservTypes", server.first("reservTypes", "reservTypeId", "3"));
		server.remove("reservTypes", server.first("reservTypes", "reservTypeId", "4"));
		signIn("1");
		PreOrderActivity order = launch(PreOrderActivity.class);
		PreOrderListActivity pick = pick(order);
		ListView people = pick.findViewById(R.id.listView);
		// With types 3 and 4 removed before launch, the default tab still lists two people.
		assertEquals(2, people.getAdapter().getCount());
		pick.findViewById(R.id.type_3).performClick();
		// From here on the type-code route fails, so more toasts and the grid keeps the two types
		// it already had.
		server.route(AccountRoutes.OWNER + "code/codeController/find.do", c -> {
			throw new IllegalStateException("down");
		});
		pick.findViewById(R.id.more).performClick();
		await(() -> "获取数据失败".equals(toast()));
		assertEquals(2, ((GridView) pick.findViewById(R.id.type_view)).getAdapter().getCount());
		pick.findViewById(R.id.type_1).performClick();
		await(() -> people.getAdapter().getCount() == 1);
		assertEquals("家政保洁：赵阿姨", text(row(people, 0), R.id.serviceName));
		ImageLoader.getInstance().denyNetworkDownloads(true);
		server.route(AccountRoutes.OWNER + "reservationServ/reservationServUserController/listServUser.do", c -> {
			throw new IllegalStateException("down");
		});
		pick.findViewById(R.id.type_2).performClick();
		// With the person route failing, tapping type 2 leaves the list with no child views.
		await(() -> people.getChildCount() == 0);
		ImageLoader.getInstance().denyNetworkDownloads(false);
		// Clearing toasts ensures the failure toast awaited next comes from the new list screen.
		ShadowToast.reset();
		order.findViewById(R.id.preservice_btn).performClick();
		PreOrderListActivity failed = launch(PreOrderListActivity.class, started(order));
		await(() -> "获取数据失败".equals(toast()));
		// No assertion follows; the tap on a list whose load failed must simply not throw.
		failed.findViewById(R.id.type_1).performClick();
	}

	@Test
	public void aReservationIsCancelledThenDeleted() throws Exception {
		PreServiceActivity screen = myList();
		ListView list = screen.findViewById(R.id.pre_list);
		PreServiceDetailActivity detail = open(screen, 0);
		assertEquals("订单状态：未分派", text(detail, R.id.servStatus));
		// Row 0 is unassigned, so its details hide layout1 and offer cancel.
		assertEquals(View.GONE, detail.findViewById(R.id.layout1).getVisibility());
		detail.findViewById(R.id.cancelPre).performClick();
		await(detail::isFinishing);
		assertEquals("取消预约成功", toast());
		back(screen, detail);
		await(() -> "您的预约已取消".equals(text(row(list, 0), R.id.status_show)));
		detail = open(screen, 0);
		// A cancelled reservation's action is delete, behind a confirmation question.
		assertEquals("删 除", text(detail, R.id.sure_btn));
		assertEquals("确定要删除吗？", answer(detail));
		await(detail::isFinishing);
		back(screen, detail);
		// After the delete, reservation 106, earlier row 1, becomes the first item.
		await(() -> "106".equals(((PreServiceEntity) list.getAdapter().getItem(0)).getReservId()));
	}

	@Test
	public void aReservationIsConfirmedThenEvaluated() throws Exception {
		PreServiceActivity screen = myList();
		PreServiceDetailActivity detail = open(screen, 3);
		assertEquals("确 认", text(detail, R.id.sure_btn));
		assertEquals("确定要确认收货吗？", answer(detail));
		await(detail::isFinishing);
		back(screen, detail);
		ListView list = screen.findViewById(R.id.pre_list);
		await(() -> "您的预约已完成".equals(text(row(list, 3), R.id.status_show)));
		detail = open(screen, 3);
		assertEquals("确定要评价吗？", answer(detail));
		Intent toEvaluate = started(detail);
		EvaluateActivity evaluate = launch(EvaluateActivity.class, toEvaluate);
		TextView content = evaluate.findViewById(R.id.evalute);
		evaluate.findViewById(R.id.evaluteSubmit).performClick();
		assertEquals("请输入评价内容！", toast());
		// new char[51] holds NUL characters, each replaced, giving 51 copies of one character,
		// which the screen refuses as too long.
		content.setText(new String(new char[51]).replace('\0', '好'));
		evaluate.findViewById(R.id.evaluteSubmit).performClick();
		assertEquals("评价内容过长！", toast());
		content.setText("师傅很专业");
		evaluate.findViewById(R.id.evaluteSubmit).performClick();
		await(evaluate::isFinishing);
		assertEquals("评价成功！", toast());
		// The evaluation's result goes to the details, which then show the comment and the
		// evaluated status.
		shadowOf(detail).receiveResult(toEvaluate, shadowOf(evaluate).getResultCode(), null);
		// detail is reassigned above, so the lambda needs this effectively final copy.
		PreServiceDetailActivity shown = detail;
		await(() -> "用户评价：师傅很专业".equals(text(shown, R.id.comment)));
		assertEquals("订单状态：已评价", text(detail, R.id.servStatus));
		detail.findViewById(R.id.back_btn).performClick();
		back(screen, detail);
		await(() -> "您的预约已评价".equals(text(row(list, 3), R.id.status_show)));
	}

	@Test
	public void thePersonListReturnsTheChosenPerson() throws Exception {
		signIn("1");
		// The extra selects service type 2, which has two people.
		PrePersonListActivity screen = launch(PrePersonListActivity.class, new Intent().putExtra("reServTypeId", "2"));
		ListView people = screen.findViewById(R.id.listView);
		await(() -> people.getAdapter().getCount() == 2);
		View second = row(people, 1);
		assertEquals("薪水:40", text(second, R.id.person_price));
		second.findViewById(R.id.select_btn).performClick();
		assertTrue(screen.isFinishing());
		// select_btn finishes the screen with the chosen person as a serializable entity extra.
		PreServiceEntity chosen = (PreServiceEntity) shadowOf(screen).getResultIntent().getSerializableExtra("entity");
		assertEquals("孙师傅", chosen.getServicePersonName());
		assertEquals("22", chosen.getServicePersonId());
	}

	/** user 1's reservations, first page loaded */
	private PreServiceActivity myList() throws Exception {
		signIn("1");
		PreServiceActivity screen = launch(PreServiceActivity.class);
		ListView list = screen.findViewById(R.id.pre_list);
		await(() -> list.getAdapter().getCount() == 5);
		return screen;
	}

	/** taps a row of the list and opens the details it starts, loaded */
	private PreServiceDetailActivity open(PreServiceActivity screen, int position) {
		ListView list = screen.findViewById(R.id.pre_list);
		list.performItemClick(row(list, position), position, position);
		PreServiceDetailActivity detail = launch(PreServiceDetailActivity.class, started(screen));
		// A status starting with the prefix means the details' data has arrived.
		await(() -> text(detail, R.id.servStatus).startsWith("订单状态："));
		return detail;
	}

	/** hands the closed details' result back to the list */
	private void back(PreServiceActivity screen, PreServiceDetailActivity detail) {
		// The detail's own launch intent names the request, so the list receives the result code
		// the detail set.
		shadowOf(screen).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
	}

	/** taps the action button, then OK in the question it asks; returns the question */
	private String answer(PreServiceDetailActivity detail) {
		detail.findViewById(R.id.sure_btn).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The question is read from the latest dialog before rightBtn confirms it.
		String question = text(ask.findViewById(R.id.message));
		ask.findViewById(R.id.rightBtn).performClick();
		return question;
	}

	/** opens the service list from the booking, people of the default tab loaded */
	private PreOrderListActivity pick(PreOrderActivity order) {
		order.findViewById(R.id.preservice_btn).performClick();
		PreOrderListActivity pick = launch(PreOrderListActivity.class, started(order));
		ListView people = pick.findViewById(R.id.listView);
		// Waits until the default tab's people arrive, at least one row.
		await(() -> people.getAdapter().getCount() > 0);
		return pick;
	}

	/** chooses a person in the service list and hands the choice back to the booking */
	private void choose(PreOrderActivity order, PreOrderListActivity pick, int position) {
		// The row is built fresh by the adapter; its select_sure button sets the list screen's
		// result.
		row(pick.findViewById(R.id.listView), position).findViewById(R.id.select_sure).performClick();
		// The request is matched by an intent naming PreOrderListActivity, the screen the booking
		// opens.
		shadowOf(order).receiveResult(new Intent(order, PreOrderListActivity.class), shadowOf(pick).getResultCode(),
				shadowOf(pick).getResultIntent());
	}

	/** picks days from today and an hour in the time picker the view opens */
	private void setTime(Activity screen, int id, int days, int hour) {
		// wheelView1 sets days from today and wheelView2 the hour; okBtn writes the choice into
		// the tapped view, whose text later goes to the server.
		screen.findViewById(id).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((AbWheelView) picker.findViewById(R.id.wheelView1)).setCurrentItem(days);
		((AbWheelView) picker.findViewById(R.id.wheelView2)).setCurrentItem(hour);
		picker.findViewById(R.id.okBtn).performClick();
	}

	private static View row(AbsListView list, int position) {
		// getView with no convertView builds a detached row each time: it has the adapter's data
		// and listeners but is not one of the list's children.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
