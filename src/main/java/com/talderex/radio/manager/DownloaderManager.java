/*
 * Manages three download queues for offline playback: songs the user queues one by one, songs
 * grouped under programmes, and a heart song set that is topped up from a network playlist until
 * it reaches a target count. Each queue is a DouDownloader paired with in-memory lists mirrored in
 * RadioDB; add methods write the database first and touch memory and the downloader only when the
 * insert returns 2. Callers must run loadDataFromDatabase, then initDownloader, before any resume,
 * add or delete call. Heart work runs as messages on a dedicated low-priority Looper thread, and
 * the heart download callback posts completions there. Files on disk are deleted only when no
 * other queue still holds the same sid.
 */
package com.talderex.radio.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.database.RadioDB;
import com.talderex.radio.downloader.DouDownloader;
import com.talderex.radio.downloader.DownloadCallback;
import com.talderex.radio.downloader.Hunter;
import com.talderex.radio.model.OfflineHeartSong;
import com.talderex.radio.model.OfflineProgramme;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.utils.DBUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.SharedPreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DownloaderManager {
	/**
	 * These are the broadcast actions; notifyAddSong, notifyAddProgramme and notifyAddHeartSong
	 * send the three ADD actions through context.sendBroadcast.
	 */
	public static final String ACTION_DELETE_OFFLINE_PROGRAMME = "com.talderex.radio.delete.offline.programme";
	public static final String ACTION_UPDATE_OFFLINE_PROGRAMME = "com.talderex.radio.update.offline.programme";
	public static final String ACTION_ADD_OFFLINE_PROGRAMME = "com.talderex.radio.add.offline.programme";
	public static final String ACTION_UPDATE_OFFLINE_SONG = "com.talderex.radio.update.offline.song";
	public static final String ACTION_ADD_OFFLINE_SONG = "com.talderex.radio.add.offline.song";
	public static final String ACTION_ADD_OFFLINE_HEART_SONG = "com.talderex.radio.add.offline.heart.song";
	public static final String ACTION_DELETE_OFFLINE_SONG = "com.talderex.radio.delete.offline.song";

	// 常规音乐下载器
	public DouDownloader songDownloader = null;
	// 红心离线下载器
	private DouDownloader heartSongDownloader = null;
	// 模拟节目下载器
	private DouDownloader programmeDownloader = null;

	private final Context context;
	private final RadioDB radioDB;

	/**
	 * Null until loadDataFromDatabase; addDQSong inserts at index 0, so newly queued songs come
	 * first.
	 */
	private List<OfflineSong> dqSongs = null;
	/**
	 * Keyed by OfflineProgramme in database-load and insertion order; the lookups below match keys
	 * by id, while remove and get use the key object itself.
	 */
	private LinkedHashMap<OfflineProgramme, List<OfflineSong>> offlineProgrammes = null;

	/**
	 * Counts consecutive MSG_GET_HEART_SONG fetches; MSG_CHANGE_HEART_COUNT resets it to 0 and the
	 * fetch case refuses to run once it passes 10.
	 */
	private int getSongCount = 0;
	/**
	 * Target number of heart songs, read from shared preferences with a default of 100 and
	 * rewritten when MSG_CHANGE_HEART_COUNT brings a new value.
	 */
	private int offlineHeartCount;
	/**
	 * Limits the heart broadcast to one per MSG_CHANGE_HEART_COUNT, which clears it.
	 */
	private boolean hasNotifyHeartDownload = false;

	/**
	 * Volatile because caller threads set it while the worker thread reads it inside its fetch
	 * loops.
	 */
	private volatile boolean stopHeartDownload;

	/**
	 * Both are created lazily by ensureStartSongHandler and set back to null by stopGetHeart.
	 */
	private HeartSongWorker heartSongWorker;
	private HeartSongHandler heartSongHandler;

	/**
	 * initHeartSong splits database rows by state 4 into these two lists, and
	 * MSG_UPDATE_HEART_SONG moves a song from the incomplete list to the complete list when its
	 * download reaches state 4.
	 */
	private List<OfflineHeartSong> completeHeartSongs = null;
	private List<OfflineHeartSong> unCompleteHeartSongs = null;

	private static final int MSG_GET_HEART_SONG = 0;
	private static final int MSG_CHANGE_HEART_COUNT = 1;
	private static final int MSG_UPDATE_HEART_SONG = 2;
	private static final int MSG_CLEAR_HEART = 3;

	/**
	 * Requires a positive total, so an entry with 0 of 0 bytes counts as incomplete; 500 of 500
	 * counts as complete.
	 */
	public static boolean isComplete(OfflineSong song) {
		return (song.downloadSize == song.totalSize) && (song.totalSize > 0);
	}

	/**
	 * Here downloadSize counts finished songs rather than bytes, so 12 of 12 is complete and a
	 * programme with no songs never is.
	 */
	public static boolean isComplete(OfflineProgramme programme) {
		return (programme.songsCount == programme.downloadSize)
				&& (programme.songsCount > 0);
	}

	/**
	 * Only stores references; nothing is loaded and no downloader exists until
	 * loadDataFromDatabase and initDownloader run.
	 */
	public DownloaderManager(Context context, RadioDB radioDB) {
		this.context = context;
		this.radioDB = radioDB;
	}

	/**
	 * Each call replaces every list with a fresh one, dropping earlier in-memory state. The heart
	 * lists must exist before initHeartSong adds to them, and the null checks leave empty
	 * collections when the database returns null.
	 */
	public void loadDataFromDatabase() {
		dqSongs = new LinkedList<OfflineSong>();
		completeHeartSongs = new ArrayList<OfflineHeartSong>();
		unCompleteHeartSongs = new ArrayList<OfflineHeartSong>();
		offlineProgrammes = new LinkedHashMap<OfflineProgramme, List<OfflineSong>>();

		initHeartSong();

		List<OfflineSong> dqSongs = radioDB.getDQSongs();
		if (dqSongs != null)
			this.dqSongs.addAll(dqSongs);
		LinkedHashMap<OfflineProgramme, List<OfflineSong>> offlineProgrammes = loadAllProgrammeSongsFromDatabase(context);
		if (offlineProgrammes != null)
			this.offlineProgrammes.putAll(offlineProgrammes);
	}

	/**
	 * Only the heart downloader gets an internal callback, which feeds completions to the worker
	 * thread; song and programme callbacks come from callers through the add methods below.
	 */
	public void initDownloader() {
		songDownloader = new DouDownloader<OfflineSong>(context, "song");
		heartSongDownloader = new DouDownloader<OfflineHeartSong>(context,
				"heart");
		programmeDownloader = new DouDownloader<OfflineSong>(context,
				"programme");
		heartSongDownloader.addDownloadCallback(new HeartDownloadCallback());
	}

	/**
	 * The stop flag is set first so a fetch loop already running on the worker breaks out, then
	 * downloads pause and the actual deletion is queued to run on the worker thread.
	 */
	public void clearHeart() {
		stopHeartDownload = true;
		heartSongDownloader.pauseAll(null);
		ensureStartSongHandler();
		if (heartSongHandler != null) {
			heartSongHandler.sendEmptyMessage(MSG_CLEAR_HEART);
		}
	}

	/**
	 * Re-queues only songs isComplete rejects, under -2000, and broadcasts only when at least one
	 * was added; returns that count.
	 */
	public int resumeDQ() {
		if (songDownloader != null && dqSongs != null && dqSongs.size() > 0) {
			int count = addSongsToDownloader(dqSongs, songDownloader, -2000);
			if (count > 0) {
				notifyAddSong();
			}
			return count;
		}
		return 0;
	}

	/**
	 * Adds each programme's incomplete songs under its id and broadcasts once per programme that
	 * added any, so one call can send several broadcasts.
	 */
	public int resumeProgramme() {
		if (programmeDownloader != null && offlineProgrammes != null
				&& offlineProgrammes.size() > 0) {
			int addCount = 0;
			for (Map.Entry<OfflineProgramme, List<OfflineSong>> entry : offlineProgrammes
					.entrySet()) {
				OfflineProgramme programme = entry.getKey();
				List<OfflineSong> songs = entry.getValue();
				int count = addSongsToDownloader(entry.getValue(),
						programmeDownloader, programme.id);
				if (count > 0) {
					notifyAddProgramme(context);
				}
				addCount += count;
			}
			return addCount;
		}
		return 0;
	}

	/**
	 * Cancels heart messages and quits the worker before shutting down the three downloaders.
	 */
	public void shutDownDownloader() {
		stopGetHeart();
		heartSongDownloader.shutDown();
		songDownloader.shutDown();
		programmeDownloader.shutDown();
	}

	public void shutHeartDownloader() {
		stopGetHeart();
		heartSongDownloader.shutDown();
	}

	public int getDQDownloaderCount() {
		return songDownloader.getDownloadCount();
	}

	public int getProgrammeDownloaderCount() {
		return programmeDownloader.getDownloadCount();
	}

	/**
	 * Checks the song, programme and heart downloaders in that order and returns the first hunter
	 * whose state is 2, so a sid present in several queues returns the song downloader's hunter.
	 */
	public Hunter getDownloadingHunter(String sid) {
		Hunter hunter = songDownloader.getHunter(sid);
		if (hunter != null && hunter.getState() == 2) {
			return hunter;
		}
		hunter = programmeDownloader.getHunter(sid);
		if (hunter != null && hunter.getState() == 2) {
			return hunter;
		}
		hunter = heartSongDownloader.getHunter(sid);
		if (hunter != null && hunter.getState() == 2) {
			return hunter;
		}
		return null;
	}

	/**
	 * Complete songs are skipped; programmeId is the tag the downloader stores, with -2000 for
	 * single songs as updateSong shows.
	 */
	private int addSongsToDownloader(List<OfflineSong> songs,
			DouDownloader loader, int programmeId) {
		int addCount = 0;
		for (OfflineSong song : songs) {
			if (!isComplete(song)) {
				loader.add(song, programmeId);
				addCount++;
			}
		}
		return addCount;

	}

	/**
	 * Removes up to three files for one song: the temp file from OfflineUtils, the saved file at
	 * localUrl, and the ImageLoader disc-cache entry keyed by url. Each is deleted only if it
	 * exists, and delete results are not checked.
	 */
	private void deleteFile(String sid, String url, String localUrl) {
		File temporaryFile = OfflineUtils.getOfflineTempFile(sid, context);
		if (temporaryFile != null && temporaryFile.exists()) {
			temporaryFile.delete();
		}
		if (localUrl != null) {
			File saveFile = new File(localUrl);
			if (saveFile.exists()) {
				saveFile.delete();
			}
		}
		File cacheFile = ImageLoader.getInstance().getDiscCache().get(url);
		if (cacheFile != null && cacheFile.exists()) {
			cacheFile.delete();
		}
	}

	/**
	 * BEGIN: 常规音乐
	 * */
	public void addSongDownloadCallback(DownloadCallback callback) {
		songDownloader.addDownloadCallback(callback);
	}

	public void removeSongDownloadCallback(DownloadCallback callback) {
		songDownloader.removeDownloadCallback(callback);
	}

	/**
	 * Returns the live list rather than a copy; the lock covers only reading the reference.
	 */
	public List<OfflineSong> getDqSongs() {
		synchronized (this) {
			return dqSongs;
		}
	}

	/**
	 * A sid already queued returns 0 without touching the database. Otherwise the insertDQSong
	 * result is returned, and only a result of 2 puts the song at the front of the list, starts
	 * its download and broadcasts.
	 */
	public int addDQSong(Songs.Song song) {
		synchronized (this) {
			for (OfflineSong mSong : dqSongs) {
				if (mSong.sid.equals(song.sid))
					return 0;
			}
			RadioDB radioDB = DBUtils.getRadioDB(context);
			// 添加到数据库
			OfflineSong addSong = new OfflineSong(song);
			int result = radioDB.insertDQSong(addSong);
			// 添加到内存
			if (result == 2) {
				dqSongs.add(0, addSong);
				songDownloader.add(addSong, -2000);
				notifyAddSong();
			}
			return result;
		}

	}

	/**
	 * Only songs whose database delete succeeded are removed from memory and counted; the rest
	 * stay queued.
	 */
	public int deleteDQSongs(List<OfflineSong> selectedSongs) {
		synchronized (this) {
			int count = 0;
			for (OfflineSong song : selectedSongs) {
				if (deleteDQSong(song)) {
					dqSongs.remove(song);
					count++;
				}
			}
			return count;
		}
	}

	private void notifyAddSong() {
		Intent intent = new Intent();
		intent.setAction(ACTION_ADD_OFFLINE_SONG);
		context.sendBroadcast(intent);
	}

	/**
	 * The download is paused before its row and files are removed. Files stay when the sid is
	 * still held as a heart or programme song, and the method returns true whenever at least one
	 * row was deleted.
	 */
	private boolean deleteDQSong(OfflineSong song) {
		songDownloader.pause(song);
		int result = radioDB.deleteDQSong(song);
		if (result > 0) {
			if (containInHeartSong(song))
				return true;
			if (containInProgramme(song))
				return true;
			deleteFile(song.sid, song.url, song.localUrl);
		}
		return result > 0 ? true : false;
	}

	public void resumeSong(OfflineSong song) {
		songDownloader.add(song, -2000);
	}

	public void pauseSong(OfflineSong song) {
		songDownloader.pause(song);
	}

	public void pauseAllDQSong() {
		songDownloader.pauseAll(null);
	}

	/**
	 * Routes the update by tag: -3 goes to the heart table, -2000 to the single-song table, and
	 * any other value is taken as a programme id, so localId 57 calls updateProgrammeSong(item,
	 * 57).
	 */
	public int updateSong(OfflineSong item, int localId) {
		if (localId == -3) {
			return radioDB.updateHeartSong(item);
		} else if (localId == -2000) {
			return radioDB.updateDQSong(item);
		} else {
			return radioDB.updateProgrammeSong(item, localId);
		}
	}

	/**
	 * Matches by sid, not object identity, so the same song built for another queue is found.
	 */
	private boolean containInDQ(OfflineSong song) {
		synchronized (this) {
			for (OfflineSong mSong : dqSongs) {
				if (mSong.sid.equals(song.sid))
					return true;
			}
			return false;
		}
	}

	/**
	 * BEGIN: 模拟节目
	 * */
	public void addProgrammeDownloadCallback(DownloadCallback callback) {
		programmeDownloader.addDownloadCallback(callback);
	}

	public void removeProgrammeDownloadCallback(DownloadCallback callback) {
		programmeDownloader.removeDownloadCallback(callback);
	}

	private List<OfflineProgramme> loadProgrammeFromDatabase(Context context) {
		return DBUtils.getRadioDB(context).getOfflineProgrammes();
	}

	/**
	 * Returns null when the programme query returns null, and leaves out any programme whose song
	 * list is null, so resumeProgramme never sees it.
	 */
	private LinkedHashMap<OfflineProgramme, List<OfflineSong>> loadAllProgrammeSongsFromDatabase(
			Context context) {
		LinkedHashMap<OfflineProgramme, List<OfflineSong>> offlineProgrammes = null;
		List<OfflineProgramme> programmes = loadProgrammeFromDatabase(context);
		if (programmes != null) {
			offlineProgrammes = new LinkedHashMap<OfflineProgramme, List<OfflineSong>>();
			for (OfflineProgramme programme : programmes) {
				// load programme's songs from db;
				List<OfflineSong> songs = radioDB.getProgrammeSongs(programme.id);
				if (songs != null) {
					offlineProgrammes.put(programme, songs);
				}
			}
		}
		return offlineProgrammes;
	}

	/**
	 * Returns the live map without taking the lock.
	 */
	public LinkedHashMap<OfflineProgramme, List<OfflineSong>> getOfflineProgrammes() {
		return offlineProgrammes;
	}

	/**
	 * Each key is inserted at index 0, so the result reverses map order: A, B, C comes back as C,
	 * B, A, latest added first.
	 */
	public List<OfflineProgramme> getProgrammes() {
		synchronized (this) {
			if (offlineProgrammes != null) {
				Iterator<?> iterator = offlineProgrammes.entrySet().iterator();
				List<OfflineProgramme> programmes = new ArrayList<OfflineProgramme>();
				while (iterator.hasNext()) {
					@SuppressWarnings("unchecked")
					Map.Entry<OfflineProgramme, List<OfflineSong>> entry = (Map.Entry<OfflineProgramme, List<OfflineSong>>) iterator
							.next();
					programmes.add(0, entry.getKey());
				}
				return programmes;
			}
			return null;
		}
	}

	/**
	 * Linear scan by id; returns null when the map is not loaded or no programme has that id.
	 */
	public List<OfflineSong> getProgrammeSongs(int programmeId) {
		synchronized (this) {
			List<OfflineSong> songs = null;
			if (offlineProgrammes != null) {
				for (Map.Entry<OfflineProgramme, List<OfflineSong>> entry : offlineProgrammes
						.entrySet()) {

					if (entry.getKey().id == programmeId) {
						songs = entry.getValue();
						break;
					}
				}
			}
			return songs;
		}
	}

	/**
	 * Requires loadDataFromDatabase to have run, since the map is used without a null check.
	 */
	public boolean isProgrammeAlreadyExist(Programme programme) {
		synchronized (this) {
			for (Map.Entry<OfflineProgramme, List<OfflineSong>> entry : offlineProgrammes
					.entrySet()) {
				if (entry.getKey().id == programme.id)
					return true;
			}
			return false;
		}
	}

	/**
	 * The variable is reset to null after each mismatch, so null comes back when no id matches.
	 */
	public OfflineProgramme getOfflineProgrammeByProgrammeId(int id) {
		synchronized (this) {
			OfflineProgramme programme = null;
			if (offlineProgrammes != null) {
				for (Map.Entry<OfflineProgramme, List<OfflineSong>> entry : offlineProgrammes
						.entrySet()) {
					programme = entry.getKey();
					if (programme.id == id)
						return programme;
					else
						programme = null;
				}
			}
			return programme;
		}
	}

	/**
	 * Writes to the database only when a programme with that id is already in memory; the map key
	 * object is left as it is and true means updateProgramme returned 2.
	 */
	public boolean updateProgramme(OfflineProgramme chnProgramme) {
		synchronized (this) {
			for (Map.Entry<OfflineProgramme, List<OfflineSong>> entry : offlineProgrammes
					.entrySet()) {
				OfflineProgramme programme = entry.getKey();
				if (programme.id == chnProgramme.id) {
					int result = radioDB.updateProgramme(chnProgramme);
					if (result == 2)
						return true;
					else
						return false;
				}
			}
			return false;
		}
	}

	/**
	 * Returns 0 when the id is already loaded. Otherwise builds one OfflineProgramme and an
	 * OfflineSong per song, and only on an insert result of 2 stores them, queues every song under
	 * programme.id and broadcasts; other results are returned with memory unchanged.
	 */
	public int addProgramme(Programme programme) {
		synchronized (this) {
			// 内存中已经存在则不处理
			for (Map.Entry<OfflineProgramme, List<OfflineSong>> entry : offlineProgrammes
					.entrySet()) {
				if (entry.getKey().id == programme.id)
					return 0;
			}
			// 构建数据库实体
			OfflineProgramme offlineProgramme = new OfflineProgramme(programme);
			// 构建数据库实体歌曲列表
			List<OfflineSong> songs = new ArrayList<OfflineSong>();
			for (Songs.Song song : programme.songs) {
				OfflineSong cSong = new OfflineSong(song);
				songs.add(cSong);
			}

			// 添加到数据库
			int result = radioDB.insertProgramme(offlineProgramme, songs);
			if (result == 2) {
				// 添加到内存
				offlineProgrammes.put(offlineProgramme, songs);
				// 添加到下载器
				programmeDownloader.addAll(songs, programme.id);
				notifyAddProgramme(context);
			}

			return result;
		}
	}

	/**
	 * Same sequence as the overload above, for entities that are already built.
	 */
	public int addProgramme(OfflineProgramme offlineProgramme,
			List<OfflineSong> songs) {
		synchronized (this) {
			// 内存中已经存在则不处理
			for (Map.Entry<OfflineProgramme, List<OfflineSong>> entry : offlineProgrammes
					.entrySet()) {
				if (entry.getKey().id == offlineProgramme.id)
					return 0;
			}

			// 添加到数据库
			int result = radioDB.insertProgramme(offlineProgramme, songs);
			if (result == 2) {
				// 添加到内存
				offlineProgrammes.put(offlineProgramme, songs);
				// 添加到下载器
				programmeDownloader.addAll(songs, offlineProgramme.id);
				notifyAddProgramme(context);
			}
			return result;
		}
	}

	/**
	 * A programme leaves the map only after deleteProgramme succeeds, and deleteProgramme itself
	 * looks up the songs in the map, so the removal must come afterwards.
	 */
	public int deleteProgrammes(List<OfflineProgramme> programmes,
			boolean clearNoUseFile) {
		synchronized (this) {
			int count = 0;
			for (OfflineProgramme programme : programmes) {
				if (deleteProgramme(programme, clearNoUseFile)) {
					offlineProgrammes.remove(programme);
					count++;
				}
			}
			return count;
		}
	}

	/**
	 * Songs are paused before the database delete. Afterwards a song's files are removed only when
	 * clearNoUseFile is true and its sid is in neither the single-song queue nor the heart lists;
	 * this programme is still in the map at this point.
	 */
	private boolean deleteProgramme(OfflineProgramme programme,
			boolean clearNoUseFile) {
		// 先把下载器中的歌曲全部暂停
		List<OfflineSong> songs = offlineProgrammes.get(programme);
		if (songs != null) {
			programmeDownloader.pauseAll(songs);
		}
		// 删除数据库上的节目，并一并删除掉数据库中歌曲
		int result = radioDB.deleteProgramme(programme);
		if (result > 0) {
			if (songs != null) {
				for (OfflineSong song : songs) {
					if (containInDQ(song))
						continue;
					if (containInHeartSong(song))
						continue;
					// 没有被占用则删除之
					if (clearNoUseFile) {
						deleteFile(song.sid, song.url, song.localUrl);
					}
				}
			}
			return true;
		} else {
			LogUtils.w("DouDownloader", "删除节目失败,title:" + programme.title);
			return false;
		}
	}

	public void pauseProgramme(List<OfflineSong> songs) {
		programmeDownloader.pauseAll(songs);
	}

	public void resumeProgramme(List<OfflineSong> songs, int programmeId) {
		programmeDownloader.addAll(songs, programmeId);
	}

	private void notifyAddProgramme(Context context) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ADD_OFFLINE_PROGRAMME);
		context.sendBroadcast(intent);
	}

	/**
	 * Scans every programme's songs by sid; returns false when the map was never loaded.
	 */
	private boolean containInProgramme(OfflineSong song) {
		synchronized (this) {
			if (offlineProgrammes != null) {
				for (List<OfflineSong> mSongs : offlineProgrammes.values()) {
					for (OfflineSong mSong : mSongs) {
						if (mSong.sid.equals(song.sid))
							return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * BEGIN: 红心离线
	 * */

	private class HeartDownloadCallback implements DownloadCallback {

		@Override
		public void onDownloadStateChanged(OfflineSong item, String speed,
				int progress) {
			// State 4 is the same value initHeartSong treats as complete.
			if (item.state == 4 && heartSongHandler != null) {
				Message msg = heartSongHandler
						.obtainMessage(MSG_UPDATE_HEART_SONG);
				msg.obj = item;
				heartSongHandler.sendMessage(msg);

			}
		}

		@Override
		public void onDownloadUpdateProgress(OfflineSong item) {
		}
	}

	public void resumeHeart() {
	}

	/**
	 * Orders by ascending weight with nulls first, so trimming in MSG_CHANGE_HEART_COUNT removes
	 * the lowest-weight completed songs first.
	 */
	private class HeartSongComparetor implements Comparator<OfflineHeartSong> {

		@Override
		public int compare(OfflineHeartSong lhs, OfflineHeartSong rhs) {
			if (lhs == null && rhs == null) {
				return 0;
			}
			if (lhs == null) {
				return -1;
			}
			if (rhs == null) {
				return 1;
			}
			if (lhs.weight > rhs.weight) {
				return 1;
			} else if (lhs.weight == rhs.weight) {
				return 0;
			} else {
				return -1;
			}
		}

	}

	/**
	 * Owns one thread running a Looper; the constructor blocks until run has published the looper,
	 * so getLooper never returns null to ensureStartSongHandler.
	 */
	private class HeartSongWorker implements Runnable {

		private Looper looper;
		private final Object lock = new Object();

		HeartSongWorker(String name) {
			Thread thread = new Thread(null, this, name);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
			synchronized (lock) {
				// The while loop guards against waking before looper is set; an interrupt is
				// printed and the wait continues.
				while (looper == null) {
					try {
						lock.wait();
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		@Override
		public void run() {
			synchronized (lock) {
				Looper.prepare();
				looper = Looper.myLooper();
				lock.notify();
			}
			Looper.loop();
		}

		public Looper getLooper() {
			return looper;
		}

		/**
		 * On API 18 and above quitSafely lets messages already due finish; older versions fall
		 * back to quit, which drops pending messages.
		 */
		public void quit() {
			if (Build.VERSION.SDK_INT >= 18) {
				looper.quitSafely();
			} else {
				looper.quit();
			}
		}

	}

	/**
	 * Removes any pending count change and posts the new one one second later, so several quick
	 * calls apply only the last value.
	 */
	private void startGetHeart(int num) {
		ensureStartSongHandler();

		stopHeartDownload = false;
		// 先删除之前的消息
		heartSongHandler.removeMessages(MSG_CHANGE_HEART_COUNT);
		Message msg = heartSongHandler.obtainMessage(MSG_CHANGE_HEART_COUNT);
		msg.arg1 = num;
		heartSongHandler.sendMessageDelayed(msg, 1000);

	}

	/**
	 * Clears every pending message and nulls the handler and worker, so the next
	 * ensureStartSongHandler builds a new thread.
	 */
	private void stopGetHeart() {
		stopHeartDownload = true;
		if (heartSongHandler != null) {
			heartSongHandler.removeCallbacksAndMessages(null);
			heartSongHandler = null;
		}

		if (heartSongWorker != null) {
			heartSongWorker.quit();
			heartSongWorker = null;
		}
	}

	private void ensureStartSongHandler() {
		if (heartSongWorker == null) {
			heartSongWorker = new HeartSongWorker("get_heart_urls");
		}
		if (heartSongHandler == null) {
			heartSongHandler = new HeartSongHandler(heartSongWorker.getLooper());
		}
	}

	public void changeHeartCount(int num) {
	}

	private class HeartSongHandler extends Handler {
		public HeartSongHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fetches stop after 11 consecutive passes because the count is checked before it is
			// incremented; a lost network also clears queued fetches.
			case MSG_GET_HEART_SONG: {
				// 连续获取超过10次则不处理
				if (getSongCount > 10) {
					LogUtils.w("DouDownloader",
							"MSG_GET_HEART_SONG, 连续获取超过10次， count:"
									+ getSongCount);
					break;
				}
				if (!NetworkManager.isConnected(context)) {
					LogUtils.w("DouDownloader", "获取红心离线列表时，网络断开连接");
					removeMessages(MSG_GET_HEART_SONG);
					break;
				}
				if (stopHeartDownload)
					break;

				getSongCount++;
				Songs heartSongs = getHeartUrls();
				if (heartSongs != null) {
					// 获取列表总数
					int totalSize = unCompleteHeartSongs.size()
							+ completeHeartSongs.size();
					// Free slots for this batch: with a target of 100 and 60 songs held, at most
					// 40 of the returned songs are added.
					int num = offlineHeartCount - totalSize;
					int addCount = 0;
					for (int i = 0; i < num && i < heartSongs.song.size(); i++) {
						if (stopHeartDownload)
							break;
						if (addHeartSong(heartSongs.song.get(i))) {
							addCount++;
						}
					}
					if (addCount > 0
							&& NetworkManager.isWifiConnected(context)
							&& !stopHeartDownload && !hasNotifyHeartDownload) {
						notifyAddHeartSong(context);
						hasNotifyHeartDownload = true;
					}

					totalSize = unCompleteHeartSongs.size()
							+ completeHeartSongs.size();
					// Another fetch is queued only while still short of the target and the last
					// batch held at least 20 songs, so a smaller batch ends the loop.
					if (totalSize < offlineHeartCount) {
						if (heartSongs.song.size() >= 20
								&& !stopHeartDownload)
							sendEmptyMessage(MSG_GET_HEART_SONG);
					}
				}
			}
				break;
			// Resets the fetch counter and notify flag, saves a changed target, and pauses all
			// heart downloads before trimming or topping up; the list sizes are read before the
			// pause.
			case MSG_CHANGE_HEART_COUNT: {
				hasNotifyHeartDownload = false;
				getSongCount = 0;
				int unCompleteCount = unCompleteHeartSongs.size();
				int completeCount = completeHeartSongs.size();

				int num = msg.arg1;
				if (offlineHeartCount != num) {
					offlineHeartCount = num;
					SharedPreferenceUtils.putInt(context,
							"heart_offline_count",
							offlineHeartCount);
				}
				pauseHeartProcess();
				if (stopHeartDownload) {
					break;
				}
				synchronized (DownloaderManager.this) {

					// With 50 complete and a target of 40, every incomplete song is deleted, the
					// complete list is sorted by weight and its first 10 are deleted, and the
					// field becomes a view of indices 10 to 50.
					if (completeCount >= num) {// 说明需要删除一部分已经完成的
						if (unCompleteHeartSongs != null) {
							for (OfflineSong song : unCompleteHeartSongs) {
								deleteHeartSong(song);
							}
							unCompleteHeartSongs.clear();
						}
						int delNum = completeCount - num;
						if (delNum > 0 && delNum <= completeCount) {
							Collections.sort(completeHeartSongs,
									new HeartSongComparetor());
							for (int i = 0; i < delNum; i++) {
								OfflineSong song = completeHeartSongs.get(i);
								deleteHeartSong(song);
							}
							completeHeartSongs = completeHeartSongs.subList(
									delNum, completeCount);
						}
					} else {
						// With 30 complete and 20 incomplete, a target of 60 requeues all 20 and
						// fetches more; a target of 40 deletes the first 10 incomplete and keeps a
						// view of the other 10. Here delNum is always below unCompleteCount,
						// because completeCount is below num.
						int count = completeCount + unCompleteCount;
						if (count < num) {// 证明不需要清理未下载完成的,再重新添加剩余的空闲数目
							if (!stopHeartDownload) {
								heartSongDownloader.addAll(unCompleteHeartSongs,
										-3);
								sendEmptyMessage(MSG_GET_HEART_SONG);
							}
						} else {// 证明需要清理未完成的
							int delNum = count - num;
							for (int i = 0; i < delNum
									&& i < unCompleteCount; i++) {
								OfflineSong song = unCompleteHeartSongs.get(i);
								deleteHeartSong(song);
							}
							if (delNum > 0 && delNum < unCompleteCount) {
								unCompleteHeartSongs = unCompleteHeartSongs
										.subList(delNum, unCompleteCount);
							}
							if (!stopHeartDownload) {
								heartSongDownloader.addAll(unCompleteHeartSongs,
										-3);
							}
						}
						if (unCompleteHeartSongs.size() > 0
								&& NetworkManager.isWifiConnected(context)
								&& !stopHeartDownload
								&& !hasNotifyHeartDownload) {
							notifyAddHeartSong(context);
							hasNotifyHeartDownload = true;
						}
					}
				}
			}
				break;
			// Moves the finished song; remove relies on the item's equals to find it in the
			// incomplete list.
			case MSG_UPDATE_HEART_SONG: {
				synchronized (DownloaderManager.this) {
					OfflineHeartSong tItem = (OfflineHeartSong) msg.obj;
					completeHeartSongs.add(tItem);
					unCompleteHeartSongs.remove(tItem);
				}
			}
				break;
			case MSG_CLEAR_HEART: {
				clearHeartSongs();
				break;
			}
			}
		}

	}

	/**
	 * Sums totalSize over completed heart songs only; single-song and programme downloads are not
	 * counted.
	 */
	public long getAllOfflineSongsSize() {
		int size = completeHeartSongs.size();
		long totalSize = 0;
		if (completeHeartSongs != null && size > 0) {
			for (int i = 0; i < size; i++) {
				totalSize += completeHeartSongs.get(i).totalSize;
			}
		}
		return totalSize;
	}

	public int getOfflineHeartCount() {
		return offlineHeartCount;
	}

	/**
	 * Counts completed heart songs only, not the target or the incomplete ones.
	 */
	public int getActualOfflineHeartSize() {
		return completeHeartSongs == null ? 0 : completeHeartSongs.size();
	}

	/**
	 * Reads the database each time rather than the in-memory lists.
	 */
	public List<OfflineHeartSong> getOfflineHeartSongs() {
		return radioDB.getHeartSongs();
	}

	private void notifyAddHeartSong(Context context) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ADD_OFFLINE_HEART_SONG);
		context.sendBroadcast(intent);
	}

	/**
	 * 初始化红心歌曲，将已经下载完成的和未完成的添加到内存里面
	 * */
	private void initHeartSong() {
		synchronized (this) {
			List<OfflineHeartSong> heartSongs = radioDB.getHeartSongs();
			if (heartSongs != null) {
				for (OfflineHeartSong heartSong : heartSongs) {
					if (heartSong.state == 4) {
						completeHeartSongs.add(heartSong);
					} else {
						unCompleteHeartSongs.add(heartSong);
					}
				}
			}
			offlineHeartCount = SharedPreferenceUtils
					.getInt(context,
							"heart_offline_count",100);
		}
	}

	// 遍历已完成和未完成的红心歌曲，如果包含返回true
	private boolean containInHeartSong(OfflineSong song) {
		synchronized (this) {
			for (OfflineHeartSong mSong : completeHeartSongs) {
				if (mSong.sid.equals(song.sid))
					return true;
			}

			for (OfflineHeartSong mSong : unCompleteHeartSongs) {
				if (mSong.sid.equals(song.sid))
					return true;
			}
			return false;
		}
	}

	/**
	 * Cancels pending fetches and pauses every heart download but leaves the lists and database
	 * rows as they are.
	 */
	private void pauseHeartProcess() {
		if (heartSongHandler != null) {
			heartSongHandler.removeMessages(MSG_GET_HEART_SONG);
		}
		if (heartSongDownloader != null) {
			heartSongDownloader.pauseAll(null);
		}
	}

	/**
	 * Stops the worker, deletes each song's row and any files not shared with other queues, then
	 * empties both lists and clears the heart table.
	 */
	private void clearHeartSongs() {
		synchronized (this) {
			stopGetHeart();
			for (OfflineHeartSong item : completeHeartSongs) {
				deleteHeartSong(item);
			}
			for (OfflineHeartSong item : unCompleteHeartSongs) {
				deleteHeartSong(item);
			}
			completeHeartSongs.clear();
			unCompleteHeartSongs.clear();
			radioDB.clearOfflineHeart();
		}
	}

	/**
	 * 添加到数据库中，添加到内存中，添加到下载器中
	 * */
	private boolean addHeartSong(Songs.Song song) {
		synchronized (this) {
			// 添加到数据库
			OfflineHeartSong cSong = new OfflineHeartSong(song);
			RadioDB radioDB = DBUtils.getRadioDB(context);
			if (radioDB.insertHeartSong(cSong) == 2) {
				// 添加到内存
				unCompleteHeartSongs.add(cSong);
				// 添加到下载器
				heartSongDownloader.add(cSong, -3);
				return true;
			}
			return false;
		}
	}

	/**
	 * Does nothing when the downloader or song is null. The row is always deleted, but files stay
	 * when the sid is also queued as a single song or programme song; callers remove the song from
	 * the heart lists themselves.
	 */
	public void deleteHeartSong(OfflineSong song) {
		if (heartSongDownloader != null && song != null) {
			heartSongDownloader.pause(song);
			radioDB.deleteHeartSong(song);
			if (containInDQ(song))
				return;
			if (containInProgramme(song))
				return;
			deleteFile(song.sid, song.url, song.localUrl);
		}
	}

	public int updateHeartWeight(String sid, int weight, int percentage) {
		return radioDB.updateHeartSongWeight(sid, weight, percentage);
	}

	/**
	 * Sends the sids of every held heart song, incomplete first and then complete, joined by "|"
	 * (for example a|b|c), or null when none are held. It asks for 30 songs tagged -3 at the
	 * offline kbps and returns null when the request throws IOException or ApiError.
	 */
	private Songs getHeartUrls() {
		Songs heartSongs = null;
		try {
			String sidsStr = null;

			int undownloadSize = unCompleteHeartSongs.size();
			int downloadedSize = completeHeartSongs.size();
			if (undownloadSize + downloadedSize == 0) {
				sidsStr = null;
			} else {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < undownloadSize; i++) {
					OfflineHeartSong nSong = unCompleteHeartSongs.get(i);
					if (i == unCompleteHeartSongs.size() - 1) {
						sb.append(nSong.sid);
					} else {
						sb.append(nSong.sid).append("|");
					}
				}
				for (int i = 0; i < downloadedSize; i++) {
					OfflineHeartSong nSong = completeHeartSongs.get(i);
					// The first completed sid gets a leading separator only when incomplete sids
					// were written before it, so the joined string never starts or doubles a "|".
					if (i == 0) {
						if (undownloadSize > 0) {
							sb.append("|").append(nSong.sid);
						} else {
							sb.append(nSong.sid);
						}
					} else {
						sb.append("|").append(nSong.sid);
					}
				}
				sidsStr = sb.toString();
			}
			int kbps = FMApp.getFMApp().getQualityManager().getOfflineKbps();
			heartSongs = FMApp
					.getFMApp()
					.getFmApi()
					.getOfflinePlaylist(-3, kbps, sidsStr, 30);
		} catch (IOException e) {
			e.printStackTrace();
			LogUtils.e("DouDownloader", "获取红心离线歌曲失败");
		} catch (ApiError e) {
			e.printStackTrace();
		}
		return heartSongs;

	}

}
