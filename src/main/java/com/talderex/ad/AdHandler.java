/*
 * Runs one ad's countdown on a Handler and reports video progress to the listener. start clears
 * pending messages, resets the halfway flag and posts the first tick; for a video ad it also
 * reports the start monitor URLs and hooks video completion to report the complete URLs. Each tick
 * checks the playback position and reports the mid URLs once the video passes 50%. It then either
 * passes the remaining time to the listener and schedules the next tick 500 ms later, or dismisses
 * the ad when no time is left.
 */
package com.talderex.ad;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talderex.ad.model.DoubanAd;
import com.talderex.ad.scaleablevideoview.ScalableVideoView;
import com.talderex.ad.utils.L;

import java.lang.ref.WeakReference;

class AdHandler extends Handler {
    /**
     * Message code for the periodic tick; no other code is handled.
     */
    private static final int MSG_TICK = 0;
    /**
     * Tick interval in milliseconds, also taken off the remaining duration after each tick.
     */
    private static final int TICK_COUNT = 500;

    private final ScalableVideoView videoView;
    private final DoubanAd doubanAd;
    /**
     * Remaining time, starting at the ad's duration. For example, 3000 gives ticks that report
     * 3000, 2500 and so on down to 500, then a dismissal on the tick that sees 0.
     */
    private int duration;
    /**
     * Set once the mid-point monitor fires, so it is reported at most once per start.
     */
    private boolean midRecorded;
    /**
     * Held weakly so the handler does not keep the context alive; once it is cleared, ticks stop
     * rescheduling and monitors are not reported.
     */
    private WeakReference<Context> contextWeakReference;
    private final DoubanAdListener adListener;

    public AdHandler(Context context, ScalableVideoView adVideo, DoubanAd doubanAd, DoubanAdListener adListener) {
        contextWeakReference = new WeakReference<>(context);
        this.videoView = adVideo;
        this.doubanAd = doubanAd;
        duration = doubanAd.duration;
        this.adListener = adListener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_TICK) {
            // With no context a tick neither reports nor reschedules, so the loop ends here.
            if (contextWeakReference.get() != null) {
                if (!TextUtils.isEmpty(doubanAd.videoUrl)) {
                    updateVideoPosition(doubanAd);
                }

                // Any non-positive remaining time ends the loop; onAdDismissed(false) marks an
                // automatic end, while AdView.skip passes true.
                if (duration > 0) {
                    if (adListener != null) {
                        adListener.onAdTick(duration);
                    }
                    sendEmptyMessageDelayed(MSG_TICK, TICK_COUNT);
                } else {
                    if (adListener != null) {
                        adListener.onAdDismissed(false);
                    }
                }
            }
            // Decremented after the checks, so the listener sees the value from before this tick's
            // 500 ms are taken off.
            duration -= TICK_COUNT;
        }
    }

    /**
     * Because the first tick is sent immediately, onAdTick is first called with the full duration,
     * without waiting 500 ms.
     */
    public void start() {
        //重置handler
        removeCallbacksAndMessages(null);
        midRecorded = false;
        sendEmptyMessage(MSG_TICK);
        if (!TextUtils.isEmpty(doubanAd.videoUrl)) {
            recordPlayStart(doubanAd);
            // This listener is set only for video ads, so only they report the complete monitor
            // URLs.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    L.d("AdView", "video complete");
                    recordPlayCompete(doubanAd);
                }
            });
        }
    }

    private void recordPlayStart(DoubanAd doubanAd) {
        if (contextWeakReference.get() == null) {
            return;
        }
        if (adListener != null) {
            adListener.onAdExposureMoniter(doubanAd.videoStartMonitorUrls);
        }
    }

    private void recordPlayMid(DoubanAd doubanAd) {
        if (contextWeakReference.get() == null) {
            return;
        }
        if (adListener != null) {
            adListener.onAdExposureMoniter(doubanAd.videoMidMonitorUrls);
        }
    }

    private void recordPlayCompete(DoubanAd doubanAd) {
        if (contextWeakReference.get() == null) {
            return;
        }
        if (adListener != null) {
            adListener.onAdExposureMoniter(doubanAd.videoCompleteMonitorUrls);
        }
    }

    private void updateVideoPosition(DoubanAd doubanAd) {
        int currentPosition = videoView.getCurrentPosition();
        int totalDuration = videoView.getDuration();
        // An unknown or zero length from the player skips the check, which also avoids dividing by
        // zero.
        if (totalDuration <= 0) {
            return;
        }
        // For example, 2600 ms played of 5000 gives 0.52, which passes the 0.5 threshold.
        float percent = (float) currentPosition / totalDuration;
        if (percent >= 0.5f && !midRecorded) {
            midRecorded = true;
            recordPlayMid(doubanAd);
        }
    }

}
