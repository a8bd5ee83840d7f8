/*
 * Runs a callback on the UI thread through Activity.runOnUiThread, silently skipping it when the
 * context is not an Activity or the callback is null.
 */
package com.talderex.radio.utils;

import android.app.Activity;
import android.content.Context;

public class MainThreadUtils {

    public interface MainThreadCall {
        void call();
    }

    /**
     * runOnUiThread calls the callback at once when already on the UI thread and otherwise posts
     * it there.
     */
    public static void runInMainThread(Context context, final MainThreadCall mainThreadCall) {
        if (!(context instanceof Activity)) {
            return;
        }

        if (mainThreadCall == null) {
            return;
        }

        ((Activity) context).runOnUiThread(()-> mainThreadCall.call());
    }

}
