// Stand-in for the in-house Rexxar web container library (not in the tree): its global switches.
package com.talderex.rexxar;

public class Rexxar {
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
