/*
 * Stand-in for the native request-encryption engine (libMERJni, not served): loadSo() is asked
 * for, nothing native is loaded, so isLoaded() stays false and the engine takes no requests.
 */
package com.tencent.qqmusic.modular.framework.encrypt.logic;

public final class MERJni {
    private static volatile boolean asked;

    private MERJni() {
    }

    public static void loadSo() {
        asked = true;
    }

    public static boolean isAsked() {
        return asked;
    }

    public static boolean isLoaded() {
        return false;
    }

    /** Sends a request through the native engine; without it loaded this fails. */
    public static void request(String url, byte[] body) {
        throw new UnsatisfiedLinkError("libMERJni is not loaded");
    }
}
