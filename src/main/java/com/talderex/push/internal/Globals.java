package com.talderex.push.internal;

public class Globals {

    /**
     * Current service running status.
     */
    public static volatile boolean sServiceRunning = false;

    /**
     * If connected to push server.
     */
    public static volatile boolean sServerConnected = false;

    public static volatile int sServiceStatus = 11;

}
