package com.tencent.qqmusic.mediaplayer.audiofx;

import android.content.Context;
import android.media.audiofx.LoudnessEnhancer;

/**
 * Stand-in for the player SDK's loudness effect: hands on to Android's LoudnessEnhancer, which
 * raises the gain of the session's output by a fixed target.
 */
public class LoudnessEffect implements AudioEffect {
    /** gain added to the session's output, in millibel */
    private static final int TARGET_GAIN_MB = 600;

    private LoudnessEnhancer enhancer;

    public LoudnessEffect(Context context) {
    }

    @Override
    public void attach(int audioSessionId) {
        release();
        enhancer = new LoudnessEnhancer(audioSessionId);
        enhancer.setTargetGain(TARGET_GAIN_MB);
        enhancer.setEnabled(true);
    }

    @Override
    public void release() {
        if (enhancer != null) {
            enhancer.release();
            enhancer = null;
        }
    }
}
