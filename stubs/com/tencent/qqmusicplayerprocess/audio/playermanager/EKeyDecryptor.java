package com.tencent.qqmusicplayerprocess.audio.playermanager;

/**
 * Stand-in for the player's native EKey decryptor, a native library that does not ship with this
 * build: it is never loaded, so EKey-encrypted streams are never chosen.
 */
public final class EKeyDecryptor {
    private EKeyDecryptor() {
    }

    public static boolean isSoLoaded() {
        return false;
    }
}
