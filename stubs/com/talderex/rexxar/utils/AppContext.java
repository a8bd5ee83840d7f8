// Stand-in for the in-house Rexxar web container library: holds the application context for the library's
// helpers.
package com.talderex.rexxar.utils;

import android.app.Application;
import android.content.Context;

public class AppContext {
    private static Context context;

    public static void init(Application application) {
        context = application.getApplicationContext();
    }

    public static Context getInstance() {
        return context;
    }
}
