/*
 * Toggles the soft keyboard and checks whether the input method is accepting text, doing nothing
 * and returning false for a null context.
 */
package com.talderex.radio.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    public static void showOrHide(Context context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles rather than forcing a state; HIDE_NOT_ALWAYS only allows hiding a keyboard
            // that the user did not explicitly open.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean isShowing(Context context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // isAcceptingText reports whether the input method is attached to an editor that takes
            // text, and this is used as the showing signal.
            return imm.isAcceptingText();
        }
        return false;
    }

}
