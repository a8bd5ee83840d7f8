/*
 * Builds the PendingIntents used to send playback commands as broadcasts with an int "cmd" extra,
 * plus one that opens a given activity. Each command method uses its command number as the request
 * code, so the system keeps a separate PendingIntent per command. Because extras are ignored when
 * matching, a shared request code would let FLAG_UPDATE_CURRENT overwrite one command's extra with
 * another's.
 */
package fm.douban.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import fm.douban.Consts;

public class PendingIntentUtils {
	public static PendingIntent likeIntent(Context context, boolean isLike) {
		Intent i = new Intent(Consts.INTENT_RADIO_COMMAND);
		i.putExtra("cmd", 4);
		return PendingIntent
				.getBroadcast(context, 4, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static PendingIntent hateIntent(Context context) {
		Intent i = new Intent(Consts.INTENT_RADIO_COMMAND);
		i.putExtra("cmd", 5);
		return PendingIntent
				.getBroadcast(context, 5, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static PendingIntent skipIntent(Context context) {
		Intent i = new Intent(Consts.INTENT_RADIO_COMMAND);
		i.putExtra("cmd", 6);
		return PendingIntent
				.getBroadcast(context, 6, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT means later calls reuse and refresh one activity
	 * PendingIntent.
	 */
	public static PendingIntent playerIntent(Context context, Class<?> player) {
		Intent i = new Intent(context, player);
		// FLAG_ACTIVITY_NEW_TASK is needed because the PendingIntent may be fired from outside any
		// activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static PendingIntent pauseIntent(Context context) {
		Intent i = new Intent(Consts.INTENT_RADIO_COMMAND);
		i.putExtra("cmd", 2);
		return PendingIntent
				.getBroadcast(context, 2, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static PendingIntent resumeIntent(Context context) {
		Intent i = new Intent(Consts.INTENT_RADIO_COMMAND);
		i.putExtra("cmd", 1);
		return PendingIntent
				.getBroadcast(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static PendingIntent quitIntent(Context context) {
		Intent i = new Intent(Consts.INTENT_RADIO_COMMAND);
		i.putExtra("cmd", 3);
		return PendingIntent
				.getBroadcast(context, 3, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

}
