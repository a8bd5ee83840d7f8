/*
 * Stores how many offline songs to keep for personal MHz in shared preferences, accepting only 10,
 * 20 or 30 and reading 30 when nothing is stored.
 */
package com.talderex.radio.utils;

import android.content.Context;

public class SharedPreferenceForOfflinePersonalMHzSongs {
	private static final String SharedPreferenceKey_OfflineSongCount = "personal_mhz_song_count";

	public static final int OFFLINE_SONG_COUNT_10 = 10;
	public static final int OFFLINE_SONG_COUNT_20 = 20;
	public static final int OFFLINE_SONG_COUNT_30 = 30;

	public static int getCurrentMHzSongCount(Context context) {
		return SharedPreferenceUtils.getInt(context, SharedPreferenceKey_OfflineSongCount, OFFLINE_SONG_COUNT_30);
	}

	public static void setCurrentMHzSongCount(Context context, int state) {
		// Any other value, such as 25, is dropped silently and the stored count stays as it was.
		if (state != OFFLINE_SONG_COUNT_10 && state != OFFLINE_SONG_COUNT_20 && state != OFFLINE_SONG_COUNT_30) {
			return;
		}
		SharedPreferenceUtils.putInt(context, SharedPreferenceKey_OfflineSongCount, state);
	}
}
