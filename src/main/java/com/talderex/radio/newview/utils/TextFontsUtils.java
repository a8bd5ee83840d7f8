/*
 * Loads two bundled font files from the app's assets; each call reads the asset again and returns
 * a new Typeface object.
 */
package com.talderex.radio.newview.utils;

import android.graphics.Typeface;

import com.talderex.radio.FMApp;

public class TextFontsUtils {

    /* 黑体 粗体*/
    public static Typeface getFontBold() {
        return Typeface.createFromAsset(FMApp.getFMApp().getAssets(), "fonts/SourceHanSansCN-Bold.otf");
    }

    /* 黑体 加粗*/
    public static Typeface getFontHeavy() {
        return Typeface.createFromAsset(FMApp.getFMApp().getAssets(), "fonts/SourceHanSansCN-Heavy.otf");
    }
}
