/*
 * Computes the MD5 hash of a string's UTF-8 bytes and returns it as lower-case hex, 32 characters
 * for the 16-byte digest.
 */
package com.talderex.radio.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes as lower-case hex.
 */
public class CryptoUtils {

    public static class HASH {

        public static String md5(String text) {
            return digest("MD5", text);
        }

        private static String digest(String algorithm, String text) {
            try {
                byte[] bytes = MessageDigest.getInstance(algorithm)
                        .digest(text.getBytes(Charset.forName("UTF-8")));
                StringBuilder sb = new StringBuilder(bytes.length * 2);
                for (byte b : bytes) {
                    // High nibble first; the & 0xf drops sign extension, so byte -1 (0xff) gives
                    // 15 and 15, written "ff".
                    sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
