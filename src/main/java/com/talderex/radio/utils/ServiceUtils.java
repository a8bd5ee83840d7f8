/*
 * Keeps one static handle to the bound MediaPlaybackService and wraps it in static methods that
 * tolerate its absence. bindToService binds through a ContextWrapper of the activity, stores the
 * ServiceBinder in a map under that wrapper and returns a ServiceToken, and unbindFromService uses
 * the token to find and release the same binder. Any binder sets the handle when it connects and
 * clears it when the service disconnects. While the handle is null, queries return 0, -1, false or
 * null and commands do nothing.
 */
package com.talderex.radio.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.PlayList;
import com.talderex.radio.newview.utils.UserDailyCacheHelper;

import java.util.HashMap;
import java.util.List;

public class ServiceUtils {
	private static final String TAG = "ServiceUtils";
	/**
	 * Shared by every binding: each connect overwrites it, and a disconnect reported to any binder
	 * sets it back to null.
	 */
	private static MediaPlaybackService playbackService = null;
	// 维护服务绑定相关的变量

	private static HashMap<Context, ServiceBinder> connectionHashMap = new HashMap<Context, ServiceBinder>();

	public static MediaPlaybackService getPlaybackService() {
		return playbackService;
	}

	public static boolean isServiceStarted() {
		return MediaPlaybackService.isStarted;
	}

	/**
	 * A started service is not destroyed when its last binding is released, unlike one created
	 * only through BIND_AUTO_CREATE.
	 */
	public static void startService(Context context) {
		context.startService(new Intent(context, MediaPlaybackService.class));
	}

	/** A connection which keeps the bound service and forwards events to the callback */
	private static class ServiceBinder implements ServiceConnection {
		/**
		 * May be null, in which case connection events only update playbackService.
		 */
		ServiceConnection callback;

		ServiceBinder(ServiceConnection callback) {
			this.callback = callback;
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			// The cast only works for an in-process binding, where the binder handed back is the
			// service's own LocalBinder.
			playbackService = ((MediaPlaybackService.LocalBinder) service).getService();

			if (callback != null) {
				callback.onServiceConnected(className, service);
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// The callback runs before the handle is cleared, so it can still reach the service
			// through getPlaybackService.
			if (callback != null) {
				callback.onServiceDisconnected(className);
			}
			playbackService = null;

		}
	}

	public static ServiceToken bindToService(Activity context, ServiceConnection callback) {

		// For an activity hosted inside another activity, getParent returns the host, and the
		// binding is made through the host.
		Activity realActivity = context.getParent();
		if (realActivity == null) {
			realActivity = context;
		}
		// ContextWrapper keeps Object identity equality, so each call makes a distinct map key,
		// and two binds from one activity give two entries.
		ContextWrapper contextWrapper = new ContextWrapper(realActivity);
		Intent intent = new Intent(contextWrapper, MediaPlaybackService.class);

		ServiceBinder binder = new ServiceBinder(callback);
		// If bindService fails, nothing is stored and the caller gets null, which
		// unbindFromService only logs.
		if (contextWrapper.bindService(intent, binder, Context.BIND_AUTO_CREATE)) {
			connectionHashMap.put(contextWrapper, binder);
			return new ServiceToken(contextWrapper);
		}
		return null;
	}

	public static void unbindFromService(ServiceToken token) {
		if (token == null) {
			LogUtils.e(TAG, "Trying to unbind service with null token");
			return;
		}
		ContextWrapper contextWrapper = token.contextWrapper;
		// The entry is removed before unbinding, so a second unbind with the same token finds no
		// binder and logs instead of unbinding again.
		ServiceBinder binder = connectionHashMap.remove(contextWrapper);
		if (binder == null) {
			LogUtils.e(TAG, "Trying to unbind service for unknown context");
			return;
		}
		// Unbinding leaves playbackService as it is; only onServiceDisconnected sets it to null.
		contextWrapper.unbindService(binder);
		if (connectionHashMap.isEmpty()) {
			LogUtils.w(TAG, "has unbinded serice, playbackService is null");
		} else {
			LogUtils.w(TAG, "has NOT unbinded serice, connectionHashMap is NOT empty");
		}

	}

	/**
	 * @return the duration of the now playing song
	 */
	public static long getDuration() {
		// Returns 0 when no service is bound, the same as a track that has not started.
		if (playbackService != null) {
			return playbackService.duration();
		} else {
			return 0;
		}
	}

	/**
	 * @return now playing song position in media player
	 */
	public static long getPosition() {
		if (playbackService != null) {
			return playbackService.position();
		} else {
			return 0;
		}
	}

	public static String getTrackName() {
		if (playbackService != null) {
			return playbackService.getTrackName();
		} else {
			return null;
		}
	}

	public static String getRemoteTrackUrl() {
		if (playbackService != null) {
			return playbackService.getRemoteTrackUrl();
		} else {
			return null;
		}
	}

	public static String getTrackId() {
		if (playbackService != null) {
			return playbackService.getTrackId();
		} else {
			return null;
		}
	}

	public static String getSSid() {
		if (playbackService != null) {
			return playbackService.getSSid();
		} else {
			return null;
		}
	}

	public static String getArtistName() {
		if (playbackService != null) {
			return playbackService.getArtistName();
		} else {
			return null;
		}
	}

	public static Songs.Song getSongInfo() {
		if (playbackService != null) {
			return playbackService.getSongInfo();
		} else {
			return null;
		}
	}

	public static boolean isLiked() {
		if (playbackService != null) {
			return playbackService.isLiked();
		} else {
			return false;
		}
	}

	public static boolean isAd() {
		if (playbackService != null) {
			return playbackService.trackIsAd();
		} else {
			return false;
		}
	}

	public static boolean isPlaying() {
		if (playbackService != null) {
			return playbackService.isPlaying();
		} else {
			return false;
		}
	}

	public static boolean isBufferCompleted() {
		if (playbackService != null) {
			return playbackService.isBufferCompleted();
		} else {
			return false;
		}
	}

	public static Bitmap getCover() {
		if (playbackService != null) {
			return playbackService.getCover();
		} else {
			return null;
		}
	}

	public static String getCoverUrl() {
		if (playbackService != null) {
			return playbackService.getCoverUrl();
		} else {
			return null;
		}
	}

	/**
	 * -1 stands for no bound service.
	 */
	public static int getPlaybackListType() {
		if (playbackService != null) {
			return playbackService.getPlaybackListType();
		} else {
			return -1;
		}
	}
	public static int getCurrentPlayingIndex(){
		if(playbackService!=null){
			return playbackService.getCurrentPlayingIndex();
		}
		return -1;
	}

	public static int getCoverLoadingState() {
		if (playbackService != null) {
			return playbackService.getCoverLoadingState();
		} else {
			return -1;
		}
	}

	public static String getPlayListTitle() {
		if (playbackService != null) {
			return playbackService.getPlayListTitle();
		} else {
			return null;
		}
	}

	public static int getPlayListId() {
		if (playbackService != null) {
			return playbackService.getPlayListId();
		} else {
			return -1;
		}
	}

	public static void pause() {
		if (playbackService != null) {
			playbackService.pause();
		}
	}

	public static void play() {
		if (playbackService != null) {
			playbackService.playSong();
		}
	}

	public static void stop() {
		if (playbackService != null) {
			playbackService.stop();
		}
	}

	public static void layout() {

	}

	public static void next() {
		if (playbackService != null) {
			playbackService.next(true, true);
		}
	}

	/**
	 * next() is the same as next(true); the first argument passed to the service is true in both.
	 */
	public static void next(boolean autoNext) {
		if (playbackService != null) {
			playbackService.next(true, autoNext);
		}
	}

	public static void prev() {
		if (playbackService != null) {
			playbackService.prev(true);
		}
	}

	public static void like() {
		if (playbackService != null) {
			playbackService.like();
		}
	} 

	public static void unlike() {
		if (playbackService != null) {
			playbackService.unlike();
		}
	}

	public static void toggleLike() {
		if (playbackService != null) {
			playbackService.toggleLike();
		}
	}

	public static void ban() {
		if (playbackService != null) {
			playbackService.ban();
		}
	}

	public static void unBan(String songId) {
		if (playbackService != null) {
			playbackService.unBan(songId);
		}
	}

	public static Songs.Song[] getPlayList() {
		if (playbackService != null) {
			return playbackService.getPlayList();
		} else {
			return null;
		}
	}

	public static int getPlayListLength() {
		if (playbackService != null) {
			return playbackService.getPlayListLength();
		} else {
			return 0;
		}
	}

	/**
	 * True means the playlist was handed to the service, not that opening it succeeded.
	 */
	public static boolean switchPlaylist(PlayList pl) {
		boolean result = false;
		if (playbackService != null) {
			playbackService.open(pl);
			result = true;
		}
		return result;
	}

	public static boolean switchPlaylist(PlayList pl,boolean isFmFailed) {
		boolean result = false;
		if (playbackService != null) {
			playbackService.open(pl,isFmFailed);
			result = true;
		}
		return result;
	}

	/**
	 * Same as switchPlaylist(pl, false).
	 */
	public static boolean restorePlayList(PlayList pl) {
		boolean result = false;
		if (playbackService != null) {
			playbackService.open(pl, false);
			result = true;
		}
		return result;
	}

	public static void updatePlayList(List<OfflineSong> songList, int playPosition, int updateType, long updateTime) {

		if (songList == null || songList.size() == 0) {
			// A null or empty list is sent as null with play position -1 and update type 1,
			// whatever playPosition and updateType were passed.
			doUpdatePlayList(null, -1, 1, updateTime);
		} else {
			// toArray allocates an OfflineSong array of the list's size, and array covariance lets
			// it pass as Songs.Song[].
			doUpdatePlayList(songList.toArray(new OfflineSong[0]), playPosition, updateType, updateTime);
		}

	}

	private static void doUpdatePlayList(Songs.Song[] songList, int playPosition, int updateType, long updateTime) {

		if (playbackService != null) {
			playbackService.updateSongList(songList, playPosition, updateType, updateTime);
		}

	}

	/**
	 * @return whether there is a playbackService exist
	 */
	public static boolean hasPlaybackService() {
		return playbackService != null;
	}

	public static List<Songs.Song> getCurrentPlayList() {
		if (playbackService == null) {
			return null;
		}
		return playbackService.getCurrentPlayList();
	}

	public static int playingSongType() {
		int type = getPlaybackListType();
		// Four list types count as channel playback; any other value maps to
		// TYPE_PLAYING_SONG_LIST.
		if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL || type == MediaPlaybackService.PLAYBACKLIST_TYPE_PERSONAL_MHZ_OFFLINE || type == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL || type == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_CHANNEL) {
			return MediaPlaybackService.TYPE_PLAYING_SONG_CHANNEL;
		} else {
			return MediaPlaybackService.TYPE_PLAYING_SONG_LIST;
		}

	}

	public static void openCurrentAndNext() {
		if (playbackService == null) {
			return;
		}
		playbackService.openCurrentAndNext();
	}

	/**
	 * pause and stop do nothing without a service, but the playback list manager is reloaded in
	 * every case.
	 */
	public static void reset() {
		pause();
		stop();
		FMApp.getFMApp().getPlaybackListManager().reload();
	}

	public static void setPlayPosition(int pos) {
		if (playbackService != null) {
			playbackService.setPlayPos(pos);
		}
	}

	/**
	 * Narrower than playingSongType: only two of its four channel types count here.
	 */
	public static boolean isChannel() {
		int type = getPlaybackListType();
		return type == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL
				|| type == MediaPlaybackService.PLAYBACKLIST_TYPE_PERSONAL_MHZ_OFFLINE;
	}

	public static boolean isUserDaily() {
		return getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY;
	}

	/**
	 * True only when user-daily playback is active and the current song is found in the cached
	 * daily programme's non-empty song list, matched through OfflineSong equality.
	 */
	public static boolean isNewestUserDaily() {
		if (!isUserDaily()) {
			return false;
		}
		Songs.Song song = getSongInfo();
		Programme daily = UserDailyCacheHelper.getProgramme();
		if (song == null) {
			return false;
		} else if (daily == null) {
			return false;
		} else if (daily.songs == null) {
			return false;
		} else if (daily.songs.size() == 0) {
			return false;
		} else {
			return daily.songs.contains(new OfflineSong(song));
		}
	}

	public static void resetNextTrack() {
	}

	/**
	 * The only handle unbindFromService accepts; it carries the wrapper that serves as the map
	 * key.
	 */
	public static class ServiceToken {
		ContextWrapper contextWrapper;

		ServiceToken(ContextWrapper context) {
			this.contextWrapper = context;
		}
	}

	public static void stopMediaService() {
		if(playbackService==null){
			return;
		}
		// The service is asked to stop, then System.exit(0) ends the whole process.
		playbackService.stopSelf();
		System.exit(0);
		playbackService=null;
	}
	public static void clear(){
		if(playbackService==null){
			return;
		}
		playbackService.clear();
	}

}
