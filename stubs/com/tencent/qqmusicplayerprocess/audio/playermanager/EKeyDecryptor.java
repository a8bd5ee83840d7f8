package com.tencent.qqmusicplayerprocess.audio.playermanager;

/**
 * Stand-in for the player's native EKey decryptor (a native library that is not shipped here). It
 * tries to load the library once; without it, EKey-encrypted streams are never chosen.
 */
public final class EKeyDecryptor {
    private static final String LIBRARY = "ekey_decryptor";

    private static volatile Boolean loaded;

    private EKeyDecryptor() {
    }

    public static boolean isSoLoaded() {
        if (loaded == null) {
            synchronized (EKeyDecryptor.class) {
                if (loaded == null) {
                    boolean ok;
                    try {
                        System.loadLibrary(LIBRARY);
                        ok = true;
                    } catch (Throwable e) {
                        ok = false;
                    }
                    loaded = ok;
                }
            }
        }
        return loaded;
    }
}
