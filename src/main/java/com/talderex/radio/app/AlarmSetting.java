/*
 * Screen for setting a repeating wake alarm: a time picker plus a checklist of weekdays, whose
 * checked state lives in mSelectDaysArray as Calendar day constants. Tapping the summary text
 * hides the picker and shows the day list; updateDayLiterals refreshes that text on every toggle.
 * OK stores hour and minute in shared preferences, saves the sorted days through AlarmSet,
 * disables and re-enables the alarm, and finishes with RESULT_OK; Cancel and Back finish with
 * RESULT_CANCELED. Lifecycle callbacks report to StatisticsUtils, and the activity registers with
 * FmApp on create and unregisters on destroy.
 */
package com.talderex.radio.app;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.talderex.radio.model.FMSharedPreferences;
import com.talderex.radio.util.AlarmSet;
import com.talderex.radio.util.StatisticsUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import priberix.log.NLog;

public class AlarmSetting extends FragmentActivity {
    private final static String TAG = AlarmSetting.class.getSimpleName();

    private TextView mTvSelectDay;

    private ListView mSelectDayListView;

    /**
     * Selected days as Calendar constants (SUNDAY is 1, MONDAY 2 through SATURDAY 7); the adapter
     * and updateDayLiterals both read and change it.
     */
    private ArrayList<Integer> mSelectDaysArray;

    private TimePicker mTimePicker;

    private FMSharedPreferences mFmSharedPreference;

    private int mHours;

    private int mMinutes;

    CharSequence[] mDayLiteral;

    /**
     * Short names indexed by day minus 2, with index 6 used for SUNDAY, as updateDayLiterals reads
     * them.
     */
    CharSequence[] mDaySimpleLiteral;

    @Override
    protected void onStart() {
        super.onStart();
        StatisticsUtils.recordOnStart(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsUtils.recordOnCreate(this);
        FmApp.register(this);

        setContentView(R.layout.act_alarm);
        setTitle(R.string.wake_alarm);

        mFmSharedPreference = new FMSharedPreferences(this);

        mTvSelectDay = (TextView) findViewById(R.id.tvSelectDay);
        mSelectDayListView = (ListView) findViewById(R.id.listDay);
        
        mDayLiteral = getResources().getTextArray(R.array.week);
        mDaySimpleLiteral = getResources().getTextArray(R.array.week_simple);
        
        ArrayAdapter<CharSequence> adapter = new SelectDayAdapter(this, R.layout.alarm_day_select, R.id.day, mDayLiteral);
        mSelectDayListView.setAdapter(adapter);

        // Must be filled before updateDayLiterals runs below and before the list draws its
        // checkboxes, since both read it.
        mSelectDaysArray = new ArrayList<Integer>();
        Integer[] selectDays = AlarmSet.getAlarmDays(this);
        if (selectDays != null) {
            for (Integer day : selectDays) {
                mSelectDaysArray.add(day);
            }
        }

        // The listener uses mTimePicker, which is assigned a few lines below; this works because
        // no click can arrive until onCreate has returned.
        mTvSelectDay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTimePicker.setVisibility(View.GONE);
                mSelectDayListView.setVisibility(View.VISIBLE);
            }

        });
        updateDayLiterals();
        
        mTimePicker = ((TimePicker) findViewById(R.id.timePicker));
        // -1 marks an unset preference; if either value is missing, both fall back to the current
        // time.
        mHours = mFmSharedPreference.getInt("pref_key_alarm_hour", -1);
        mMinutes = mFmSharedPreference.getInt("pref_key_alarm_minute", -1);

        if (mHours == -1 || mMinutes == -1) {
            Calendar c = Calendar.getInstance();
            mHours = c.get(Calendar.HOUR_OF_DAY);
            mMinutes = c.get(Calendar.MINUTE);
        }

        mTimePicker.setCurrentHour(mHours);
        mTimePicker.setCurrentMinute(mMinutes);
        mTimePicker.setIs24HourView(false);
        
        Button okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing focus commits any value still being typed into the picker before it is
                // read.
                mTimePicker.clearFocus();
                mHours = mTimePicker.getCurrentHour();
                mMinutes = mTimePicker.getCurrentMinute();

                Collections.sort(mSelectDaysArray);
                mFmSharedPreference.putInt("pref_key_alarm_hour", mHours);
                mFmSharedPreference.putInt("pref_key_alarm_minute", mMinutes);
                
                StatisticsUtils.recordEvent(AlarmSetting.this, "alarm_off");

                AlarmSet.addAlarmDays(AlarmSetting.this, mSelectDaysArray
                        .toArray(new Integer[mSelectDaysArray.size()]));
                // update this status
                AlarmSet.disableAlarm(AlarmSetting.this);
                // Runs after disableAlarm so the alarm is set again from the hour, minute and days
                // stored just above.
                AlarmSet.enableAlarm(AlarmSetting.this);

                AlarmSetting.this.setResult(RESULT_OK);
                AlarmSetting.this.finish();
            }

        });
        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlarmSetting.this.setResult(RESULT_CANCELED);
                AlarmSetting.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FmApp.unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsUtils.recordOnPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsUtils.recordOnResume(this);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private class SelectDayAdapter extends ArrayAdapter<CharSequence> {

        public SelectDayAdapter(Context context, int resource) {
            super(context, resource);
        }

        public SelectDayAdapter(Context context, int resource, int textViewResourceId,
                CharSequence[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            final int checkPosition=position;
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Row 6 maps to Calendar.SUNDAY (1); any other row adds 2, so row 0 gives
                    // MONDAY (2) and row 5 gives SATURDAY (7).
                    int day = checkPosition == 6 ? Calendar.SUNDAY : checkPosition+2;
                    NLog.d(TAG, "onItemSelected, position:" + checkPosition + ", checked:" + checkBox.isChecked());
                    if (checkBox.isChecked()) {
                        mSelectDaysArray.add(new Integer(day));
                    } else {
                        // Boxing to Integer selects remove(Object), which deletes the day value; a
                        // plain int would select remove(int) and delete by index.
                        mSelectDaysArray.remove(new Integer(day));
                    }
                    updateDayLiterals();

                    NLog.d(TAG, "select array:" + mSelectDaysArray);
                }
            });
            int day = checkPosition == 6 ? Calendar.SUNDAY : checkPosition+2;
            // Recycled rows keep the previous row's checkbox state, so the state is set again from
            // mSelectDaysArray. Setting it does not fire the click listener above, which only
            // reacts to clicks.
            checkBox.setChecked(mSelectDaysArray.contains(day));
            return view;
        }
        
        
    }
    
    /**
     * Shows R.string.not_repeat_alarm when no day is selected; otherwise lists short names
     * Monday-first with Sunday last. Sorting puts SUNDAY (1) first, so the loop skips it and
     * appends it at the end. For days [4, 1, 2] the sort gives [1, 2, 4]: 1 sets hasSunday, 2
     * appends name 0 and a comma, 4 appends name 2 with no comma as it is last, then a comma and
     * name 6 are added, giving "n0,n2,n6".
     */
    private void updateDayLiterals() {
        if (mSelectDaysArray.isEmpty()) {
            mTvSelectDay.setText(R.string.not_repeat_alarm);
        } else {
            Collections.sort(mSelectDaysArray);
            StringBuilder stringBuilder = new StringBuilder();
            boolean hasSunday = false;
            int length = mSelectDaysArray.size();
            for (int i = 0; i < length; i++) {
                int day = mSelectDaysArray.get(i);
                if (day != Calendar.SUNDAY) {
                    stringBuilder.append(mDaySimpleLiteral[day-2]);
                    if (i != length - 1) {
                        stringBuilder.append(",");
                    }
                } else {
                    hasSunday = true;
                }
            }
            if (hasSunday) {
                // A comma is needed only when other days were written before Sunday; with Sunday
                // alone, length is 1 and none is added.
                if (length > 1) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(mDaySimpleLiteral[6]);
            }
            mTvSelectDay.setText(stringBuilder.toString());
        }
        
    }

}
