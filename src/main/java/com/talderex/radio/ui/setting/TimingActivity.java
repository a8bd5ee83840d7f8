/*
 * Provides a quit-timer screen. With no timer running it shows a duration picker and an OK button;
 * with one running it shows a live countdown and a Cancel button. The timer state lives in the
 * TimingManager from FMApp, and a start millisecond above zero counts as running, both in onCreate
 * through updateView and on each button press. The Handler re-posts itself every second to redraw
 * the remaining time. Every state change and onDestroy clears its queue, so at most one tick loop
 * is pending. ButterKnife fills the four annotated views before any of them is used.
 */
package com.talderex.radio.ui.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.manager.TimingManager;
import com.talderex.radio.ui.BaseActivity;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.StaticsUtils;

public class TimingActivity extends BaseActivity {

    private RelativeLayout rlBack;
    private TextView tvTitle;
    @BindView(android.R.id.text1)
    TextView desc;
    @BindView(R.id.number_picker)
    NumberPicker timingSelect;
    @BindView(android.R.id.text2)
    TextView time;
    @BindView(android.R.id.button1)
    Button button;

    /**
     * Used both to build TIME and to turn the chosen duration back into minutes for the recorded
     * event.
     */
    private static final int MINUTE = 60 * 1000;
    private TimingManager manager;
    /**
     * Each message computes the remaining seconds as (start + duration - now) / 1000 and posts the
     * next tick one second later. For example, with a 30-minute timer (1,800,000 ms) and 100,000
     * ms elapsed it shows 1,700 s. The loop keeps running until its messages are removed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long start = manager.getStartMilliSecond();
            long duration = manager.getDuration();
            String durationString = MiscUtils.makeTimeString(TimingActivity.this, (start + duration - System.currentTimeMillis()) / 1000);
            time.setText(durationString);
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    };
    /**
     * Uses the same index mapping as the picker labels from R.array.timing.
     */
    private final int TIME[] = {
            15 * MINUTE,
            30 * MINUTE,
            45 * MINUTE,
            60 * MINUTE,
            90 * MINUTE,
            120 * MINUTE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_timing);
        // Must run after setContentView so the annotated fields resolve against the inflated
        // layout.
        ButterKnife.bind(this);

        rlBack = (RelativeLayout) findViewById(R.id.rl_back_arrow);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle.setText(getResources().getString(R.string.quit_in_time));

        // The manager must be assigned before initButton's listener or updateView reads it.
        manager = FMApp.getFMApp().getTimingManager();
        initSelect();
        initButton();
        // Restores the screen to match a timer that may already be running from earlier.
        updateView(manager.getStartMilliSecond() > 0);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    private void updateView(boolean isStart) {


        if (isStart) {
            desc.setText(R.string.timing_desc_shutdown);
            button.setText(R.string.cancel);
            // INVISIBLE keeps the picker's space in the layout while the countdown is shown.
            timingSelect.setVisibility(View.INVISIBLE);
            time.setVisibility(View.VISIBLE);
            // Draws the countdown at once and starts the one-second loop.
            handler.sendEmptyMessage(0);
        } else {
            desc.setText(R.string.timing_desc);
            button.setText(R.string.ok);
            timingSelect.setVisibility(View.VISIBLE);
            time.setVisibility(View.GONE);
            // Stops any tick loop left from the running state.
            handler.removeCallbacksAndMessages(null);
        }

    }

    private void initSelect() {
        String[] displayedValues = getResources().getStringArray(R.array.timing);
        timingSelect.setMinValue(0);
        timingSelect.setMaxValue(displayedValues.length - 1);
        timingSelect.setDisplayedValues(displayedValues);
        timingSelect.setValue(0);
        timingSelect.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private void initButton() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides from the manager's state rather than the button label, so the action
                // matches the timer the manager actually holds.
                Boolean start = manager.getStartMilliSecond() > 0;
                if (start) {
                    handler.removeCallbacksAndMessages(null);
                    manager.stop(TimingActivity.this);
                    desc.setText(R.string.timing_desc);
                    button.setText(R.string.ok);
                    timingSelect.setVisibility(View.VISIBLE);
                    time.setVisibility(View.INVISIBLE);
                    // 取消
                } else {
                    int selectPostion = timingSelect.getValue();
                    int timeStamp = TIME[selectPostion];
                    // Drops any pending tick before a new one is queued below, so two loops never
                    // run at once.
                    handler.removeCallbacksAndMessages(null);
                    // 设置
                    manager.start(TimingActivity.this, System.currentTimeMillis(), timeStamp);
                    desc.setText(R.string.timing_desc_shutdown);
                    button.setText(R.string.cancel);
                    handler.sendEmptyMessage(0);
                    timingSelect.setVisibility(View.INVISIBLE);
                    time.setVisibility(View.VISIBLE);
                    // Records whole minutes; for example, 5,400,000 / 60,000 gives "90".
                    StaticsUtils.recordEvent(TimingActivity.this, "quit_on_time", String.valueOf(timeStamp / MINUTE));
                }


            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes pending ticks so none run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Cross-fades two views together: show goes from alpha 0.2 to 1 and hide from 1 to 0.2.
     * Visibility changes only when the animations end, with show set VISIBLE and hide set
     * INVISIBLE; the hidden view is read back from the animator's target.
     */
    private void fade(final View show, View hide) {
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(show, "alpha", 0.2F, 1F);
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                show.setVisibility(View.VISIBLE);
            }
        });
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(hide, "alpha", 1F, 0.2F);
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                View view = (View) (((ObjectAnimator) animation).getTarget());
                view.setVisibility(View.INVISIBLE);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.play(fadeInAnimator).with(fadeOutAnimator);
        set.start();
    }

}
