/*
 * Each cache file holds one line with the expiry time in epoch milliseconds (0 for none) and then
 * the value as UTF-8. set writes the whole file to a ".tmp" sibling and renames it onto the key's
 * file once closed. Reading, writing and deleting are synchronized on the class; get and has go
 * through getString, so they too delete an expired file.
 */
package priberix.io;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import priberix.codec.DigestUtils;
import priberix.log.NLog;

/**
 * Strings kept as files in the app's cache directory, one file per key (named by the MD5 of the
 * key). A value may carry a maximum age in seconds; 0 keeps it until it is replaced or deleted.
 * An expired value reads as absent and its file is removed.
 */
public class FileCache {

	private static final String TAG = "FileCache";
	private static final String DIR_NAME = "filecache";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * The directory is created on first use, whenever a path is asked for.
	 */
	public static String getFileDir(Context context) {
		File dir = new File(context.getCacheDir(), DIR_NAME);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String getFileName(String key) {
		// The key's MD5 hex gives a fixed 32-character name whatever characters the key has.
		return DigestUtils.md5Hex(key);
	}

	private static File file(Context context, String key) {
		return new File(getFileDir(context), getFileName(key));
	}

	public static boolean set(Context context, String key, String value) {
		return set(context, key, value, 0);
	}

	public static synchronized boolean set(Context context, String key, String value, long maxAge) {
		// Storing null is the same as deleting the key.
		if (value == null) {
			return delete(context, key);
		}
		// Example: maxAge 60 at time T stores T + 60000; maxAge 0 or less stores 0, which never
		// expires.
		long expires = maxAge > 0 ? System.currentTimeMillis() + maxAge * 1000 : 0;
		File target = file(context, key);
		File tmp = new File(target.getPath() + ".tmp");
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(tmp), UTF8);
			writer.write(expires + "\n");
			writer.write(value);
			writer.close();
			writer = null;
			// The result is whether the rename onto the key's file succeeded.
			return tmp.renameTo(target);
		} catch (IOException e) {
			NLog.e(TAG, "set " + key + " failed: " + e);
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public static synchronized String getString(Context context, String key) {
		File f = file(context, key);
		if (!f.exists()) {
			return null;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), UTF8));
			String header = reader.readLine();
			// An empty file has no header and reads as an empty, never-expiring value; a header
			// that is not a number ends in the catch below and reads as absent.
			long expires = header == null ? 0 : Long.parseLong(header.trim());
			// Expired means the stored time is already past; the reader is closed before the file
			// is deleted.
			if (expires > 0 && expires < System.currentTimeMillis()) {
				reader.close();
				reader = null;
				f.delete();
				return null;
			}
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
			return sb.toString();
		} catch (IOException | NumberFormatException e) {
			NLog.e(TAG, "get " + key + " failed: " + e);
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * The value as a JSON object; null when absent or not a JSON object.
	 */
	public static JSONObject get(Context context, String key) {
		String value = getString(context, key);
		if (value == null) {
			return null;
		}
		try {
			return new JSONObject(value);
		} catch (JSONException e) {
			return null;
		}
	}

	public static boolean has(Context context, String key) {
		return getString(context, key) != null;
	}

	public static synchronized boolean delete(Context context, String key) {
		File f = file(context, key);
		// True also when there was nothing to delete.
		return !f.exists() || f.delete();
	}
}
