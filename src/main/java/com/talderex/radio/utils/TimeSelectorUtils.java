/*
 * Creates a date picker from the pickerview library for a given time range, with the selection
 * starting at the range's end. Each call first overwrites the library's static default styling,
 * which then applies to any picker built afterwards, not only this one.
 */
package com.talderex.radio.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;

import org.jaaksi.pickerview.picker.BasePicker;
import org.jaaksi.pickerview.picker.TimePicker;
import org.jaaksi.pickerview.util.Util;
import org.jaaksi.pickerview.widget.DefaultCenterDecoration;
import org.jaaksi.pickerview.widget.PickerView;

public class TimeSelectorUtils {
    /**
     * Only creates the picker and returns it; showing it is left to the caller. Unit values 1 and
     * 2 are formatted here, 1 as the plain number and 2 with a "月" suffix; any other unit uses the
     * library's default formatter.
     */
    public static TimePicker showTimePicker(Context context, long rangBegin, long rangEnd, TimePicker.OnTimeSelectListener listener) {

        // Runs before the Builder so the new picker is constructed with these defaults.
        initDefaultPicker(context);

        TimePicker timePicker = new TimePicker.Builder(context, 3, listener)
                .setRangDate(rangBegin, rangEnd)
                .setSelectedDate(rangEnd)
                .setFormatter(new TimePicker.DefaultFormatter() {
                    @Override
                    public CharSequence format(TimePicker picker, int unit, int currUnit, long value) {
                        if (unit == 1) {
                            return String.valueOf(value);
                        } else if (unit == 2) {
                            return String.format("%d月", value);
                        } else {
                            return super.format(picker, unit, currUnit, value);
                        }
                    }
                })
                .create();

        return timePicker;
    }

    private static void initDefaultPicker(Context context) {
        PickerView.sDefaultVisibleItemCount = 3;// 中间以及中间上下一格共3格可见
        PickerView.sDefaultItemSize = 50;// 每一格50dp
        PickerView.sDefaultIsCirculation = false;// 不循环
        PickerView.sOutTextSize = 14;// 外面文字14sp
        PickerView.sCenterTextSize = 18;// 中间文字18sp
        PickerView.sCenterColor = Color.parseColor("#FF00E79D");// 中间文色
        PickerView.sOutColor = Color.GRAY;// 外面文字颜色

        // Rect takes pixels, so the 20dp margin is converted from dp first.
        int padding = Util.dip2px(context, 20);
        //BasePicker
        BasePicker.sDefaultPaddingRect = new Rect(padding, padding, padding, padding);// 边距20dp
        BasePicker.sDefaultPickerBackgroundColor = Color.WHITE;// 背景颜色
        BasePicker.sDefaultCanceledOnTouchOutside = true;// 触摸外部可以取消弹窗

        //DefaultCenterDecoration
        DefaultCenterDecoration.sDefaultLineWidth = 1;// 线宽1dp
        DefaultCenterDecoration.sDefaultLineColor = Color.TRANSPARENT;// 线透明，不使用
        padding = Util.dip2px(context, 10);
        int paddingV = Util.dip2px(context, 2);
        DefaultCenterDecoration.sDefaultMarginRect = new Rect(padding, -paddingV, padding, -paddingV);// 默认上下间隔-2dp
    }
}
