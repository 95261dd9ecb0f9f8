/*
 * Lazily creates one shared instance and checks response codes for an expired login. For status
 * 403 it dismisses any progress dialog, shows a long re-login toast and returns true; any other
 * status returns false and does nothing else.
 */
package com.chat.ourtownchat.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * cookie过期工具类
 * 只需要一个实例
 */
public class CookieExpireUtil {

    private static CookieExpireUtil cookieExpireUtil;

    public static CookieExpireUtil getInstance() {
        // The class lock makes concurrent first calls receive the same instance.
        synchronized (CookieExpireUtil.class) {
            if (null == cookieExpireUtil) {
                cookieExpireUtil = new CookieExpireUtil();
            }
        }
        return cookieExpireUtil;
    }

    /**
     * 返回状态等于403时，session过期，需要重新登录
     */
    public boolean needRelogin(int statusCode, ProgressDialog dialog, Context context) {
        if (statusCode == 403) {
            if (dialog != null) {
                dialog.dismiss();
            }
            ToastUtil.showLongToast(context, "登录过期，请重新登录");
            return true;
        } else {
            return false;
        }
    }
}
