/*
 * Turns a URL into a file name by hashing its bytes with MD5 and writing the hash as a base-36
 * number.
 */
package com.talderex.frodo.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names image file as MD5 hash of image URL
 */
public class Md5FileNameGenerator implements FileNameGenerator {

	private static final String HASH_ALGORITHM = "MD5";
	private static final int RADIX = 10 + 26; // 10 digits + 26 letters

	@Override
    public String generate(String imageUri) {
		byte[] md5 = getMD5(imageUri.getBytes());
		// The 16 digest bytes are read as a signed number and made non-negative, so the name uses
		// digits 0-9 and a-z and has at most 25 characters.
		BigInteger bi = new BigInteger(md5).abs();
		return bi.toString(RADIX);
	}

	private byte[] getMD5(byte[] data) {
		byte[] hash = null;
		try {
			MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
			digest.update(data);
			hash = digest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hash;
	}
}
