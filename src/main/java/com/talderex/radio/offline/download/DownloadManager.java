/*
 * Keeps a URL-keyed set of downloads in memory, mirrors it in DownloadDB and runs one
 * DownloadRunnable per URL on a thread pool executor. Most public methods only post a Message to a
 * Handler on a private HandlerThread, and handleMessage dispatches each one to a do* method, so
 * queue changes happen one at a time on that thread. Worker tasks report back through the inner
 * DownloadEventHandler, which posts those reports to the same Handler. There each report is
 * written to the database and passed to the per-URL callback and then to the global callbacks. Two
 * maps hold the DownloadInfo and the task for each URL, and mLock guards executor submission and
 * bulk updates.
 */
package com.talderex.radio.offline.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.talderex.radio.offline.task.ThreadPool;
import com.talderex.radio.util.CryptoUtils;
import com.talderex.radio.util.MiscUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import priberix.log.NLog;

/**
 * Implements Handler.Callback so that the Handler built in initHandler calls handleMessage on the
 * HandlerThread's looper, never on the caller's thread.
 */
public final class DownloadManager implements Handler.Callback {
    /**
     * Gates only the verbose output of debug(); error() logs whatever this flag says.
     */
    public static final boolean DEBUG = true;
    /**
     * Pool settings read only by getCachedLimitedThreadPoolExecutor; the executor actually used
     * comes from ThreadPool.newSingleThreadPool.
     */
    private static final long KEEP_ALIVE_TIME = 60L; // 60s
    private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
    private static final int CORE_POOL_SIZE = 0;
    private static final int MAX_POOL_SIZE = 5;

    /**
     * State: invalid state
     */
    public static final int STATE_INVALID = -1;
    /**
     * State: idle, nothing to do
     */
    public static final int STATE_IDLE = 0;
    /**
     * State: download task failed
     */
    public static final int STATE_FAILED = 2;
    /**
     * State: download task success
     */
    public static final int STATE_SUCCESS = 3;
    /**
     * State: download task cancelled
     */
    public static final int STATE_CANCELLED = 4;
    /**
     * State: download task is running
     */
    public static final int STATE_RUNNING = 5;

    private static final String EXTRA_DOWNLOAD_STATE = "EXTRA_DOWNLOAD_STATE";
    /**
     * Bundle keys that carry the error code and message from sendDownloadErrorCommand to
     * onCommandDownloadError, because Message.obj already holds the DownloadInfo.
     */
    private static final String EXTRA_ERROR_CODE = "EXTRA_ERROR_CODE";
    private static final String EXTRA_ERROR_MESSAGE = "EXTRA_ERROR_MESSAGE";
    private static final String EXTRA_DOWNLOAD_INFO = "EXTRA_DOWNLOAD_INFO";
    private static final String TAG = DownloadManager.class.getSimpleName();

    /**
     * Message.what codes for commands posted by the public methods; handleMessage switches on
     * these values.
     */
    private static final int MSG_CMD_INSERT = 1000;
    private static final int MSG_CMD_INSERT_ALL = 1010;
    private static final int MSG_CMD_DELETE = 1020;
    private static final int MSG_CMD_DELETE_bY_STATE = 1030;
    private static final int MSG_CMD_DELETE_ALL = 1040;
    private static final int MSG_CMD_PAUSE = 1050;
    private static final int MSG_CMD_PAUSE_ALL = 1060;
    private static final int MSG_CMD_RESUME = 1070;
    private static final int MSG_CMD_RESUME_ALL = 1080;
    private static final int MSG_CMD_SHUTDOWN = 1200;
    private static final int MSG_CMD_LOAD = 1090;
    private static final int MSG_CMD_LOAD_ALL = 1100;

    /**
     * Message.what codes for task reports that DownloadEventHandler re-posts from worker threads.
     */
    private static final int MSG_DOWNLOAD_EVENT = 2000;
    private static final int MSG_DOWNLOAD_PROGRESS = 2010;
    private static final int MSG_DOWNLOAD_ERROR = 2020;

    /**
     * Volatile because destroyHandler swaps it to null while other threads may read it.
     */
    private volatile HandlerThread mHandlerThread;
    /**
     * Guards executor creation and submission, the bulk insert and resume loops, shutdown and
     * handler teardown.
     */
    private final Object mLock = new Object();

    /**
     * Set true by doInitialize and false by destroyHandler.
     */
    private volatile boolean mInitialized;
    private Context mContext;
    /**
     * The single DownloadEventHandler given to every task, so worker-thread reports reach the
     * handler thread instead of touching the maps directly.
     */
    private DownloadCallback mCallback;
    /**
     * Membership map: contains() checks only this map, so a URL counts as queued while its info is
     * here, whether or not a task exists.
     */
    private ConcurrentHashMap<String, DownloadInfo> mDownloadInfoMap;
    /**
     * One task per URL; doPause leaves the task here so that resumeDownload can call resume() on
     * the same object.
     */
    private ConcurrentHashMap<String, DownloadRunnable> mDownloadTaskMap;
    private DownloadDB mDB;

    /**
     * At most one callback per URL; a second registerCallback(url, ...) replaces the first.
     */
    private ConcurrentHashMap<String, DownloadCallback> mDownloadCallbackMap;
    /**
     * Listeners for every download; each access synchronizes on the list itself.
     */
    private LinkedList<DownloadCallback> mDownloadCallbacks;

    private Handler mHandler;
    /**
     * Defaults to false, and while false handleDownloadProgress drops progress reports completely,
     * including the database write.
     */
    private boolean mNotifyDownloadProgress;

    private static void debug(String message) {
        if (DEBUG) {
            NLog.v(TAG, message);
        }
    }

    private static void error(String message) {
        NLog.e(TAG, message);
    }

    /**
     * Keeps the application context rather than the one passed in, so a long-lived manager doesn't
     * hold on to an activity; the maps are built before the handler thread starts.
     */
    public DownloadManager(Context context) {
        debug("DownloadManager()");
        mContext = context.getApplicationContext();
        mDB = new DownloadDB(mContext);
        mCallback = new DownloadEventHandler();
        initQueue();
        doInitialize();
    }

    /**
     * Called from the constructor and from open(). Each call starts a new HandlerThread, while the
     * executor is created only if none exists.
     */
    private void doInitialize() {
        initThreadPool();
        initHandler();
        mInitialized = true;
    }

    /**
     * Volatile because shutdownThreadPoolExecutor sets it to null and ensureThreadPoolExecutor
     * lazily rebuilds it.
     */
    private volatile ThreadPoolExecutor mExecutor;

    /**
     * initialize the handler for DownloadManager.
     */
    private synchronized void initHandler() {
        debug("initHandler()");
        mHandlerThread = new HandlerThread(TAG);
        // The thread must be started first; getLooper blocks until the thread's looper is ready,
        // so the Handler can be built right after.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), this);
    }

    private void initQueue() {
        debug("initQueue()");
        mDownloadInfoMap = new ConcurrentHashMap<String, DownloadInfo>();
        mDownloadTaskMap = new ConcurrentHashMap<String, DownloadRunnable>();
        mDownloadCallbackMap = new ConcurrentHashMap<String, DownloadCallback>();
        mDownloadCallbacks = new LinkedList<DownloadCallback>();
    }

    private void initThreadPool() {
        debug("initThreadPool()");
        ensureThreadPoolExecutor();
    }

    /**
     * Lazily builds the executor, so that submitting after doShutdown creates a fresh one. It
     * isn't synchronized itself; the submitting callers hold mLock.
     */
    private void ensureThreadPoolExecutor() {
        if (mExecutor == null) {
            mExecutor = ThreadPool.newSingleThreadPool(TAG);
        }
    }

    private void shutdownThreadPoolExecutor() {
        debug("shutdownThreadPoolExecutor()");
        if (mExecutor != null) {
            // shutdown() still runs tasks that are already queued but refuses new ones. Nulling
            // the field makes the next submission build a new executor.
            mExecutor.shutdown();
            mExecutor = null;
        }
    }

    /**
     * Null tasks and tasks whose download is already complete are skipped here; bulkExecuteInPool
     * has no such filter.
     */
    private void executeInPool(DownloadRunnable task) {
        if (task == null || task.isDownloadComplete()) {
            return;
        }

        debug("executeInPool() task url=" + task.getUrl() + " state=" + task.getState());
        synchronized (mLock) {
            ensureThreadPoolExecutor();
            mExecutor.execute(task);
        }
    }

    /**
     * Submits every task as given, without the completion check that executeInPool applies.
     */
    private void bulkExecuteInPool(Iterable<DownloadRunnable> queue) {
        if (queue == null) {
            return;
        }

        synchronized (mLock) {
            ensureThreadPoolExecutor();
            for (DownloadRunnable task : queue) {
                mExecutor.execute(task);
            }
        }
    }

    private void executeQueue() {
        Collection<DownloadRunnable> values = mDownloadTaskMap.values();
        bulkExecuteInPool(values);
    }

    /**
     * cancel() comes first so that a task already running stops; remove() only drops the task if
     * it is still waiting in the executor queue.
     */
    private void removeFromPool(String url) {
        DownloadRunnable task = mDownloadTaskMap.get(url);
        if (task != null) {
            task.cancel();
            if (mExecutor != null) {
                mExecutor.remove(task);
            }
        }
    }

    /**
     * Same as removeFromPool for every task in the map; the maps themselves are left for
     * clearQueue.
     */
    private void clearPool() {
        final Collection<DownloadRunnable> values = mDownloadTaskMap.values();
        for (DownloadRunnable task : values) {
            task.cancel();
            if (mExecutor != null) {
                mExecutor.remove(task);
            }
        }
    }

    /**
     * Drops both map entries; a callback registered for this URL stays in mDownloadCallbackMap.
     */
    private void removeFromQueue(String url) {
        debug("removeFromQueue() url=" + url);
        mDownloadTaskMap.remove(url);
        mDownloadInfoMap.remove(url);
    }

    private void clearQueue() {
        debug("doDeleteQueue()");
        mDownloadTaskMap.clear();
        mDownloadInfoMap.clear();
    }

    /**
     * Batch form of doInsert without the database write; doInsertAll writes the rows afterwards
     * through bulkInsertDB.
     */
    private void bulkInsertQueue(Iterable<DownloadInfo> infos) {
        debug("doInsertAll() infos=" + infos);

        synchronized (mLock) {
            for (DownloadInfo info : infos) {
                final String url = info.mUrl;
                // Rechecked per item because the URL may have been queued after doInsertAll built
                // its list.
                if (!contains(url)) {
                    DownloadRunnable runnable = new DownloadRunnable(mContext, info, mCallback);
                    mDownloadInfoMap.put(url, info);
                    mDownloadTaskMap.put(info.mUrl, runnable);
                    executeInPool(runnable);
                }
            }
        }
    }

    /**
     * Checks the info map only; mDownloadTaskMap is not consulted.
     */
    private boolean contains(String downloadUrl) {
        return mDownloadInfoMap.containsKey(downloadUrl);
    }

    private void removeFromDB(String url) {
        debug("removeFromDB() url=" + url);
        mDB.deleteByUrl(url);
    }

    private void doDeleteDBByState(int state) {
        debug("doDeleteDBByState() state=" + state);
        mDB.deleteByState(state);
    }

    private void bulkInsertDB(List<DownloadInfo> infos) {
        // A null or empty list returns without calling into the database.
        if (infos == null || infos.isEmpty()) {
            return;
        }

        mDB.bulkInsert(infos);
    }

    private void clearDB() {
        mDB.clearDB();
    }

    /**
     * Writes every in-memory DownloadInfo back, so state and progress held only in memory are
     * persisted after a pause-all.
     */
    private void udpateDB() {
        mDB.bulkUpdate(mDownloadInfoMap.values());
    }

    /**
     * Urls already held are skipped; each new entry gets a fresh task, which is submitted at once.
     */
    private void loadQueueFromDB() {
        List<DownloadInfo> infos = mDB.getUnFinished();
        if (infos == null || infos.isEmpty()) {
            return;
        }
        for (DownloadInfo info : infos) {
            final String url = info.mUrl;
            // A URL already in the info map keeps its existing info and task; the database row
            // does not overwrite them.
            if (contains(url)) {
                continue;
            }
            mDownloadInfoMap.put(url, info);
            DownloadRunnable task = new DownloadRunnable(mContext, info, mCallback);
            mDownloadTaskMap.put(url, task);
            executeInPool(task);
        }
    }

    /**
     * The contains check runs outside the lock, which relies on doInsert running only on the
     * handler thread. Inside the lock the maps are filled before the row is inserted and the task
     * submitted, so reports from the task find their entries. Posting the same URL twice leaves
     * the second message finding contains true, so it does nothing.
     */
    private void doInsert(DownloadRequest request) {
        debug("doInsert() request=" + request);
        final String url = request.url;
        if (!contains(url)) {
            synchronized (mLock) {
                DownloadInfo info = buildDownloadInfo(request);
                DownloadRunnable runnable = new DownloadRunnable(mContext, info, mCallback);
                mDownloadInfoMap.put(url, info);
                mDownloadTaskMap.put(url, runnable);
                mDB.insert(info);
                executeInPool(runnable);
            }
        }
    }

    /**
     * Filters against both the queue and the batch itself. With nothing queued, requests for a, b,
     * a give infos [a, b]: the second a fails urls.add. If a was already queued, only b is built.
     */
    private void doInsertAll(Iterable<DownloadRequest> requests) {
        debug("doInsertAll() request=" + requests);
        List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
        Set<String> urls = new HashSet<String>();
        synchronized (mLock) {
            for (DownloadRequest dr : requests) {
                final String url = dr.url;
                if (!contains(url) && urls.add(url)) {
                    infos.add(buildDownloadInfo(dr));
                }
            }
        }

        // The tasks are queued and submitted before the rows are written to the database.
        bulkInsertQueue(infos);
        bulkInsertDB(infos);
    }

    /**
     * Stops the task and drops the URL from memory; the database row is left in place, and
     * deleteByState or deleteAll remove rows.
     */
    private void doDelete(String url) {
        debug("doDelete() url=" + url);
        removeFromPool(url);
        removeFromQueue(url);
    }

    /**
     * Tasks are cancelled before the maps are cleared, because clearPool walks mDownloadTaskMap to
     * find them.
     */
    private void doDeleteAll() {
        debug("doDeleteAll()");
        clearPool();
        clearQueue();
        clearDB();
    }

    private void doPause(String url) {
        debug("doPause() url=" + url);
        if (contains(url)) {
            DownloadRunnable task = mDownloadTaskMap.get(url);
            if (task != null) {
                // Pauses the task and pulls it from the executor queue so it cannot start later,
                // but keeps it in the map for resume.
                task.pause();
                if (mExecutor != null) {
                    mExecutor.remove(task);
                }
            }
        }
    }

    /**
     * Unlike the single pause, this ends by persisting every info through udpateDB.
     */
    private void doPauseAll() {
        debug("doPauseAll()");
        final Collection<DownloadRunnable> values = mDownloadTaskMap.values();
        for (DownloadRunnable task : values) {
            task.pause();
            if (mExecutor != null) {
                mExecutor.remove(task);
            }
        }

        udpateDB();
    }

    /**
     * Completed or unknown infos are ignored. An existing task is resumed and resubmitted; if the
     * map has no task for the URL, a new one is built from the info.
     */
    private void resumeDownload(DownloadInfo info) {
        if (info == null || info.isDownloadComplete()) {
            return;
        }

        DownloadRunnable task = mDownloadTaskMap.get(info.mUrl);
        if (task == null) {
            task = new DownloadRunnable(mContext, info, mCallback);
            mDownloadTaskMap.put(info.mUrl, task);
        } else {
            task.resume();
        }

        executeInPool(task);
    }

    /**
     * A URL not in the info map gives null, which resumeDownload ignores.
     */
    private void doResume(String url) {
        debug("doResume() url=" + url);
        DownloadInfo info = mDownloadInfoMap.get(url);
        resumeDownload(info);
    }

    private void doResumeAll() {
        debug("doInsertAll()");
        // Holds mLock for the whole pass so that no bulk insert or shutdown interleaves with the
        // resubmissions.
        synchronized (mLock) {
            final Collection<DownloadInfo> values = mDownloadInfoMap.values();
            for (DownloadInfo info : values) {
                resumeDownload(info);
            }
        }
    }

    /**
     * Clears both maps and stops the executor from taking new work; callbacks and the handler
     * thread are kept. shutdown() calls this directly on the caller's thread.
     */
    private void doShutdown() {
        debug("doShutdown()");
        synchronized (mLock) {
            clearQueue();
            shutdownThreadPoolExecutor();
        }
    }

    /**
     * Reads a single row by URL and queues and submits it only if the URL isn't already held and
     * the row exists.
     */
    private void doLoad(String url) {
        if (!contains(url)) {
            DownloadInfo info = mDB.getByUrl(url);
            if (info != null) {
                DownloadRunnable task = new DownloadRunnable(mContext, info, mCallback);
                mDownloadInfoMap.put(url, info);
                mDownloadTaskMap.put(url, task);
                executeInPool(task);
            }
        }
    }

    /**
     * Loads unfinished rows not held yet and submits their tasks.
     */
    private void doLoadAll() {
        loadQueueFromDB();
    }

    /**
     * Listeners hear the event first, then the info is written to the database. The copies from
     * the callback, the queue and the database are then logged side by side.
     */
    private void handleDownloadEvent(DownloadInfo info, int state) {
        debug("handleDownloadEvent() info=" + info);
        notifyDownloadEvent(info, state);
        udpateDownloadQueue(info);
        updateDownloadDBInfo(info);

        DownloadInfo queuedInfo = mDownloadInfoMap.get(info.mUrl);
        DownloadInfo dbInfo = mDB.getByUrl(info.mUrl);
        error("info from callback: " + info);
        error("info in queue: " + queuedInfo);
        error("info from db: " + dbInfo);
    }

    /**
     * Everything, including the database write, is skipped unless enableDownloadProgress was
     * called.
     */
    private void handleDownloadProgress(DownloadInfo info) {
        debug("handleDownloadProgress() info=" + info);
        if (mNotifyDownloadProgress) {
            notifyDownloadProgress(info);
            udpateDownloadQueue(info);
            updateDownloadDBInfo(info);
        }
    }

    /**
     * Here the database is written before listeners are told, the reverse of the order in
     * handleDownloadEvent.
     */
    private void handleDownloadError(DownloadInfo info, int errorCode, String errorMessage) {
        debug("handleDownloadFailed() info=" + info + " errorCode=" + errorCode);
        udpateDownloadQueue(info);
        updateDownloadDBInfo(info);
        notifyDownloadError(info, errorCode, errorMessage);
    }

    /**
     * The per-URL callback runs before the global ones; both run on the handler thread.
     */
    private void notifyDownloadEvent(DownloadInfo info, int state) {
        // callbacks for a single task
        DownloadCallback infoCallback = mDownloadCallbackMap.get(info.mUrl);
        if (infoCallback != null) {
            infoCallback.onDownloadEvent(info, state);
        }
        // callbacks for all tasks
        for (DownloadCallback callback : snapshotCallbacks()) {
            callback.onDownloadEvent(info, state);
        }
    }

    /**
     * Copying under the lock lets callbacks register or unregister while being notified, without a
     * ConcurrentModificationException, and keeps the lock released while foreign code runs.
     */
    private List<DownloadCallback> snapshotCallbacks() {
        synchronized (mDownloadCallbacks) {
            return new ArrayList<DownloadCallback>(mDownloadCallbacks);
        }
    }

    private void notifyDownloadProgress(DownloadInfo info) {
        // callbacks for a single task
        DownloadCallback infoCallback = mDownloadCallbackMap.get(info.mUrl);
        if (infoCallback != null) {
            infoCallback.onDownloadProgress(info);
        }

        // callbacks for all tasks
        for (DownloadCallback callback : snapshotCallbacks()) {
            callback.onDownloadProgress(info);
        }
    }

    private void notifyDownloadError(DownloadInfo info, int errorCode, String errorMessage) {
        // callbacks for a single task
        DownloadCallback infoCallback = mDownloadCallbackMap.get(info.mUrl);
        if (infoCallback != null) {
            infoCallback.onDownloadError(info, errorCode, errorMessage);
        }

        // callbacks for all tasks
        for (DownloadCallback callback : snapshotCallbacks()) {
            callback.onDownloadError(info, errorCode, errorMessage);
        }
    }

    private void udpateDownloadQueue(DownloadInfo info) {
        debug("udpateDownloadQueue() info=" + info);
    }

    private void updateDownloadDBState(DownloadInfo info) {
        debug("updateDownloadDBState() info=" + info);
        mDB.updateDownloadState(info.mUrl, info.mState);
    }

    /**
     * Writes the whole DownloadInfo, not only its state.
     */
    private void updateDownloadDBInfo(DownloadInfo info) {
        debug("updateDownloadDBInfo() info=" + info);
        mDB.updateDownloadInfo(info);
    }

    /**
     * Returns true for every code, unknown ones included, so the Handler never falls through to
     * its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        final int what = msg.what;
        switch (what) {
            case MSG_CMD_INSERT:
                onCommandInsert(msg);
                break;

            case MSG_CMD_INSERT_ALL:
                onCommandInsertAll(msg);
                break;

            case MSG_CMD_DELETE:
                onCommandDelete(msg);
                break;

            case MSG_CMD_DELETE_bY_STATE:
                onCommandDeleteByState(msg);
                break;

            case MSG_CMD_DELETE_ALL:
                onCommandDeleteAll(msg);
                break;

            case MSG_CMD_PAUSE:
                onCommandPause(msg);
                break;

            case MSG_CMD_PAUSE_ALL:
                onCommandPauseAll(msg);
                break;

            case MSG_CMD_RESUME:
                onCommandResume(msg);
                break;

            case MSG_CMD_RESUME_ALL:
                onCommandResumeAll(msg);
                break;

            case MSG_CMD_LOAD:
                onCommandLoad(msg);
                break;

            case MSG_CMD_LOAD_ALL:
                onCommandLoadAll(msg);
                break;

            case MSG_CMD_SHUTDOWN:
                onCommandShutdown(msg);
                break;

            case MSG_DOWNLOAD_EVENT:
                onCommandDownloadEvent(msg);
                break;

            case MSG_DOWNLOAD_PROGRESS:
                onCommandDownloadProgress(msg);
                break;

            case MSG_DOWNLOAD_ERROR:
                onCommandDownloadError(msg);
                break;

            default:
                break;
        }
        return true;
    }

    private void onCommandInsert(Message msg) {
        if (msg.obj != null) {
            DownloadRequest dr = (DownloadRequest) msg.obj;
            doInsert(dr);
        }
    }

    private void onCommandInsertAll(Message msg) {
        if (msg.obj != null) {
            // Unchecked cast: insertAll posts its List<DownloadRequest> as obj.
            @SuppressWarnings("unchecked")
            List<DownloadRequest> requests = (List<DownloadRequest>) msg.obj;
            doInsertAll(requests);
        }
    }

    private void onCommandDelete(Message msg) {
        // A null or empty URL is ignored, so delete(null) posts a message that does nothing.
        String url = (String) msg.obj;
        if (url != null && url.length() > 0) {
            doDelete(url);
        }
    }

    private void onCommandDeleteByState(Message msg) {
        // the state is carried in arg1, the message has no obj
        final int state = msg.arg1;
        doDeleteDBByState(state);
    }

    private void onCommandDeleteAll(Message msg) {
        doDeleteAll();
    }

    private void onCommandPause(Message msg) {
        String url = (String) msg.obj;
        if (url != null && url.length() > 0) {
            doPause(url);
        }
    }

    private void onCommandPauseAll(Message msg) {
        doPauseAll();
    }

    private void onCommandResume(Message msg) {
        String url = (String) msg.obj;
        if (url != null && url.length() > 0) {
            doResume(url);
        }
    }

    private void onCommandResumeAll(Message msg) {
        doResumeAll();
    }

    private void onCommandShutdown(Message msg) {
        doShutdown();
    }

    private void onCommandLoad(Message msg) {
        String url = (String) msg.obj;
        if (url != null && url.length() > 0) {
            doLoad(url);
        }
    }

    private void onCommandLoadAll(Message msg) {
        doLoadAll();
    }

    private void onCommandDownloadEvent(Message msg) {
        if (msg.obj != null) {
            DownloadInfo info = (DownloadInfo) msg.obj;
            final int state = msg.arg1;
            handleDownloadEvent(info, state);
        }
    }

    private void onCommandDownloadProgress(Message msg) {
        if (msg.obj != null) {
            DownloadInfo info = (DownloadInfo) msg.obj;
            handleDownloadProgress(info);
        }
    }

    private void onCommandDownloadError(Message msg) {
        if (msg.obj != null) {
            DownloadInfo info = (DownloadInfo) msg.obj;
            // getData() returns the Bundle filled by sendDownloadErrorCommand; a missing code
            // would read as 0 and a missing message as null.
            final int errorCode = msg.getData().getInt(EXTRA_ERROR_CODE);
            final String errorMessage = msg.getData().getString(EXTRA_ERROR_MESSAGE);
            handleDownloadError(info, errorCode, errorMessage);
        }
    }

    /**
     * After destroyHandler sets mHandler to null, every send helper becomes a silent no-op, so
     * commands issued then are dropped.
     */
    private void sendCommond(int what, String url) {
        if (mHandler != null) {
            Message msg = Message.obtain(mHandler, what, url);
            mHandler.sendMessage(msg);
        }
    }

    private void sendInsertCommond(int what, DownloadRequest dr) {
        if (mHandler != null) {
            Message msg = Message.obtain(mHandler, what, dr);
            mHandler.sendMessage(msg);
        }
    }

    private void sendInsertAllCommond(int what, List<DownloadRequest> list) {
        if (mHandler != null) {
            Message msg = Message.obtain(mHandler, what, list);
            mHandler.sendMessage(msg);
        }
    }

    private void sendCommond(int what) {
        if (mHandler != null) {
            Message msg = Message.obtain(mHandler, what);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The int payload travels in arg1 and obj stays null, as onCommandDeleteByState expects.
     */
    private void sendCommond(int what, int state) {
        if (mHandler != null) {
            Message msg = Message.obtain(mHandler, what);
            msg.arg1 = state;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Null callbacks and ones already in the list, by equals, are ignored, so registering twice
     * still notifies once.
     */
    public void registerCallback(DownloadCallback callback) {
        debug("registerCallback() callback=" + callback);
        synchronized (mDownloadCallbacks) {
            if (callback != null && !mDownloadCallbacks.contains(callback)) {
                mDownloadCallbacks.add(callback);
            }
        }
    }

    public void unregisterCallback(DownloadCallback callback) {
        debug("unregisterCallback() callback=" + callback);
        if (callback != null) {
            synchronized (mDownloadCallbacks) {
                mDownloadCallbacks.remove(callback);
            }
        }
    }

    /**
     * Replaces any callback already held for this URL; a null URL or callback is ignored.
     */
    public void registerCallback(String url, DownloadCallback callback) {
        debug("registerCallback() callback=" + callback);
        if (callback != null && url != null) {
            mDownloadCallbackMap.put(url, callback);
        }
    }

    public void unregisterCallback(String url) {
        debug("unregisterCallback() url=" + url);
        if (url != null) {
            mDownloadCallbackMap.remove(url);
        }
    }

    /**
     * Clears both the global list and the per-URL map.
     */
    public void removeAllCallbacks() {
        synchronized (mDownloadCallbacks) {
            mDownloadCallbacks.clear();
        }
        mDownloadCallbackMap.clear();
    }

    /**
     * A null or empty URL counts as complete, so insert() returns true and posts nothing. A URL
     * not in memory counts as not complete, even if its row in the database is finished.
     */
    public boolean isDownloadComplete(String downloadUrl) {
        if (downloadUrl == null || downloadUrl.length() == 0) {
            return true;
        }

        DownloadInfo info = mDownloadInfoMap.get(downloadUrl);
        return (info != null) && info.isDownloadComplete();
    }

    /**
     * Rejects a null or empty URL with NullPointerException. A URL not in memory reports
     * DownloadState.IDLE.
     */
    public DownloadState getDownloadState(String downloadUrl) {
        if (downloadUrl == null || downloadUrl.length() == 0) {
            throw new NullPointerException("downloadUrl must not be null or empty.");
        }

        debug("getDownloadState() downloadUrl=" + downloadUrl);
        DownloadInfo info = mDownloadInfoMap.get(downloadUrl);
        return info == null ? DownloadState.IDLE : info.mState;
    }

    /**
     * Asks the task rather than the info, so a URL with info but no task is reported as not
     * downloading.
     */
    public boolean isDownloading(String downloadUrl) {
        if (downloadUrl == null || downloadUrl.length() == 0) {
            throw new NullPointerException("downloadUrl must not be null or empty.");
        }

        debug("isDownloading() downloadUrl=" + downloadUrl);
        DownloadRunnable task = mDownloadTaskMap.get(downloadUrl);
        return task != null && task.isRunning();
    }

    public DownloadInfo getDownloadInfo(String url) {
        debug("getDownloadInfo() url=" + url);
        // Returns the DownloadInfo object held in the map, not a copy.
        return mDownloadInfoMap.get(url);
    }

    public void enableDownloadProgress() {
        mNotifyDownloadProgress = true;
    }

    public void disableDownloadProgress() {
        mNotifyDownloadProgress = false;
    }

    /**
     * True means already complete and nothing was posted. False only means a request was posted:
     * doInsert may still skip it as a duplicate.
     */
    public boolean insert(DownloadRequest dr) {
        debug("insert() request=" + dr);
        if (isDownloadComplete(dr.url)) {
            return true;
        }

        sendInsertCommond(MSG_CMD_INSERT, dr);
        return false;
    }

    public void insertAll(List<DownloadRequest> requests) {
        debug("insertAll()");
        // A null list still posts a message, which onCommandInsertAll ignores because obj is null.
        sendInsertAllCommond(MSG_CMD_INSERT_ALL, requests);
    }

    public void delete(String url) {
        debug("delete() url=" + url);
        sendCommond(MSG_CMD_DELETE, url);
    }

    public void deleteAll() {
        debug("deleteAll()");
        sendCommond(MSG_CMD_DELETE_ALL);
    }

    public void deleteByState(int state) {
        debug("delete() state=" + state);
        // Only database rows with this state are deleted; the in-memory maps and running tasks are
        // untouched.
        sendCommond(MSG_CMD_DELETE_bY_STATE, state);
    }

    public void pause(String url) {
        debug("pause() url=" + url);
        sendCommond(MSG_CMD_PAUSE, url);
    }

    public void pauseAll() {
        debug("pauseAll()");
        sendCommond(MSG_CMD_PAUSE_ALL);
    }

    public void resume(String url) {
        sendCommond(MSG_CMD_RESUME, url);
    }

    public void resumeAll() {
        debug("resumeAll()");
        sendCommond(MSG_CMD_RESUME_ALL);
    }

    public void shutdown() {
        debug("shutdown()");
        // Runs directly on the caller's thread instead of through the handler, so it isn't ordered
        // with commands still waiting in the message queue.
        doShutdown();
    }

    public void load(String url) {
        debug("load() url=" + url);
        sendCommond(MSG_CMD_LOAD, url);
    }

    public void loadAll() {
        debug("loadAll()");
        sendCommond(MSG_CMD_LOAD_ALL);
    }

    public void open() {
        // Used after destroy(): builds a new executor if needed and always starts a new handler
        // thread.
        doInitialize();
    }

    public void destroy() {
        // Callbacks are dropped first so that no listener hears reports during teardown. Then the
        // queue and executor stop, and the handler goes last.
        removeAllCallbacks();
        doShutdown();
        destroyHandler();
    }

    private void destroyHandler() {
        synchronized (mLock) {
            mInitialized = false;

            if (mHandlerThread != null) {
                HandlerThread ht = mHandlerThread;
                mHandlerThread = null;
                // quit() ends the looper and interrupt() wakes the thread if it is blocked.
                // removeCallbacksAndMessages(null) then discards any messages still pending.
                ht.quit();
                ht.interrupt();
            }

            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        }
    }

    /**
     * Called on a worker thread; the DownloadInfo reference itself rides in obj, and the state
     * rides in arg1.
     */
    private void sendDownloadEventCommand(int what, DownloadInfo info, int state) {
        if (mHandler != null) {
            Message msg = Message.obtain(mHandler, what, info);
            msg.arg1 = state;
            mHandler.sendMessage(msg);
        }
    }

    private void sendDownloadProgressCommand(int what, DownloadInfo info) {
        if (mHandler != null) {
            Message msg = Message.obtain(mHandler, what, info);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The int and string go into the message's Bundle because obj and arg1 cannot carry both.
     */
    private void sendDownloadErrorCommand(int what, DownloadInfo info, int errorCode,
            String errorMessage) {
        if (mHandler != null) {
            Message msg = Message.obtain(mHandler, what, info);
            msg.getData().putInt(EXTRA_ERROR_CODE, errorCode);
            msg.getData().putString(EXTRA_ERROR_MESSAGE, errorMessage);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Helper Class receive the download event from the work thread.
     */
    private class DownloadEventHandler implements DownloadCallback {
        @Override
        public void onDownloadEvent(DownloadInfo info, int state) {
            debug("onDownloadEvent() info=" + info + " state=" + state);
            sendDownloadEventCommand(MSG_DOWNLOAD_EVENT, info, state);
        }

        @Override
        public void onDownloadProgress(DownloadInfo info) {
            // Multiplies as a long before dividing so that small fractions don't truncate: 250 of
            // 1000 bytes gives 250 * 100 / 1000 = 25, where 250 / 1000 * 100 would give 0.
            debug("onDownloadProgress() " + (info.mDownloadSize * 100L / info.mTotalSize) + "%");
            sendDownloadProgressCommand(MSG_DOWNLOAD_PROGRESS, info);
        }

        @Override
        public void onDownloadError(DownloadInfo info, int id, String message) {
            debug("onDownloadFailed() info=" + info);
            sendDownloadErrorCommand(MSG_DOWNLOAD_ERROR, info, id, message);
        }
    }

    /**
     * Builds a fresh IDLE info from a request. Begin and last-modified times share one timestamp,
     * the MIME type is derived from the path, and the hash covers url and path joined. The uid is
     * the decimal string of url.hashCode(), for example "97" for url "a", and it can be negative.
     */
    private static DownloadInfo buildDownloadInfo(DownloadRequest dr) {
        final String url = dr.url;
        final String fileName = dr.path;

        debug("buildDownloadInfo() url=" + url + " fileName=" + fileName);
        DownloadInfo info = new DownloadInfo();
        info.mBeginTime = System.currentTimeMillis();
        info.mLastMofified = info.mBeginTime;
        info.mUrl = url;
        info.mPath = fileName;
        info.mMimeType = MiscUtils.getMimeType(info.mPath);
        info.mOverrideExists = dr.overrideExists;
        info.mNotifyProgress = dr.notifyProgress;
        info.mState = DownloadState.IDLE;
        info.mHash = CryptoUtils.HASH.md5(url + fileName);
        info.mUid = String.valueOf(url.hashCode());
        return info;
    }

    /**
     * With a core size of 0 and an unbounded queue, ThreadPoolExecutor adds threads beyond the
     * core only when the queue refuses a task, so tasks here run one at a time.
     */
    private static ThreadPoolExecutor getCachedLimitedThreadPoolExecutor() {
        return new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TIME_UNIT,
                new LinkedBlockingQueue<Runnable>());
    }
}
