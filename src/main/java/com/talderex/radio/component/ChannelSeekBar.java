/*
 * Display-only playback bar for a channel that advances its elapsed time on its own. The seek bar
 * is disabled and its touch listener returns true, so users cannot drag it. A Timer ticks every
 * PROGRESS_UNIT ms. Under the view's lock, each tick adds PROGRESS_UNIT to position while playing,
 * not touching and with a nonzero duration. seekTo and reset are synchronized on the same lock, so
 * a tick never sees half-updated values. The total-time label can be shown or hidden separately.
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
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.TimeUtils;
import com.talderex.radio.view.InterestingSeekBar;

import java.util.Timer;
import java.util.TimerTask;

public class ChannelSeekBar extends RelativeLayout {
    public interface OnAutoSeekBarChangeListener {
        void onProgressChanged(long progress);
    }

    private InterestingSeekBar sbProgress;
    private TextView tvTimeProgress;
    private TextView tvTimeTotal;

    private boolean isPlaying = false;
    private boolean isTouching = false;

    private long position = 0;
    private long duration = 0;
    /**
     * Both the tick period and the amount added per tick, so position tracks elapsed wall time in
     * ms; four ticks add 2000.
     */
    private final int PROGRESS_UNIT = 500;

    private Timer timer;
    private OnAutoSeekBarChangeListener onAutoSeekBarChangeListener;

    public ChannelSeekBar(Context context) {
        super(context);
        this.iniComponent(context);
    }

    public ChannelSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.iniComponent(context);
    }

    public ChannelSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.iniComponent(context);
    }

    private void iniComponent(final Context context) {
        // Needs an Activity context, both for this cast and for runOnUiThread.
        LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
        View v = layoutInflater.inflate(R.layout.view_channel_seekbar, this, true);
        sbProgress = (InterestingSeekBar) v.findViewById(R.id.sbProgress);
        sbProgress.setEnabled(false);
        sbProgress.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                LogUtils.d("sbProgress ===> onTouch");
                return true;
            }
        });
        sbProgress.updateThumbStatus(false);

        tvTimeProgress = (TextView) v.findViewById(R.id.tvTimeProgress);
        tvTimeTotal = (TextView) v.findViewById(R.id.tvTimeTotal);

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The check and the increment both run inside the lock, so seekTo or reset cannot
                // change state between them.
                synchronized (ChannelSeekBar.this) {
                if (!isTouching && isPlaying && duration != 0) {
                    position += PROGRESS_UNIT;
                    // The bar is set from the timer thread, with an int cast that wraps above
                    // Integer.MAX_VALUE ms. Only the label goes through runOnUiThread.
                    sbProgress.setMax((int)duration);
                    sbProgress.setProgress((int)position);
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads position when the UI thread runs this, which can be later than
                            // the value just set on the bar.
                            tvTimeProgress.setText(TimeUtils.getFormattedTimeByMillisecond(position));
                        }
                    });
                }
                }
            }
        }, 0, PROGRESS_UNIT);
        // On release, it reports the last dragged value and seeks there, or drops the release when
        // no duration is known.
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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
                if (onAutoSeekBarChangeListener != null){
                    if (duration == 0) {
                        isTouching = false;
                        return;
                    }
                    onAutoSeekBarChangeListener.onProgressChanged(currentProgress);
                    seekTo(currentProgress, duration);
                }
                isTouching = false;
            }
        });
    }

    /**
     * Synchronized on the view, the same lock the timer tick takes. It also sets the total label,
     * so call it on the UI thread.
     */
    public synchronized void seekTo(long position, long duration) {
        this.position = position;
        this.duration = duration;

        tvTimeTotal.setText(TimeUtils.getFormattedTimeByMillisecond(duration));
    }

    public void play() {
        isPlaying = true;
    }

    public void pause() {
        isPlaying = false;
    }

    /**
     * Holds the lock while clearing, so a tick in progress finishes before the values reset. It
     * touches views, so call it on the UI thread.
     */
    public synchronized void reset() {
        isPlaying = false;
        position = 0;
        duration = 0;

        sbProgress.setProgress(0);
        tvTimeProgress.setText("00:00");
        tvTimeTotal.setText("-");
    }
    public void showTotalTime(){
        // Visibility only; seekTo keeps updating this label's text while it is hidden.
        tvTimeTotal.setVisibility(View.VISIBLE);
    }

    public void hideTotalTime(){
        tvTimeTotal.setVisibility(View.GONE);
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
        // The timer exists only from construction; once it is cancelled here, a reattached bar
        // stops advancing.
        if (null!=timer){
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }
}
