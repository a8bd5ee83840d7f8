/*
 * Stand-in for the player's file encryption (CryptoMethods.efe: a song file encrypted with the
 * device's key), whose algorithm is not in this tree and is not rebuilt: it encrypts nothing and
 * always refuses, so such songs are not kept in the play cache.
 */
package com.tencent.blackkey.backend.frameworks.streaming.audio.crypto;

import java.io.IOException;

public final class EncryptUtils {
    private EncryptUtils() {
    }

    /** Returns whether dest holds src encrypted with key; never, here. */
    public static boolean encryptFile(String src, String dest, byte[] key) throws IOException {
        return false;
    }
}
