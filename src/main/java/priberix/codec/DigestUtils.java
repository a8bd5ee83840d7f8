/*
 * Hashes a string (as UTF-8) or bytes with MD5 and returns the 16-byte digest as 32 lower-case hex
 * characters.
 */
package priberix.codec;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as lower-case hex.
 */
public class DigestUtils {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String md5Hex(String data) {
		return md5Hex(data.getBytes(Charset.forName("UTF-8")));
	}

	public static String md5Hex(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The mask drops the sign extension of the shift: byte 0xA5 (-91) gives nibbles
				// 0x0A and 0x05, written as "a5".
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
