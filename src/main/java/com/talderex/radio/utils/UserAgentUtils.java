package com.talderex.radio.utils;

import android.content.Context;
import android.webkit.WebSettings;

import com.talderex.frodo.utils.AppContext;

/**
 * The user agent of the app's web pages: the system WebView's own, with the app's package and
 * version added so the pages know they run inside the app.
 */
public class UserAgentUtils {

    public static String generateUserAgent() {
        Context context = AppContext.getInstance();
        String base = null;
        if (context != null) {
            try {
                base = WebSettings.getDefaultUserAgent(context);
            } catch (RuntimeException e) {
                LogUtils.e("UserAgentUtils", "no WebView user agent: " + e.getMessage());
            }
        }
        if (base == null) {
            base = System.getProperty("http.agent", "");
        }
        if (context == null) {
            return base;
        }
        return base + " " + context.getPackageName() + "/" + MiscUtils.getAppVersion(context);
    }
}
