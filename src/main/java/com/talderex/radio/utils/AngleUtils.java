/*
 * Classifies a swipe as vertical when atan(|x|/|y|), in degrees from the vertical axis, is under
 * 45; x=3, y=10 gives about 16.7.
 */
package com.talderex.radio.utils;

public class AngleUtils {
    //计算ΔY、ΔX角度
    public static double getAngle(float xValue, float yValue) {
        return Math.toDegrees(Math.atan(Math.abs(xValue) / Math.abs(yValue)));
    }

    //判断是否垂直滑动
    public static boolean isVerticalSlide(double angle) {
        if (angle < 45d) {
            return true;
        } else {
            return false;
        }
    }
}
