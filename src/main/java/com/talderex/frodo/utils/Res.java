package com.talderex.frodo.utils;

/**
 * Strings of the app's resources, without a Context at hand (through AppContext).
 */
public class Res {

    public static String getString(int resId, Object... formatArgs) {
        return AppContext.getApp().getString(resId, formatArgs);
    }
}
