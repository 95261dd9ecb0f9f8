/*
 * Robolectric tests that drive the account screens against the base class's test server: splash
 * routing, the guide, login, phone and citizen-card registration, password reset, the web
 * citizen-card bridge, city and community choice, owner certification and the status screen. Each
 * test launches an activity, fills fields with type, clicks views, and then checks the next
 * started intent, the latest toast, the preferences or rows in server tables. Work that ends off
 * the main thread is waited for with await before asserting. Helpers at the bottom wrap the splash
 * delay, the login form, toast reading, result hand-back and the JavaScript bridge.
 */
package com.mimevia.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.ourtownchat.ChatWebSocketService;
import com.chat.ourtownchat.db.DbService;
import com.chat.ourtownchat.http.HttpUtil;
import com.chat.ourtownchat.util.AccountUtil;
import com.loopj.android.http.PersistentCookieStore;
import com.mimevia.community.activity.*;
import com.mimevia.community.pinyin.PhoneModel;
import com.mimevia.community.pinyin.SortAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

public class AccountJobsTest extends ScreenTestBase {

    @Test
    public void splashRoutesByLoginState() throws Exception {
        // Without a login the splash opens the guide. After signIn it opens MainActivity. Clearing
        // the community code sends it to the community picker, and then clearing the city code as
        // well sends it to the city picker, so with both codes cleared the city check wins.
        assertEquals(UserGuideActivity.class.getName(), afterSplash());
        await(() -> server.table("devices").length() == 1); // a fresh start registers the device
        signIn("1");
        assertEquals(MainActivity.class.getName(), afterSplash());
        prefs().setCellCode(0);
        assertEquals(CellSelectActivity.class.getName(), afterSplash());
        prefs().setCityCode(0);
        assertEquals(CitySelectActivity.class.getName(), afterSplash());
    }

    @Test
    public void guideEndsAtLoginAndIsShownOnce() {
        UserGuideActivity guide = launch(UserGuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // The guide has four pages, and the button is pressed on the last one, index 3.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        // Idling the main looper lets the page change settle before the click.
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.nextBtn).performClick();
        assertEquals(LoginActivity.class.getName(), started(guide).getComponent().getClassName());
        // The first-run flag is cleared, so a second launch finishes at once and goes straight to
        // login.
        assertFalse(prefs().getisFirst());
        UserGuideActivity again = launch(UserGuideActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(again).getComponent().getClassName());
    }

    @Test
    public void loginChecksInputAndPassword() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.loginBtn).performClick();
        // An empty form is rejected on the device with a toast, while a wrong password is rejected
        // by the server and opens no screen.
        assertEquals("用户名为空！", toastText());
        login = login("13800000001", "000000");
        assertEquals("用户名或密码错误", toastText());
        assertNull(started(login));
    }

    @Test
    public void loginStoresUserFetchesOfflineMessagesAndGoesOn() throws Exception {
        afterSplash(); // a fresh start registers the device that the login binds
        await(() -> server.table("devices").length() == 1);
        // An offline message for user 1 is queued before login so the test can see it fetched,
        // stored locally and removed from the server.
        server.table("offlineMessages").put(new JSONObject("{type:'message',content:'你好',receiver:'1',sender:'2',"
                + "faceOfSender:'',nameOfSender:'李四',group:'',timestamp:1700000000000,id:'m1'}"));
        LoginActivity login = login("13800000001", "123456");
        // A good login goes to city selection and stores the login and push flags and community 11
        // with its name. It also maps the session to user 1 and broadcasts the chat reconnect
        // action.
        assertEquals(CitySelectActivity.class.getName(), started(login).getComponent().getClassName());
        assertTrue(prefs().getLoginState());
        assertTrue(prefs().getIS_PUSH());
        assertEquals(11, prefs().getCellCode());
        assertEquals("幸福小区", prefs().getCellName());
        assertEquals("1", server.sessions.get(AccountUtil.getSession(context())));
        // Waits until the local chat store holds a message between users 1 and 2, after which the
        // server's queue must be empty.
        await(() -> !DbService.getInstance(context()).getChatMessages("1", "2", false, 0, true).isEmpty());
        assertEquals(0, server.table("offlineMessages").length());
        Intent reconnect = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(ChatWebSocketService.ReconnectWebSocketBroadcastAction, reconnect.getAction());
        await(() -> "1".equals(server.table("devices").getJSONObject(0).optString("user_id"))); // bound to the registered device
    }

    @Test
    public void registerByPhoneHandsTheNewAccountBackToLogin() throws Exception {
        // Walks the three registration steps, then hands each result back until the login form
        // holds the new phone number and logs in by itself.
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.register).performClick();
        Intent toRegister = started(login);
        final RegisterActivity register = launch(RegisterActivity.class, toRegister);
        register.findViewById(R.id.tv_agree).performClick();
        AgreeActivity agree = launch(AgreeActivity.class, started(register));
        assertTrue(text(agree, R.id.read).startsWith("社区服务用户注册协议"));
        type(register, R.id.regMobile, "13900000009");
        register.findViewById(R.id.getCode).performClick();
        // The code button turns into a countdown once the code request succeeds.
        await(() -> text(register, R.id.getCode).endsWith("秒后重新获取"));
        type(register, R.id.code, "000000");
        register.findViewById(R.id.nextBtn).performClick();
        assertEquals("验证码错误,请重新获取！", toastText());
        // The code the app stored is accepted only with the number it was sent to, so a different
        // number opens no screen.
        type(register, R.id.code, prefs().getVerificationCode());
        type(register, R.id.regMobile, "13900000008");
        register.findViewById(R.id.nextBtn).performClick();
        assertNull(started(register));
        type(register, R.id.regMobile, "13900000009");
        register.findViewById(R.id.nextBtn).performClick();
        Intent toStep2 = started(register);
        final RegisterActivity2 step2 = launch(RegisterActivity2.class, toStep2);
        type(step2, R.id.nickname, "新邻居ab");
        type(step2, R.id.regPsw, "pass99");
        type(step2, R.id.regSurePsw, "pass99");
        type(step2, R.id.email, "new@mail.test");
        step2.findViewById(R.id.regBtn).performClick();
        // Registration answers asynchronously, so the test waits for step 3 to be started.
        await(() -> shadowOf(step2).peekNextStartedActivity() != null);
        Intent toStep3 = started(step2);
        RegisterActivity3 step3 = launch(RegisterActivity3.class, toStep3);
        step3.findViewById(R.id.startBtn).performClick();
        // Results go back innermost first, matching the order in which the screens were started
        // for a result.
        handBack(step3, step2, toStep3);
        handBack(step2, register, toStep2);
        handBack(register, login, toRegister);
        assertEquals("13900000009", text(login, R.id.loginName));
        // No click happens here: receiving the result starts the login, and the test waits for its
        // answer.
        awaitAnswer(login);
        assertEquals(CitySelectActivity.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void citizenCardNumberMustHave16Digits() {
        Register1Activity card = launch(Register1Activity.class);
        // A 15-digit card number is refused with a toast; the 16-digit one passes and step 2 shows
        // it.
        type(card, R.id.code1, "370602000000000");
        card.findViewById(R.id.nextBtn).performClick();
        assertEquals("请输入正确的市民卡号", ShadowToast.getTextOfLatestToast());
        type(card, R.id.code1, "3706020000000009");
        card.findViewById(R.id.nextBtn).performClick();
        RegisterActivity2 step2 = launch(RegisterActivity2.class, started(card));
        assertEquals("已验证市民卡号:3706020000000009", text(step2, R.id.phone_number));
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.forgetPsw).performClick();
        final AlterActivity alter = launch(AlterActivity.class, started(login));
        type(alter, R.id.alterMobile, "13800000001");
        alter.findViewById(R.id.getCode).performClick();
        // Waits until the stored code is no longer the text "null", which marks that the code has
        // arrived.
        await(() -> !"null".equals(prefs().getVerificationCode()));
        type(alter, R.id.code, prefs().getVerificationCode());
        type(alter, R.id.alterMobile, "13800000002");
        alter.findViewById(R.id.alterBtn).performClick();
        // The reset refuses a number other than the one the code was sent to.
        assertNull(started(alter));
        type(alter, R.id.alterMobile, "13800000001");
        alter.findViewById(R.id.alterBtn).performClick();
        final AltertwoActivity two = launch(AltertwoActivity.class, started(alter));
        type(two, R.id.alterPsw, "newpw1");
        type(two, R.id.alterSurePsw, "newpw1");
        two.findViewById(R.id.alterBt).performClick();
        await(() -> shadowOf(two).peekNextStartedActivity() != null);
        assertEquals(AlterThreeActivity.class.getName(), started(two).getComponent().getClassName());
        // A successful reset finishes the first reset screen; afterwards the old password fails
        // and the new one logs in.
        assertTrue(alter.isFinishing());
        login("13800000001", "123456");
        assertEquals("用户名或密码错误", toastText());
        assertEquals(CitySelectActivity.class.getName(),
                started(login("13800000001", "newpw1")).getComponent().getClassName());
    }

    @Test
    public void citizenCardWebLoginRoutesByThePageAnswer() throws Exception {
        // With temp 1 the bridge passes the card id on in an intent; ResultActivity, launched with
        // it, logs in as user 3 and turns push on. With temp 0 and an empty card the bridge opens
        // Result1Activity instead.
        Intent next = bridge("{\"cardid\":\"3706020000000003\",\"temp\":\"1\"}");
        assertEquals("3706020000000003", next.getStringExtra("cardid"));
        ResultActivity result = launch(ResultActivity.class, next);
        awaitAnswer(result);
        assertEquals(CitySelectActivity.class.getName(), started(result).getComponent().getClassName());
        assertEquals("3", prefs().getUserId());
        assertTrue(prefs().getIS_PUSH());
        assertEquals(Result1Activity.class.getName(), bridge("{\"cardid\":\"\",\"temp\":\"0\"}").getComponent().getClassName());
    }

    @Test
    public void cityThenCommunityChoiceIsStored() {
        final CitySelectActivity city = launch(CitySelectActivity.class);
        final ListView cities = (ListView) city.findViewById(R.id.country_lvcountry);
        // Cities load asynchronously. Of the five entries, index 2 is checked by name and the Y
        // section starts at 4, and clicking position 4 stores city code 1.
        await(() -> cities.getAdapter().getCount() == 5);
        assertEquals("北京市", ((PhoneModel) cities.getAdapter().getItem(2)).getName());
        assertEquals(4, ((SortAdapter) cities.getAdapter()).getPositionForSection('Y'));
        cities.performItemClick(null, 4, 4);
        assertEquals(1, prefs().getCityCode());
        final CellSelectActivity cell = launch(CellSelectActivity.class, started(city));
        final ListView cells = (ListView) cell.findViewById(R.id.cellGridView);
        await(() -> cells.getAdapter().getCount() == 2);
        cells.performItemClick(null, 1, 1);
        assertEquals(12, prefs().getCellCode());
        assertEquals("阳光花园", prefs().getCellName());
        Intent main = started(cell);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Masking out every flag but CLEAR_TOP checks that the main screen is opened with it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void communityPickedForResultReturns() throws Exception {
        signIn("1");
        // Extra type 1 asks for a pick returned as a result: choosing a row sets RESULT_OK and
        // finishes the picker.
        final CellSelectActivity cell = launch(CellSelectActivity.class, new Intent().putExtra("type", 1));
        final ListView cells = (ListView) cell.findViewById(R.id.cellGridView);
        await(() -> cells.getAdapter().getCount() == 2);
        cells.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(cell).getResultCode());
        assertTrue(cell.isFinishing());
    }

    @Test
    public void ownerCertificationChecksFieldsAndReachesServer() throws Exception {
        signIn("2");
        ValidationActivity v = launch(ValidationActivity.class);
        v.findViewById(R.id.v_sure).performClick();
        assertEquals("业主姓名为空！", ShadowToast.getTextOfLatestToast());
        // Field ids and values are paired by index, so the two arrays must keep the same length
        // and order.
        int[] ids = {R.id.v_name, R.id.v_phone, R.id.v_idcard, R.id.v_dong, R.id.v_danyuan, R.id.v_ceng, R.id.v_hao};
        String[] values = {"李四", "13800000002", "370602198502020022", "3", "2", "5", "502"};
        for (int i = 0; i < ids.length; i++) {
            type(v, ids[i], values[i]);
        }
        v.findViewById(R.id.v_sure).performClick();
        // The stored row shows the request carried the signed-in user 2, house id 11 and room 502.
        await(() -> server.table("certifications").length() == 1);
        JSONObject row = server.table("certifications").getJSONObject(0);
        assertEquals("2", row.getString("userId"));
        assertEquals("11", row.getString("houseId"));
        assertEquals("502", row.getString("roomNum"));
    }

    @Test
    public void statusScreenBackFinishes() {
        StatusShowActivity status = launch(StatusShowActivity.class);
        ViewGroup root = (ViewGroup) status.findViewById(android.R.id.content);
        ((ViewGroup) root.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(status.isFinishing());
    }

    /** Lets WelcomActivity's 2 s pass and names the screen it opens. */
    private String afterSplash() {
        WelcomActivity welcome = launch(WelcomActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return started(welcome).getComponent().getClassName();
    }

    /** Logs in through LoginActivity's form, with the cookie store WelcomActivity sets up. */
    private LoginActivity login(String name, String psw) {
        HttpUtil.getClient().setCookieStore(new PersistentCookieStore(context()));
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.loginName, name);
        type(login, R.id.loginPsw, psw);
        login.findViewById(R.id.loginBtn).performClick();
        awaitAnswer(login);
        return login;
    }

    private void awaitAnswer(final Activity screen) {
        // The toast record is cleared first so that a toast left from an earlier step cannot end
        // the wait early.
        ShadowToast.reset();
        await(() -> ShadowToast.getLatestToast() != null || shadowOf(screen).peekNextStartedActivity() != null);
    }

    /** Hands the result of the finished `from` to `to`, which started it with `request` and waits for it. */
    private void handBack(Activity from, Activity to, Intent request) {
        assertTrue(from.isFinishing());
        assertFalse(to.isFinishing());
        // Delivers the finished screen's result code and intent to the waiting screen as the
        // answer to request.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Hands the page's text to WebView1Activity's handler1 bridge and returns the screen it opens. */
    private Intent bridge(String page) throws Exception {
        WebView1Activity web = launch(WebView1Activity.class);
        // Looks the bridge object up by its JavaScript name and calls show through reflection, as
        // a page script would; setAccessible lets the call go through even when the handler class
        // is not public.
        Object handler = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("handler1");
        Method show = handler.getClass().getMethod("show", String.class);
        show.setAccessible(true);
        show.invoke(handler, page);
        assertTrue(web.isFinishing());
        return started(web);
    }

    private static void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    /** The text of the latest toast, also of the app's own toast layouts (login_msg, toast_error_msg). */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        View view = toast.getView();
        // The app's toast layouts wrap the message in a group, so its first child is read; other
        // toasts fall back to the shadow's text.
        if (view instanceof ViewGroup) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
