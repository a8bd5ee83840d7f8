package com.tencent.qqmusic.mediaplayer.audiofx;

/**
 * Stand-in for the player SDK's audio effect: an effect laid on one audio session of the player.
 */
public interface AudioEffect {
    /** Lays the effect on the given audio session and turns it on. */
    void attach(int audioSessionId);

    /** Takes the effect off its session. */
    void release();
}
