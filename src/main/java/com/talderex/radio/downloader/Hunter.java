/*
 * Runnable that downloads one OfflineSong into a temporary file, resuming from that file's length,
 * and moves the file into the offline song directory once downloaded size equals total size. run()
 * checks, in order, for cancellation, usable directories, an existing finished file, another
 * running hunter for the same sid, and a nonzero status. Only after all these does it set RUNNING
 * and download. Every state change goes through setState, which writes the song's state under a
 * lock shared by all hunters and reports it, with the current error message and playlist id, to
 * the dispatcher. Progress reports are throttled to one per 300 ms.
 */
package com.talderex.radio.downloader;

import android.content.Context;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.manager.AccountManager;
import com.talderex.radio.manager.QualityManager;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.NetworkUtils;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.StaticsUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.concurrent.Future;

/**
 * Downloads one song. run() may start before the dispatcher has assigned future; it then counts as
 * not cancelled.
 */
public class Hunter implements Runnable {

    private String TAG = getClass().getName();

    private static final int BUFFER_SIZE = 4096;
    /**
     * Progress is dispatched only when more than this many milliseconds have passed since the last
     * dispatch.
     */
    private static final long MIN_UPDATE_TIME = 300;
    /**
     * Static, so it serializes state reads and writes across every hunter, which checkDownloading
     * relies on when polling another hunter's state.
     */
    private static final Object lock = new Object();
    private static final boolean DEBUG = false;
    public static final String ERROR_MESSAGE = "error_message";
    final Dispatcher dispatcher;
    final OfflineSong data;

    Future<?> future;
    /**
     * Starts at 0, so the first progress call always dispatches.
     */
    private long lastUpdateTime = 0;
    private String songPath;
    private String tempPath;
    final int playListId;
    /**
     * Sent with every later setState call once assigned; it is never reset during the run.
     */
    private String errorMessage;
    private final Context context;
    private final QualityManager qualityManager;

    Hunter(Context context, Dispatcher dispatcher, int playListId, OfflineSong data) {
        this.dispatcher = dispatcher;
        this.data = data;
        this.context = context;
        this.playListId = playListId;
        qualityManager = FMApp.getFMApp().getQualityManager();
    }

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }
        // Both directory paths must be known before any temp or song path can be built.
        if (!checkDirs()) {
            errorMessage = context.getString(R.string.error_download_no_sdcard);
            setState(DouDownloader.FAILED);
            return;
        }
        if (checkAlreadyDownloaded()) {
            return;
        }
        if (checkDownloading()) {
            return;
        }
        if (checkStatus()) {
            return;
        }
        // RUNNING must be set before download(), because its read loop continues only while the
        // state is RUNNING.
        setState(DouDownloader.RUNNING);
        download();
    }

    /**
     * @return true if the song's status is not 0
     */
    private boolean checkStatus() {
        // When this returns true, run() ends without setting any state, so the song keeps whatever
        // state it had.
        if (data.status != 0) {
            LogUtils.e("status is not 0:", "" + data.title);
            return true;
        }
        return false;
    }

    /**
     * songPath is stored before the temp directory is checked, so a failure here can leave
     * songPath set and tempPath null.
     */
    private boolean checkDirs() {
        File songDir = OfflineUtils.makeOfflineSongDir(context);
        if (songDir == null) {
            LogUtils.e(DouDownloader.TAG, "offline dir is null");
            return false;
        }
        this.songPath = songDir.getAbsolutePath();
        File tempDir = OfflineUtils.makeOfflineTempDir(context);
        if (tempDir == null) {
            return false;
        }
        this.tempPath = tempDir.getAbsolutePath();
        return true;
    }

    private String getTempPath() {
        // For a file name X, this gives tempPath/X.tmp. The temp name is derived from the sid, so
        // a later run finds and resumes the same file.
        return tempPath + File.separator + OfflineUtils.getOfflineFileName(data.sid) + ".tmp";
    }

    private String getTempEncryptPath() {
        return tempPath + File.separator + OfflineUtils.getOfflineFileName(data.sid) + ".tmp_encrypt";
    }

    private String getSongPath() {
        return songPath + File.separator + OfflineUtils.getOfflineFileName(data.sid);
    }

    private boolean checkAlreadyDownloaded() {
        String songPath = getSongPath();
        long length = getFileLength(songPath);
        // The recorded sizes must match, and the file must have nonzero length. Both sizes are
        // then replaced by the real file length.
        if (length > 0 && data.downloadSize == data.totalSize) {
            data.localUrl = songPath;
            data.totalSize = length;
            data.downloadSize = length;
            setState(DouDownloader.COMPLETED);
            return true;
        }
        return false;
    }

    /**
     * 检查该音频是否已经被其他线程下载, 采用轮询的方式，等待下载完成 作为后面的逻辑，又设置了一次进度更新的回调
     * 
     * @return isCompleted()
     */
    private boolean checkDownloading() {
        Hunter downloadingHunter = FMApp.getFMApp().getDownloaderManager()
                .getDownloadingHunter(data.sid);
        // If another hunter for the same sid is running, this one mirrors its progress every 500
        // ms instead of downloading. It returns true if that hunter completes or this one is
        // interrupted while waiting; otherwise run() goes on to download itself.
        if (downloadingHunter == null || downloadingHunter.getState() != DouDownloader.RUNNING) {
            return false;
        }
        // This hunter reports RUNNING while it only mirrors another hunter's progress. The state
        // stays RUNNING if run() later downloads itself.
        setState(DouDownloader.RUNNING);
        while (downloadingHunter.getState() == DouDownloader.RUNNING) {
            OfflineSong downloading = downloadingHunter.getData();
            this.data.downloadSize = downloading.downloadSize;
            this.data.totalSize = downloading.totalSize;
            this.data.localUrl = downloading.localUrl;
            onDownloadProgress();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                LogUtils.e(DouDownloader.TAG, e);
                Thread.currentThread().interrupt();
                return true;
            }
        }
        // A final copy after the other hunter leaves RUNNING, so the last sizes are kept even if
        // it ended between two polls.
        this.data.downloadSize = downloadingHunter.getData().downloadSize;
        this.data.totalSize = downloadingHunter.getData().totalSize;
        this.data.localUrl = downloadingHunter.getData().localUrl;
        if (downloadingHunter.getState() == DouDownloader.COMPLETED) {
            setState(downloadingHunter.getState());
            return true;
        }
        return false;
    }

    boolean cancel() {
        // cancel(true) interrupts a running thread, which ends the sleep in checkDownloading with
        // a true return.
        return future != null && future.cancel(true);
    }

    public int getState() {
        int state = 0;
        synchronized (lock) {
            state = data.state;
        }
        return state;
    }

    void setState(int state) {
        // Dispatching inside the lock keeps notifications in the same order as the state writes
        // across all hunters.
        synchronized (lock) {
            data.state = state;
            dispatcher.dispatchHunterStateChange(data, errorMessage, playListId);
        }
    }

    private void recordOfflineError() {
        AccountManager accountManager = FMApp.getFMApp().getAccountManager();
        String dns = NetworkUtils.getDNSServer();

        StringBuilder sb = new StringBuilder();
        sb.append("userId:").append(accountManager.getUserId()).append(" songId:").append(data.sid)
                .append(" status:").append(data.status).append(" URL:").append(data.url)
                .append(" dnsServer:").append(dns);
        StaticsUtils.recordEvent(FMApp.getFMApp(), "offlineRedHeartSongError", sb.toString());
        LogUtils.e("********dns:", "" + dns);
    }

    public OfflineSong getData() {
        return data;
    }

    public boolean isCancelled() {
        return future != null && future.isCancelled();
    }

    /**
     * Downloads into the temp file, resuming from its current length.
     * 
     * @return false if there is not enough free space, true otherwise
     */
    private boolean download() {
        boolean result = true;
        String tempPath;
        long totalSize = 0;
        HttpURLConnection httpConnection = null;
        BufferedInputStream in = null;
        RandomAccessFile out = null;
        try {
            // The resume offset is the current temp file length, or 0 when there is no temp file.
            data.downloadSize = getTempFileSize();
            httpConnection = NetworkUtils.getHttpConnection(data.url, data.downloadSize);
            httpConnection.connect();
            int httpResultCode = httpConnection.getResponseCode();
            // HttpURLConnection.getContentLength returns -1 when the length is unknown.
            totalSize = httpConnection.getContentLength();
            if (!isSuccessStatus(httpResultCode)) {
                if (checkNeedToShowOfflineErrorTip()) {
                    errorMessage = context.getString(R.string.error_download);
                }
                setState(DouDownloader.FAILED);
            } else {
                data.totalSize = totalSize;
                // A 206 response's length counts only the remaining bytes, so the offset is added
                // back. For example, a 1,000,000-byte temp file and a 206 with length 3,000,000
                // give a totalSize of 4,000,000.
                if (httpResultCode == 206) {
                    data.totalSize += data.downloadSize;
                }
                // Free space is checked against the full song size, not just the remaining bytes.
                if (!FileUtils.hasFreeSpace(OfflineUtils.getMusicDirPath(context), data.totalSize)) {
                    debug("下载失败，空间不足");
                    errorMessage = context.getString(R.string.error_download_no_free_space);
                    setState(DouDownloader.FAILED);
                    return false;
                }
                tempPath = getTempPath();
                out = new RandomAccessFile(tempPath, "rw");
                // Writing starts at the resume offset, so the bytes already in the temp file are
                // kept.
                out.seek(data.downloadSize);
                byte[] buffer = new byte[BUFFER_SIZE];
                in = new BufferedInputStream(httpConnection.getInputStream());
                int length = -1;
                // The state is checked before each read, so a pause or other state change made
                // from another thread stops the loop after the current chunk.
                while (data.state == DouDownloader.RUNNING
                        && (length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                    data.downloadSize += length;
                    onDownloadProgress();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            errorMessage = context.getString(R.string.error_download_wrong_url);
            setState(DouDownloader.FAILED);
        } catch (IOException e) {
            e.printStackTrace();
            if (checkNeedToShowOfflineErrorTip()) {
                errorMessage = context.getString(R.string.error_download);
            }
            setState(DouDownloader.FAILED);
        } finally {
            // Streams and the connection are released on every path, including the early return
            // for lack of space.
            forceClose(out);
            forceClose(in);
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        // also reached after a failed response, so a complete temp file is still kept
        if (isComplete()) {
            data.localUrl = renameTempFile();
            setState(DouDownloader.COMPLETED);
        }
        return result;
    }

    private boolean isComplete() {
        // Both sizes must be positive as well as equal, so an unknown length of -1 never counts as
        // complete.
        return data.totalSize > 0 && data.downloadSize > 0 && data.totalSize == data.downloadSize;
    }

    /**
     * Moves the temp file to the song path.
     * 
     * @return the song path
     */
    private String renameTempFile() {
        String tempFileName = getTempPath();
        String filename = getSongPath();
        File tempFile = new File(tempFileName);
        File file = new File(filename);
        // An empty or missing temp file is not moved, but the song path is returned either way.
        if (tempFile.exists() && tempFile.length() > 0) {
            tempFile.renameTo(file);
        }
        debug("renameTempFile(), tempFileName:" + tempFileName);
        return filename;
    }

    private long getFileLength(String fileName) {
        File f = new File(fileName);
        // -1 for a missing file makes the length > 0 test in checkAlreadyDownloaded fail.
        if (!f.exists())
            return -1;
        return f.length();
    }

    private void forceClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 限制单位时间内的进度的回调
     */
    private void onDownloadProgress() {
        long now = System.currentTimeMillis();
        // For example, after a dispatch at time t, a call at t+200 is skipped and a call at t+350
        // dispatches.
        if (now - lastUpdateTime > MIN_UPDATE_TIME) {
            lastUpdateTime = now;
            // No progress is sent after the state leaves RUNNING, so a late update cannot follow a
            // pause or failure.
            if (data.state == DouDownloader.RUNNING) {
                dispatcher.dispatchHunterUpdateProgress(data);
            }
        }
    }

    private long getTempFileSize() {
        String tempFileName = getTempPath();
        File tempFile = new File(tempFileName);
        if (tempFile.exists()) {
            return tempFile.length();
        }
        return 0;
    }

    private boolean isSuccessStatus(int code) {
        // Integer division accepts 200 through 299, so 206 passes (206/100 = 2) while 304 fails.
        return code / 100 == 2;
    }

    private boolean checkNeedToShowOfflineErrorTip() {
        return false;
    }

    private void debug(String msg) {
    }
}
