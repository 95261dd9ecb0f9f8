package com.mimevia.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mimevia.community.utils.SharePreferenceUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** Runs the app's screens under Robolectric against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    protected StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.launch();
        server.reset();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's own preferences, as every screen opens them. */
    protected SharePreferenceUtil prefs() {
        return new SharePreferenceUtil(context(), "DATA_MYHOUSE");
    }

    /** Signs the stand-in's user in as LoginActivity stores a login, without going through its screen. */
    protected SharePreferenceUtil signIn(String userId) throws Exception {
        org.json.JSONObject user = server.first("users", "userId", userId);
        SharePreferenceUtil sp = prefs();
        sp.setLoginState(true);
        sp.setUserName(user.getString("username"));
        sp.setPsw(user.getString("password"));
        sp.setUserId(userId);
        sp.setPetname(user.optString("petname"));
        sp.setRealName(user.optString("realName"));
        sp.setMobilePhone(user.optString("mobilePhone"));
        sp.setCertificationFlag(user.optString("certificationFlag"));
        sp.setHourseNum(user.optString("hourseNum"));
        sp.setCarport(user.optString("carport"));
        sp.setMasterAccount(user.optInt("masterAccount"));
        sp.setRegionId(user.optInt("regionId"));
        sp.setCityCode(user.optInt("regionId"));
        sp.setCityName(user.optString("regionName"));
        sp.setHouseId(user.optInt("houseId"));
        sp.setCellCode(user.optInt("houseId"));
        sp.setHouseName(user.optString("hourseName"));
        sp.setCellName(user.optString("hourseName"));
        return sp;
    }

    /** Starts a screen as its caller would, through its whole lifecycle to resumed. */
    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        if (intent == null) {
            intent = new Intent(context(), screen);
        }
        return Robolectric.buildActivity(screen, intent.setClass(context(), screen)).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, null);
    }

    /** Lets the main looper run while answers from the stand-in arrive, until the condition holds. */
    protected void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in 10 s");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the given one started last, or null. */
    protected Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The text of a TextView on a screen, or in a row or dialog view. */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks a view as a user taps it, and lets the main looper run. */
    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
