/*
 * Wraps Android Base64 with NO_WRAP, so encoded output has no line breaks. It also encrypts bytes
 * with an RSA private key given as Base64 PKCS#8 text, and hashes strings to lowercase hex MD5.
 * encryptByPrivateKey relies on decryptBASE64 to turn the key text into bytes before KeyFactory
 * parses them.
 */
package com.talderex.frodo.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class Coder {
    public static final String KEY_ALGORTHM = "RSA";//加密算法
    public static final String MD5 = "MD5";

    public static byte[] decryptBASE64(String key) throws Exception {
        return Base64.decode(key, Base64.NO_WRAP);
    }

    public static byte[] encryptBASE64(byte[] key) throws Exception {
        return Base64.encode(key, Base64.NO_WRAP);
    }

    /**
     * The key string must be Base64 of a PKCS#8-encoded RSA private key. Bad Base64, a wrong key
     * format, or data longer than the key's modulus size minus the 11 bytes of PKCS#1 v1.5 padding
     * make the call throw; for example, a 2048-bit key takes at most 245 bytes.
     */
    public static byte[] encryptByPrivateKey(byte[] data, String key)
            throws Exception {
        // 解密密钥
        byte[] keyBytes = decryptBASE64(key);
        //取得私钥
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORTHM);
        PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
        //使用默认的RSA实现
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        return cipher.doFinal(data);
    }

    public static String md5(String key) {
        String result = key;
        try {
            MessageDigest md = MessageDigest.getInstance(MD5);
            md.update(key.getBytes());
            byte[] bytes = md.digest();
            StringBuilder builder = new StringBuilder();
            // Each byte is masked to 0..255 and left-padded to two hex digits, so -1 gives "ff"
            // and 10 gives "0a", and a successful result is always 32 characters.
            for (byte b : bytes) {
                String hex = Integer.toHexString(b & 0xFF);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                builder.append(hex);
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, in which case the input comes back unhashed.
        return result;
    }
}
