/*
 * Builds a text column and a SwitchCompat in code. The switch's own listener passes each change on
 * to the OnCheckChangeListener unless settingFromCode is set. setChecked raises that flag around
 * its call, so only changes made by taps reach the listener. A tap on the row goes through toggle
 * and counts as a user change.
 */
package com.talderex.radio.component.settingsitem;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talderex.radio.utils.MiscUtils;

/**
 * A settings row with a title, an optional summary under it and a switch. A tap on the row or the
 * switch flips it and tells the OnCheckChangeListener; setChecked from code sets the switch without
 * telling it (with animate false the thumb jumps instead of sliding).
 */
public class SwitchSettingItem extends LinearLayout {

    public interface OnCheckChangeListener {
        void onChanged(boolean checked);
    }

    private TextView tvTitle;
    private TextView tvSummary;
    private SwitchCompat switchView;
    private OnCheckChangeListener onCheckChangeListener;
    /**
     * True only inside setChecked(boolean, boolean). The switch calls its listener synchronously
     * within its own setChecked, so a plain flag is enough to tell the two kinds of change apart.
     */
    private boolean settingFromCode;

    public SwitchSettingItem(Context context) {
        super(context);
        init(context);
    }

    public SwitchSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitchSettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(MiscUtils.dipToPx(context, 52));
        int padding = MiscUtils.dipToPx(context, 16);
        setPadding(padding, 0, padding, 0);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        texts.addView(tvTitle);
        tvSummary = new TextView(context);
        tvSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvSummary.setTextColor(Color.GRAY);
        // Hidden until setSummary gives it text, so a title on its own sits centred in the row.
        tvSummary.setVisibility(GONE);
        texts.addView(tvSummary);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchView = new SwitchCompat(context);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The switch calls this only when its state really changes, so setting the value it
        // already has gives no call.
        switchView.setOnCheckedChangeListener((button, isChecked) -> {
            if (!settingFromCode && onCheckChangeListener != null) {
                onCheckChangeListener.onChanged(isChecked);
            }
        });
        // A tap anywhere on the row flips the switch; the change arrives through the listener
        // above with the flag down.
        setOnClickListener(v -> switchView.toggle());
    }

    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setSummary(CharSequence summary) {
        tvSummary.setText(summary);
        // Null or empty text hides the line and removes its space.
        tvSummary.setVisibility(summary == null || summary.length() == 0 ? GONE : VISIBLE);
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        onCheckChangeListener = listener;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    public void setChecked(boolean checked, boolean animate) {
        settingFromCode = true;
        switchView.setChecked(checked);
        if (!animate) {
            // Moves the thumb to its end state at once instead of sliding it.
            switchView.jumpDrawablesToCurrentState();
        }
        // Cleared after the jump, so later taps reach the listener again.
        settingFromCode = false;
    }
}
