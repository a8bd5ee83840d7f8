/*
 * Keeps a per-channel offline cache of songs. A single instance loads channel and song rows from
 * the offline database into two in-memory maps, fetches offline playlists from the API and queues
 * the songs that are not yet cached. It downloads the queued songs one at a time on a
 * DownloadThread, and trims played or low-weight songs when a channel goes over its byte limit.
 * Most public methods only post commands to a Handler bound to a private HandlerThread, and
 * handleMessage dispatches them, so most of the work runs on that thread. Download results come
 * back through DownloadCallback. initialize must run before getInstance, and the data counts as
 * ready once the state reaches STATE_IDLE or STATE_SYNC.
 */
package com.talderex.radio.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.widget.Toast;

import com.talderex.fm.model.Channels;
import com.talderex.radio.apimodel.User;
import com.talderex.radio.Consts;
import com.talderex.radio.ErrorHandler;
import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.talderex.radio.api.ApiWrapper;
import com.talderex.radio.controller.QualityManager;
import com.talderex.radio.model.SongInfo;
import com.talderex.radio.util.CryptoUtils;
import com.talderex.radio.util.MiscUtils;
import com.talderex.radio.util.NetworkUtils;
import com.talderex.radio.util.StatisticsUtils;
import com.talderex.radio.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import priberix.log.NLog;

/**
 * Implements Handler.Callback so that mHandler, which is bound to mHandlerThread's looper, routes
 * every posted command into handleMessage on that background thread.
 */
public final class OfflineManager implements Handler.Callback {
    /**
     * When true, debug() writes verbose logs and also forwards each message to the debug callback;
     * error() logs and forwards whatever this flag is set to.
     */
    public static final boolean DEBUG = true;
    private static final String TAG = OfflineManager.class.getSimpleName();

    /**
     * Package-level int states, separate from the private OfflineState enum that this class tracks
     * in mState.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_SUCCESS = 1;
    static final int STATE_RUNNING = 2;

    // songs per built playlist
    private static final int SONGS_COUNG_ONCE = 5;

    // update 10 songs once
    private static final int UPDATE_COUNT_ONCE = 10;
    /**
     * Equal to the non-pro value, so getMaxUpdateCount yields 10 whether or not the user is pro.
     */
    private static final int UPDATE_COUNT_ONCE_PRO = 10;

    // audio cache size
    private static final long CACHE_SIZE = 100L * 1024 * 1024;
    /**
     * Per-channel byte limit for pro users: 300 MiB against 100 MiB otherwise.
     * getMaxCacheSizePerChannel picks one of the two from mUserPro.
     */
    private static final long CACHE_SIZE_PRO = 300L * 1024 * 1024;
    /**
     * 200 MiB divided by 100 is 2,097,152 bytes (2 MiB). doSyncChannel uses it as the estimated
     * size of one non-pro song when it turns free space into a song count.
     */
    private static final long FILE_SIZE = 200L * 1024 * 1024 / 100;

    /**
     * Equal to one non-pro channel's limit, 100 MiB.
     */
    static final long MIN_SDCARD_SPACE = CACHE_SIZE;

    /**
     * Channel limits checked by addNewOfflineChannel: 2 channels for non-pro users and 4 for pro
     * users.
     */
    public static final int OFFLINE_CHANNEL_COUNT_NOT_PRO = 2;
    public static final int OFFLINE_CHANNEL_COUNT_PRO = 4;

    // cid:channel id
    private ConcurrentHashMap<String, CopyOnWriteArrayList<SongInfo>> mCidToSongsMap;

    // real data, sid:song id
    private ConcurrentHashMap<String, SongInfo> mIdToSongMap;

    // the UI thread adds and clears while the handler thread iterates
    private CopyOnWriteArrayList<String> mChannels;

    /**
     * Pending downloads in FIFO order. nextDownload polls the head, queueDownload appends to the
     * tail, and trimDownloadQueue removes the entries of one channel.
     */
    private LinkedList<OfflineTaskInfo> mDownloadTaskList;

    /**
     * Number of handler rebuilds done by checkReCreateHandler, compared against CRASH_MAX_RETRY.
     */
    private int mHandlerCrashRetryCount;

    /**
     * Byte count set from outside through setDownloadSize. getTotalCacheBytes adds it to the
     * cached total before clamping to the limit.
     */
    private long mDownloadSize;
    private Context mContext;

    /**
     * Read from the settings in the constructor and changed by openAutoOfflineSync and
     * closeAutoOfflineSync. handleStartSync reads getSetting().isAutoSync() rather than this
     * field.
     */
    private boolean mIsAutoOfflineSync;

    /**
     * Marker file created in a newly made cache dir. deleteFile filters it out, so clearing the
     * files keeps it in place.
     */
    public static final String NOMEDIA_NAME = ".nomedia";
    /**
     * Suffix that doDeleteTempFile looks for when it removes leftover files from mCacheDir.
     */
    public static final String TEMP_POSTFIX = ".tmp";
    public static final int OFFLINE_MODE_ONLY_WIFI = 0;
    public static final int OFFLINE_MODE_NONE = 1;
    private static final String CACHE_DIR_NAME = "cache";

    /**
     * Bundle keys under which sendDownloadErrorCommand stores the error code and message.
     */
    private static final String EXTRA_ERROR_CODE = "EXTRA_ERROR_CODE";
    private static final String EXTRA_ERROR_MESSAGE = "EXTRA_ERROR_MESSAGE";

    /**
     * Options that cacheImage uses to load cover images with disc caching on, the scale type
     * IN_SAMPLE_INT and a null listener.
     */
    private static final DisplayImageOptions CACHE_IMAGE_OPTION
            = new DisplayImageOptions.Builder()
            .cacheOnDisc(true)
            .displayer(new FakeBitmapDisplayer())
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    /**
     * Maps a SongInfo to a file name inside the cache dir. The same generator is handed to each
     * OfflineDownloadRunnable and used by doDeleteCacheFiles to rebuild the path.
     */
    public interface SongNameGenerator {
        String generate(SongInfo info);
    }

    /**
     * Uses the raw song id as the file name. doInitOthers does not install it.
     */
    private static class SimpleNameGenerator implements SongNameGenerator {
        @Override
        public String generate(SongInfo info) {
            return info.getSongId();
        }
    }

    /**
     * The generator that doInitOthers installs. It names each file by the CryptoUtils MD5 of the
     * song id, so a given song always maps to the same file name.
     */
    private static class MD5NameGenerator implements SongNameGenerator {

        @Override
        public String generate(SongInfo info) {
            String key = info.getSongId();
            return CryptoUtils.HASH.md5(key);
        }
    }

    private File mCacheDir;

    /**
     * The current file naming rule. It is passed to new download runnables, so changing it affects
     * only the files downloaded later.
     */
    private SongNameGenerator mNameGenerator;

    private FmApp mFmApp;
    /**
     * Selects the pro limits and song-size estimate. It is set by login, setUserPro,
     * addNewOfflineChannel (from QualityManager) and doSyncChannel for the heart channel, and
     * reset to false by doClearData and logout.
     */
    private boolean mUserPro;

    /**
     * Lifecycle: STATE_NONE before doInitialize, STATE_INIT once the handler and collections
     * exist, STATE_IDLE after doInitializeData has loaded the database, and STATE_SYNC while
     * doSyncChannel runs.
     */
    private enum OfflineState {
        STATE_NONE,
        STATE_INIT,
        STATE_IDLE,
        STATE_SYNC
    }

    /**
     * Guards handler teardown and per-song deletes, so that a song's disk, database and memory
     * removal in deleteSong happen as one step.
     */
    private final Object mLock = new Object();
    /**
     * Init listeners are held weakly so that registering does not keep them alive.
     * notifyDataInitialized walks this list on the main thread.
     */
    private ArrayList<WeakReference<OfflineStateCallback>> mInitCallbacks;
    /**
     * Volatile because getState and isInitialized read it from callers' threads while the handler
     * thread writes it.
     */
    private volatile OfflineState mState;

    private BroadcastReceiver mNetworkStateReceiver;
    private volatile HandlerThread mHandlerThread;
    /**
     * Command handler on mHandlerThread. The sendCommand helpers silently drop commands while it
     * is null, for example after destroyHandler.
     */
    private Handler mHandler;
    /**
     * Main-looper handler used for toasts, init callbacks and image loading, which must not run on
     * the worker thread.
     */
    private Handler mUiHandler;
    private OfflineDB mDB;
    private QualityManager mQualityManager;
    private OfflineSetting mSetting;

    private PlayStrategy mPlayStrategy;

    private OfflineDebugCallback mDebugCallback;

    /**
     * The callback receives every message passed to debug() (only while DEBUG is true) and every
     * message passed to error().
     */
    public void setDebugCallback(OfflineDebugCallback callback) {
        mDebugCallback = callback;
    }

    private void sendDebugMessage(String message) {
        if (mDebugCallback != null) {
            mDebugCallback.onDebugMessage(message);
        }
    }

    private void debug(String message) {
        if (DEBUG) {
            NLog.v(TAG, message);

            sendDebugMessage(message);
        }
    }

    private void error(String message) {
        NLog.e(TAG, message);

        sendDebugMessage(message);
    }

    /**
     * A single callback instance shared by every OfflineDownloadRunnable this manager starts.
     */
    private DownloadCallback mCallback;

    /**
     * A queued download: the channel the song was fetched for and the song itself.
     * trimDownloadQueue matches entries on channel.
     */
    private static class OfflineTaskInfo {
        public final String channel;
        public final SongInfo songInfo;

        public OfflineTaskInfo(String channel, SongInfo info) {
            this.channel = channel;
            this.songInfo = info;
        }
    }

    private OfflineTaskInfo mDownloadTask;

    /**
     * The only download thread that runs at a time. startThread cancels the previous one before
     * replacing it, and writes to this field happen under the monitor of this object.
     */
    private DownloadThread mDownloadThread;

    /**
     * Returns an empty string rather than null when no download is running or the running one has
     * been cancelled.
     */
    public String getDownloadingChannel() {
        OfflineDownloadRunnable runnable = getOfflineDownload();
        return runnable != null ? runnable.getChannel() : "";
    }

    /**
     * In manual sync mode, the only channel that handleStartSync syncs. It is null or empty when
     * no manual sync is requested.
     */
    private String mManualChannel;

    public String getManualChannel() {
        return mManualChannel;
    }

    public void setManualChannel(String manualChannel) {
        mManualChannel = manualChannel;
    }

    public void clearManualChannel() {
        mManualChannel = null;
    }

    /**
     * Uses the application context so the singleton does not hold on to an Activity. State starts
     * at STATE_NONE, doInitialize moves it to STATE_INIT, and loading the database waits for a
     * later MSG_CMD_LOAD.
     */
    private OfflineManager(Context context) {
        debug("OfflineManager()");

        // Casts to FmApp, so this throws ClassCastException if the application class is anything
        // else.
        FmApp app = (FmApp) context.getApplicationContext();

        mState = OfflineState.STATE_NONE;
        mContext = app;
        mFmApp = (FmApp) mContext;

        mSetting = new OfflineSetting(mContext);
        mDB = mFmApp.getRadioManager().getDB().getOfflineDB();

        mIsAutoOfflineSync = getSetting().isAutoSync();

        doInitialize();

        mQualityManager = FmApp.getQualityManager(mFmApp);
    }

    private static OfflineManager sInstance;

    /**
     * Throws IllegalStateException until initialize has created the instance. No lazy creation
     * happens here.
     */
    public static OfflineManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("please call initialize() before use.");
        }
        return sInstance;
    }

    /**
     * Creates the instance at most once. Every call also runs open(), which posts MSG_CMD_LOAD
     * only while the data is not yet loaded, so calling this repeatedly is cheap.
     */
    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new OfflineManager(context);
        }
        sInstance.open();
    }

    /**
     * Builds the runtime parts but reads no database rows. The rows are loaded later by
     * doInitializeData, when checkInitialize runs for MSG_CMD_LOAD or a sync.
     */
    private void doInitialize() {
        debug("doInitialize()");

        // order is matter

        doInitCacheDir();
        doInitHandler();
        doInitDataStructure();
        doInitOthers();
        doInitThreadPool();

        // STATE_INIT is set only after every step has finished, so checkInitialize sees a fully
        // built object before it loads data.
        mState = OfflineState.STATE_INIT;
    }

    /**
     * Currently only logs. Downloads run on a DownloadThread per song, not on a pool.
     */
    private void doInitThreadPool() {
        if (DEBUG) {
            debug("doInitThreadPool()");
        }
    }

    /**
     * HandlerThread.getLooper blocks until the new thread has prepared its looper, so mHandler can
     * be used as soon as this method returns.
     */
    private synchronized void doInitHandler() {
        if (DEBUG) {
            debug("doInitHandler()");
        }

        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();

        // init handler
        mHandler = new Handler(mHandlerThread.getLooper(), this);

        mUiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Quits the current thread under mLock, then rebuilds it while the post-incremented count is
     * below CRASH_MAX_RETRY. With the limit of 3, calls made at counts 0, 1 and 2 rebuild; the
     * fourth call leaves mHandler null, so later commands are dropped.
     */
    private void checkReCreateHandler() {
        error(" handler thread is crash!!! recreate, is " + mHandlerCrashRetryCount);

        synchronized (mLock) {
            mHandler = null;
            mHandlerThread.quit();
            mHandlerThread = null;
        }

        if (mHandlerCrashRetryCount++ < CRASH_MAX_RETRY) {
            doInitHandler();
        }
    }

    /**
     * Creates empty collections. The channel list and both maps are concurrent because the main
     * thread and the handler thread both touch them.
     */
    private void doInitDataStructure() {
        if (DEBUG) {
            debug("doInitDataStructure()");
        }

        mInitCallbacks = new ArrayList<WeakReference<OfflineStateCallback>>();
        mCidToSongsMap = new ConcurrentHashMap<String, CopyOnWriteArrayList<SongInfo>>();
        // all songs, sid:song id
        mIdToSongMap = new ConcurrentHashMap<String, SongInfo>();
        mChannels = new CopyOnWriteArrayList<String>();

        mDownloadTaskList = new LinkedList<OfflineTaskInfo>();
    }

    /**
     * Chooses weight-based playlists over RandomPlayStrategy, and MD5-based file names.
     */
    private void doInitOthers() {
        debug("doInitOthers()");
        mCallback = new DownloadCallback();
        mPlayStrategy = new WeightPlayStrategy();
        mNameGenerator = new MD5NameGenerator();
    }

    private void doInitCacheDir() {
        debug("doInitCacheDir()");

        setCacheDir();
    }

    private static final int CRASH_MAX_RETRY = 3;

    /**
     * Puts the cache under the internal cache dir when there is no sdcard, otherwise under the
     * app's external files dir, in a subfolder named "cache". The .nomedia marker keeps the
     * Android media scanner out of that folder, but it is created only when the folder is new.
     */
    private void setCacheDir() {
        File fileDir = null;
        if (noSdcard()) {
            fileDir = mContext.getCacheDir();
        } else {
            fileDir = mContext.getExternalFilesDir(null);
        }

        mCacheDir = new File(fileDir, CACHE_DIR_NAME);
        boolean exist = mCacheDir.exists();
        if (!exist) {
            mCacheDir.mkdirs();
            File noMedia = new File(mCacheDir, NOMEDIA_NAME);
            if (!noMedia.exists()) {
                try {
                    // An IOException here is only logged, so the folder stays usable without the
                    // marker.
                    noMedia.createNewFile();
                } catch (IOException e) {
                    error("" + e);

                }
            }
        }
    }

    /**
     * Runs on a new background thread. It first clears the queue and memory through doClearData,
     * then deletes the top-level entries of the app's internal cache dir (mContext.getCacheDir(),
     * not mCacheDir) and tries to remove that dir. File.delete removes only empty directories, so
     * any non-empty subfolder stays. Exceptions are printed and ignored.
     */
    public void clearWrongCacheData() {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    doClearData();

                    File dir = mContext.getCacheDir();
                    if (dir.exists() && dir.isDirectory()) {
                        File[] files = dir.listFiles();
                        if (files != null && files.length > 0) {
                            for (File file : files) {
                                file.delete();
                            }
                        }
                        dir.delete();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        new Thread(run).start();
    }

    /**
     * Empties the channel list and both song maps but leaves the database and the files alone.
     */
    private void clearMemorySongs() {
        debug("clearMemorySongs()");

        mChannels.clear();
        mCidToSongsMap.clear();
        mIdToSongMap.clear();
    }

    /**
     * Rebuilds memory from the database. Channels come back ordered by channel_id and songs by
     * weight, and each song is put once into mIdToSongMap. Each channel list is then built from
     * that channel's stored song ids, skipping ids with no song row and duplicates. Songs load
     * only when at least one channel exists. The method always ends in STATE_IDLE and notifies
     * listeners, even when nothing was loaded.
     */
    private synchronized void doInitializeData() {

        clearMemorySongs();

        // sorted channels
        List<String> cids = mDB.getAllChannelIds(" channel_id ");
        List<SongInfo> infos = mDB.getAllSongs(" weight ");

        debug("doInitializeData() cids=" + cids);

        if (isCollectionNotEmpty(cids)) {
            mChannels.addAll(cids);

            if (isCollectionNotEmpty(infos)) {
                for (SongInfo info : infos) {
                    // uniqueInsertSongsMap keeps the first SongInfo for an id, so the channel
                    // lists below share the same object instances.
                    uniqueInsertSongsMap(info);
                }

                for (String cid : cids) {
                    // insert songinfo to channel map
                    CopyOnWriteArrayList<SongInfo> songsByCid = new CopyOnWriteArrayList<SongInfo>();
                    List<String> songIds = mDB.getSongIdsByChannel(cid);

                    for (String sid : songIds) {
                        SongInfo info = mIdToSongMap.get(sid);
                        // Skips ids with no loaded song and any id listed twice for this channel.
                        if (info != null && !songsByCid.contains(info)) {
                            songsByCid.add(info);
                        }
                    }

                    mCidToSongsMap.put(cid, songsByCid);
                    debug("doInitializeData() cid=" + cid + " size=" + songsByCid.size());
                }
            }
        }

        mState = OfflineState.STATE_IDLE;

        debug("doInitializeData() mState=" + mState);
        debug("doInitializeData() mChannelIds=" + mChannels);
        debug("doInitializeData() mSongInfosMap.size=" + mIdToSongMap.size());

        notifyDataInitialized();
    }

    /**
     * Synchronized like doInitializeData, so a clear does not interleave with a load.
     */
    private synchronized void doClearDB() {
        debug("doClearDB()");
        mDB.clear();
    }

    /**
     * stopQueue goes through handleStopSync, which cancels the download, sets STATE_IDLE and runs
     * a cache check before the maps are emptied. mChannels is left as it is here.
     */
    private void doClearData() {
        debug("doClearData()");
        // stop downloads and clear queue and memory data
        stopQueue();
        mDownloadTaskList.clear();

        mCidToSongsMap.clear();
        mIdToSongMap.clear();

        mUserPro = false;
    }

    /**
     * Removes the cached files but keeps the .nomedia marker and the folder tree.
     */
    private void doClearFiles() {
        debug("doClearFiles()");
        deleteFile(mCacheDir);
    }

    private FilenameFilter getNoMediaFilter() {
        return new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return !NOMEDIA_NAME.equalsIgnoreCase(filename);
            }
        };
    }

    /**
     * Recursive delete helper. Directories themselves and .nomedia entries are kept, and only
     * regular files are deleted. The return value counts only the file passed in: 1 for a file and
     * 0 for a directory, because nested counts are not added. Exceptions are printed and ignored.
     */
    private int deleteFile(File file) {
        int length = 0;

        try {
            if (file != null) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles(getNoMediaFilter());
                    for (File lowerFile : files) {
                        deleteFile(lowerFile);
                    }
                } else {
                    file.delete();
                    length++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return length;
    }

    /**
     * Posts the listener loop to the main thread. Listeners that have been garbage-collected are
     * skipped, and nothing is posted once mUiHandler has been cleared.
     */
    private void notifyDataInitialized() {
        debug("notifyDataInitialized() mState=" + mState);

        final OfflineManager manager = this;

        Runnable onInitCompleteRunnable = new Runnable() {

            @Override
            public void run() {
                for (WeakReference<OfflineStateCallback> callbackRef : mInitCallbacks) {
                    OfflineStateCallback callback = callbackRef.get();
                    if (callback != null) {
                        callback.onInitComplete(manager);
                    }
                }
            }
        };

        if (mUiHandler != null) {
            mUiHandler.post(onInitCompleteRunnable);
        }
    }

    /**
     * STATE_NONE runs the full setup and then falls through to the data load, because doInitialize
     * leaves STATE_INIT. In STATE_IDLE or STATE_SYNC nothing happens, so repeated loads do not
     * reread the database.
     */
    private void checkInitialize() {
        debug("checkInitialize()");

        if (mState == OfflineState.STATE_NONE) {
            doInitialize();
        }

        if (mState == OfflineState.STATE_INIT) {
            doInitializeData();
        }
    }

    /**
     * Stored records are cleared only when the upload reports success, so a failed upload is sent
     * again with any newer records the next time.
     */
    private void handleUploadRecords() {
        String records = mDB.getAllRecords();

        debug("handleUploadRecords() records= " + records);

        boolean uploadPlayRecords = ApiWrapper.uploadPlayRecords(mContext, records);
        if (uploadPlayRecords) {
            mDB.clearRecords();
        }
    }

    /**
     * Order: memory (including mChannels), then the queue and running download, then the database
     * rows, then the files on disk.
     */
    private void handleClear() {
        debug("handleClear() mState=" + mState);

        clearMemorySongs();

        doClearData();
        doClearDB();
        doClearFiles();
    }

    /**
     * Cancels only the running download; other channels' queued tasks stay. handleCheckCache then
     * drops the queued tasks of any channel that is full and trims channels that are over their
     * limit.
     */
    private void handleStopSync() {

        debug("handleStopSync() mState=" + mState);

        stopDownload();

        mState = OfflineState.STATE_IDLE;

        handleCheckCache();
    }

    /**
     * Same as handleStopSync; it exists so that clear and sync paths use one name for stopping.
     */
    private void stopQueue() {
        debug("stopQueue() mState=" + mState);
        handleStopSync();
    }

    /**
     * Runs on a new thread, off the handler. The returned count of reset rows is only logged.
     */
    private void handleRestDBState() {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                int count = mDB.resetAllSongWeights();
                debug("handleRestDBState() count=" + count);
            }
        };
        new Thread(run).start();
    }

    // only for debug
    private void handleDumpDB() {

        // Reads the database on a new thread and logs each channel's song ids and then every
        // stored song, for debugging.
        Runnable run = new Runnable() {

            @Override
            public void run() {
                debug("handleDumpDB() mState=" + mState);

                List<String> cids = mDB.getAllChannelIds(" channel_id ");

                if (cids != null && cids.size() > 0) {
                    debug("================================");
                    debug("Channels: " + cids + "\n");
                    for (String cid : cids) {
                        StringBuilder builder = new StringBuilder();
                        List<SongInfo> sis = mDB.getSongsByChannel(cid, " weight ");

                        debug("Songs in Channel " + cid + ": " + (sis == null ? "-1" : sis.size()));

                        if (sis != null) {
                            for (SongInfo info : sis) {
                                builder.append(" ").append(info.getSongId());
                            }
                        }
                        builder.append("\n");
                        debug(builder.toString());
                    }

                    List<SongInfo> infos = mDB.getAllSongs(" weight ");

                    if (infos != null && infos.size() > 0) {
                        debug("All Songs, count is " + infos.size() + ", List:");
                        for (SongInfo info : infos) {
                            debug("  " + info.getInfo());
                        }
                    }
                } else {
                    debug("channel ids is null, all data is empty.");
                }
            }
        };
        new Thread(run).start();
    }

    // only for debug
    private void handleDumpMemory() {

        // Logs the in-memory view (sync state, queue size, channel lists and all songs) from a new
        // thread, for comparison with handleDumpDB.
        Runnable run = new Runnable() {

            @Override
            public void run() {
                debug("handleDumpMemory() mState=" + mState);
                debug("handleDumpMemory() isSyncing=" + isSyncing());

                for (String channel : mChannels) {
                    debug("handleDumpMemory() channel=" + channel + " isSyncing="
                            + isSyncing(channel));
                }

                if (mState == OfflineState.STATE_NONE) {
                    debug("data is not initialized.");
                }

                int unfinishedSize = mDownloadTaskList.size();
                debug("Queued Download task size is " + unfinishedSize);

                List<String> cids = mChannels;
                if (cids != null && cids.size() > 0) {
                    debug("================================");
                    debug("Channels: " + cids + "\n");
                    for (String cid : cids) {
                        StringBuilder builder = new StringBuilder();
                        List<SongInfo> sis = mCidToSongsMap.get(cid);

                        debug("Songs in Channel [" + cid + "] count is "
                                + (sis == null ? "-1" : sis.size()));

                        if (sis != null) {
                            for (SongInfo info : sis) {
                                builder.append(" ").append(info.getSongId());
                            }
                        }
                        builder.append("\n");
                        debug(builder.toString());
                    }

                    Collection<SongInfo> infos = mIdToSongMap.values();

                    if (infos.size() > 0) {
                        debug("All Songs, count is " + infos.size() + ", List:");
                        for (SongInfo info : infos) {
                            debug("  " + info.getInfo());
                        }
                    }
                } else {
                    debug("mChannelIds is null, all data is empty.");
                }
            }
        };

        new Thread(run).start();
    }

    // only for debug
    private void dumpSongInfo(final String songId, final String tag) {

        // Logs the same song as found in the first channel list that holds it, in the global map
        // and in the database, which shows when those three copies disagree. The found flag makes
        // the outer loop skip the remaining lists once the inner break has fired.
        Runnable run = new Runnable() {

            @Override
            public void run() {
                SongInfo infoInChannel = null;
                boolean found = false;
                for (List<SongInfo> infos : mCidToSongsMap.values()) {
                    for (SongInfo si : infos) {
                        if (found) {
                            break;
                        } else {
                            if (songId.equals(si.getSongId())) {
                                infoInChannel = si;
                                found = true;
                                break;
                            }
                        }
                    }
                }

                SongInfo infoInAll = mIdToSongMap.get(songId);
                SongInfo infoInDB = mDB.getSong(songId);
                debug("dumpSongInfo() songId: " + songId + " tag=" + tag);
                debug("dumpSongInfo() songInfo in Channel: "
                        + (infoInChannel == null ? "null" : infoInChannel.getInfo()));
                debug("dumpSongInfo() songInfo in All: "
                        + (infoInAll == null ? "null" : infoInAll.getInfo()));
                debug("dumpSongInfo() songInfo in DB: "
                        + (infoInDB == null ? "null" : infoInDB.getInfo()));
            }
        };

        new Thread(run).start();
    }

    /**
     * Removes the id from the global map, and from only the first channel list (in map iteration
     * order) that holds it, because of the labelled break. Null or empty ids are ignored.
     */
    private void deleteSongFromList(String songId) {

        debug("deleteSongFromList() songId=" + songId);

        if (StringUtils.isNotEmpty(songId)) {
            mIdToSongMap.remove(songId);

            outer:
            for (List<SongInfo> infos : mCidToSongsMap.values()) {
                for (SongInfo si : infos) {
                    if (songId.equals(si.getSongId())) {
                        // Removing while looping is allowed here, because a CopyOnWriteArrayList
                        // iterator works on a snapshot.
                        infos.remove(si);
                        break outer;
                    }
                }
            }
        }
    }

    /**
     * Deletes both the song row and its id row. Null or empty ids do nothing.
     */
    private void deleteSongFromDB(String songId) {
        debug("deleteSongFromDB() songId=" + songId);

        if (songId != null && songId.length() > 0) {
            mDB.deleteSong(songId);
            mDB.deleteId(songId);
        }
    }

    /**
     * Returns the file length read before deleting. File.length returns 0 for a missing file, so a
     * missing file or an empty path yields 0 and no delete is tried.
     */
    private long deleteSongFromDisk(SongInfo info) {
        debug("deleteSongFromDisk() songId=" + info.getSongId());

        long length = 0;
        String path = info.getPath();
        if (!StringUtils.isEmpty(path)) {
            File file = new File(info.getPath());
            length = file.length();
            if (length > 0) {
                file.delete();
            }
        }

        return length;
    }

    /**
     * With inDB true it returns the database's stored cache size. With false it returns the free
     * bytes on the volume that holds the cache dir, availableBlocks times blockSize; for example,
     * 1,000 free blocks of 4,096 bytes gives 4,096,000.
     */
    private long getUsedCacheSize(boolean inDB) {
        long cacheSize = 0L;

        if (inDB) {
            cacheSize = mDB.getCacheSizeInDB();
        } else {
            File cacheDir = getCacheDir();

            long freeSpace = 0;
            StatFs stat = new StatFs(cacheDir.getPath());
            long blockSize = stat.getBlockSize();
            @SuppressWarnings("deprecation")
            long availableBlocks = stat.getAvailableBlocks();
            freeSpace = availableBlocks * blockSize;

            cacheSize = freeSpace;

            if (DEBUG) {
                debug("getUsedCacheSize() cacheSize=" + cacheSize);
            }
        }

        return cacheSize;
    }

    /**
     * Rebuilds each path with the current name generator, so it finds only the files that were
     * named with the same generator.
     */
    @SuppressWarnings("unused")
    private void doDeleteCacheFiles(List<SongInfo> infos) {

        if (infos == null || infos.isEmpty()) {
            return;
        }

        for (SongInfo info : infos) {
            String name = mNameGenerator.generate(info);
            if (StringUtils.isNotEmpty(name)) {
                File file = new File(getCacheDir(), name);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    private void clearDownloadQueue() {
        mDownloadTaskList.clear();
    }

    // remove all queued tasks for channel
    private void trimDownloadQueue(String channel) {
        // Runs under the monitor of this object and removes matching tasks through the iterator,
        // which is the only safe way to remove while looping over a LinkedList.
        synchronized (this) {
            Iterator<OfflineTaskInfo> it = mDownloadTaskList.iterator();

            if (DEBUG) {
                debug("before trimDownloadQueue:" + mDownloadTaskList.toString());
            }

            while (it.hasNext()) {
                OfflineTaskInfo ti = it.next();
                if (ti.channel.equals(channel)) {
                    it.remove();
                }
            }

            if (DEBUG) {
                debug("after trimDownloadQueue:" + mDownloadTaskList.toString());
            }
        }
    }

    /**
     * Removes one song everywhere, in the order disk, database, memory, under mLock. The return
     * value is the number of bytes freed on disk.
     */
    private long deleteSong(SongInfo info) {
        long size = 0L;
        if (info != null) {
            synchronized (mLock) {
                String songId = info.getSongId();
                size = deleteSongFromDisk(info);
                deleteSongFromDB(songId);
                deleteSongFromList(songId);
            }
        }

        return size;
    }

    // returns true if the channel cache is still over its limit
    private boolean doTrimCache(String channel, boolean normal) {
        // Returns true if the channel is still over its limit. With normal true, only an
        // over-limit channel is trimmed: played songs are deleted in the database's weight order
        // until the excess is freed, and unplayed songs are never deleted. Example, with a 100 MiB
        // limit, a 104 MiB channel and played songs of 3 MiB: two deletes take the excess from 4
        // MiB to 1 MiB to -2 MiB, and the method returns false. With normal false and room left,
        // up to getMaxUpdateCount low-weight songs are deleted to make space for fresh ones.
        long cacheSize = getRealCacheBytes(channel);
        long maxCacheSize = getMaxCacheSizePerChannel();
        long exceededSize = cacheSize - maxCacheSize;
        int maxDeleteCount = getMaxUpdateCount();

        if (DEBUG) {
            debug("doTrimCache() before cacheSize=" + cacheSize
                    + " maxCacheSize=" + maxCacheSize
                    + " exceededSize=" + exceededSize
                    + " channel=" + channel);
        }

        int trimCount = 0;
        if (exceededSize > 0) {
            List<SongInfo> infos = mDB.getSongsByChannel(channel, " weight ");

            // delete played songs until the exceeded size is freed
            if (infos != null && !infos.isEmpty()) {
                int size = infos.size();
                for (int i = 0; i < size; i++) {

                    if (exceededSize <= 0) {
                        break;
                    }

                    SongInfo info = infos.get(i);

                    if (info.isPlayed()) {
                        long deleteSong = deleteSong(info);
                        exceededSize -= deleteSong;
                        trimCount += 1;
                    }
                }
            }
        } else {
            // Rotation path used by doSyncChannel: the channel is under its limit and still gives
            // up at most 10 low-weight songs.
            if (!normal) {
                List<SongInfo> infos = mDB.getSongsByChannel(channel, " weight ");

                // delete low weight songs, at most maxDeleteCount
                if (infos != null && !infos.isEmpty()) {
                    int size = infos.size();
                    for (int i = 0; i < size; i++) {

                        if (trimCount >= maxDeleteCount) {
                            break;
                        }

                        SongInfo info = infos.get(i);

                        if (info.isLowWeight()) {
                            deleteSong(info);
                            trimCount += 1;
                        }
                    }
                }
            }
        }

        // Measured again from the in-memory stored sizes, which may differ from the file lengths
        // subtracted above.
        cacheSize = getRealCacheBytes(channel);
        maxCacheSize = getMaxCacheSizePerChannel();
        boolean isCacheFull = cacheSize > maxCacheSize;

        if (DEBUG) {
            debug("doTrimCache() after cacheSize=" + cacheSize + " maxCacheSize="
                    + maxCacheSize
                    + " trimCount=" + trimCount);
        }

        return isCacheFull;
    }

    /**
     * Same excess rule across all songs, against a limit equal to the per-channel limit times the
     * channel count; for example, 2 non-pro channels give 200 MiB. With no channels the limit is
     * 0, so any cached song counts as excess. The size before trimming comes from memory, but the
     * size after comes from the database total.
     */
    private boolean doTrimAllCache() {
        long cacheSize = getRealTotalCacheBytes();
        long maxCacheSize = getTotalMaxCacheSize();
        long exceededSize = cacheSize - maxCacheSize;

        if (DEBUG) {
            debug("doTrimCache() before cacheSize=" + cacheSize + " maxCacheSize="
                    + maxCacheSize + " exceededSize=" + exceededSize);
        }

        int trimCount = 0;
        if (exceededSize > 0) {
            List<SongInfo> infos = mDB.getAllSongs(" weight ");

            // delete played songs until the exceeded size is freed
            if (infos != null && !infos.isEmpty()) {
                int size = infos.size();
                for (int i = 0; i < size; i++) {

                    if (exceededSize <= 0) {
                        break;
                    }

                    SongInfo info = infos.get(i);

                    if (info.isPlayed()) {
                        String songId = info.getSongId();
                        deleteSongFromList(songId);
                        deleteSongFromDB(songId);
                        exceededSize -= deleteSongFromDisk(info);
                        trimCount += 1;
                    }
                }
            }
        }

        cacheSize = getUsedCacheSize(true);
        maxCacheSize = getTotalMaxCacheSize();

        if (DEBUG) {
            debug("doTrimCache() after cacheSize=" + cacheSize + " maxCacheSize="
                    + maxCacheSize + " trimCount=" + trimCount);
        }

        return cacheSize > maxCacheSize;
    }

    // check file is valid or not
    // check file exist or not
    private void doCheckFile(SongInfo info) {
        // A song counts as broken when its file length is 0 (which includes a missing file) or
        // differs from the stored total size. Only a size mismatch deletes the file here. In both
        // cases the memory and database entries are removed.
        String songId = info.getSongId();

        long savedSize = info.getTotalSize();
        // check file
        File file = new File(info.getPath());

        boolean broken = false;
        long fileSize = file.length();
        if (fileSize <= 0) {
            broken = true;
        } else if (fileSize != savedSize) {
            file.delete();
            broken = true;
        }

        debug("doCheckFile() songId=" + songId + " broken=" + broken);

        if (broken) {
            deleteSongFromList(songId);
            deleteSongFromDB(songId);
        }
    }

    /**
     * Loops over the ConcurrentHashMap values view, whose iterator tolerates the removals
     * doCheckFile makes during the loop.
     */
    private void doCheckFiles() {

        synchronized (mLock) {
            for (SongInfo info : mIdToSongMap.values()) {
                doCheckFile(info);
            }
        }
    }

    /**
     * Deletes every *.tmp file in mCacheDir. It runs in handleCheckCache and when the download
     * queue becomes empty.
     */
    private void doDeleteTempFile() {
        debug("doDeleteTempFile() delete broken temp files in cache dir.");

        FilenameFilter filer = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(TEMP_POSTFIX);
            }
        };
        File dir = mCacheDir;
        try {
            if (dir.isDirectory()) {
                File[] files = dir.listFiles(filer);
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            error("doDeleteTempFile" + e.toString());
        }
    }

    // trim exceeded cache of every channel
    private void doCheckCache() {

        // Uses normal=true, so only channels over their limit lose played songs. The result of
        // each trim is ignored.
        for (String channel : mChannels) {
            doTrimCache(channel, true);
        }
    }

    // remove queued tasks of channels whose cache is full
    private void doCheckQueue() {
        // isCacheFull uses >=, so a channel sitting exactly at its limit also loses its queued
        // tasks.
        for (String channel : mChannels) {
            if (isCacheFull(channel)) {
                trimDownloadQueue(channel);
            }
        }
    }

    /**
     * Order: temp files, then queued tasks of full channels, then trimming. The queue is pruned
     * before trimming, so a channel that trimming brings back under its limit has already lost its
     * queued tasks.
     */
    private void handleCheckCache() {
        debug("handleCheckCache()");
        doDeleteTempFile();
        doCheckQueue();
        doCheckCache();
    }

    private List<SongInfo> getSongInfosByChannelFromApi(String channel) {
        debug("getSongInfosByChannelFromApi() channel=" + channel);
        StatisticsUtils.recordEvent(mContext, "request_offline_playlist");
        // Integer.valueOf throws NumberFormatException for a non-numeric channel. Inside
        // handleStartSync this is caught by handleMessage's try block.
        int cid = Integer.valueOf(channel);
        List<SongInfo> songInfoList = ApiWrapper.getOfflinePlaylist(cid);
        // The success event is recorded only for a non-empty response.
        if (songInfoList != null && songInfoList.size() > 0) {
            StatisticsUtils.recordEvent(mContext, "request_offline_playlist_success");
        }
        return songInfoList;
    }

    // get current running download, null if none
    public OfflineDownloadRunnable getOfflineDownload() {
        // Null when no thread exists or its runnable has been cancelled.
        OfflineDownloadRunnable runnable = null;

        if (mDownloadThread != null && !mDownloadThread.isCancelled()) {
            runnable = mDownloadThread.getRunnable();
        }

        return runnable;
    }

    private void handleQueueNext() {
        nextDownload();
    }

    /**
     * Appends to the tail, so songs download in the order the playlists returned them.
     */
    private void queueDownload(String channel, SongInfo info) {
        OfflineTaskInfo task = new OfflineTaskInfo(channel, info);

        if (!mDownloadTaskList.contains(task)) {
            debug("queueDownload() task song=" + task.songInfo.getInfo()
                    + " channel=" + task.channel);
            mDownloadTaskList.add(task);
        } else {
            debug("addDownload() task is already in queue, song=" + task.songInfo.getInfo());
        }
    }

    /**
     * Each gate returns without touching the queue, so the tasks stay for a later MSG_CMD_NEXT or
     * sync. While a download is running this does nothing, which keeps downloads to one at a time.
     */
    private void nextDownload() {
        if (isSyncing()) {
            debug("nextDownload() is syncing, ignore");
            return;
        }

        if (noNetwork()) {
            debug("nextDownload() no network, ignore");
            return;
        }

        if (noSdcard()) {
            debug("nextDownload() no sdcard, ignore");
            return;
        }

        if (isQueueEmpty()) {
            debug("nextDownload() queue empty, ignore");
            return;
        }

        // poll removes the head before the download starts, so a cancelled or failed song is not
        // retried from the queue.
        OfflineTaskInfo task = mDownloadTaskList.poll();

        if (task != null) {
            String channel = task.channel;

            debug("nextDownload() poll task "
                    + " song=" + task.songInfo.getInfo()
                    + " channel=" + task.channel);

            startDownload(task);
        }
    }

    /**
     * Shows the sync-start toast (at most once until login or logout resets the flag). It then
     * builds a runnable with the current cache dir, name generator and shared callback.
     */
    private void startDownload(OfflineTaskInfo task) {
        if (task != null) {
            notifySyncStart();

            String channel = task.channel;
            SongInfo info = task.songInfo;
            debug("startDownload() song=" + info.getInfo() + " channel=" + channel);

            OfflineDownloadRunnable runnable
                    = new OfflineDownloadRunnable(mContext, info, channel, mNameGenerator);
            runnable.setCacheDir(mCacheDir);
            runnable.setCallback(mCallback);

            // download will update database also.
            startThread(runnable);
        }
    }

    /**
     * Any previous download is cancelled first, so two downloads never run under this manager at
     * once.
     */
    private void startThread(OfflineDownloadRunnable runnable) {

        stopThread();

        debug("startThread() channel=" + runnable.getChannel() + " song="
                + runnable.getSongInfo().getInfo());

        synchronized (this) {
            mDownloadThread = new DownloadThread(runnable);
            mDownloadThread.startDownload();
        }
    }

    private synchronized void stopDownload() {
        stopThread();
    }

    /**
     * Cancelling is cooperative: it calls the runnable's cancel and drops the reference without
     * waiting for the thread to end.
     */
    private void stopThread() {
        synchronized (this) {
            if (mDownloadThread != null) {
                debug("stopThread() thread, channel=" + mDownloadThread.getChannel() + " songId="
                        + mDownloadThread.getSongId());
                synchronized (this) {
                    mDownloadThread.stopDownload();
                    mDownloadThread = null;
                }

            }
        }
    }

    private boolean isQueueEmpty() {
        return mDownloadTaskList.isEmpty();
    }

    private boolean isDownloading(String channel) {
        return isDownloading() && channel.equals(mDownloadThread.getChannel());
    }

    /**
     * Based on the runnable's running flag, not on thread liveness, so a task that is queued but
     * not started does not count.
     */
    private boolean isDownloading() {
        return mDownloadThread != null && mDownloadThread.isRunning();
    }

    // add to download queue
    private void queueDownloadTasks(String channel, Collection<SongInfo> infos) {
        // An empty channel or an empty collection does nothing.
        if (StringUtils.isEmpty(channel) || isCollectionEmpty(infos)) {
            return;
        }

        debug("doDownloadSongs() channel=" + channel + " size=" + infos.size());

        for (SongInfo info : infos) {
            // Skips songs already cached under any channel, and songs whose sid starts with "d".
            if (!mIdToSongMap.containsKey(info.getSongId())
                    && !(info.getSong().sid.startsWith("d"))) {
                queueDownload(channel, info);
            }
        }
    }

    /**
     * Returns true whenever the queue is non-empty, even if nextDownload then returns early
     * because of a network, sdcard or busy check.
     */
    private boolean checkAndStartQueuedTasks() {
        boolean hasTasks = false;
        int size = mDownloadTaskList.size();

        debug("checkAndStartQueuedTasks() size=" + size);

        if (size > 0) {
            hasTasks = true;
            nextDownload();
        }

        return hasTasks;
    }

    private void cacheImage(SongInfo info) {
        debug("cacheImages()");
        // Only songs with a non-empty picture URL are prefetched. The URL goes through
        // replaceImgUrl, and the load is posted to the main thread.
        final String imageUri = info.getPicture(2);
        if (!StringUtils.isEmpty(imageUri)) {

            Runnable run = new Runnable() {

                @Override
                public void run() {
                    ImageLoader.getInstance().loadImage(
                            mFmApp.getWoFMManager().replaceImgUrl(imageUri, mContext),
                            CACHE_IMAGE_OPTION, null);
                }
            };
            if (mUiHandler != null) {
                mUiHandler.post(run);
            }
        }
    }

    /**
     * Syncs one channel: it trims it in rotation mode, works out how many songs fit, fetches
     * playlists until that many distinct songs arrive, then queues the ones not cached and starts
     * the next download. A null or empty channel does nothing.
     */
    private void doSyncChannel(String channel) {
        if (channel == null || channel.equals("")) {
            return;
        }

        debug("==========================================");
        debug("doSyncChannel() start..., channel=" + channel + " mState=" + mState);

        mState = OfflineState.STATE_SYNC;

        // normal=false: a full channel that trimming cannot bring under its limit gets no new
        // songs, and its queued tasks are dropped.
        if (doTrimCache(channel, false)) {
            debug("doTrimCache() cache is full for channel " + channel + ", return.");
            trimDownloadQueue(channel);
            return;
        }

        int heartCount = 0;
        long currentCacheSize;
        long maxCacheSize;
        long needSize;

        // -3 is the heart channel
        boolean heartChannel = String.valueOf(-3).equals(channel);

        // The heart channel sizes its fetch from the user's liked count. It falls back to the
        // app's local count when the server reports 0 or no user info comes back, and it also
        // refreshes mUserPro.
        if (heartChannel) {
            User userInfo = ApiWrapper.getUserInfo();

            if (userInfo != null) {
                if (userInfo.likedNum == 0) {
                    heartCount = mFmApp.getHeartCount();
                } else {
                    heartCount = userInfo.likedNum;
                }

                // mUserPro becomes true only when proStatus equals "s", ignoring case.
                mUserPro = "s".equalsIgnoreCase(userInfo.proStatus);
                debug("doSyncChannel() check user=" + userInfo);
            } else {
                heartCount = mFmApp.getHeartCount();
            }
        }

        // getCacheBytes clamps to the limit, so needSize is never negative.
        currentCacheSize = getCacheBytes(channel);
        maxCacheSize = getMaxCacheSizePerChannel();
        needSize = maxCacheSize - currentCacheSize;

        boolean isFullCached = currentCacheSize >= maxCacheSize;


        // check network
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(mContext);
        // Wi-Fi allows two playlist requests and any other network one. The cap applies only to
        // the heart channel loop.
        boolean goodNetwork = NetworkUtils.NetworkType.WIFI == networkType;

        int maxRequestCount;
        if (goodNetwork) {
            maxRequestCount = 2;
        } else {
            maxRequestCount = 1;
        }

        int maxUpdateCount = 0;

        // A full channel refreshes a fixed batch of 10. Otherwise the free space is divided by the
        // estimated song size; for example, non-pro with 40 MiB cached gives 62,914,560 /
        // 2,097,152 = 30 songs, and pro with nothing cached gives 314,572,800 / 4,194,304 = 75.
        if (isFullCached) {
            maxUpdateCount = getMaxUpdateCount();
        } else {
            // download how much needed, pro files estimated at 4M
            maxUpdateCount = (int) (needSize / (mUserPro ? 4194304L : FILE_SIZE));
        }

        if (DEBUG) {
            debug("doSyncChannel() isHeartChannel=" + heartChannel);
            debug("doSyncChannel() heartCount=" + heartCount);
            debug("doSyncChannel() NetworkType=" + networkType);
            debug("doSyncChannel() currentCacheSize=" + currentCacheSize);
            debug("doSyncChannel() maxCacheSize=" + maxCacheSize);
            debug("doSyncChannel() isFullCached=" + isFullCached);
            debug("doSyncChannel() maxUpdateCount=" + maxUpdateCount);
        }

        List<SongInfo> tempInfos = null;
        // The set keeps only distinct SongInfo objects by their own equality, so count tracks
        // unique songs across repeated requests.
        HashSet<SongInfo> newInfos = new HashSet<SongInfo>();
        int count = 0;

        if (!heartChannel) {

            // Requests continue until the distinct count reaches maxUpdateCount or a response is
            // empty. This loop has no request-count cap.
            while (count < maxUpdateCount) {
                tempInfos = getSongInfosByChannelFromApi(channel);
                if (tempInfos != null && !tempInfos.isEmpty()) {
                    newInfos.addAll(tempInfos);
                    count = newInfos.size();
                } else {
                    break;
                }
            }
        } else {

            if (heartCount > 0) {
                int requestCount = 0;

                // Stops at the request cap, the update count or the liked count, whichever comes
                // first. Example on Wi-Fi with a heartCount of 3: one response of 5 songs makes
                // count 5, so the loop ends after a single request.
                while (requestCount < maxRequestCount && count < maxUpdateCount && count < heartCount) {
                    tempInfos = getSongInfosByChannelFromApi(channel);
                    if (tempInfos != null && !tempInfos.isEmpty()) {
                        newInfos.addAll(tempInfos);
                        count = newInfos.size();
                        requestCount++;
                    } else {
                        break;
                    }
                }
            }
        }

        int newSize = newInfos.size();

        // An empty result queues nothing, and nothing is downloaded for this channel.
        if (newSize == 0) {
            debug("doSyncChannel() no new data response, return.");
            return;
        }

        debug("doSyncChannel() newSize=" + newSize);
        debug("doSyncChannel() end..., channel=" + channel);

        queueDownloadTasks(channel, newInfos);

        checkAndStartQueuedTasks();

        mState = OfflineState.STATE_IDLE;
    }

    /**
     * Runs the gates in order: load data, not already downloading, channels present, settings
     * allow it, total cache not full. It returns true when new syncing began or queued tasks were
     * resumed; handleMessage ignores the result.
     */
    private boolean handleStartSync() {
        boolean start = false;

        checkInitialize();

        if (isSyncing()) {
            debug("handleStartSync() error is already syncing, ignore.");
            return start;
        }

        if (mChannels.isEmpty()) {
            debug("handleStartSync() error empty channels.");
            return start;
        }

        if (!canSync()) {
            debug("handleStartSync() error can't start sync, stop queue, return.");
            stopQueue();
            return start;
        }

        // When all channels together stay over the total limit after trimming, the whole queue is
        // discarded.
        if (doTrimAllCache()) {
            clearDownloadQueue();
            debug("handleStartSync() error cache is full, clear queue ,ignore.");
            return start;
        }

        debug("handleStartSync() mChannelIds=" + mChannels + " mState=" + mState);

        // Tasks already queued take priority: they resume and no new playlists are fetched.
        if (!checkAndStartQueuedTasks()) {

            // needSyncAll stays true only when every channel is full. The channel list is known to
            // be non-empty here.
            boolean needSyncAll = true;
            for (String channel : mChannels) {
                boolean full = isCacheFull(channel);
                if (!full) {
                    needSyncAll = false;
                    break;
                }
            }

            if (getSetting().isAutoSync()) {
                for (String channel : mChannels) {

                    // if all channel cache is full ,sync all
                    if (needSyncAll) {
                        // When every channel is full, each one is still synced, so its low-weight
                        // songs are rotated out for fresh ones.
                        doSyncChannel(channel);
                    } else {
                        if (!isCacheFull(channel)) {
                            doSyncChannel(channel);
                        }
                    }
                }
            } else {
                // In manual mode with no manual channel chosen, nothing is synced and the method
                // returns false.
                if (StringUtils.isNullOrEmpty(getManualChannel())) {
                    return start;
                }

                doSyncChannel(getManualChannel());
            }

            start = true;
        } else {
            debug("handleStartSync() has unfinished tasks ,resume and break. mState="
                    + mState);
            start = true;
        }

        return start;
    }

    /**
     * Ensures the start toast appears once per session. login and logout set it back to true.
     */
    private volatile boolean mNeedNotifySyncStart = true;

    private void notifySyncStart() {
        if (mNeedNotifySyncStart) {
            if (mUiHandler != null && mContext != null) {
                mNeedNotifySyncStart = false;

                Runnable notifyRunnable = new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(mContext, R.string.offline_sync_start, Toast.LENGTH_LONG)
                                .show();
                    }
                };
                mUiHandler.post(notifyRunnable);

            }
        }

    }

    /**
     * errorMessage is a string resource id, passed straight to Toast.makeText.
     */
    private void notifySyncError(final int errorMessage) {
        if (mUiHandler != null && mContext != null) {
            Runnable notifyRunnable = new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG)
                            .show();
                }
            };
            mUiHandler.post(notifyRunnable);
        }

    }

    /**
     * Posts MSG_CMD_NEXT so that the next download starts from the handler thread, not from inside
     * the completion callback.
     */
    private void queueNext() {
        sendCommand(MSG_CMD_NEXT);
    }


    /**
     * Matches callbacks by identity against references that are still alive.
     */
    private void removeInitCallback(OfflineStateCallback callback) {
        if (callback != null) {
            for (WeakReference<OfflineStateCallback> callbackRef : mInitCallbacks) {
                OfflineStateCallback cb = callbackRef.get();

                if (callback == cb) {
                    mInitCallbacks.remove(callbackRef);
                }
            }
        }
    }

    /**
     * Held only weakly: the caller must keep its own strong reference, or the callback is dropped
     * without notice.
     */
    public void addInitCallback(OfflineStateCallback callback) {
        if (callback != null) {
            mInitCallbacks.add(new WeakReference<OfflineStateCallback>(callback));
        }
    }

    /**
     * Clears the data, tears down both handlers and returns to STATE_NONE.
     */
    @SuppressWarnings("unused")
    private synchronized void close() {
        debug("destroy() mState=" + mState);

        doClearData();
        destroyHandler();

        mState = OfflineState.STATE_NONE;
    }

    /**
     * Posts a load only when the data is not yet in STATE_IDLE or STATE_SYNC.
     */
    public synchronized void open() {
        debug("open() mState=" + mState);

        if (!isInitialized()) {
            sendCommand(MSG_CMD_LOAD);
        }
    }

    // -------------------------------------------------------------------
    // PUBLIC Commands
    // -------------------------------------------------------------------
    public void checkSync() {
        // Starts a sync when the settings allow it and stops any sync otherwise, which is why
        // setting, network, login and logout changes all route through here.
        if (canSync()) {
            debug("checkSync() canSync, send sync command.");
            startSync();
        } else {
            debug("checkSync() canSync return false");
            stopSync();
        }
    }

    /**
     * Returns true only to say that the command was posted; whether syncing actually starts is
     * decided later by handleStartSync.
     */
    public boolean startSync() {
        boolean sync = false;

        if (canSync()) {
            debug("startSync() canSync, send sync command.");
            sync = true;
            sendCommand(MSG_CMD_SYNC_START);
        } else {
            debug("startSync() canSync return false");
        }

        return sync;
    }

    public void stopSync() {
        debug("stopSync()");
        sendCommand(MSG_CMD_SYNC_STOP);
    }

    // remove channel cache list from queue ,stop sync, delete from databse
    // delete cache files and remove channel from channels list
    public void clearChannel(String channel) {
        // The channel is sent both as obj and, parsed with Integer.valueOf, as arg1. A non-numeric
        // channel throws NumberFormatException on the caller's thread.
        sendCommand(MSG_CMD_CLEAR_CHANNEL, channel, channel);
    }

    public void checkCache() {
        debug("checkCache()");
        sendCommand(MSG_CMD_CHECK);
    }

    public void uploadRecords() {
        debug("uploadRecords()");
        sendCommand(MSG_CMD_RECORDS);
    }

    public void clear() {
        debug("clear()");
        sendCommand(MSG_CMD_CLEAR);
    }

    /**
     * The channel list is cleared at once on the caller's thread. The full clear is then posted,
     * followed by a sync check.
     */
    public void logout() {
        debug("logout() check sync state");
        mUserPro = false;
        mNeedNotifySyncStart = true;
        mChannels.clear();
        clear();
        checkSync();
    }

    /**
     * A merge login keeps the existing cache. Otherwise the clear is posted before the sync
     * command, and the handler's FIFO order makes it run first.
     */
    public void login(boolean isPro, boolean isMerge) {
        debug("logout() check sync state");
        mUserPro = isPro;
        mNeedNotifySyncStart = true;
        if (!isMerge) {
            clear();
        }
        checkSync();
    }

    public void onSettingChanged() {
        debug("onSettingChanged() check sync state");
        checkSync();
    }

    public void onNetworkChanged() {
        debug("onNetworkChanged() check sync state");
        checkSync();
    }

    public void played(String songId, String channel) {
        debug("played() songId=" + songId);
        // Each user action is posted with the song id as obj and the numeric channel id as arg1;
        // the handle* methods turn it back into a string.
        sendCommand(MSG_CMD_ON_PLAY, songId, channel);
    }

    public void banned(String songId, String channel) {
        debug("banned() songId=" + songId);
        sendCommand(MSG_CMD_ON_BAN, songId, channel);
    }

    public void liked(String songId, String channel) {
        debug("liked() songId=" + songId);
        sendCommand(MSG_CMD_ON_LIKE, songId, channel);
    }

    public void unliked(String songId, String channel) {
        debug("unliked() songId=" + songId);
        sendCommand(MSG_CMD_ON_UNLIKE, songId, channel);
    }

    public void skipped(String songId, String channel) {
        debug("skipped() songId=" + songId);
        sendCommand(MSG_CMD_ON_SKIP, songId, channel);
    }

    public void setUserPro(boolean userPro) {
        debug("setUserPro() pro=" + userPro);
        mUserPro = userPro;
    }

    private String dumpPlaylist(List<SongInfo> playlist) {
        StringBuilder builder = new StringBuilder();

        if (playlist == null) {
            builder.append(" playlist is null\n");
        } else if (playlist.isEmpty()) {
            builder.append(" playlist is empty\n");
        } else {
            builder.append(" playlist is: \n");

            for (int i = 0; i < playlist.size(); i++) {
                SongInfo info = playlist.get(i);
                builder.append(i).append("\t").append(info.getInfo()).append("\n");
            }
        }

        return builder.toString();
    }

    /**
     * Build playlist from local data.
     *
     * @return playlist or null if not ready
     */
    public List<SongInfo> buildPlaylist(String channelId) {
        List<SongInfo> playlist = null;

        // Returns null for an empty channel id, when nothing is cached anywhere, or when the
        // channel has no list, because the strategies return null for null or empty input.
        if (!StringUtils.isNullOrEmpty(channelId) && !isEmpty()) {
            playlist = mPlayStrategy.process(mCidToSongsMap.get(channelId));

            debug("buildPlaylist() channel=" + channelId + " " + dumpPlaylist(playlist));
        }

        return playlist;
    }

    public static interface PlayStrategy {
        List<SongInfo> process(Collection<SongInfo> collection);
    }

    /**
     * Takes the first five songs in collection order without shuffling. doInitOthers installs
     * WeightPlayStrategy instead.
     */
    private static class RandomPlayStrategy implements PlayStrategy {

        @Override
        public List<SongInfo> process(Collection<SongInfo> collection) {

            List<SongInfo> playlist = null;

            if (collection != null && !collection.isEmpty()) {

                int size = collection.size();

                playlist = new ArrayList<SongInfo>(SONGS_COUNG_ONCE);

                if (size <= SONGS_COUNG_ONCE) {
                    playlist.addAll(collection);
                } else {
                    playlist.addAll((new ArrayList<SongInfo>(collection)).subList(0,
                            SONGS_COUNG_ONCE));
                }
            }

            return playlist;
        }
    }

    /**
     * Collections of five or fewer songs come back whole and unsorted. Larger ones are sorted by
     * descending weight and split at the middle; the two heaviest songs are taken, plus three
     * random songs from the shuffled lower half. Example with 8 songs: middle is 4, so the
     * positions 0 and 1, plus three of positions 4 to 7.
     */
    private static class WeightPlayStrategy implements PlayStrategy {

        @Override
        public List<SongInfo> process(Collection<SongInfo> collection) {

            List<SongInfo> playlist = null;

            if (collection != null && !collection.isEmpty()) {

                int size = collection.size();

                playlist = new ArrayList<SongInfo>(SONGS_COUNG_ONCE);

                if (size <= SONGS_COUNG_ONCE) {
                    playlist.addAll(collection);
                } else {
                    List<SongInfo> sortedList = new ArrayList<SongInfo>(collection);
                    Collections.sort(sortedList, new SongInfoWeightComparator());

                    int middle = size / 2;

                    List<SongInfo> higherWeightList = sortedList.subList(0, middle);
                    List<SongInfo> lowerWeightList = sortedList.subList(middle, size);

                    // Shuffling the sublist reorders that slice of sortedList in place, which is
                    // enough because only the slice is read.
                    Collections.shuffle(lowerWeightList);

                    // 2 highest weight songs plus up to 3 random lower weight songs
                    if (higherWeightList != null) {
                        // 5 / 2 = 2 songs. Because size is above 5 here, middle is at least 3, so
                        // this subList is always in range.
                        playlist.addAll(higherWeightList.subList(0, SONGS_COUNG_ONCE / 2));
                    }

                    if (lowerWeightList != null) {
                        if (lowerWeightList.size() < SONGS_COUNG_ONCE - SONGS_COUNG_ONCE / 2) {
                            playlist.addAll(lowerWeightList);
                        } else {
                            playlist.addAll(lowerWeightList.subList(0,
                                    SONGS_COUNG_ONCE - SONGS_COUNG_ONCE / 2));
                        }
                    }
                }
            }

            return playlist;
        }
    }

    // -------------------------------------------------------------------
    // GET Methods
    // -------------------------------------------------------------------

    // return null if id not exists
    public SongInfo getSong(String songId) {
        // Returns null for an empty id or an id that is not cached. The result is the shared
        // instance, so changes made to it show in every channel list.
        SongInfo info = null;

        if (StringUtils.isNotEmpty(songId)) {
            info = mIdToSongMap.get(songId);
        }

        return info;
    }

    public int getTotalCacheCount() {
        Collection<SongInfo> infos = mIdToSongMap.values();
        int size = infos.size();

        if (DEBUG) {
            debug("getTotalCount() size=" + size);
        }

        return size;
    }

    // return 0 if channel id not exists
    public int getCacheCount(String channel) {
        // Counts the in-memory channel list; an unknown or empty channel gives 0.
        int count = 0;

        if (!StringUtils.isNullOrEmpty(channel)) {
            Collection<SongInfo> infos = mCidToSongsMap.get(channel);
            if (infos != null) {
                count = infos.size();
            }
            debug("getCount() channel=" + channel + " size=" + count);
        }

        return count;
    }

    public List<String> getChannels() {
        List<String> ids = null;

        debug("getChannelIDs() mChannelIds=" + mChannels);

        // Returns the live CopyOnWriteArrayList, not a copy, so a change made by the caller
        // changes the manager's channel list.
        ids = mChannels;

        return ids;
    }

    private int getChannelsCount() {
        debug("getChannelsCount() size=" + mChannels.size());
        return mChannels.size();
    }

    private boolean isCacheFull(String channel) {
        // Uses the stored song sizes and >=, so exactly reaching the limit counts as full.
        return getRealCacheBytes(channel) >= getMaxCacheSizePerChannel();
    }

    @SuppressWarnings("unused")
    private boolean isCacheFull() {
        return getRealTotalCacheBytes() >= getTotalMaxCacheSize();
    }

    private boolean isCacheEmpty(String channel) {
        // Uses the clamped size, which is 0 only when the channel has no songs or all of them have
        // zero stored size.
        return getCacheBytes(channel) == 0;
    }

    private boolean isCacheEmpty() {
        return getTotalCacheBytes() == 0;
    }

    // return true if id not exists
    public boolean isEmpty(String channel) {
        // True for unknown channels too, since a missing list counts as empty.
        List<SongInfo> cinfos = mCidToSongsMap.get(channel);
        return cinfos == null || cinfos.isEmpty();
    }

    // return true if total map is empty, e.g. remove all channel data
    public boolean isEmpty() {
        return mIdToSongMap.isEmpty();
    }

    // @return total cache size in bytes, limit by max capacity
    public long getTotalCacheBytes() {
        // The limit counts only channels that hold songs. Example, non-pro with 3 channels of
        // which one is empty: the limit is 2 × 100 MiB = 200 MiB, and 150 MiB cached plus a
        // download size of 70 MiB gives 220 MiB, which is clamped to 200 MiB.
        long cacheSize = getRealTotalCacheBytes();

        int channelCount = mChannels.size();

        // only channels with cached songs count towards the limit
        for (String channel : mChannels) {
            if (isCacheEmpty(channel)) {
                channelCount -= 1;
            }
        }

        long maxCacheBytes = channelCount * getMaxCacheSizePerChannel();

        // add download size

        cacheSize += mDownloadSize;

        cacheSize = cacheSize > maxCacheBytes ? maxCacheBytes : cacheSize;

        return cacheSize;
    }

    // @return cache size for one channel in bytes, limit by max capacity
    public long getCacheBytes(String channel) {
        // Clamped to the per-channel limit, so a channel over its limit reports exactly the limit.
        long size = getRealCacheBytes(channel);
        long maxSize = getMaxCacheSizePerChannel();
        size = size > maxSize ? maxSize : size;
        return size;
    }

    /**
     * Counts every channel, empty ones included, unlike getTotalCacheBytes. With no channels it
     * returns 0.
     */
    private long getTotalMaxCacheSize() {
        int size = mChannels.size();
        long maxCacheSize = 0L;

        if (size > 0) {
            maxCacheSize = (mUserPro ? CACHE_SIZE_PRO : CACHE_SIZE) * size;
        }
        return maxCacheSize;
    }

    public long getMaxCacheSizePerChannel() {
        return mUserPro ? CACHE_SIZE_PRO : CACHE_SIZE;
    }

    // @return true if sync is still working
    public boolean isSyncing() {
        // True only while a runnable reports that it is running. Tasks waiting in the queue do not
        // count.
        return isDownloading();
    }

    public boolean isSyncing(String channel) {
        return isDownloading(channel);
    }

    public String getState() {
        return mState.name();
    }

    public OfflineSetting getSetting() {
        return mSetting;
    }

    /**
     * True once the database has been loaded, whether idle or syncing.
     */
    public boolean isInitialized() {
        return OfflineState.STATE_IDLE == mState
                || OfflineState.STATE_SYNC == mState;
    }

    public File getCacheDir() {
        return mCacheDir;
    }

    public void checkCacheDir() {
        // Chooses the location again, for example after the sdcard state changes. Existing files
        // are not moved, and runnables already created keep the old directory.
        setCacheDir();
    }

    private static boolean noSdcard() {
        return MiscUtils.noSdcard();
    }

    private boolean noNetwork() {
        return NetworkUtils.isNotConnected(mContext);
    }

    private boolean canSync() {
        // The decision is left entirely to OfflineSetting.
        return mSetting.checkCanSync();
    }

    @SuppressWarnings("unused")
    private void checkSyncState() {
        if (!canSync()) {
            stopQueue();
        }
    }

    /**
     * Sums the stored total sizes, not the actual file lengths on disk.
     */
    private long getRealTotalCacheBytes() {
        long size = 0L;

        Collection<SongInfo> songs = mIdToSongMap.values();
        for (SongInfo song : songs) {
            size += song.getTotalSize();
        }

        return size;
    }

    private long getRealCacheBytes(String channel) {
        long size = 0L;

        List<SongInfo> songs = mCidToSongsMap.get(channel);
        if (songs != null && !songs.isEmpty()) {
            for (SongInfo song : songs) {
                size += song.getTotalSize();
            }
        }

        return size;
    }

    /**
     * Both branches give 10 with the current constants.
     */
    private int getMaxUpdateCount() {
        int maxUpdate = 0;

        if (mUserPro) {
            maxUpdate = UPDATE_COUNT_ONCE_PRO;
        } else {
            maxUpdate = UPDATE_COUNT_ONCE;
        }
        return maxUpdate;
    }

    // -------------------------------------------------------------------
    // Handler Interface
    // -------------------------------------------------------------------

    private static final int MSG_CMD_SYNC_START = 101;
    /**
     * Control commands are in the 10x range, user actions in 30x, download results in 20x and
     * debug dumps in 90x. Channel clearing uses 20.
     */
    private static final int MSG_CMD_SYNC_STOP = 102;
    private static final int MSG_CMD_RECORDS = 103;
    private static final int MSG_CMD_CHECK = 104;
    private static final int MSG_CMD_CLEAR = 105;
    private static final int MSG_CMD_LOAD = 106;
    private static final int MSG_CMD_NEXT = 107;
    // external use

    private static final int MSG_CMD_ON_PLAY = 301;
    private static final int MSG_CMD_ON_BAN = 302;
    private static final int MSG_CMD_ON_LIKE = 303;
    private static final int MSG_CMD_ON_UNLIKE = 304;
    private static final int MSG_CMD_ON_SKIP = 305;

    private static final int MSG_DWONLOAD_SUCCESS = 201;

    private static final int MSG_DOWNLOAD_ERROR = 202;

    private static final int MSG_CMD_CLEAR_CHANNEL = 20;
    // for debug
    private static final int MSG_DUMP_DB = 901;
    private static final int MSG_DUMP_MEMORY = 902;

    private static final int MSG_RESET_DB_STATE = 903;

    /**
     * Copies the counters of newInfo into every channel entry that has the same song id.
     */
    private void updateSongInCidToSongsMap(SongInfo newInfo) {
        String songId = newInfo.getSongId();

        for (List<SongInfo> infos : mCidToSongsMap.values()) {
            for (SongInfo oldInfo : infos) {
                if (songId.equals(oldInfo.getSongId())) {
                    oldInfo.updateCount(newInfo);
                }
            }
        }
    }

    /**
     * Writes the song's updated counters to the database so they survive a reload.
     */
    private void udpateSongByOperaion(SongInfo info) {
        debug("udpateSongByOperaion() songId=" + info.getSongId());
        mDB.udpateSongByOperaion(info);
    }

    /**
     * Stores one action record; handleUploadRecords later sends them all and clears them. The type
     * codes used are "p", "b", "r", "u" and "s" for play, ban, like, unlike and skip.
     */
    private void saveRecord(String sid, String type, String channelId) {
        debug("saveRecord() songId=" + sid + " type=" + type);
        mDB.saveRecord(sid, type, channelId);
    }

    private void handlePlayed(Message msg) {
        String songId = (String) msg.obj;
        // arg1 holds the channel id as an int, so it is turned back into a string for the record.
        String channelId = String.valueOf(msg.arg1);
        debug("handlePlayed() songId=" + songId);
        if (songId != null && songId.length() > 0) {
            // Only cached songs are updated and recorded. Changing the shared instance updates the
            // global map and every channel list at once.
            SongInfo info = mIdToSongMap.get(songId);
            if (info != null) {
                info.played();
                // update full data
                udpateSongByOperaion(info);
                saveRecord(songId, "p", channelId);
                dumpSongInfo(songId, "handlePlayed()");
            }
        }
    }

    /**
     * Removes the memory and database entries but does not call deleteSongFromDisk. The ban record
     * is saved even when the song was not cached.
     */
    private void handleBanned(Message msg) {
        String songId = (String) msg.obj;
        String channelId = String.valueOf(msg.arg1);

        debug("handleBanned() songId=" + songId);

        if (songId != null && songId.length() > 0) {
            deleteSongFromList(songId);
            deleteSongFromDB(songId);
            saveRecord(songId, "b", channelId);
            dumpSongInfo(songId, "handleBanned()");
        }

    }

    /**
     * Like handlePlayed, but increments the like state and records "r"; songs that are not cached
     * are ignored.
     */
    private void handleLiked(Message msg) {
        String songId = (String) msg.obj;
        String channelId = String.valueOf(msg.arg1);

        debug("handleLiked() songId=" + songId);

        if (songId != null && songId.length() > 0) {
            SongInfo info = mIdToSongMap.get(songId);
            if (info != null) {
                info.liked();
                udpateSongByOperaion(info);
                saveRecord(songId, "r", channelId);
                dumpSongInfo(songId, "handleLiked()");
            }
        }
    }

    private void handleUnliked(Message msg) {

        String songId = (String) msg.obj;
        String channelId = String.valueOf(msg.arg1);

        debug("handleUnliked() songId=" + songId);

        if (songId != null && songId.length() > 0) {
            SongInfo info = mIdToSongMap.get(songId);
            if (info != null) {
                info.unliked();
                udpateSongByOperaion(info);
                saveRecord(songId, "u", channelId);
                dumpSongInfo(songId, "handleUnliked()");
            }
        }
    }

    private void handleSkipped(Message msg) {

        String songId = (String) msg.obj;
        String channelId = String.valueOf(msg.arg1);

        debug("handleSkipped() songId=" + songId);

        if (songId != null && songId.length() > 0) {
            SongInfo info = mIdToSongMap.get(songId);
            if (info != null) {
                info.skipped();
                udpateSongByOperaion(info);
                saveRecord(songId, "s", channelId);
                dumpSongInfo(songId, "handleSkipped()");
            }
        }
    }

    /**
     * Silently drops the command when the handler has been destroyed or not yet created.
     */
    private void sendCommand(int what) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(what);
            mHandler.sendMessage(msg);
        }
    }

    private void sendCommand(int what, Object obj, String channelId) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(what, obj);
            // Integer.valueOf throws NumberFormatException for a non-numeric or null channel id,
            // before the message is sent.
            msg.arg1 = Integer.valueOf(channelId);
            mHandler.sendMessage(msg);
        }
    }

    private void sendDownloadSuccessCommand(SongInfo info) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MSG_DWONLOAD_SUCCESS, 0, 0, info);
            mHandler.sendMessage(msg);
        }
    }

    private void sendDownloadErrorCommand(SongInfo info, int errorCode,
            String errorMessage) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MSG_DWONLOAD_SUCCESS, 0, 0, info);
            msg.getData().putInt(EXTRA_ERROR_CODE, errorCode);
            msg.getData().putString(EXTRA_ERROR_MESSAGE, errorMessage);
            mHandler.sendMessage(msg);
        }
    }

    private void sendDownloadStartommand(SongInfo info) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MSG_DWONLOAD_SUCCESS, 0, 0, info);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * An empty queue ends the run: temp files are removed, the state goes idle and a cache check
     * is posted. Otherwise nextSong true posts the next download, while false goes idle and keeps
     * the remaining tasks for a later sync.
     */
    private void checkDownloadQueueComplete(boolean nextSong) {
        int queueSize = mDownloadTaskList.size();
        if (queueSize == 0) {
            // clear temp files
            doDeleteTempFile();
            mState = OfflineState.STATE_IDLE;
            checkCache();
            debug("checkDownloadQueueComplete() queue is completed ");
        } else {
            debug("checkDownloadQueueComplete() queue  not completed, "
                    + "current queue size is" + queueSize + ", queue next=" + nextSong);

            if (nextSong) {
                queueNext();
            } else {
                mState = OfflineState.STATE_IDLE;
            }
        }
    }

    /**
     * Persists the song, adds it to the global map (an existing instance wins) and to the channel
     * list if its id is missing, prefetches the cover, then moves on to the next task. A null
     * channel or song does not advance the queue.
     */
    private void handleDownloadSuccess(String channel, SongInfo info) {
        if (channel != null && info != null) {
            debug("handleDownloadSuccess() info=" + info.getInfo() + " channel=" + channel);
            mDB.saveSong(channel, info);
            uniqueInsertSongsMap(info);
            uniqueInsertIdsMap(channel, info);
            cacheImage(info);

            checkDownloadQueueComplete(true);
        }
    }

    /**
     * A cancel never advances the queue; the remaining tasks wait for the next sync.
     */
    private void handleDownloadCancelled(String channel, SongInfo info) {
        if (info != null) {
            debug("handleDownloadCancelled() info=" + info.getInfo() + " channel=" + channel);

            checkDownloadQueueComplete(false);
        }
    }

    /**
     * The listed error codes stop the queue and show a toast with ErrorHandler's message for that
     * code. Any other error skips just this song and continues with the next one.
     */
    private void handleDownloadError(String channel, SongInfo info, int errorCode,
            String errorMessage) {
        if (info != null) {
            String songId = info.getSongId();
            debug("handleDownloadSuccess() songId=" + songId + " errorCode=" + errorCode
                    + " errorMessage=" + errorMessage);
            // these errors stop the queue and are shown to the user
            if (errorCode == -8 || errorCode == -7
                    || errorCode == -10
                    || errorCode == -4) {

                int message = ErrorHandler.getDownloadError(errorCode);
                notifySyncError(message);
                checkDownloadQueueComplete(false);
            } else {
                checkDownloadQueueComplete(true);
            }
        }
    }

    /**
     * Wraps one download runnable. Cancelling goes through the runnable, and running and cancelled
     * states are read from it.
     */
    static class DownloadThread extends Thread {

        static final String NAME = "DownloadThread";

        private OfflineDownloadRunnable mRunnable;
        private boolean mThreadRunning;

        public DownloadThread(OfflineDownloadRunnable runnable) {
            super(runnable, NAME);

            setPriority(Thread.NORM_PRIORITY);
            mRunnable = runnable;
        }

        /**
         * A Thread can be started only once, so retrying needs a new thread around the same
         * runnable.
         */
        public DownloadThread copy() {
            return new DownloadThread(mRunnable);
        }

        public OfflineDownloadRunnable getRunnable() {
            return mRunnable;
        }
        
        public String getChannel() {
            return mRunnable.getChannel();
        }
        
        public String getSongId() {
            return mRunnable.getSongId();
        }

        @Override
        public void run() {
            // mThreadRunning is true only while the runnable's run is executing on this thread.
            mThreadRunning = true;

            super.run();

            mThreadRunning = false;
        }

        @Override
        public void start() {
            super.start();
        }

        public boolean isThreadRunning() {
            return mThreadRunning;
        }

        public boolean isRunning() {
            return mRunnable.isRunning();
        }

        public boolean isCancelled() {
            return mRunnable.isCancelled();
        }

        public synchronized void startDownload() {
            start();
        }

        /**
         * Only asks the runnable to cancel; the thread ends when the runnable returns.
         */
        public synchronized void stopDownload() {
                mRunnable.cancel();
        }
    }

    // -------------------------------------------------------------
    // PUBLIC Interface
    // -------------------------------------------------------------


    public void loadData() {
        sendCommand(MSG_CMD_LOAD);
    }

    /**
     * Removes pending messages and posts from both handlers and quits the thread under mLock.
     * Afterwards commands and main-thread notifications are silently skipped.
     */
    private void destroyHandler() {
        debug("destroyHandler()");

        synchronized (mLock) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }

            if (mUiHandler != null) {
                mUiHandler.removeCallbacksAndMessages(null);
                mUiHandler = null;
            }

            if (mHandlerThread != null) {

                HandlerThread thread = mHandlerThread;
                mHandlerThread = null;
                thread.quit();
            }
        }
    }

    // -------------------------------------------------------------
    // Data Interface
    // -------------------------------------------------------------

    @SuppressWarnings("unused")
    private class DownloadCallback implements OfflineDownloadCallback {

        @Override
        public void onDownloadStart(String channel, SongInfo info) {
            debug("onDownloadStart() info=" + info.getInfo());
        }

        /**
         * Success, cancel and error each forward to their handle* method, which decides whether
         * the queue moves on. onDownloadStart only logs.
         */
        @Override
        public void onDownloadSuccess(String channel, SongInfo info) {
            debug("onDownloadSuccess() info=" + info.getInfo());
            handleDownloadSuccess(channel, info);
        }

        @Override
        public void onDownloadCancelled(String channel, SongInfo info) {
            debug("onDownloadCancelled() info=" + info.getInfo());
            handleDownloadCancelled(channel, info);
        }

        @Override
        public void onDownloadError(String channel, SongInfo info, int errorCode,
                String errorMessage) {
            debug("onDownloadError() info=" + info.getInfo() + " errorCode=" + errorCode
                    + " errorMessage=" + errorMessage);

            handleDownloadError(channel, info, errorCode, errorMessage);
        }
    }

    public void resetDBState() {
        handleRestDBState();
    }

    public void dumpDB() {
        handleDumpDB();
    }

    public void dumpMemory() {
        handleDumpMemory();
    }

    /**
     * Sorts by descending weight, so weights 3, 7, 5 become 7, 5, 3. Ties return 0, and
     * Collections.sort is stable, so tied songs keep their input order.
     */
    private static class SongInfoWeightComparator implements Comparator<SongInfo> {

        @Override
        public int compare(SongInfo s1, SongInfo s2) {
            int result = 0;
            if (s1.getWeight() > s2.getWeight()) {
                result = -1;
            } else if (s1.getWeight() < s2.getWeight()) {
                result = 1;
            }
            return result;
        }
    }

    // ----------------------------------------------------------
    // Network
    // ----------------------------------------------------------

    // KEEP , don't remove
    private static class NetworkStateReceiver extends BroadcastReceiver {

        /**
         * Receives connectivity broadcasts but does nothing with them.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Matches only the connectivity-change broadcast action.
     */
    @SuppressWarnings("unused")
    private IntentFilter getNetworkStateReceiverFilter() {
        IntentFilter filter = new IntentFilter();
        // add action
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        return filter;
    }

    @SuppressWarnings("unused")
    private void registerNetworkStateReceiver() {
        debug("registerNetworkStateReceiver()");
        if (mNetworkStateReceiver == null) {
            mNetworkStateReceiver = new NetworkStateReceiver();
        }

        mContext.registerReceiver(mNetworkStateReceiver, getNetworkStateReceiverFilter());
    }

    @SuppressWarnings("unused")
    private void unregisterNetworkStateReceiver() {
        debug("unregisterNetworkStateReceiver()");
        if (mNetworkStateReceiver != null) {
            mContext.unregisterReceiver(mNetworkStateReceiver);
            mNetworkStateReceiver = null;
        }
    }

    // -------------------------------------------------------------
    // Utilities: general
    // -------------------------------------------------------------

    private static boolean isCollectionNotEmpty(Collection<?> collection) {
        return !isCollectionEmpty(collection);
    }

    private static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Keeps the first instance stored for an id. Returns true only when this call inserted the
     * song.
     */
    private boolean uniqueInsertSongsMap(SongInfo info) {
        boolean unique = false;

        String songId = info.getSongId();
        if (mIdToSongMap.containsKey(songId)) {
            unique = false;
        } else {
            mIdToSongMap.put(songId, info);
            unique = true;
        }

        return unique;
    }

    /**
     * Matches on song id. A missing channel list is created with this song, and that case also
     * returns true.
     */
    private boolean uniqueInsertIdsMap(String channel, SongInfo info) {
        boolean unique = true;

        CopyOnWriteArrayList<SongInfo> infos = mCidToSongsMap.get(channel);

        if (infos != null) {
            boolean isExist = false;
            for (SongInfo si : infos) {
                if (si.getSongId().equals(info.getSongId())) {
                    isExist = true;
                    break;
                }
            }

            if (isExist) {
                unique = false;
            } else {
                unique = true;
                infos.add(info);
            }
        } else {
            infos = new CopyOnWriteArrayList<SongInfo>();
            infos.add(info);
            mCidToSongsMap.put(channel, infos);
        }

        return unique;
    }

    /**
     * Always returns true, so the Handler treats every message as handled. Ids with no case,
     * including the download result ids, fall through to default. Only sync start is wrapped in
     * try/catch.
     */
    @Override
    public boolean handleMessage(Message msg) {

        final int what = msg.what;
        debug("handleMessage() what=" + what);

        switch (what) {

            case MSG_CMD_CLEAR_CHANNEL:
                handleClearChannel(msg);
                break;
            case MSG_CMD_CHECK:
                handleCheckCache();
                break;
            case MSG_CMD_CLEAR:
                handleClear();
                break;
            case MSG_CMD_LOAD:
                checkInitialize();
                break;
            case MSG_CMD_ON_PLAY:
                handlePlayed(msg);
                break;
            case MSG_CMD_ON_BAN:
                handleBanned(msg);
                break;
            case MSG_CMD_ON_LIKE:
                handleLiked(msg);
                break;
            case MSG_CMD_ON_UNLIKE:
                handleUnliked(msg);
                break;
            case MSG_CMD_ON_SKIP:
                handleSkipped(msg);
                break;
            // offline control methods
            case MSG_CMD_RECORDS:
                handleUploadRecords();
                break;
            case MSG_CMD_SYNC_START:
                try {
                    handleStartSync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MSG_CMD_SYNC_STOP:
                handleStopSync();
                break;
            case MSG_CMD_NEXT:
                handleQueueNext();
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Refreshes the pro flag from QualityManager, then adds the channel only while there is a free
     * slot (4 for pro, 2 otherwise) and the channel is not already listed. The database insert
     * runs on the caller's thread, and no sync is started here.
     */
    public boolean addNewOfflineChannel(Channels.Channel channel) {
        boolean isAdd = false;
        mUserPro = mQualityManager.isPro();
        if (mUserPro ? mChannels.size() < OFFLINE_CHANNEL_COUNT_PRO :
            mChannels.size() < OFFLINE_CHANNEL_COUNT_NOT_PRO) {
            
            if(!mChannels.contains(String.valueOf(channel.id))){
                mDB.addNewChannel(channel);
                mChannels.add(String.valueOf(channel.id));
                isAdd = true;
            }
        }

        return isAdd;
    }

    public void setDownloadSize(long downloadSize) {
        mDownloadSize = downloadSize;
    }

    public boolean isAutoOfflineSync() {
        return mIsAutoOfflineSync;
    }

    /**
     * Updates both the in-memory flag and the saved sync mode.
     */
    public void closeAutoOfflineSync() {
        mIsAutoOfflineSync = false;
        getSetting().setOfflineSyncMode(Consts.OfflineSyncMode.MANUAL_SYNC);
    }

    /**
     * Auto mode syncs every channel, so any manual channel choice is forgotten.
     */
    public void openAutoOfflineSync() {
        mIsAutoOfflineSync = true;
        getSetting().setOfflineSyncMode(Consts.OfflineSyncMode.AUTO_SYNC);
        clearManualChannel();
    }

    private void handleClearChannel(Message msg) {
        String channel = (String) msg.obj;
        doClearChannel(channel);

    }

    /**
     * Order: stop this channel's download if it is running (stopSync only posts a command), remove
     * the channel from the list, drop its queued tasks, delete its cached songs, then drop its
     * memory list and its database rows. Unknown or empty channels do nothing.
     */
    private void doClearChannel(String channel) {
        if (StringUtils.isNotEmpty(channel) && mChannels.contains(channel)) {
            if (isSyncing(channel)) {
                stopSync();
            }
            mChannels.remove(channel);
            trimDownloadQueue(channel);
            // Must run before the channel list is removed from the map on the next line, because
            // clearSongMap reads that list.
            clearSongMap(channel);
            mCidToSongsMap.remove(channel);
            mDB.clearChannel(channel);
        }
    }

    /**
     * Iterating the CopyOnWriteArrayList works on a snapshot, so doClearChannel can remove entries
     * during the loop.
     */
    private void doClearAllChannel() {
        if (mChannels != null && mChannels.size() > 0) {
            for (String channel : mChannels) {
                doClearChannel(channel);
            }
        }
    }

    /**
     * Deletes only the songs still in the global map, each from disk, database and memory through
     * deleteSong.
     */
    private void clearSongMap(String channel) {
        if (mCidToSongsMap.containsKey(channel)) {
            List<SongInfo> songList = mCidToSongsMap.get(channel);
            for (SongInfo songInfo : songList) {
                if (mIdToSongMap.containsKey(songInfo.getSongId())) {
                    deleteSong(songInfo);
                }
            }
        }
    }

    /**
     * Has no effect in auto mode. Tapping the channel that is already syncing stops it, forgets
     * the manual choice and empties the queue. Any other channel stops the current download,
     * empties the queue, becomes the manual channel and starts a sync. stopSync is posted, while
     * clearDownloadQueue runs at once on the caller's thread.
     */
    public void syncManualChannel(String manualChannel) {
        debug("manual sync offline channel:" + manualChannel);
        if (!getSetting().isAutoSync()) {
            if (isSyncing(manualChannel)) {
                stopSync();
                clearManualChannel();
                clearDownloadQueue();
               
            } else {
                if(isSyncing()){
                    debug("stop manual sync offline channel");
                    stopSync();
                    clearDownloadQueue();
                }
                debug("manual sync offline channel");
                setManualChannel(manualChannel);

                startSync();
            }
        }
    }

    /**
     * True only for a non-empty id that is in the channel list.
     */
    public boolean isOffline(String channelId){
        if(StringUtils.isEmpty(channelId)){
            return false;
        }else{
            if(mChannels.size() == 0){
                return false;
            }else{
                return mChannels.contains(channelId);
            }
        }
    }
}
