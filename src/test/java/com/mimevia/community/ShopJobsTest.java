/*
 * Robolectric tests that walk the shop and order screens one step at a time, checking both what
 * each screen shows and what the backend tables hold. Each test builds a screen with the inherited
 * launch helper, drives it with clicks, touch events or setText, then builds the next screen
 * itself from the intent that started returns, so each hop between screens is checked before it
 * runs. Lists that load in the background are waited on with await and a view condition. Tests
 * that need a user call signIn first, and shopList and openShop give the shop flows a common start
 * with the first page already loaded.
 */
package com.mimevia.community;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mimevia.community.activity.GoodsDetailActivity;
import com.mimevia.community.activity.GroupBuyOrderActivity;
import com.mimevia.community.activity.MyOrderActivity;
import com.mimevia.community.activity.MyStartActivityActivity;
import com.mimevia.community.activity.NearShopActivity;
import com.mimevia.community.activity.OrderDetailsActivity;
import com.mimevia.community.activity.OrderDiscussActivity;
import com.mimevia.community.activity.OrderEvaluateActivity;
import com.mimevia.community.activity.PlaceOrderActivity;
import com.mimevia.community.activity.ShopDetailsActivity;
import com.mimevia.community.activity.SpringBoardrActivity;
import com.mimevia.community.activity.ToolsLifeActivity;
import com.mimevia.community.activity.WebViewActivity;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.CommonEntity;
import com.mimevia.community.entity.GoodsEntity;
import com.mimevia.community.utils.record.RecordUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

public class ShopJobsTest extends ScreenTestBase {

    @Test
    public void lifeTabCategoryOpensShopList() {
        NearShopActivity life = launch(NearShopActivity.class);
        // The order of grids matches the expected sizes below: the two home-service grids hold 2
        // and 3 cells, then 6 public and 8 life cells.
        int[] sizes = new int[4];
        int[] grids = {R.id.jujia1, R.id.jujia2, R.id.gonggong, R.id.life};
        for (int i = 0; i < 4; i++) {
            sizes[i] = ((AdapterView<?>) life.findViewById(grids[i])).getCount();
        }
        assertArrayEquals(new int[] {2, 3, 6, 8}, sizes);
        AdapterView<?> grid = (AdapterView<?>) life.findViewById(R.id.jujia1);
        // getView with a null convertView builds a fresh cell straight from the adapter, so its
        // texts and icon can be read whether or not the grid has laid it out.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("送水", ((TextView) cell.findViewById(R.id.homeName)).getText().toString());
        ImageView icon = (ImageView) cell.findViewById(R.id.homeImg);
        // getCreatedFromResId checks which drawable resource the icon came from, not only that an
        // icon is present.
        assertEquals(R.drawable.jujia_01, shadowOf(icon.getDrawable()).getCreatedFromResId());
        grid.performItemClick(cell, 0, 0);
        Intent next = started(life);
        assertEquals(SpringBoardrActivity.class.getName(), next.getComponent().getClassName());
        // The tapped category travels on as the serializable "model" extra, which the shop list
        // uses to choose its shops.
        assertEquals("送水", ((CommonEntity) next.getSerializableExtra("model")).getName());
    }

    @Test
    public void shopListPagesAndFilters() {
        final SpringBoardrActivity shops = shopList();
        final ListView list = (ListView) shops.findViewById(R.id.springBoardListView);
        pullUp(shops.findViewById(R.id.mPullRefreshView));
        // shopList has already waited for 10 rows, so one pull-up must add exactly 2 more.
        await(() -> list.getCount() == 12);
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.Sname)).getText().toString());
        }
        // A set of 12 distinct names shows that the second page repeats no shop from the first.
        assertEquals(12, names.size());
        pick(shops, R.id.gpLinear, 1); // 认证
        // After the first filter the list must drop from 12 rows to 6, and after the second filter
        // it must grow to 8.
        await(() -> list.getCount() == 6);
        pick(shops, R.id.gLinear2, 2); // 全部
        await(() -> list.getCount() == 8);
        assertEquals("全部", ((TextView) shops.findViewById(R.id.gValue2)).getText().toString());
        // Position 7 is the last of the 8 rows left after filtering, and its shop id must be
        // "114".
        list.performItemClick(null, 7, 7);
        assertEquals("114", started(shops).getStringExtra("shopId"));
    }

    @Test
    public void shopDetailsShowGoodsAndLeadOn() {
        final ShopDetailsActivity shop = openShop(0);
        assertEquals("0535-6000101,13900000101", text(shop, R.id.shop_phone));
        assertEquals("迎春大街3号", text(shop, R.id.shop_address));
        assertEquals("桶装水&矿泉水，\"半小时\"送到家", text(shop, R.id.shop_desc));
        ViewGroup slides = (ViewGroup) shop.findViewById(R.id.mAbSlidingPlayView);
        // The sliding view's first child holds the slides, so a count of 2 means both shop photos
        // were added.
        assertEquals(2, ((ViewGroup) slides.getChildAt(0)).getChildCount()); // its two photos
        final ListView goods = (ListView) shop.findViewById(R.id.mylistView);
        assertEquals(5, goods.getCount());
        pullUp(shop.findViewById(R.id.mPullRefreshView));
        // The goods list starts with 5 rows and one pull-up brings it to 7, so row 6 tapped below
        // comes from the second page.
        await(() -> goods.getCount() == 7);
        shop.findViewById(R.id.phone).performClick();
        // The phone button opens a popup that offers each number, and phone2 is the second of the
        // two numbers shown above, so the dial intent must carry 13900000101.
        popup().getContentView().findViewById(R.id.phone2).performClick();
        assertEquals("tel:13900000101", started(shop).getData().toString());
        goods.performItemClick(null, 6, 6);
        assertEquals("山泉水", ((GoodsEntity) started(shop).getSerializableExtra("entity")).goodsName);
        shop.findViewById(R.id.orderBtn).performClick();
        assertEquals("101", started(shop).getStringExtra("shopId"));
        shop.findViewById(R.id.looks).performClick();
        // The reviews screen is built from the intent that the "looks" click started, so the shop
        // id it needs comes from the shop screen.
        OrderDiscussActivity reviews = launch(OrderDiscussActivity.class, started(shop));
        ListView discuss = (ListView) reviews.findViewById(R.id.discussListView);
        assertEquals(3, discuss.getCount());
        View first = discuss.getAdapter().getView(0, null, discuss);
        assertEquals(5f, ((RatingBar) first.findViewById(R.id.Ostars)).getRating(), 0);
    }

    @Test
    public void uncertifiedShopWithoutPhone() {
        // Row 1 of the first page is a shop with no phone number, so the dial button only shows a
        // toast and ordering is switched off.
        ShopDetailsActivity shop = openShop(1);
        assertEquals("暂无号码", text(shop, R.id.shop_phone));
        shop.findViewById(R.id.phone).performClick();
        assertEquals("暂无号码,无法拨打!", toast());
        assertFalse(shop.findViewById(R.id.orderBtn).isClickable());
    }

    @Test
    public void goodsDetailBuyOpensGroupBuyOrder() {
        ShopDetailsActivity shop = openShop(0);
        ((ListView) shop.findViewById(R.id.mylistView)).performItemClick(null, 0, 0);
        final GoodsDetailActivity goods = launch(GoodsDetailActivity.class, started(shop));
        // The goods detail fills its texts after a background load, so the test waits for a
        // non-empty name before checking the fields.
        await(() -> text(goods, R.id.store_name).length() > 0);
        assertEquals("18.9升桶装水", text(goods, R.id.store_name));
        assertEquals("￥12", text(goods, R.id.new_price));
        assertEquals("/桶", text(goods, R.id.goodsUnit));
        assertEquals("迎春大街3号", text(goods, R.id.store_addr));
        goods.findViewById(R.id.buy_btn).performClick();
        Intent buy = started(goods);
        assertEquals(GroupBuyOrderActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("201", ((GoodsEntity) buy.getSerializableExtra("entity")).goodsId);
        // type 1 is the value the buy button puts on the intent, checked together with the goods
        // id and the shop id.
        assertEquals(1, buy.getIntExtra("type", 0));
        assertEquals("101", buy.getStringExtra("shopId"));
    }

    @Test
    public void placeOrderWithVoiceNoteShowsInMyOrders() throws Exception {
        signIn("1");
        final ShopDetailsActivity shop = openShop(0);
        shop.findViewById(R.id.orderBtn).performClick();
        final PlaceOrderActivity order = launch(PlaceOrderActivity.class, started(shop));
        // The name is already filled from the user who signed in with id "1".
        assertEquals("张三", text(order, R.id.Order_name));
        ((TextView) order.findViewById(R.id.Order_address)).setText("1*3#2-6-601");
        ((TextView) order.findViewById(R.id.Order_details)).setText("送三桶水");
        View record = order.findViewById(R.id.Order_record);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Thread.sleep passes real time, not looper time, so the button is held for 1.3 s of wall
        // clock between press and release.
        Thread.sleep(1300);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.VISIBLE, order.findViewById(R.id.bofang_btn).getVisibility());
        // Robolectric's recorder writes no sound: the test puts the note where it would be
        Field recorder = PlaceOrderActivity.class.getDeclaredField("recordUtil");
        recorder.setAccessible(true);
        FileOutputStream out = new FileOutputStream(((RecordUtil) recorder.get(order)).getFilePath());
        // These five bytes are what the submit must carry to the server: recordMsg below is
        // compared, after trim, with their expected encoded form.
        out.write(new byte[] {'#', '!', 'A', 'M', 'R'});
        out.close();
        order.findViewById(R.id.order_Btn).performClick();
        await(() -> order.isFinishing());
        // A successful submit finishes both the order screen and the shop screen that opened it.
        assertTrue(shop.isFinishing());
        // first looks up an orders row whose orderDetail is the text typed above, which is how the
        // new order is found among the rows already seeded.
        JSONObject stored = server.first("orders", "orderDetail", "送三桶水");
        assertEquals("IyFBTVI=", stored.getString("recordMsg").trim());
        final MyOrderActivity mine = launch(MyOrderActivity.class, started(order));
        final ListView rows = (ListView) mine.findViewById(R.id.order_list);
        await(() -> rows.getCount() > 0);
        assertEquals("清泉送水站", rowText(rows, 0, R.id.Oname));
        // The new order appears at row 0 of the signed-in user's list with the state 待处理.
        assertEquals("待处理", rowText(rows, 0, R.id.Ostate));
    }

    @Test
    public void myOrdersConfirmReceiptAndShowDetails() throws Exception {
        signIn("1");
        MyOrderActivity mine = launch(MyOrderActivity.class);
        final ListView rows = (ListView) mine.findViewById(R.id.order_list);
        // User "1" has three seeded orders, and row 0 is the one that offers a receipt button.
        await(() -> rows.getCount() == 3);
        TextView receive = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.serviceBtn);
        assertEquals("收  货", receive.getText().toString());
        receive.performClick();
        // Confirming in the dialog changes row 0 on screen, and order 303 in the orders table, to
        // 已完成.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        await(() -> "已完成".equals(rowText(rows, 0, R.id.Ostate)));
        assertEquals("已完成", server.first("orders", "orderId", "303").getString("orderStatus"));
        // Row 1 is order 302, as the order number checked on the detail screen shows.
        rows.performItemClick(null, 1, 1);
        final OrderDetailsActivity details = launch(OrderDetailsActivity.class, started(mine));
        await(() -> text(details, R.id.Status).length() > 0);
        assertEquals("302", text(details, R.id.orderNum));
        assertEquals("1期3栋2单元6层601室", text(details, R.id.orderAddress));
        assertEquals("合计：￥30", text(details, R.id.total));
        // localBtn is the way into the evaluation screen, used in the next test.
        assertEquals(View.VISIBLE, details.findViewById(R.id.localBtn).getVisibility());
    }

    @Test
    public void evaluateFromDetailsMarksThatRow() throws Exception {
        signIn("1");
        MyOrderActivity mine = launch(MyOrderActivity.class);
        final ListView rows = (ListView) mine.findViewById(R.id.order_list);
        await(() -> rows.getCount() == 3);
        rows.performItemClick(null, 1, 1);
        Intent toDetails = started(mine);
        final OrderDetailsActivity details = launch(OrderDetailsActivity.class, toDetails);
        await(() -> details.findViewById(R.id.localBtn).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.localBtn).performClick();
        Intent toEvaluate = started(details);
        final OrderEvaluateActivity evaluate = launch(OrderEvaluateActivity.class, toEvaluate);
        ((RatingBar) evaluate.findViewById(R.id.ratingBar)).setRating(4);
        ((TextView) evaluate.findViewById(R.id.evalute)).setText("送得很快");
        evaluate.findViewById(R.id.evaluteSubmit).performClick();
        await(() -> evaluate.isFinishing());
        // The results are handed back by hand in back-stack order: the evaluation result goes to
        // details first, then the details result goes to the order list, because these screens
        // were built one by one and do not pass results along by themselves.
        shadowOf(details).receiveResult(toEvaluate, Activity.RESULT_OK, shadowOf(evaluate).getResultIntent());
        shadowOf(mine).receiveResult(toDetails, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        // Only row 1 changes: it shows 已评价 and 4 stars, while row 0 keeps 已发货.
        assertEquals("已评价", rowText(rows, 1, R.id.Ostate));
        assertEquals(4f, ((RatingBar) rows.getAdapter().getView(1, null, rows).findViewById(R.id.ratingBar)).getRating(), 0);
        assertEquals("已发货", rowText(rows, 0, R.id.Ostate));
        // The rating of 4 set above is stored on order 302 as the string "4.0".
        assertEquals("4.0", server.first("orders", "orderId", "302").getString("starLevel"));
    }

    @Test
    public void requiredFieldsAreChecked() {
        // The row count is taken before any submit, so the check at the end shows that neither
        // rejected submit added an order.
        int orders = server.table("orders").length();
        // The screen is launched without signIn and with only a shop id, and the order details are
        // left empty, so the submit must stop at the empty-field toast.
        PlaceOrderActivity order = launch(PlaceOrderActivity.class, new Intent().putExtra("shopId", "101"));
        ((TextView) order.findViewById(R.id.Order_phone)).setText("13800000001");
        ((TextView) order.findViewById(R.id.Order_address)).setText("1*3#2-6-601");
        order.findViewById(R.id.order_Btn).performClick();
        assertEquals("参数不能为空!", toast());
        OrderEvaluateActivity evaluate = launch(OrderEvaluateActivity.class,
                new Intent().putExtra("orderId", "302").putExtra("position", 1));
        ((TextView) evaluate.findViewById(R.id.evalute)).setText("好");
        // The rating bar is still 0, so the star check fails before the text check is reached.
        evaluate.findViewById(R.id.evaluteSubmit).performClick();
        assertEquals("请输入评价星级！", toast());
        ((TextView) evaluate.findViewById(R.id.evalute)).setText("");
        ((RatingBar) evaluate.findViewById(R.id.ratingBar)).setRating(3);
        // With 3 stars set and the text cleared, the second check, for the text, now fails.
        evaluate.findViewById(R.id.evaluteSubmit).performClick();
        assertEquals("请输入评价内容！", toast());
        assertEquals(orders, server.table("orders").length());
    }

    @Test
    public void toolsOpenWebPageAndStartActivityScreen() {
        ToolsLifeActivity tools = launch(ToolsLifeActivity.class);
        AdapterView<?> grid = (AdapterView<?>) tools.findViewById(R.id.toolsGridView);
        for (int i = 0; i < grid.getCount(); i++) { // every tile shows its icon
            assertNotNull(((ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.homeImg)).getDrawable());
        }
        // Tile 1 is the train entry, and the web screen must load the URL of entry 1 of the same
        // list.
        grid.performItemClick(null, 1, 1);
        WebViewActivity web = launch(WebViewActivity.class, started(tools));
        CommonEntity train = Macro.getToolsLifeList().get(1);
        assertEquals("火车", text(web, R.id.title));
        assertEquals(train.getUrl(), shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        MyStartActivityActivity start = launch(MyStartActivityActivity.class);
        assertEquals("发起活动", text(start, R.id.title));
        // The activity screen shows a right-hand button, and its back button finishes the screen.
        assertEquals(View.VISIBLE, start.findViewById(R.id.right_btn).getVisibility());
        start.findViewById(R.id.back_btn).performClick();
        assertTrue(start.isFinishing());
    }

    /** The shop list of 送水, as the life tab opens it, with its first page loaded. */
    private SpringBoardrActivity shopList() {
        Intent intent = new Intent().putExtra("model", Macro.getJujiaList1().get(0));
        SpringBoardrActivity shops = launch(SpringBoardrActivity.class, intent);
        final ListView list = (ListView) shops.findViewById(R.id.springBoardListView);
        // The first page of the shop list holds 10 shops.
        await(() -> list.getCount() == 10);
        return shops;
    }

    /**
     * row is a position on the already loaded first page, and the shop screen is returned only
     * once its name is filled.
     */
    private ShopDetailsActivity openShop(int row) {
        SpringBoardrActivity shops = shopList();
        ((ListView) shops.findViewById(R.id.springBoardListView)).performItemClick(null, row, row);
        final ShopDetailsActivity shop = launch(ShopDetailsActivity.class, started(shops));
        await(() -> text(shop, R.id.shop_name).length() > 0);
        return shop;
    }

    private static PopupWindow popup() {
        // The latest popup window shown anywhere in the application is taken to be the one the
        // last click opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Chooses an entry of the filter bar's drop-down. */
    private void pick(Activity screen, int bar, int position) {
        screen.findViewById(bar).performClick();
        // The drop-down's items sit in spListview, and position counts from 0 in its list.
        ListView items = (ListView) popup().getContentView().findViewById(R.id.spListview);
        items.performItemClick(null, position, position);
    }

    /** A drag upwards on a pull-to-refresh view, its list scrolled to the end: "load more". */
    private void pullUp(View pull) {
        // The second child of the pull-to-refresh view is treated as its scrolling content.
        View content = ((ViewGroup) pull).getChildAt(1);
        if (content instanceof ListView) {
            ((ListView) content).setSelection(((ListView) content).getCount() - 1);
        } else {
            content.scrollTo(0, 100000); // a ScrollView stops at its end
        }
        // Advancing the main looper by 100 ms lets the selection or scroll settle before the drag
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long now = SystemClock.uptimeMillis();
        // The press at y=400 and the release at y=10 share one timestamp and have no move events
        // between them, giving an upward drag of 390 px.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static String rowText(ListView list, int row, int id) {
        // A fresh row is built from the adapter, so the text reflects the adapter's current data
        // even if the list has not been laid out again.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
}
