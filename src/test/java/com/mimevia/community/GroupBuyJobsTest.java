/*
 * Drives the group-buy, goods-order, delivery, flash-sale and coupon screens under Robolectric the
 * way a user taps them. Each test checks what the screens show, the toasts they raise and the rows
 * the test server ends up holding. Every test signs in first, and the payment answer is reset
 * afterwards, so a paid answer set in one test never reaches the next. Screens are chained by
 * launching the next one from the intent the previous one started. Results are handed back with
 * receiveResult wherever a list must refresh. The private helpers lay each ListView out so its
 * rows exist before they are read or clicked.
 */
package com.mimevia.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.view.wheel.AbWheelView;
import com.alipay.PayUtil;
import com.mimevia.community.activity.GroupBuyActivity;
import com.mimevia.community.activity.GroupBuyDetailActivity;
import com.mimevia.community.activity.GroupBuyOrderActivity;
import com.mimevia.community.activity.GroupOrderDetailsActivity;
import com.mimevia.community.activity.GroupOrderEvaluateActivity;
import com.mimevia.community.activity.GroupPSEvaluateActivity;
import com.mimevia.community.activity.GroupPeiSongActivity;
import com.mimevia.community.activity.GroupPsWuliuActivity;
import com.mimevia.community.activity.MyBuyActivity;
import com.mimevia.community.activity.MyGoodsActivity;
import com.mimevia.community.activity.MyGoodsOrderDetailsActivity;
import com.mimevia.community.activity.MyGroupActivity;
import com.mimevia.community.activity.MyPeiSoRecordActivity;
import com.mimevia.community.activity.MyTicketActivity;
import com.mimevia.community.activity.QiangGouActivity;
import com.mimevia.community.activity.QiangGouDetailActivity;
import com.mimevia.community.activity.WebView2Activity;
import com.mimevia.community.activity.YouHuiQuanActivity;
import com.mimevia.community.activity.YouHuiQuanDetailActivity;
import com.mimevia.community.entity.GoodsEntity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The group-buy, flash-sale, coupon and delivery jobs, each from the screen that opens it. */
public class GroupBuyJobsTest extends ScreenTestBase {

    /**
     * Signs in before each test so screens that need a logged-in user can load their lists.
     */
    @Before
    public void user() throws Exception {
        signIn("1");
    }

    /**
     * Resets the payment answer after each test so a paid answer set by one test cannot leak into
     * the next.
     */
    @After
    public void unpaid() {
        PayUtil.setAnswerPaid(false);
    }

    @Test
    public void dealListOpensDetailsDialAndBuy() {
        GroupBuyActivity deals = launch(GroupBuyActivity.class);
        ListView list = deals.findViewById(R.id.groupBuyListView);
        // The list fills only after the network load, so the count is awaited before any row is
        // read.
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("鲜牛奶月卡", text(row(list, 0), R.id.storeName));
        click(list, 0);
        GroupBuyDetailActivity detail = launch(GroupBuyDetailActivity.class, started(deals));
        await(() -> text(detail, R.id.productNum).equals("剩余数量：3"));
        assertEquals("88", text(detail, R.id.new_price));
        assertEquals("幸福小区南门1号", text(detail, R.id.store_addr));
        detail.findViewById(R.id.store_phone).performClick();
        // The phone button opens a popup window instead of dialling straight away, and that popup
        // is read back from the application shadow.
        PopupWindow dial = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("05350000002", text(dial.getContentView(), R.id.phone2));
        dial.getContentView().findViewById(R.id.phone1).performClick();
        // Tapping the first number in the popup starts a dial intent with a tel: URI.
        assertEquals("tel:05350000001", started(detail).getData().toString());
        detail.findViewById(R.id.buy_btn).performClick();
        assertEquals(GroupBuyOrderActivity.class.getName(), started(detail).getComponent().getClassName());
    }

    @Test
    public void endedAndSoldOutDealsCannotBeBought() {
        GroupBuyActivity deals = launch(GroupBuyActivity.class);
        ListView list = deals.findViewById(R.id.groupBuyListView);
        await(() -> list.getAdapter().getCount() == 3);
        // Rows 1 and 2 pair with ends[0] and ends[1], hence i + 1 in the click.
        String[] ends = {"团购已结束", "团购已抢空"};
        for (int i = 0; i < 2; i++) {
            click(list, i + 1);
            GroupBuyDetailActivity detail = launch(GroupBuyDetailActivity.class, started(deals));
            TextView buy = detail.findViewById(R.id.buy_btn);
            // The button is disabled once the deal data arrives, and its label says why it cannot
            // be bought.
            await(() -> !buy.isEnabled());
            assertEquals(ends[i], buy.getText().toString());
        }
    }

    @Test
    public void groupOrderChecksItsFieldsAndStaysUnpaid() throws Exception {
        GroupBuyOrderActivity order = orderScreen();
        // Three taps hit the cap of 3 that the toast reports, so the total is 3 × 88 = 264.
        for (int i = 0; i < 3; i++) {
            order.findViewById(R.id.btn_plus).performClick();
        }
        assertEquals("下单数量最大为3", toast());
        assertEquals("￥264", text(order, R.id.total_price));
        ((TextView) order.findViewById(R.id.user_name)).setText("");
        order.findViewById(R.id.btn_submit).performClick();
        assertEquals("联系人不能为空!", toast());
        ((TextView) order.findViewById(R.id.user_name)).setText("王五");
        order.findViewById(R.id.btn_submit).performClick();
        // The new order is found on the server by its contact name, holding 3 items and 264 in
        // total.
        await(() -> server.find("orders", "receiveUserName", "王五").size() == 1);
        assertEquals("3", server.first("orders", "receiveUserName", "王五").getString("productNum"));
        assertEquals("264", server.first("orders", "receiveUserName", "王五").getString("totalprice"));
        // With PayUtil answering unpaid, the order screen stays open after submitting.
        assertFalse(order.isFinishing());
        MyGroupActivity mine = launch(MyGroupActivity.class);
        ListView list = mine.findViewById(R.id.groupBuyListView);
        // The placed order joins the two rows myGroupBuys expects, giving 3, and the unpaid new
        // one is listed first.
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("未支付", text(row(list, 0), R.id.orderStatu));
    }

    @Test
    public void paidGroupOrderClosesTheScreensAndOpensMyGroupBuys() throws Exception {
        GroupBuyOrderActivity order = orderScreen();
        // A paid answer makes submission close both the order screen and the deal details, reached
        // through that screen's static instance, and then open my group-buys.
        PayUtil.setAnswerPaid(true);
        order.findViewById(R.id.btn_submit).performClick();
        await(order::isFinishing);
        assertTrue(GroupBuyDetailActivity.mInstance.isFinishing());
        assertEquals(MyGroupActivity.class.getName(), started(order).getComponent().getClassName());
    }

    @Test
    public void goodsOrderFromGoodsDetailsAndCardPayment() throws Exception {
        GoodsEntity goods = new GoodsEntity();
        goods.goodsId = "901";
        goods.goodsName = "有机大米";
        goods.goodsPrice = "39.9";
        // the intent GoodsDetailActivity builds on buy_btn
        Intent intent = new Intent().putExtra("entity", goods)
                .putExtra("type", 1).putExtra("shopId", "31");
        // Type 1 with a GoodsEntity makes the order screen price a goods item instead of a deal.
        GroupBuyOrderActivity order = launch(GroupBuyOrderActivity.class, intent);
        order.findViewById(R.id.btn_plus).performClick();
        // One tap gives 2 items, so the total is 2 × 39.9 = 79.8.
        assertEquals("￥79.8", text(order, R.id.total_price));
        // The card button opens the web payment page and carries the same total in its pay extra.
        order.findViewById(R.id.btn_submit1).performClick();
        Intent card = started(order);
        assertEquals(WebView2Activity.class.getName(), card.getComponent().getClassName());
        assertEquals("79.8", card.getStringExtra("pay"));
        order.findViewById(R.id.btn_submit).performClick();
        // Waits for two rows for goods 901 and checks the second one, which is still unpaid, with
        // the screen left open.
        await(() -> server.find("goodsOrders", "goodsId", "901").size() == 2);
        JSONObject placed = server.find("goodsOrders", "goodsId", "901").get(1);
        assertEquals("79.8", placed.getString("totalprice"));
        assertEquals("未支付", placed.getString("orderStatus"));
        assertFalse(order.isFinishing());
    }

    @Test
    public void myGroupBuysPayAnUnpaidOrderAndShowDetails() {
        MyGroupActivity mine = myGroupBuys();
        ListView list = mine.findViewById(R.id.groupBuyListView);
        // The status text is itself the pay button. idle() runs the payment work posted to the
        // main looper before the row is read again.
        row(list, 0).findViewById(R.id.orderStatu).performClick();
        idle();
        assertEquals("未支付", text(row(list, 0), R.id.orderStatu));
        PayUtil.setAnswerPaid(true);
        row(list, 0).findViewById(R.id.orderStatu).performClick();
        idle();
        assertEquals("已支付", text(row(list, 0), R.id.orderStatu));
        // Row 1 is the paid order; its details show 88 in total and 2 deliveries.
        row(list, 1).findViewById(R.id.layout_item).performClick();
        GroupOrderDetailsActivity details = launch(GroupOrderDetailsActivity.class, started(mine));
        await(() -> text(details, R.id.Status).equals("已支付"));
        assertEquals("合计：￥88", text(details, R.id.total));
        assertEquals("2", text(details, R.id.orderPeiSNum));
    }

    @Test
    public void bookingADeliveryLowersTheRemainingCount() throws Exception {
        MyGroupActivity mine = myGroupBuys();
        ListView list = mine.findViewById(R.id.groupBuyListView);
        // layout_1 of the paid order starts the delivery booking, and its intent is kept so the
        // result can be returned to it later.
        row(list, 1).findViewById(R.id.layout_1).performClick();
        Intent request = started(mine);
        GroupPeiSongActivity booking = launch(GroupPeiSongActivity.class, request);
        assertEquals("2", text(booking, R.id.peisongCount));
        // The address is checked before the date, so each tap shows the toast for the next missing
        // field.
        booking.findViewById(R.id.peisongbtn).performClick();
        assertEquals("请输入收货地址", toast());
        ((TextView) booking.findViewById(R.id.peisong_addr)).setText("1号楼101");
        booking.findViewById(R.id.peisongbtn).performClick();
        assertEquals("请选择送达日期", toast());
        chooseNextYear(booking);
        // kuang2 picks the time slot that starts at 14:00.
        booking.findViewById(R.id.kuang2).performClick();
        booking.findViewById(R.id.peisongbtn).performClick();
        await(booking::isFinishing);
        // Booking one delivery takes the remaining count from 2 to 1 and adds a third delivery row
        // for order 601, at index 2.
        assertEquals(1, server.first("orders", "orderId", "601").getInt("distributionSurplusNum"));
        assertEquals("14:00", server.find("distributions", "orderId", "601").get(2).getString("sendStartTime"));
        // Handing the booking result back makes the list row show the new count.
        shadowOf(mine).receiveResult(request, Activity.RESULT_OK, shadowOf(booking).getResultIntent());
        assertEquals("剩余配送次数：1", text(row(list, 1), R.id.gnum));
    }

    @Test
    public void groupBuyDeliveriesShowTheirTrailTakeARatingAndCancel() throws Exception {
        MyGroupActivity mine = myGroupBuys();
        // layout_2 of the paid order opens its delivery records.
        row((ListView) mine.findViewById(R.id.groupBuyListView), 1).findViewById(R.id.layout_2).performClick();
        MyPeiSoRecordActivity records = launch(MyPeiSoRecordActivity.class, started(mine));
        ListView list = records.findViewById(R.id.groupBuyListView);
        await(() -> list.getAdapter().getCount() == 2);
        // The first record opens its trail, whose second step is the signed-for delivery.
        click(list, 0);
        GroupPsWuliuActivity trail = launch(GroupPsWuliuActivity.class, started(records));
        ListView steps = trail.findViewById(R.id.groupWl);
        await(() -> steps.getAdapter().getCount() == 2);
        assertEquals("已送达，签收人张三", text(row(steps, 1), R.id.wl_content));
        // Rating the first record sets isComment on delivery 702, and once the result returns, its
        // rate button is hidden.
        row(list, 0).findViewById(R.id.pingjiaPeisong).performClick();
        Intent rate = started(records);
        GroupPSEvaluateActivity rating = launch(GroupPSEvaluateActivity.class, rate);
        evaluate(rating, "送得很快");
        await(rating::isFinishing);
        assertEquals(1, server.first("distributions", "distributionId", "702").getInt("isComment"));
        shadowOf(records).receiveResult(rate, shadowOf(rating).getResultCode(), shadowOf(rating).getResultIntent());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.pingjiaPeisong).getVisibility());
        // Cancelling the second record sets delivery 701 to status 4 and gives its count back, so
        // order 601 has 2 + 1 = 3 remaining.
        row(list, 1).findViewById(R.id.cancelPeisong).performClick();
        await(records::isFinishing);
        assertEquals(4, server.first("distributions", "distributionId", "701").getInt("distributionStatus"));
        assertEquals(3, server.first("orders", "orderId", "601").getInt("distributionSurplusNum"));
    }

    @Test
    public void evaluatingAnOrderNeedsStarsAndText() throws Exception {
        MyGroupActivity mine = myGroupBuys();
        row((ListView) mine.findViewById(R.id.groupBuyListView), 1).findViewById(R.id.layout_3).performClick();
        GroupOrderEvaluateActivity rating = launch(GroupOrderEvaluateActivity.class, started(mine));
        // Stars are checked before text. setRating(4) is stored as the string 4.0.
        rating.findViewById(R.id.evaluteSubmit).performClick();
        assertEquals("请输入评价星级！", toast());
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        rating.findViewById(R.id.evaluteSubmit).performClick();
        assertEquals("请输入评价内容！", toast());
        evaluate(rating, "牛奶新鲜");
        await(rating::isFinishing);
        JSONObject order = server.first("orders", "orderId", "601");
        assertEquals(1, order.getInt("isComment"));
        assertEquals("4.0", order.getString("starLevel"));
    }

    @Test
    public void goodsOrdersConfirmReceiptCancelAndShowDetails() throws Exception {
        MyGoodsActivity goods = launch(MyGoodsActivity.class);
        ListView list = goods.findViewById(R.id.groupBuyListView);
        await(() -> list.getAdapter().getCount() == 2);
        // Row 1's service button asks for confirmation, and confirming marks order 801 completed
        // both on the server and in the row.
        row(list, 1).findViewById(R.id.serviceBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        await(() -> "已完成".equals(text(row(list, 1), R.id.orderStatu)));
        assertEquals("已完成", server.first("goodsOrders", "orderId", "801").getString("orderStatus"));
        // layout_4 then deletes the same order after its own confirmation, leaving one row.
        row(list, 1).findViewById(R.id.layout_4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        await(() -> list.getAdapter().getCount() == 1);
        assertNull(server.first("goodsOrders", "orderId", "801"));
        // The remaining order's details show its address and a total of 59.
        row(list, 0).findViewById(R.id.layout_item).performClick();
        MyGoodsOrderDetailsActivity details = launch(MyGoodsOrderDetailsActivity.class, started(goods));
        await(() -> text(details, R.id.orderAddress).equals("1期2栋3单元4层501室"));
        assertEquals("合计：￥59", text(details, R.id.total));
    }

    @Test
    public void goodsOrderDeliveryBookingAndTrailUseTheGoodsAddresses() throws Exception {
        MyGoodsActivity goods = launch(MyGoodsActivity.class);
        ListView list = goods.findViewById(R.id.groupBuyListView);
        await(() -> list.getAdapter().getCount() == 2);
        row(list, 1).findViewById(R.id.layout_1).performClick();
        GroupPeiSongActivity booking = launch(GroupPeiSongActivity.class, started(goods));
        // For a goods order the booking hides its R.id.layout section, and the booking completes
        // without any kuang2 tap.
        assertEquals(View.GONE, booking.findViewById(R.id.layout).getVisibility());
        ((TextView) booking.findViewById(R.id.peisong_addr)).setText("1号楼101");
        chooseNextYear(booking);
        booking.findViewById(R.id.peisongbtn).performClick();
        await(booking::isFinishing);
        // Booking marks order 801 with temp1 set to 1.
        assertEquals("1", server.first("goodsOrders", "orderId", "801").getString("temp1"));
        // Row 0, the other goods order, opens records that hold one delivery with a single shipped
        // step.
        row(list, 0).findViewById(R.id.layout_2).performClick();
        MyPeiSoRecordActivity records = launch(MyPeiSoRecordActivity.class, started(goods));
        ListView rows = records.findViewById(R.id.groupBuyListView);
        await(() -> rows.getAdapter().getCount() == 1);
        assertEquals("花生油", text(row(rows, 0), R.id.myps_name));
        click(rows, 0);
        GroupPsWuliuActivity trail = launch(GroupPsWuliuActivity.class, started(records));
        ListView steps = trail.findViewById(R.id.groupWl);
        await(() -> steps.getAdapter().getCount() == 1);
        assertEquals("商家已发货", text(row(steps, 0), R.id.wl_content));
    }

    @Test
    public void flashSalesLoadMoreAndBuy() {
        // Flash sales load for the community stored as cell code 21.
        prefs().setCellCode(21);
        QiangGouActivity sales = launch(QiangGouActivity.class);
        ListView list = sales.findViewById(R.id.listView_qianggou);
        await(() -> list.getAdapter().getCount() == 4);
        row(list, 0); // lays the rows out, as the screen shows them
        View pull = sales.findViewById(R.id.mPullRefreshView);
        // DOWN at y 300, MOVE to 100 and UP pull the list up by 200 px, which loads the next page,
        // so 4 + 2 = 6 rows.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
        await(() -> list.getAdapter().getCount() == 6);
        click(list, 3);
        QiangGouDetailActivity detail = launch(QiangGouDetailActivity.class, started(sales));
        await(() -> text(detail, R.id.title).equals("幸福生活馆"));
        assertEquals("家电清洗", text(detail, R.id.textView_title));
        detail.findViewById(R.id.store_phone).performClick();
        // The phone button asks first, and the positive button dials once the looper has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("tel:05350000001", started(detail).getData().toString());
        // While unpaid, the buy button keeps its label; after a paid answer it changes to bought.
        detail.findViewById(R.id.button_qiang).performClick();
        idle();
        assertEquals("立即抢购", text(detail, R.id.button_qiang));
        PayUtil.setAnswerPaid(true);
        detail.findViewById(R.id.button_qiang).performClick();
        idle();
        assertEquals("已抢购", text(detail, R.id.button_qiang));
    }

    @Test
    public void myFlashSaleBuysShowCodeAndUse() {
        MyBuyActivity mine = launch(MyBuyActivity.class);
        ListView list = mine.findViewById(R.id.myBuyListView);
        await(() -> list.getAdapter().getCount() == 2);
        // Row 0 shows its code with the label and is verified; row 1 is not verified.
        assertEquals("抢购码：QG0002", text(row(list, 0), R.id.textView_panicCode));
        assertEquals("已验证", text(row(list, 0), R.id.textView_useFlag));
        assertEquals("未验证", text(row(list, 1), R.id.textView_useFlag));
        // Opening a sale that was already bought shows the bought label, and the button is not
        // clickable.
        click(list, 1);
        QiangGouDetailActivity detail = launch(QiangGouDetailActivity.class, started(mine));
        await(() -> text(detail, R.id.button_qiang).equals("已抢购"));
        assertFalse(detail.findViewById(R.id.button_qiang).isClickable());
    }

    @Test
    public void claimedCouponShowsInMyTickets() {
        YouHuiQuanActivity coupons = launch(YouHuiQuanActivity.class);
        ListView list = coupons.findViewById(R.id.youhuiListView);
        await(() -> list.getAdapter().getCount() == 2);
        // Claiming the first coupon finishes the detail screen with a success toast. The intent
        // that screen started then opens my tickets.
        click(list, 0);
        YouHuiQuanDetailActivity detail = launch(YouHuiQuanDetailActivity.class, started(coupons));
        await(() -> text(detail, R.id.youhui_title).equals("超市满100减20"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.get_btn).getVisibility());
        detail.findViewById(R.id.get_btn).performClick();
        await(detail::isFinishing);
        assertEquals("领取成功", toast());
        MyTicketActivity tickets = launch(MyTicketActivity.class, started(detail));
        ListView mine = tickets.findViewById(R.id.myTicketListView);
        await(() -> mine.getAdapter().getCount() == 2);
        // The first ticket is the claimed coupon; its details show it as claimed and hide the
        // claim button.
        click(mine, 0);
        YouHuiQuanDetailActivity claimed = launch(YouHuiQuanDetailActivity.class, started(tickets));
        await(() -> text(claimed, R.id.tv_state).equals("已领取"));
        assertEquals("超市满100减20", text(claimed, R.id.youhui_title));
        assertEquals(View.GONE, claimed.findViewById(R.id.get_btn).getVisibility());
    }

    /** GroupBuyOrderActivity for the first deal, reached from its details as a user does. */
    private GroupBuyOrderActivity orderScreen() {
        GroupBuyActivity deals = launch(GroupBuyActivity.class);
        ListView list = deals.findViewById(R.id.groupBuyListView);
        await(() -> list.getAdapter().getCount() == 3);
        click(list, 0);
        GroupBuyDetailActivity detail = launch(GroupBuyDetailActivity.class, started(deals));
        // Waits for the remaining count so the details have loaded before buy is tapped.
        await(() -> text(detail, R.id.productNum).equals("剩余数量：3"));
        detail.findViewById(R.id.buy_btn).performClick();
        return launch(GroupBuyOrderActivity.class, started(detail));
    }

    /** My group-buys: the unpaid order 602, then the paid order 601. */
    private MyGroupActivity myGroupBuys() {
        MyGroupActivity mine = launch(MyGroupActivity.class);
        ListView list = mine.findViewById(R.id.groupBuyListView);
        // The list holds two rows before any test adds an order; the unpaid-order test sees three
        // after placing one.
        await(() -> list.getAdapter().getCount() == 2);
        return mine;
    }

    /** Opens the date wheel and picks the same day next year. */
    private void chooseNextYear(Activity booking) {
        // Tapping the date text opens the wheel dialog; okBtn then confirms wheel item 1, which
        // the booking's date check needs.
        booking.findViewById(R.id.riqiText).performClick();
        android.app.Dialog wheel = ShadowDialog.getLatestDialog();
        ((AbWheelView) wheel.findViewById(R.id.wheelView1)).setCurrentItem(1);
        wheel.findViewById(R.id.okBtn).performClick();
    }

    private void idle() {
        // Runs tasks posted to the main looper, such as payment callbacks, before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets four stars and non-empty text together, because the evaluate screen refuses a submit
     * when either is missing.
     */
    private void evaluate(Activity screen, String words) {
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(4);
        ((TextView) screen.findViewById(R.id.evalute)).setText(words);
        screen.findViewById(R.id.evaluteSubmit).performClick();
    }

    /** The row view at a position, after laying the list out. */
    private View row(ListView list, int position) {
        // Laying the list out at 480 × 4000 px creates the child views, so rows can be read or
        // clicked without an attached window. Children are indexed from the first visible
        // position, so a row that is off screen gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void click(ListView list, int position) {
        // Passes the row view, its position, and the position again as the id to the list's
        // item-click listener.
        list.performItemClick(row(list, position), position, position);
    }
}
