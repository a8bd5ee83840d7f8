package com.talderex.frodo.utils;

import android.app.Application;
import android.content.Context;

/**
 * Holds the Application, so helpers without a Context of their own can reach it. The Application
 * registers itself once in onCreate through init(); before that both getters return null.
 */
public class AppContext {

    private static Application sApp;

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        return sApp;
    }

    public static Context getInstance() {
        return sApp;
    }
}
