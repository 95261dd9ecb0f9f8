/*
 * Exercises the main tab shell, both home screens, the mine tab, settings and its sub-screens, the
 * version check, profile editing, sub-account creation and push-message handling under
 * Robolectric. Each test signs in itself, launches a screen, taps views by id, and reads back the
 * started intent, toasts, preferences, the JPush state or the test server's tables. Small static
 * helpers click adapter items, send touch drags and flush the main looper, since many screens post
 * their work there. Static state such as JPushInterface.alias, OnekeyShare.lastShown and
 * MainActivity.tabHost is read directly, and the alias is cleared before each check that needs a
 * fresh value.
 */
package com.mimevia.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.chat.ourtownchat.ChatWebSocketService;
import com.chat.ourtownchat.MyNoticeActivity;
import com.chat.ourtownchat.util.AccountUtil;
import com.mimevia.community.activity.*;
import com.mimevia.community.app.Macro;
import com.mimevia.community.receiver.MyReceiver;
import com.mimevia.community.version.DownloadService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

/** The jobs of the main tabs, home, "mine", settings, version check and push messages. */
public class HomeJobsTest extends ScreenTestBase {

    private static void setText(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /**
     * Clicks an adapter item with a null view, so the screen's listener must work from the
     * position alone. Idling afterwards lets any posted start or dialog happen before the caller
     * checks.
     */
    private static void tapItem(Activity a, int id, int position) {
        AdapterView<?> grid = (AdapterView<?>) a.findViewById(id);
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives null when the screen started nothing, so callers can assert that a tap was blocked.
     */
    private Class<?> startedClass(Activity from) {
        Intent next = started(from);
        return next == null ? null : classOf(next);
    }

    /**
     * Resolves the component class by name so tests compare Class objects. An unknown name fails
     * the test as an AssertionError instead of a checked exception.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends only DOWN and UP, 100 ms apart at the same x, so the pull view sees a jump from fromY
     * to toY. Going from 10 to 600 pulls down; going from 600 to 10 pulls up.
     */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /**
     * Reads the intent of the tab currently selected in MainActivity's static tabHost and turns it
     * into a screen class, which is how the tab checks tell which tab is showing.
     */
    private static Class<?> tabScreen() {
        return classOf(shadowOf(shadowOf(MainActivity.tabHost).getCurrentTabSpec()).getContentAsIntent());
    }

    /**
     * Idles first so that a dialog shown from posted work exists before the latest one is fetched.
     */
    private static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void mainShellSwitchesTabsAndSetsThePushAlias() throws Exception {
        signIn("1");
        prefs().setIS_PUSH(true);
        prefs().setPushAilas("alias1");
        // Cleared before launch so the await proves that MainActivity set the alias from the
        // stored prefs.
        JPushInterface.alias = null;
        MainActivity main = launch(MainActivity.class);
        await(() -> "alias1".equals(JPushInterface.alias));
        assertEquals(HomeActivity1.class, tabScreen());
        // The last button returns to the home tab, so the loop checks both leaving the home tab
        // and coming back to it.
        Class<?>[] tabs = {WuyeActivity.class, NearShopActivity.class, HomePageActivity.class, HomeActivity1.class};
        int[] buttons = {R.id.view2, R.id.view3, R.id.view4, R.id.view1};
        for (int i = 0; i < tabs.length; i++) {
            click(main, buttons[i]);
            assertEquals(tabs[i], tabScreen());
            // Each selected tab's label turns this orange, which shows the highlight followed the
            // selection.
            assertEquals(Color.rgb(220, 99, 0), ((TextView) main.findViewById(buttons[i])).getCurrentTextColor());
        }
        // 6002: the alias is set again a minute later, while the network is up
        Field f = MainActivity.class.getDeclaredField("mAliasCallback");
        f.setAccessible(true);
        JPushInterface.alias = null;
        ((TagAliasCallback) f.get(main)).gotResult(6002, "alias1", null);
        // After 59 s the alias is still unset, and after 61 s in total it is back, which pins the
        // retry delay between those two marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(JPushInterface.alias);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("alias1", JPushInterface.alias);
    }

    @Test
    public void homeTabShowsBannerAndFlashSalesAndOpensThem() throws Exception {
        signIn("1");
        HomeActivity1 home = launch(HomeActivity1.class);
        AdapterView<?> sales = (AdapterView<?>) home.findViewById(R.id.myGridView);
        // Waits for both the 4 flash sales and the first banner title, since the two load
        // separately.
        await(() -> sales.getCount() == 4 && "幸福超市开业".equals(text(home, R.id.gallery_name)));
        assertEquals("幸福小区", text(home, R.id.cellSelectBtn));
        assertEquals(8, ((AdapterView<?>) home.findViewById(R.id.grid_view)).getCount());
        // Launching the home tab records an app-start row on the server that carries the signed-in
        // user's name.
        assertEquals("13800000001", server.first("appStarts", "houseId", "11").getString("username"));
        tapItem(home, R.id.myGridView, 0);
        // Tile 0 of the flash-sale grid passes its panic-buy id, 106, to the detail screen.
        assertEquals(106, started(home).getIntExtra("panicBuyId", 0));
        tapItem(home, R.id.banner_gallery, 4); // the banner loops: 4 is the second picture
        Intent coupon = started(home);
        assertEquals(YouHuiQuanDetailActivity.class, classOf(coupon));
        assertEquals("5", ((com.mimevia.community.entity.YouhuiInfoEntity) coupon.getSerializableExtra("entity")).getYouhuiId());
        tapItem(home, R.id.grid_view, 1);
        assertEquals(QiangGouActivity.class, startedClass(home));
        // pull down reloads the first page, pull up adds the next one
        View pull = home.findViewById(R.id.mPullRefreshView);
        drag(pull, 10, 600);
        // Right after the drag the list is emptied before the first page returns, so the count
        // drops to 0 and then climbs back to 4.
        assertEquals(0, sales.getCount());
        await(() -> sales.getCount() == 4);
        ((android.view.ViewGroup) pull).getChildAt(1).scrollTo(0, 100000); // to the end of the page
        drag(pull, 600, 10);
        // Pulling up appends the next page: 4 + 2 = 6 items, the last with id 101.
        await(() -> sales.getCount() == 6);
        assertEquals(101, ((com.mimevia.community.entity.QiangGouEntity) sales.getItemAtPosition(5)).getId());
    }

    @Test
    public void gatedTilesNeedACertifiedOwnerInHisOwnCommunity() throws Exception {
        signIn("1");
        // With cell code 12, tile 0 starts nothing and shows the notice dialog; with code 11 it
        // opens the cell notices.
        prefs().setCellCode(12);
        HomeActivity1 home = launch(HomeActivity1.class);
        tapItem(home, R.id.grid_view, 0);
        assertNull(started(home));
        assertEquals("温馨提示", ((TextView) latestDialog().findViewById(R.id.dialog_title)).getText().toString());
        prefs().setCellCode(11);
        tapItem(home, R.id.grid_view, 0);
        assertEquals(CellNoticeActivity.class, startedClass(home));
        // Certification flag 2 then blocks tile 3 without starting a screen, while tile 2 only
        // answers with the not-yet-open toast.
        prefs().setCertificationFlag("2");
        tapItem(home, R.id.grid_view, 3);
        assertNull(started(home));
        tapItem(home, R.id.grid_view, 2);
        assertEquals("暂未开放，敬请期待！", toast());
    }

    @Test
    public void oldGridHomeOpensItsScreensAndPicksACommunity() throws Exception {
        signIn("1");
        HomeActivity home = launch(HomeActivity.class);
        assertEquals("首页", text(home, R.id.title));
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.homeGridView);
        // getView with a null convertView builds a fresh tile for each position, so the icons are
        // checked without laying the grid out.
        for (int i = 0; i < grid.getCount(); i++) { // every tile shows its icon
            assertNotNull(((ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.homeImg)).getDrawable());
        }
        tapItem(home, R.id.homeGridView, 2);
        assertEquals(CellNoticeActivity.class, startedClass(home));
        tapItem(home, R.id.homeGridView, 7);
        assertEquals(GroupBuyActivity.class, startedClass(home));
        click(home, R.id.settingBtn);
        assertEquals(MoreActivity.class, startedClass(home));
        click(home, R.id.cellSelectBtn);
        Intent pick = started(home);
        assertEquals(1, pick.getIntExtra("type", 0));
        prefs().setCellName("阳光花园"); // what CellSelectActivity stores for the picked community
        // Returning RESULT_OK with no data makes the home screen reread the community name from
        // prefs.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals("阳光花园", text(home, R.id.cellSelectBtn));
    }

    @Test
    public void mineTabShowsTheProfileAndOpensEachEntry() throws Exception {
        signIn("1");
        prefs().setIntroduce("爱生活");
        HomePageActivity mine = launch(HomePageActivity.class);
        assertEquals("张三", text(mine, R.id.hp_username));
        assertEquals("签名：爱生活", text(mine, R.id.hp_signature));
        // The expected label is looked up in Macro.cerfireMap under "1" instead of being written
        // out, so the check follows that map.
        assertEquals(Macro.cerfireMap.get("1"), text(mine, R.id.hp_isOwner));
        // Entries and screens pair by index, and each click must start exactly the screen at the
        // same position.
        int[] entries = {R.id.myMsg, R.id.addSubAcount, R.id.mydeploy, R.id.myShopOrder, R.id.myGroup, R.id.myGoods, R.id.setting};
        Class<?>[] screens = {MyNoticeActivity.class, AddSubAcountActivity.class, MyPublishActivity.class,
                MyOrderActivity.class, MyBuyActivity.class, MyGoodsActivity.class, MoreActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(mine, entries[i]);
            assertEquals(screens[i], startedClass(mine));
        }
        // The tickets entry stays hidden for user 1.
        assertEquals(View.GONE, mine.findViewById(R.id.myTickets).getVisibility());
        // Signing in as user 2 and launching a fresh screen hides the sub-account entry.
        signIn("2");
        assertEquals(View.GONE, launch(HomePageActivity.class).findViewById(R.id.addSubAcount).getVisibility());
    }

    /**
     * Reaches settings through the mine tab's entry, as a user would, and launches the screen that
     * entry started.
     */
    private MoreActivity openSettings() throws Exception {
        HomePageActivity mine = launch(HomePageActivity.class);
        click(mine, R.id.setting);
        return launch(MoreActivity.class, started(mine));
    }

    @Test
    public void settingsOpenTheirScreensShareAndClearTheCache() throws Exception {
        signIn("1");
        ImageLoader.getInstance().destroy(); // one loader a process: set up again for this test's application
        BaseApplication.mInstance.onCreate();
        File cache = com.nostra13.universalimageloader.utils.StorageUtils.getIndividualCacheDirectory(context());
        cache.mkdirs();
        // 2 × 1024 × 1024 bytes is 2 MB, which settings shows as 2.0M once it measures the cache.
        new FileOutputStream(new File(cache, "picture")).write(new byte[2 * 1024 * 1024]);
        MoreActivity more = openSettings();
        assertEquals("清除缓存（2.0M）", text(more, R.id.tv_cache));
        click(more, R.id.more_about);
        assertEquals(AboutActivity.class, startedClass(more));
        click(more, R.id.more_feedback);
        assertEquals(FeedBackActivity.class, startedClass(more));
        click(more, R.id.change_password);
        assertTrue(started(more).getBooleanExtra("fromMoreActivity", false));
        click(more, R.id.more_share);
        OnekeyShare share = OnekeyShare.lastShown;
        assertEquals(more.getString(R.string.app_name), share.title);
        assertEquals(more.getString(R.string.app_desc), share.text);
        // The share image path must point to a real file on disk.
        assertTrue(new File(share.imagePath).isFile());
        assertEquals("http://share.community.example/admin/mycell/upload/down.htm", share.url);
        click(more, R.id.layout_cleanCache);
        // Confirming the dialog empties the cache, so both the label and the application's cache
        // size read zero.
        latestDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals("清除缓存（0M）", text(more, R.id.tv_cache));
        assertEquals(0, BaseApplication.mInstance.getCacheSize());
    }

    @Test
    public void pushSwitchStoresTheFlagAndStopsOrResumesPush() throws Exception {
        signIn("1");
        prefs().setPushAilas("alias1");
        MoreActivity more = openSettings();
        CheckBox push = (CheckBox) more.findViewById(R.id.pushBtn);
        // Push starts on, so the first click turns it off: the flag is stored as false, JPush
        // stops, and the label flips.
        assertEquals("开", push.getText().toString());
        click(more, R.id.pushBtn);
        assertFalse(prefs().getPushFlag());
        assertTrue(JPushInterface.isPushStopped(more));
        assertEquals("关", push.getText().toString());
        // Cleared so the second click must set the stored alias again when push resumes.
        JPushInterface.alias = null;
        click(more, R.id.pushBtn);
        assertTrue(prefs().getPushFlag());
        assertFalse(JPushInterface.isPushStopped(more));
        assertEquals("alias1", JPushInterface.alias);
    }

    @Test
    public void logoutClearsTheStateClosesTheScreensAndOpensLogin() throws Exception {
        signIn("1");
        prefs().setIS_PUSH(true);
        AccountUtil.saveLoginUser(context(), "张三", "/head/1.png", "t1", "s1", "13800000001", "1");
        Robolectric.buildActivity(MoreActivity.class).setup().destroy(); // settings, then back: chat stays
        assertTrue(AccountUtil.isHasLogin(context()));
        // Nothing has been stopped yet, so the stopped service seen after logout comes from the
        // logout click itself.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        MoreActivity more = openSettings();
        server.table("devices").put(new JSONObject().put("device_id", launch(LoginActivity.class).getM_szUniqueID()).put("user_id", "1")); // as the login bound it
        click(more, R.id.loginOutBtn);
        // Logout stops the chat websocket service and clears the chat login, the app login state,
        // the user id and the push flag.
        assertEquals(ChatWebSocketService.class, classOf(shadowOf(more).getNextStoppedService()));
        assertFalse(AccountUtil.isHasLogin(context()));
        assertFalse(prefs().getLoginState());
        assertEquals("", prefs().getUserId());
        assertFalse(prefs().getIS_PUSH());
        assertTrue(JPushInterface.isPushStopped(more));
        assertTrue(more.isFinishing());
        assertEquals(LoginActivity.class, startedClass(more));
        await(() -> !server.table("devices").getJSONObject(0).has("user_id")); // the device service unties the user
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedForTheInstaller() throws Exception {
        // Category 1 with column1 1.1 is the version row the check reads. The apk bytes are served
        // under the upload prefix plus its downloadUrl.
        server.table("versions").put(new JSONObject().put("category", "1").put("column1", "1.1")
                .put("downloadUrl", "/apk/community-1.1.apk").put("bugModifylist", "修复已知问题"));
        server.files.put("mycell/upload/apk/community-1.1.apk", new byte[50000]);
        signIn("1");
        MoreActivity more = openSettings();
        click(more, R.id.more_version);
        // The prompt appears only after a network round trip, so the test waits for a dialog that
        // is showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题", ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        // The right button accepts the update and starts DownloadService, which the test then runs
        // by hand with flags 0 and start id 1.
        prompt.findViewById(R.id.rightBtn).performClick();
        Intent download = shadowOf(more).getNextStartedService();
        assertEquals(DownloadService.class, classOf(download));
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        await(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installed file holds all 50000 served bytes.
        assertEquals(50000, new File(install[0].getData().getPath()).length());
    }

    @Test
    public void theManualCheckSaysWhenNothingIsNewerOrADownloadRuns() throws Exception {
        signIn("1");
        MoreActivity more = openSettings();
        click(more, R.id.more_version);
        // With no version row added on the server, the check reports that the app is current.
        await(() -> "已是最新版本!".equals(toast()));
        // A RunningServiceInfo naming DownloadService makes the activity manager report that a
        // download is running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(more, DownloadService.class);
        shadowOf((ActivityManager) more.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        click(more, R.id.more_version);
        // The toast is read without waiting, so this case is decided on the tap itself.
        assertEquals("下载正在进行，请等待", toast());
    }

    @Test
    public void editProfileChecksTheFieldsUploadsTheCroppedPhotoAndReturns() throws Exception {
        signIn("1");
        HomePageActivity mine = launch(HomePageActivity.class);
        click(mine, R.id.settingBtn);
        Intent edit = started(mine);
        SetActivity set = launch(SetActivity.class, edit);
        setText(set, R.id.P_name, "");
        click(set, R.id.salebtn);
        assertEquals("昵称不能为空!", toast());
        // camera → crop → the cropped picture comes back
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(set, R.id.take_photo);
        // A cancelled camera result must leave the screen ready for a second try.
        shadowOf(set).receiveResult(started(set), Activity.RESULT_CANCELED, null); // backed out
        click(set, R.id.take_photo);
        Intent camera = started(set);
        shadowOf(set).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));
        Intent crop = started(set);
        // Deletes the saved file and then each parent while deletion succeeds, so it stops at the
        // first folder that is not empty.
        for (File f = new File(crop.getStringExtra("PATH")); f != null && f.delete(); f = f.getParentFile()) {
            // the camera picture SetActivity kept under /sdcard/myImage: not left on the host
        }
        // The cropper instead gets a JPEG written to the app cache, swapped into the same crop
        // intent.
        File picture = new File(context().getCacheDir(), "camera.jpg");
        Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picture));
        CropImageActivity cropper = launch(CropImageActivity.class, crop.putExtra("PATH", picture.getPath()));
        click(cropper, R.id.okBtn);
        // The cropper's own result code and intent are handed back to SetActivity.
        shadowOf(set).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        setText(set, R.id.P_name, "小张");
        setText(set, R.id.i_introduce, "天天好心情");
        click(set, R.id.salebtn);
        await(set::isFinishing);
        String head = prefs().getHeadUrl();
        // The head url stored in prefs, appended to the upload prefix, must name non-empty bytes
        // on the server.
        assertTrue(server.files.get("mycell/upload" + head).length > 0);
        assertEquals("小张", server.first("users", "userId", "1").getString("petname"));
        // No data is passed back; the mine tab still shows the new nickname and signature.
        shadowOf(mine).receiveResult(edit, shadowOf(set).getResultCode(), null);
        assertEquals("小张", text(mine, R.id.hp_username));
        assertEquals("天天好心情", text(mine, R.id.hp_signature));
        // A fresh SetActivity from the same intent loads the uploaded head, replacing the no_pic
        // drawable.
        ImageView avatar = launch(SetActivity.class, edit).findViewById(R.id.photo);
        await(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.no_pic); // from the stand-in
    }

    @Test
    public void aboutShowsTheTextAndDialsTheHotline() throws Exception {
        signIn("1");
        MoreActivity more = openSettings();
        click(more, R.id.more_about);
        AboutActivity about = launch(AboutActivity.class, started(more));
        // The hotline text arrives with the about content, so the test waits for it.
        await(() -> "400-800-1234".equals(text(about, R.id.about_tel)));
        WebView page = (WebView) about.findViewById(R.id.t_webview);
        // The web view is filled through loadDataWithBaseURL, and its data holds the about text.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("维家"));
        click(about, R.id.about_tel);
        // Tapping the number dials it as a tel: URI.
        assertEquals("tel:400-800-1234", started(about).getData().toString());
    }

    @Test
    public void feedbackIsCheckedAndKeptByTheServer() throws Exception {
        signIn("1");
        MoreActivity more = openSettings();
        click(more, R.id.more_feedback);
        FeedBackActivity feedback = launch(FeedBackActivity.class, started(more));
        click(feedback, R.id.right_btn);
        // Empty content is refused first; then 123 fails the phone format check; only a valid
        // number lets the screen finish.
        assertEquals("反馈内容不能为空!", toast());
        setText(feedback, R.id.edit_feedback, "电梯经常停运");
        setText(feedback, R.id.feedback_tel, "123");
        click(feedback, R.id.right_btn);
        assertEquals("手机号格式不正确，请重新输入！", toast());
        setText(feedback, R.id.feedback_tel, "13800000001");
        click(feedback, R.id.right_btn);
        await(feedback::isFinishing);
        // The server row is found by its advice text and keeps the phone number as contactWay.
        assertEquals("13800000001", server.first("advices", "advice", "电梯经常停运").getString("contactWay"));
    }

    @Test
    public void aMasterAccountAddsASubAccount() throws Exception {
        signIn("1");
        HomePageActivity mine = launch(HomePageActivity.class);
        click(mine, R.id.addSubAcount);
        AddSubAcountActivity add = launch(AddSubAcountActivity.class, started(mine));
        setText(add, R.id.activity_add_sub_account_name, "13900000009");
        click(add, R.id.activity_add_sub_account_getCommitNumber);
        await(() -> prefs().getVerificationCode().matches("\\d{4}")); // "null" until the code arrives
        setText(add, R.id.activity_add_sub_account_commitNumber, prefs().getVerificationCode());
        setText(add, R.id.activity_add_sub_account_password, "abc123");
        setText(add, R.id.activity_add_sub_account_Repassword, "abc124");
        click(add, R.id.activity_add_sub_account_commit);
        // The mismatch toast appears while the ID number field is still empty, so the password
        // check comes first.
        assertEquals("两次密码输入不一致", toast());
        setText(add, R.id.activity_add_sub_account_password, "abc123");
        setText(add, R.id.activity_add_sub_account_Repassword, "abc123");
        setText(add, R.id.activity_add_sub_account_userNumber, "370602199001010033");
        click(add, R.id.activity_add_sub_account_commit);
        await(add::isFinishing);
        JSONObject sub = server.first("users", "mobilePhone", "13900000009");
        // The new user is tied to the signed-in user 1 as its master account.
        assertEquals("1", sub.getString("masterAccount"));
        assertEquals("abc123", sub.getString("password"));
    }

    /**
     * Builds an explicit broadcast to MyReceiver, with the JSON payload in JPush's extra and a
     * notification id of 7.
     */
    private static Intent push(String action, String extra) {
        return new Intent(action).setClass(RuntimeEnvironment.getApplication(), MyReceiver.class)
                .putExtra(JPushInterface.EXTRA_EXTRA, extra).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
    }

    @Test
    public void pushMessagesStoreTheCertificationAndOpenTheirScreens() throws Exception {
        signIn("1");
        prefs().setCertificationFlag("2");
        // The cell name is emptied so the await can see it restored.
        prefs().setCellName("");
        // A received type 1 message makes the app refresh the user's data: the certification flag
        // becomes 1 and the community name returns.
        context().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":1,\"houseNum\":\"2-1-302\",\"carport\":\"B-07\"}"));
        await(() -> "幸福小区".equals(prefs().getCellName()));
        assertEquals("1", prefs().getCertificationFlag());
        assertEquals("1-1-101", prefs().getHourseNum()); // as the server has it after the new login
        Class<?>[] screens = {MainActivity.class, GroupBuyActivity.class, SurroundDealsActivity.class,
                YouHuiQuanActivity.class, WyFeeActivity.class};
        // Types 1 to 5 map in order onto the screens array, so screens[type - 1] is the expected
        // screen.
        for (int type = 1; type <= 5; type++) {
            context().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":" + type + "}"));
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[type - 1], classOf(opened));
            // The receiver starts screens from outside an activity, which Android allows only with
            // FLAG_ACTIVITY_NEW_TASK.
            assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }
}
