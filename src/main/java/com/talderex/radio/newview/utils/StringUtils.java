/*
 * Thin helpers over the application's string resources and Gson: resource lookup, object to JSON
 * and JSON to object.
 */
package com.talderex.radio.newview.utils;

import com.talderex.radio.FMApp;
import com.google.gson.Gson;

public class StringUtils {
    public static String getString(int id) {
        return FMApp.getFMApp().getString(id);
    }

    public static String objectToString(Object object) {
        Gson gson = new Gson();
        String str = gson.toJson(object);
        // A null result from Gson becomes an empty string, so callers never get null back.
        if (str == null) {
            return "";
        }
        return str;
    }

    public static <T> T stringToObject(Class<T> cls, String str) {
        // Null input returns null without creating a Gson instance.
        if (str == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(str, cls);
    }
}
