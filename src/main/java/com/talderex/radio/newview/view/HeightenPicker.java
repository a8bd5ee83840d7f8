/*
 * NumberPicker that colors and enlarges each text input child as it is added: the selected color
 * when the picker's current value equals the child's index, the normal color otherwise. It can
 * also replace the selection divider drawable through reflection. Both colors default to resources
 * and can be replaced through the setters.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.talderex.radio.R;

import java.lang.reflect.Field;

public class HeightenPicker extends NumberPicker {

    private final String TAG = getClass().getSimpleName();
    private int selectedColor;
    private int normalColor;
    public HeightenPicker(Context context) {
        super(context);
        selectedColor = getResources().getColor(R.color.green);
        normalColor = getResources().getColor(R.color.color_bottom_more);
    }

    public HeightenPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedColor = getResources().getColor(R.color.green);
        normalColor = getResources().getColor(R.color.color_bottom_more);
    }

    public HeightenPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        selectedColor = getResources().getColor(R.color.green);
        normalColor = getResources().getColor(R.color.color_bottom_more);
    }


    @Override
    public void addView(View child, int index) {
        // Coloring happens only in this addView overload and only at add time, so later setter
        // calls or value changes do not recolor children already added.
        super.addView(child, index);
        updateTextColor(child, index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    private void updateTextColor(View child, int index) {
        // Compares the picker value with the child's position in this group, e.g. value 0 and
        // child index 0 gives the selected color.
        if (getValue() == index) {
            updateView(child, selectedColor);
        } else {
            updateView(child, normalColor);
        }
    }

    private void updateView(View v, int color) {
        // Only EditText children change; setTextSize(30) uses scaled pixels, the default unit of
        // that overload.
        if (v instanceof EditText) {
            ((EditText) v).setTextColor(color);
            ((EditText) v).setTextSize(30);
        }
    }

    /**
     * Affects only children added after this call.
     */
    public void setNormalCorlor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedCorlor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void hideDivider() {
        // The divider becomes a transparent ColorDrawable.
        setDividerColor(getResources().getColor(R.color.transparent));
    }

    public void setDividerColor(int color) {
        // Looks up NumberPicker's private field mSelectionDivider by name; if no declared field
        // has that name, the loop ends and nothing changes.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(this, new ColorDrawable(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops at the first matching field whether or not the set succeeded.
                break;
            }
        }
    }
}
