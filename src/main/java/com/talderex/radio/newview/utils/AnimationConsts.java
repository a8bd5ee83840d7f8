/*
 * Shared animation duration constants, each named after its own value.
 */
package com.talderex.radio.newview.utils;

public class AnimationConsts {
    public static final int DURATION_100 = 100;
    public static final int DURATION_300 = 300;
    public static final int DURATION_400 = 400;
}
