package priberix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Device helpers of the common library.
 */
public class Utils {

	private static final String PREFS_NAME = "priberix_utils";
	private static final String KEY_UUID = "uuid";
	private static final String BAD_ANDROID_ID = "9774d56d682e549c";

	/**
	 * A stable id of this install: derived from ANDROID_ID when the device has a usable one,
	 * else a random UUID, kept in preferences so later calls return the same value.
	 */
	public static String generateUUID(Context context) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String uuid = prefs.getString(KEY_UUID, null);
		if (!TextUtils.isEmpty(uuid)) {
			return uuid;
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(androidId) && !BAD_ANDROID_ID.equals(androidId)) {
			uuid = UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8"))).toString();
		} else {
			uuid = UUID.randomUUID().toString();
		}
		prefs.edit().putString(KEY_UUID, uuid).commit();
		return uuid;
	}
}
