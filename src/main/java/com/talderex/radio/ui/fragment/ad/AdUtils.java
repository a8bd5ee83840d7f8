/*
 * Walks a list of ad tracking URLs and, for each non-empty one that starts with http in any letter
 * case, builds a copy with __TIMESTAMP__ replaced by the current time in whole seconds.
 */
package com.talderex.radio.ui.fragment.ad;

import android.text.TextUtils;

import java.util.List;

public class AdUtils {

    public static void reportAdUrls(List<String> urls) {
        if (urls != null) {
            final long currentTime = System.currentTimeMillis() / 1000;
            for (String url : urls) {
                if (!TextUtils.isEmpty(url) && url.regionMatches(true, 0, "http", 0, 4)) {
                    url = url.replace("__TIMESTAMP__", String.valueOf(currentTime));
                }
            }
        }
    }
}
