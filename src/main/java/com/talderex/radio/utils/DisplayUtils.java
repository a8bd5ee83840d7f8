package com.talderex.radio.utils;

/**
 * The older screens' name for {@link com.talderex.radio.newview.utils.DisplayUtils}.
 */
public class DisplayUtils extends com.talderex.radio.newview.utils.DisplayUtils {
}
