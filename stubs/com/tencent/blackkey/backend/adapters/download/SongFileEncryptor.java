/*
 * Stand-in for the encryption of downloaded song files (files that begin with
 * CryptoUtils.ENCRYPTED_HEADER), whose algorithm is not in this tree and is not rebuilt. It is
 * asked only where CryptoUtils.isEncryptSupported holds (the native decryptor loaded, which never
 * happens in this build) and refuses.
 */
package com.tencent.blackkey.backend.adapters.download;

import java.io.IOException;

public final class SongFileEncryptor {
    private SongFileEncryptor() {
    }

    public static void encrypt(String path) throws IOException {
        throw new IOException("song file encryption is not in this build: " + path);
    }
}
