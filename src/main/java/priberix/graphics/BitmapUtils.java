package priberix.graphics;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap encoding.
 */
public class BitmapUtils {

	/**
	 * The bitmap encoded in the given format and quality (0-100); null for no bitmap.
	 */
	public static byte[] generateBitstream(Bitmap src, Bitmap.CompressFormat format, int quality) {
		if (src == null) {
			return null;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		src.compress(format, quality, os);
		return os.toByteArray();
	}
}
