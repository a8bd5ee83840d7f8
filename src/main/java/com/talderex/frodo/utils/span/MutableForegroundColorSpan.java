package com.talderex.frodo.utils.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * A foreground colour span whose alpha can change after it is set, for text animations; the
 * view must be invalidated to show a change.
 */
public class MutableForegroundColorSpan extends CharacterStyle implements UpdateAppearance {

    private int mAlpha;
    private final int mColor;

    public MutableForegroundColorSpan(int alpha, int color) {
        mAlpha = alpha;
        mColor = color;
    }

    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(Color.argb(mAlpha, Color.red(mColor), Color.green(mColor), Color.blue(mColor)));
    }
}
