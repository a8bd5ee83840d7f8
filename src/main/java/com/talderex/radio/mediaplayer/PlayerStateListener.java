/*
 * Single callback that receives the player's new state as an int code.
 */
package com.talderex.radio.mediaplayer;

public interface PlayerStateListener {
    void onStateChange(int state);
}
