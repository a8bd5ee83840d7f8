package com.talderex.radio.ui.expandablelistview;

import android.view.View;

/**
 * Touch listener that also reports whether the user is currently "swiping".
 */
public interface SwipeOnTouchListener extends View.OnTouchListener {
    /**
     * @return whether the user is currently "swiping"
     */
    boolean isSwiping();
}
