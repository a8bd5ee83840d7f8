/*
 * Playback progress bar with elapsed and total time labels that advances on its own while playing.
 * A java.util.Timer ticks every 500 ms on its own thread and adds 500 ms to position while
 * playing, not being dragged and with a known duration. The elapsed label is updated through
 * runOnUiThread. Callers use seekTo to set position and duration, play and pause to toggle
 * advancing, and reset to clear. A drag halts advancing and, on release, reports the dropped value
 * to the listener and seeks there.
 */
package com.talderex.radio.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.utils.TimeUtils;
import com.talderex.radio.view.InterestingSeekBar;

import java.util.Timer;
import java.util.TimerTask;

public class AutoSeekBar extends RelativeLayout {
    public interface OnAutoSeekBarChangeListener {
        void onProgressChanged(long progress);
    }

    private InterestingSeekBar sbProgress;
    private TextView tvTimeProgress;
    private TextView tvTimeTotal;

    private boolean isPlaying = false;
    /**
     * True between drag start and release; while it is set, timer ticks do not advance position.
     */
    private boolean isTouching = false;

    /**
     * Milliseconds, matching the 500 added per tick and the millisecond formatter used for the
     * labels.
     */
    private long position = 0;
    private long duration = 0;

    private Timer timer;
    private OnAutoSeekBarChangeListener onAutoSeekBarChangeListener;

    public AutoSeekBar(Context context) {
        super(context);
        this.iniComponent(context);
    }

    public AutoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.iniComponent(context);
    }

    public AutoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.iniComponent(context);
    }

    private void iniComponent(final Context context) {
        // Requires an Activity context, both for this cast and for runOnUiThread in the timer.
        LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
        // Attached directly to this layout, so v is this view itself.
        View v = layoutInflater.inflate(R.layout.layout_auto_seekbar, this, true);

        sbProgress = (InterestingSeekBar) v.findViewById(R.id.sbProgress);
        tvTimeProgress = (TextView) v.findViewById(R.id.tvTimeProgress);
        tvTimeTotal = (TextView) v.findViewById(R.id.tvTimeTotal);

        // Starts at once and repeats every 500 ms on the Timer's own thread, not the UI thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A zero duration means nothing is loaded, so the bar stays still. The flags are
                // read outside the lock, so a change can take effect one tick late.
                if (!isTouching && isPlaying && duration != 0) {
                    synchronized (AutoSeekBar.this) {
                        // Shares this lock with seekTo and reset, so a seek cannot interleave with
                        // the increment. Position is not capped at duration; the bar clamps to its
                        // max, but the label keeps counting.
                        position += 500;
                    }
                    // Casts to int, so values above Integer.MAX_VALUE ms wrap.
                    sbProgress.setMax((int)duration);
                    sbProgress.setProgress((int)position);
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvTimeProgress.setText(TimeUtils.getFormattedTimeByMillisecond(position));
                        }
                    });
                }
            }
        }, 0, 500);

        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last value the user dragged to. It persists across drags, so a touch with no
            // movement reports the previous drag's value.
            int currentProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    currentProgress = progress;
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouching = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Without a listener, the release neither notifies nor seeks, so the next tick
                // resumes from the old position.
                if (onAutoSeekBarChangeListener != null){
                    // Zero duration means no media is known, so the release is dropped.
                    if (duration == 0) {
                        isTouching = false;
                        return;
                    }
                    onAutoSeekBarChangeListener.onProgressChanged(currentProgress);
                    // Moves position to the drop point before isTouching clears, so the next tick
                    // continues from there.
                    seekTo(currentProgress, duration);

                }
                isTouching = false;
            }
        });
    }

    public InterestingSeekBar getSbProgress() {
        return sbProgress;
    }

    /**
     * Sets the values under the lock the timer uses. It also updates the total label, so call it
     * on the UI thread.
     */
    public void seekTo(long position, long duration) {
        synchronized (this) {
            this.position = position;
            this.duration = duration;
        }

        tvTimeTotal.setText(TimeUtils.getFormattedTimeByMillisecond(duration));
    }

    public void play() {
        isPlaying = true;
    }

    public void pause() {
        isPlaying = false;
    }

    /**
     * Stops advancing first, then zeroes both values. A zero duration also keeps later ticks idle
     * until seekTo supplies one.
     */
    public void reset() {
        isPlaying = false;
        synchronized (this) {
            position = 0;
            duration = 0;
        }

        sbProgress.setProgress(0);
        tvTimeProgress.setText("00:00");
        tvTimeTotal.setText("-");
    }

    public void setOnAutoSeekBarChangeListener(OnAutoSeekBarChangeListener onAutoSeekBarChangeListener) {
        this.onAutoSeekBarChangeListener = onAutoSeekBarChangeListener;
    }
    public void setSeekBarParams(LayoutParams params){
    	this.sbProgress.setLayoutParams(params);
    	this.sbProgress.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer is created only during construction, so a view that is reattached after this
        // no longer advances.
        if (null!=timer){
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }
}
