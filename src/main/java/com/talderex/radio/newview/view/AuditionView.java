/*
 * Shows playback progress as a circular bar over an icon. It polls a GetDurationListener on a
 * java.util.Timer every 200 ms and posts the percentage to the UI thread. start creates the timer
 * if needed and schedules polling, play and pause only decide whether a poll updates the bar, and
 * stop cancels the timer. Detaching from the window stops a running timer and marks it to restart
 * on reattach, keeping the play/pause flag.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talderex.radio.R;

import java.util.Timer;
import java.util.TimerTask;

public class AuditionView extends RelativeLayout {
    private ImageView ivPlaying;
    private CircleProgressBar pbPlaying;
    private GetDurationListener getDurationListener;
    private Timer timer;

    private final int PERIOD_TIME = 200;
    private boolean isPlay;
    private int progressColor = -1;
    private boolean restartOnAttach;

    public AuditionView(Context context) {
        super(context);
        init(context);
    }

    public AuditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AuditionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化视图
     *
     * @param context 视图的环境变量
     */
    public void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_audition, this, true);
        ivPlaying = view.findViewById(R.id.iv_playing);
        pbPlaying = view.findViewById(R.id.pb_playing);
        // No timer here: start() creates one. stop() cancels and nulls it, and a cancelled
        // java.util.Timer cannot take new tasks, so start() creates a fresh one.
        pbPlaying.setProgress(0);
    }

    /**
     * 开始播放
     */
    public void start() {
        // Clears any pending reattach restart, since an explicit start replaces it.
        isPlay = true;
        restartOnAttach = false;
        if (timer == null) {
            timer = new Timer();
        }
        // Each call schedules a new repeating task on the current timer, running at once and then
        // every PERIOD_TIME ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateProgress();
            }
        }, 0, PERIOD_TIME);
    }

    /**
     * 更新播放进度
     */
    private void updateProgress() {
        // Polls keep running while paused but leave the bar as it is.
        if (!isPlay) {
            return;
        }
        if (getDurationListener == null) {
            return;
        }
        // Runs on the timer thread; both values are read here and only the bar update is posted.
        // For example, position 30000 of 120000 gives 25.
        final int totalDuration = getDurationListener.getTotalDuration();
        final int currentPosition = getDurationListener.getCurrentPosition();
        post(() -> pbPlaying.setProgress((int) ((currentPosition / (float) totalDuration) * 100)));
    }

    /**
     * 设置获取媒体播放进度的方法类
     *
     * @param getDurationListener 获取媒体播放进度的接口类
     */
    public void setGetDurationListener(GetDurationListener getDurationListener) {
        this.getDurationListener = getDurationListener;
    }

    /**
     * 播放
     */
    public void play() {
        this.isPlay = true;
    }

    /**
     * 暂停
     */
    public void pause() {
        this.isPlay = false;
    }

    /**
     * 停止
     */
    public void stop() {
        restartOnAttach = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 设置进度条的颜色（包括渐变）
     *
     * @param colorStart 进度条起止颜色
     */
    public void setProgressColor(int colorStart) {
        // The same colour at both ends gives a solid bar with no gradient.
        progressColor = colorStart;
        pbPlaying.setProgressStartColor(colorStart);
        pbPlaying.setProgressEndColor(colorStart);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (restartOnAttach) {
            // start sets isPlay to true, so the paused or playing state from before detach is put
            // back.
            boolean wasPlaying = isPlay;
            start();
            isPlay = wasPlaying;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Marks for restart only if a timer was running when the view left the window.
        if (timer != null) {
            stop();
            restartOnAttach = true;
        }
    }

    /**
     * Supplies position and total in the same unit, since only their ratio is used.
     */
    public interface GetDurationListener {
        int getCurrentPosition();

        int getTotalDuration();
    }
}
