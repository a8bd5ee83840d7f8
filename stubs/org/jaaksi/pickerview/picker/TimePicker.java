// Stand-in for jaaksi PickerView (org.jaaksi.pickerview.picker.TimePicker), which no reachable registry serves:
// a dialog with one wheel per chosen unit (year, month, day, hour, minute), limited to a date range; confirm
// hands the chosen date to the listener.
package org.jaaksi.pickerview.picker;

import android.content.Context;

import org.jaaksi.pickerview.widget.PickerView;

import java.util.Calendar;
import java.util.Date;

public class TimePicker extends BasePicker {
    public static final int TYPE_YEAR = 1;
    public static final int TYPE_MONTH = 1 << 1;
    public static final int TYPE_DAY = 1 << 2;
    public static final int TYPE_HOUR = 1 << 3;
    public static final int TYPE_MINUTE = 1 << 4;

    private static final int[] UNITS = {TYPE_YEAR, TYPE_MONTH, TYPE_DAY, TYPE_HOUR, TYPE_MINUTE};
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    public interface OnTimeSelectListener {
        void onTimeSelect(TimePicker picker, Date date);
    }

    public interface Formatter {
        CharSequence format(TimePicker picker, int unit, int currUnit, long value);
    }

    /** Year as is, the other units two digits, each with its unit's word. */
    public static class DefaultFormatter implements Formatter {
        @Override
        public CharSequence format(TimePicker picker, int unit, int currUnit, long value) {
            switch (unit) {
                case TYPE_YEAR:
                    return value + "年";
                case TYPE_MONTH:
                    return String.format("%02d月", value);
                case TYPE_DAY:
                    return String.format("%02d日", value);
                case TYPE_HOUR:
                    return String.format("%02d时", value);
                default:
                    return String.format("%02d分", value);
            }
        }
    }

    private final int mType;
    private final OnTimeSelectListener mListener;
    private long mRangeBegin = 0;
    private long mRangeEnd = Long.MAX_VALUE;
    private long mSelected = System.currentTimeMillis();
    private Formatter mFormatter = new DefaultFormatter();
    private final PickerView[] mWheels = new PickerView[UNITS.length];

    private TimePicker(Context context, int type, OnTimeSelectListener listener) {
        super(context);
        mType = type;
        mListener = listener;
    }

    private void build() {
        Calendar selected = Calendar.getInstance();
        selected.setTimeInMillis(Math.max(mRangeBegin, Math.min(mRangeEnd, mSelected)));
        for (int i = 0; i < UNITS.length; i++) {
            if ((mType & UNITS[i]) == 0) {
                continue;
            }
            mWheels[i] = new PickerView(mContext);
            mWheels[i].setMaxValue(Integer.MAX_VALUE);
            mWheels[i].setValue(unitValue(selected, i));
            mWheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> updateRanges());
            mPickerContainer.addView(mWheels[i]);
        }
        updateRanges();
    }

    private static int unitValue(Calendar calendar, int index) {
        return calendar.get(FIELDS[index]) + (FIELDS[index] == Calendar.MONTH ? 1 : 0);
    }

    /** Each wheel's range follows the range of dates and the values of the wheels before it. */
    private void updateRanges() {
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(mRangeBegin);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(mRangeEnd);
        Calendar current = Calendar.getInstance();
        current.clear();
        current.set(Calendar.DAY_OF_MONTH, 1);
        boolean atBegin = true;
        boolean atEnd = true;
        for (int i = 0; i < UNITS.length; i++) {
            Calendar probe = (Calendar) current.clone();
            int min = atBegin ? unitValue(begin, i) : probe.getActualMinimum(FIELDS[i]) + (i == 1 ? 1 : 0);
            int max = atEnd ? unitValue(end, i) : probe.getActualMaximum(FIELDS[i]) + (i == 1 ? 1 : 0);
            int value;
            if (mWheels[i] != null) {
                String[] labels = new String[max - min + 1];
                for (int v = min; v <= max; v++) {
                    labels[v - min] = String.valueOf(mFormatter.format(this, UNITS[i], mType, v));
                }
                mWheels[i].setRange(min, max, labels);
                value = mWheels[i].getValue();
            } else {
                value = min;
            }
            atBegin = atBegin && value == min;
            atEnd = atEnd && value == max;
            current.set(FIELDS[i], value - (i == 1 ? 1 : 0));
        }
    }

    private Date getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        for (int i = 0; i < UNITS.length; i++) {
            if (mWheels[i] != null) {
                calendar.set(FIELDS[i], mWheels[i].getValue() - (i == 1 ? 1 : 0));
            } else if (i == 2) {
                calendar.set(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return calendar.getTime();
    }

    @Override
    protected void onConfirm() {
        if (mListener != null) {
            mListener.onTimeSelect(this, getSelectedDate());
        }
    }

    public static class Builder {
        private final TimePicker mPicker;

        /** type: the units to show, TYPE_YEAR | TYPE_MONTH | ... */
        public Builder(Context context, int type, OnTimeSelectListener listener) {
            mPicker = new TimePicker(context, type, listener);
        }

        public Builder setRangDate(long begin, long end) {
            mPicker.mRangeBegin = begin;
            mPicker.mRangeEnd = end;
            return this;
        }

        public Builder setSelectedDate(long millis) {
            mPicker.mSelected = millis;
            return this;
        }

        public Builder setFormatter(Formatter formatter) {
            mPicker.mFormatter = formatter;
            return this;
        }

        public TimePicker create() {
            mPicker.build();
            return mPicker;
        }
    }
}
