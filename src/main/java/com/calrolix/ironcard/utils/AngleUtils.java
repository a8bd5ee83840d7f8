/*
 * Measures a drag's angle from vertical in degrees, from 0 for straight vertical to 90 for
 * horizontal; below 45 counts as vertical.
 */
package com.calrolix.ironcard.utils;

public class AngleUtils {

    public static double getAngle(float dx, float dy) {
        return Math.toDegrees(Math.atan(Math.abs(dx) / Math.abs(dy)));
    }

    public static boolean isVerticalSlide(double angle) {
        return angle < 45;
    }
}
