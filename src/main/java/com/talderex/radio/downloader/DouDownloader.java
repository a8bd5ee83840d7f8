/*
 * Front end of the offline song downloader. add, addAll, pause, pauseAll and remove forward songs
 * to a Dispatcher built for one user. MAIN_HANDLER is handed to that Dispatcher and, on the main
 * looper, turns incoming messages into DownloadCallback calls, list-change notifications and
 * delayed error toasts. When a song reaches COMPLETED, the handler also caches its cover image and
 * starts a LoadLyricTask that stores the lyric on disk. The isDownloading flag is set and cleared
 * by the public methods, and it is also cleared when a state change leaves the dispatcher with no
 * hunters.
 */
package com.talderex.radio.downloader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.Lyric;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class DouDownloader<T extends OfflineSong> {

    public static final String TAG = "DouDownloader";

    /** handler messages */
    public static final int MSG_UPDATE_LIST = 0;
    public static final int MSG_HUNTER_STATE_CHANGED = 1;
    public static final int MSG_HUNTER_UPDATE_PROGRESS = 2;
    public static final int MSG_HUNTER_SHOW_ERROR_MESSAGE = 3;

    /** data state */
    public static final int NO_NEED_DOWNLOAD = 0;
    public static final int IDLE = 1;
    public static final int RUNNING = 2;
    public static final int PAUSED = 3;
    public static final int COMPLETED = 4;
    public static final int FAILED = 5;
    public static final int CANCELED = 6;

    public static final boolean DEBUG = false;

    /**
     * Caches images on disc with in-sample scaling. It is used only to prefetch a completed song's
     * cover so the cover can be shown offline.
     */
    public static final DisplayImageOptions CACHE_IMAGE_OPTION = new DisplayImageOptions.Builder()
            .cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

    /**
     * Bound to the main looper, so callbacks, the list listener and toasts run on the UI thread
     * whichever thread posted the message.
     */
    private final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HUNTER_STATE_CHANGED:
                    Bundle b = msg.getData();
                    String errorMessage = b.getString(Hunter.ERROR_MESSAGE);
                    // Bundle.getInt returns 0 when the "playlist" key is absent.
                    int playListId = b.getInt("playlist");
                    OfflineSong song = (OfflineSong) msg.obj;
                    // Callbacks see the new state before the cover prefetch and lyric task start.
                    onDownloadStateChanged(song, errorMessage, playListId);
                    if (song.state == COMPLETED) {
                        // The null listener makes this fire-and-forget: the result only fills the
                        // image cache.
                        ImageLoader.getInstance().loadImage(song.pictureUrl(), CACHE_IMAGE_OPTION,
                                null);
                        new LoadLyricTask(song.sid, song.ssid).execute();
                    } else if (song.state == FAILED) {
                        // Failures are not toasted here but debounced through sendErrorMessage.
                        sendErrorMessage(errorMessage);
                    }
                    break;
                case MSG_UPDATE_LIST:
                    onDownloadListChange();
                    break;
                case MSG_HUNTER_UPDATE_PROGRESS:
                    onDownloadUpdateProgress((OfflineSong) msg.obj);
                    break;
                case MSG_HUNTER_SHOW_ERROR_MESSAGE:
                    // Null or empty messages are dropped, so a FAILED state with no message
                    // produces neither a toast nor an event.
                    if (msg.obj != null && !((String) msg.obj).isEmpty()) {
                        MiscUtils.showToast(context, (String) msg.obj, true);
                        StaticsUtils.recordEvent(context, "Offline-Error", (String) msg.obj);
                    }
                    break;
            }
        }
    };
    /**
     * The application context is kept so the downloader never holds an Activity.
     */
    final Context context;
    final Dispatcher dispatcher;

    /**
     * Listeners are called in insertion order. addDownloadCallback ignores the same instance added
     * twice.
     */
    private final List<DownloadCallback> callbacks;
    /**
     * This is a coarse flag: any add sets it, and any pause or remove clears it, whatever other
     * hunters are doing.
     */
    private boolean isDownloading;

    private DownloadListChangeListener listChangeListener;

    public interface DownloadListChangeListener {
        public void onDownloadListChange();
    }

    public void shutDown() {
        dispatcher.shutDown();
    }

    public Hunter getHunter(String key) {
        return dispatcher.getHunter(key);
    }

    public DouDownloader(Context application, String user) {
        this.isDownloading = false;
        this.context = application.getApplicationContext();
        this.dispatcher = new Dispatcher<T>(this.context, user, MAIN_HANDLER);
        callbacks = new ArrayList<DownloadCallback>();
    }

    /**
     * The pending error toast is removed before the new one is queued 1000 ms later, so a burst of
     * failures shows only the last message. For example, three failures within one second give a
     * single toast, one second after the third.
     */
    private void sendErrorMessage(String errorMessage) {
        Message msg = MAIN_HANDLER.obtainMessage(MSG_HUNTER_SHOW_ERROR_MESSAGE);
        msg.obj = errorMessage;
        MAIN_HANDLER.removeMessages(MSG_HUNTER_SHOW_ERROR_MESSAGE);
        MAIN_HANDLER.sendMessageDelayed(msg, 1000);
    }

    private void onDownloadListChange() {

        if (listChangeListener != null) {
            listChangeListener.onDownloadListChange();
        }
    }

    private void onDownloadStateChanged(OfflineSong song, String errorMessage, int playListId) {
        for (DownloadCallback callback : callbacks) {
            callback.onDownloadStateChanged(song, errorMessage, playListId);
        }
        // The hunter count is read after every callback has run, so the flag is cleared only once
        // the dispatcher holds no hunters.
        if (getDownloadCount() == 0) {
            isDownloading = false;
        }
    }

    private void onDownloadUpdateProgress(OfflineSong song) {
        for (DownloadCallback callback : callbacks) {
            callback.onDownloadUpdateProgress(song);
        }
    }

    public void addDownloadCallback(DownloadCallback cb) {
        synchronized (this) {
            boolean exist = false;
            for (DownloadCallback item : callbacks) {
                // Callbacks are compared by identity, not equals.
                if (item == cb) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                callbacks.add(cb);
            }
        }
    }

    public void removeDownloadCallback(DownloadCallback cb) {
        synchronized (this) {
            // List.remove uses equals and drops only the first match.
            callbacks.remove(cb);
        }
    }

    public void add(T song, int playListId) {
        isDownloading = true;
        dispatcher.dispatchSubmit(song, playListId);
    }

    /**
     * A null list is ignored and leaves isDownloading unchanged.
     */
    public void addAll(List<T> songList, int playListId) {
        if (songList != null) {
            isDownloading = true;
            // The dispatcher gets its own list, so later changes to the caller's list do not reach
            // it. The songs themselves are shared.
            List<T> dataList = new ArrayList<T>();
            dataList.addAll(songList);
            dispatcher.dispatchSubmitAll(dataList, playListId);
        }
    }

    public void pause(T data) {
        isDownloading = false;
        dispatcher.dispatchPause(data);
    }

    public void pauseAll(List<T> dataList) {
        isDownloading = false;
        dispatcher.dispatchPauseAll(dataList);
    }

    public void remove(T data) {
        isDownloading = false;
        dispatcher.dispatchRemove(data);
    }

    /**
     * Only one listener is held: a new one replaces the old, and null stops list-change
     * notifications.
     */
    public void setOnDownloadListChangers(DownloadListChangeListener listChangeListener) {
        this.listChangeListener = listChangeListener;
    }

    public int getDownloadCount() {
        return dispatcher.getHunterCount();
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    /**
     * Makes a completed song's lyric available offline. The result is discarded in onSuccess, so
     * the only effect is the saved lyric file.
     */
    private class LoadLyricTask extends SafeAsyncTask<Lyric> {

        private String ssid;
        private String sid;
        
        public LoadLyricTask(String sid, String ssid) {
            super();
            this.ssid = ssid;
            this.sid = sid;
        }

        @Override
        protected void onPreExecute() throws Exception {
            super.onPreExecute();
        }

        @Override
        public Lyric call() throws Exception {
            // The cache key is the plain concatenation, so sid "12" and ssid "ab" give "12ab".
            String sidssid = sid + ssid;
            String localLyric = FileUtils.getLyric(sidssid);
            // An empty or missing local lyric falls through to the network API. The fetched text
            // is saved under the same key and reused next time.
            if (TextUtils.isEmpty(localLyric)) {

                Lyric lyric = FMApp.getFMApp().getFmApi().getLyric(sid, ssid);
                FileUtils.saveLyric(sidssid, lyric.lyric);
                return lyric;
            } else {
                Lyric lyric = new Lyric();
                lyric.lyric = new String(localLyric);
                return lyric;
            }
        }

        @Override
        protected void onSuccess(Lyric t) throws Exception {
            // do nothing here
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
        }
    }
}
