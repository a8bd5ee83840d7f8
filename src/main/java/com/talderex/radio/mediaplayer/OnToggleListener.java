/*
 * Callback pair for a play/pause control, one method per button press.
 */
package com.talderex.radio.mediaplayer;

public interface OnToggleListener {
    void onPlayClick();
    void onPauseClick();
}
