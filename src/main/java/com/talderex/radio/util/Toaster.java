package com.talderex.radio.util;

/**
 * The older screens' name for {@link com.talderex.radio.utils.Toaster}.
 */
public class Toaster extends com.talderex.radio.utils.Toaster {
}
