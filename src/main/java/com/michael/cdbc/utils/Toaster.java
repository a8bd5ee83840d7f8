/*
 * Shows a toast message; the two-argument overload always uses the short duration.
 */
package com.michael.cdbc.utils;

import android.content.Context;
import android.widget.Toast;

public class Toaster {
    /**
     * isLongTime selects LENGTH_LONG; otherwise LENGTH_SHORT is used.
     */
    public static void show(Context context, String tip, boolean isLongTime) {
        Toast.makeText(context, tip, isLongTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String tip) {
        show(context, tip, false);
    }
}
