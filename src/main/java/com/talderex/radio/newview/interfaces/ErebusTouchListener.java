/*
 * Callback contract that hands a view and its touch event to the implementer, who returns a
 * boolean result to the caller.
 */
package com.talderex.radio.newview.interfaces;

import android.view.MotionEvent;
import android.view.View;

public interface ErebusTouchListener {
    boolean touch(View view, MotionEvent event);
}
