package com.talderex.radio.utils;

import android.content.Context;

import com.talderex.radio.FMApp;
import com.talderex.radio.database.RadioDB;

/**
 * Hands out the app's one RadioDB (made by FMApp), so the download manager and the log services
 * share the open database.
 */
public class DBUtils {

    public static RadioDB getRadioDB(Context context) {
        return ((FMApp) context.getApplicationContext()).getRadioDB();
    }
}
