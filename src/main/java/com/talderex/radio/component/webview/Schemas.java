/*
 * Decides which URLs the web view may load itself. It returns true for empty input, for strings
 * with no scheme, and for the schemes http, https and douban compared case-sensitively.
 */
package com.talderex.radio.component.webview;

import android.net.Uri;
import android.text.TextUtils;

public class Schemas {
    static final String SCHEMAS_HTTP = "http";
    static final String SCHEMAS_HTTPS = "https";
    static final String SCHEMAS_DOUBAN = "douban";

    public static boolean support(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return true;
        }

        return TextUtils.equals(scheme, SCHEMAS_HTTP)
                || TextUtils.equals(scheme, SCHEMAS_HTTPS)
                || TextUtils.equals(scheme, SCHEMAS_DOUBAN);
    }
}
