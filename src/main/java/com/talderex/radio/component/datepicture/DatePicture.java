/*
 * Shows a date as two images, one for the month and one for the day, inside a layout inflated from
 * XML. setDate maps each number to its own drawable. The month is zero-based, like
 * java.util.Calendar.MONTH, so 0 picks ic_month_1. The day is one-based, so 1 picks ic_day_1. A
 * value outside either range leaves that image as it was.
 */
package com.talderex.radio.component.datepicture;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talderex.radio.R;

public class DatePicture extends RelativeLayout {
    /**
     * ivMonth and ivDay are the only views that setDate changes; they are bound once during
     * construction.
     */
    private LinearLayout llContainer;
    private ImageView ivMonth, ivDay;
    private Context context;

    public DatePicture(Context context) {
        super(context);
        iniComponent(context);
    }

    public DatePicture(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniComponent(context);
    }

    public DatePicture(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iniComponent(context);
    }

    private void iniComponent(Context context) {
        this.context = context;
        // The context must be an Activity for this cast. The layout is inflated without a parent,
        // so it has no layout params of its own.
        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.layout_date_picture, null, false);
        llContainer = view.findViewById(R.id.llContainer);
        ivMonth = view.findViewById(R.id.ivMonth);
        ivDay = view.findViewById(R.id.ivDay);

        // With no layout params on the child, RelativeLayout gives it defaults, which wrap its
        // content.
        addView(view);
    }
    /**
     * Each image is set on its own: a bad month does not stop a valid day from showing. For
     * example, setDate(2, 15) shows ic_month_3 and ic_day_15, while setDate(12, 0) changes neither
     * image.
     */
    public void setDate(int month, int date) {
        // Drawable number = month + 1, so 11 maps to ic_month_12; there is no case for 12 or for
        // negative values.
        switch(month) {
            case 0:
                ivMonth.setImageResource(R.drawable.ic_month_1);break;
            case 1:
                ivMonth.setImageResource(R.drawable.ic_month_2);break;
            case 2:
                ivMonth.setImageResource(R.drawable.ic_month_3);break;
            case 3:
                ivMonth.setImageResource(R.drawable.ic_month_4);break;
            case 4:
                ivMonth.setImageResource(R.drawable.ic_month_5);break;
            case 5:
                ivMonth.setImageResource(R.drawable.ic_month_6);break;
            case 6:
                ivMonth.setImageResource(R.drawable.ic_month_7);break;
            case 7:
                ivMonth.setImageResource(R.drawable.ic_month_8);break;
            case 8:
                ivMonth.setImageResource(R.drawable.ic_month_9);break;
            case 9:
                ivMonth.setImageResource(R.drawable.ic_month_10);break;
            case 10:
                ivMonth.setImageResource(R.drawable.ic_month_11);break;
            case 11:
                ivMonth.setImageResource(R.drawable.ic_month_12);break;
        }

        // The day is used as given, with no check against the month's length. For example, (1, 31)
        // still shows ic_day_31 beside ic_month_2.
        switch(date) {
            case 1:
                ivDay.setImageResource(R.drawable.ic_day_1);break;
            case 2:
                ivDay.setImageResource(R.drawable.ic_day_2);break;
            case 3:
                ivDay.setImageResource(R.drawable.ic_day_3);break;
            case 4:
                ivDay.setImageResource(R.drawable.ic_day_4);break;
            case 5:
                ivDay.setImageResource(R.drawable.ic_day_5);break;
            case 6:
                ivDay.setImageResource(R.drawable.ic_day_6);break;
            case 7:
                ivDay.setImageResource(R.drawable.ic_day_7);break;
            case 8:
                ivDay.setImageResource(R.drawable.ic_day_8);break;
            case 9:
                ivDay.setImageResource(R.drawable.ic_day_9);break;
            case 10:
                ivDay.setImageResource(R.drawable.ic_day_10);break;
            case 11:
                ivDay.setImageResource(R.drawable.ic_day_11);break;
            case 12:
                ivDay.setImageResource(R.drawable.ic_day_12);break;
            case 13:
                ivDay.setImageResource(R.drawable.ic_day_13);break;
            case 14:
                ivDay.setImageResource(R.drawable.ic_day_14);break;
            case 15:
                ivDay.setImageResource(R.drawable.ic_day_15);break;
            case 16:
                ivDay.setImageResource(R.drawable.ic_day_16);break;
            case 17:
                ivDay.setImageResource(R.drawable.ic_day_17);break;
            case 18:
                ivDay.setImageResource(R.drawable.ic_day_18);break;
            case 19:
                ivDay.setImageResource(R.drawable.ic_day_19);break;
            case 20:
                ivDay.setImageResource(R.drawable.ic_day_20);break;
            case 21:
                ivDay.setImageResource(R.drawable.ic_day_21);break;
            case 22:
                ivDay.setImageResource(R.drawable.ic_day_22);break;
            case 23:
                ivDay.setImageResource(R.drawable.ic_day_23);break;
            case 24:
                ivDay.setImageResource(R.drawable.ic_day_24);break;
            case 25:
                ivDay.setImageResource(R.drawable.ic_day_25);break;
            case 26:
                ivDay.setImageResource(R.drawable.ic_day_26);break;
            case 27:
                ivDay.setImageResource(R.drawable.ic_day_27);break;
            case 28:
                ivDay.setImageResource(R.drawable.ic_day_28);break;
            case 29:
                ivDay.setImageResource(R.drawable.ic_day_29);break;
            case 30:
                ivDay.setImageResource(R.drawable.ic_day_30);break;
            case 31:
                ivDay.setImageResource(R.drawable.ic_day_31);break;

        }
    }
}
