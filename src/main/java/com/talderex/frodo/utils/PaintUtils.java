/*
 * Pools Paint objects on a static stack and adds colour and status-bar helpers. obtainPaint reuses
 * a pooled paint or builds one with left-aligned, antialiased, subpixel, hinted text. recyclePaint
 * resets a paint to that same setup before pushing it back, so any paint from obtainPaint starts
 * in the same state.
 */
package com.talderex.frodo.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.Stack;

public class PaintUtils {
    private static Stack<Paint> sPaintCache = new Stack<Paint>();

    public static Paint obtainPaint() {
        try {
            // An empty stack throws, and that exception is the signal to create a new paint.
            return sPaintCache.pop();
        } catch (Exception e) {
            Paint paint = new Paint();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAntiAlias(true);
            paint.setSubpixelText(true);
            setHinting(paint);
            return paint;
        }
    }

    @NonNull
    public static Paint obtainPaint(float textSize) {
        Paint paint = obtainPaint();
        paint.setTextSize(textSize);
        return paint;
    }

    /**
     * reset() clears settings such as the text size set by obtainPaint(float) before the defaults
     * are reapplied.
     */
    public static void recyclePaint(Paint paint) {
        try {
            paint.reset();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAntiAlias(true);
            paint.setSubpixelText(true);
            paint.setShader(null);
            setHinting(paint);
            sPaintCache.push(paint);
        } catch (Exception e) {

        }

    }

    public static void setHinting(Paint paint) {
        try {
            // NoSuchMethodError is swallowed on platforms whose Paint lacks setHinting.
            paint.setHinting(Paint.HINTING_ON);
        } catch (NoSuchMethodError e) {
        }
    }

    /**
     * Multiplies each ARGB channel and scales the result back to 0..255. Example: red 200 times
     * red 128 gives 200*128/255 = 100 after integer division.
     */
    public static int multiplyColor(int c1, int c2) {
        return Color.argb(Color.alpha(c1) * Color.alpha(c2) / 255,
                Color.red(c1) * Color.red(c2) / 255,
                Color.green(c1) * Color.green(c2) / 255,
                Color.blue(c1) * Color.blue(c2) / 255);
    }

    public static void styleStatusBar(Activity activity, @ColorInt int heavyColor,
                                      @ColorInt int feathureColor) {
        styleStatusBar(activity, heavyColor, feathureColor, false);
    }

    public static void styleStatusBar(Activity activity, @ColorInt int heavyColor,
                                      @ColorInt int feathureColor, boolean darkStatusBar) {
        if (activity == null) {
            return;
        }
        // When hasMarshmallow() is true, heavyColor is used as is unless darkStatusBar asks for
        // the multiplied shade. When only hasLollipop() is true, the multiplied shade is always
        // used. Otherwise the window is left unchanged.
        if (BuildUtils.hasMarshmallow()) {
            activity.getWindow().setStatusBarColor(
                    darkStatusBar ? multiplyColor(heavyColor, feathureColor) : heavyColor);
        } else if (BuildUtils.hasLollipop()) {
            activity.getWindow().setStatusBarColor(multiplyColor(heavyColor, feathureColor));
        }
    }
}
