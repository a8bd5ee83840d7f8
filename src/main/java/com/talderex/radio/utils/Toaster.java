package com.talderex.radio.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talderex.frodo.utils.AppContext;

/**
 * Short toasts. show(String) needs no Context: it uses the Application held by AppContext. A call
 * off the main thread is posted to it, since a Toast needs a Looper.
 */
public class Toaster {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void show(String text) {
        Context context = AppContext.getInstance();
        if (context != null) {
            showShort(context, text);
        }
    }

    public static void showShort(Context context, int resId) {
        if (context != null) {
            showShort(context, context.getString(resId));
        }
    }

    public static void showShort(final Context context, final String text) {
        if (context == null || text == null || text.isEmpty()) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
