/*
 * Shows short toasts, builds indeterminate progress dialogs, formats seconds as minutes and
 * seconds, and checks email syntax against a regular expression.
 */
package com.talderex.lib.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small UI and text helpers of the old screens.
 */
public class CommonUtil {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static ProgressDialog createProgressDialog(Context context, int messageId) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(context.getString(messageId));
        return dialog;
    }

    /**
     * Seconds as "mm:ss".
     */
    public static String formatTime(long seconds) {
        // Negative input is clamped to 0 and prints "00:00". Minutes are not capped at 59, so 3725
        // seconds give "62:05".
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static boolean isValidEmail(String email) {
        // A null address counts as invalid rather than throwing.
        return email != null && EMAIL.matcher(email).matches();
    }
}
