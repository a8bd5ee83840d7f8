// Stand-in for jaaksi PickerView (org.jaaksi.pickerview.widget.PickerView), which no reachable registry serves:
// one wheel of values, here the framework's NumberPicker set up from the shared defaults.
package org.jaaksi.pickerview.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import org.jaaksi.pickerview.util.Util;

public class PickerView extends NumberPicker {
    public static int sDefaultVisibleItemCount = 5;
    public static int sDefaultItemSize = 50; // dp
    public static boolean sDefaultIsCirculation = false;
    public static int sOutTextSize = 14; // sp
    public static int sCenterTextSize = 18; // sp
    public static int sCenterColor = Color.BLACK;
    public static int sOutColor = Color.GRAY;

    public PickerView(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setLayoutParams(new LinearLayout.LayoutParams(0,
                Util.dip2px(context, sDefaultItemSize * sDefaultVisibleItemCount), 1));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sCenterTextSize,
                    context.getResources().getDisplayMetrics()));
            setTextColor(sCenterColor);
            setSelectionDividerHeight(DefaultCenterDecoration.sDefaultLineColor == Color.TRANSPARENT ? 0
                    : Util.dip2px(context, DefaultCenterDecoration.sDefaultLineWidth));
        }
    }

    /** Sets the range and the labels shown for it, keeping the value inside it. */
    public void setRange(int min, int max, String[] labels) {
        int value = Math.max(min, Math.min(max, getValue()));
        setDisplayedValues(null);
        setMinValue(min);
        setMaxValue(max);
        setDisplayedValues(labels);
        setValue(value);
        setWrapSelectorWheel(sDefaultIsCirculation);
    }
}
