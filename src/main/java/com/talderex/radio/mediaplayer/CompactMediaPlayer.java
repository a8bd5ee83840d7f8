/*
 * Wraps MediaPlayer so callers can chain a next player on any API level. The constructor looks up
 * setNextMediaPlayer by reflection; when it exists, both overrides defer to the platform. When it
 * is missing, the player listens to its own completion, starts the stored next player after a 50
 * ms pause, then passes the event to the caller's listener with this player as the source.
 */
package com.talderex.radio.mediaplayer;

import android.media.MediaPlayer;
import android.os.SystemClock;

public class CompactMediaPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener {
    private MediaPlayer mNextPlayer;
    private MediaPlayer.OnCompletionListener mCompletion;
    private boolean mCompactMode = true;
    private static final String TAG = "CompactMediaPlayer";

    public CompactMediaPlayer() {
        super();
        try {
            MediaPlayer.class.getMethod("setNextMediaPlayer", MediaPlayer.class);
            mCompactMode = false;
        } catch (NoSuchMethodException e) {
            mCompactMode = true;
            super.setOnCompletionListener(this);
        }
    }

    @Override
    public void setNextMediaPlayer(MediaPlayer next) {
        if (mCompactMode) {
            mNextPlayer = next;
        } else {
            super.setNextMediaPlayer(next);
        }
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        if (mCompactMode) {
            mCompletion = listener;
        } else {
            super.setOnCompletionListener(listener);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mNextPlayer != null) {
            // The pause blocks the thread running the completion callback.
            SystemClock.sleep(50);
            mNextPlayer.start();
        }
        if (mCompletion != null) {
            mCompletion.onCompletion(this);
        }
    }
}
