package com.talderex.radio.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the older screens.
 */
public class Toaster {

    public static void showShort(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
