/*
 * Builds its three children in code, so each constructor calls init after super. The title takes
 * all spare width, which pushes the summary and the arrow to the right edge. setTitle and
 * setSummary only change text; what a tap does is left to a click listener set from outside.
 */
package com.talderex.radio.component.settingsitem;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderex.radio.utils.MiscUtils;

/**
 * A settings row: the title on the left, a summary (such as the chosen value) on the right, and a
 * ">" telling that a tap opens more.
 */
public class CommonSettingItem extends LinearLayout {

    private TextView tvTitle;
    private TextView tvSummary;

    public CommonSettingItem(Context context) {
        super(context);
        init(context);
    }

    public CommonSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonSettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Keeps the row at least this tall even when its texts are short.
        setMinimumHeight(MiscUtils.dipToPx(context, 52));
        int padding = MiscUtils.dipToPx(context, 16);
        setPadding(padding, 0, padding, 0);
        // Lets the row take touches even before a click listener is set.
        setClickable(true);
        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Zero width with weight 1: the summary and arrow are measured first, and the title gets
        // what they leave, so a long summary narrows the title.
        addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tvSummary = new TextView(context);
        tvSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvSummary.setTextColor(Color.GRAY);
        addView(tvSummary, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView arrow = new TextView(context);
        arrow.setText(">");
        arrow.setTextColor(Color.GRAY);
        // Left padding only, as the gap between summary and arrow.
        arrow.setPadding(MiscUtils.dipToPx(context, 8), 0, 0, 0);
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setSummary(CharSequence summary) {
        tvSummary.setText(summary);
    }
}
