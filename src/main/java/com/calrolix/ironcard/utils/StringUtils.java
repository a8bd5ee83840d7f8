/*
 * Returns the string, or an empty string for null or empty input.
 */
package com.calrolix.ironcard.utils;

import android.text.TextUtils;

public class StringUtils {
    public static String getString(String str) {
        if (TextUtils.isEmpty(str)) return "";
        return str;
    }
}
