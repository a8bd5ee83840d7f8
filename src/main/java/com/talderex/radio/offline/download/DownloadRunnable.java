/*
 * Downloads one URL to a local file, resuming from a ".tmp" file through an HTTP Range header.
 * run() marks the task RUNNING and runs the URL, storage, existing-file and network checks in
 * turn. Only when all of them pass does it enter download(), which makes up to three attempts that
 * stream bytes into the temp file while mRunning holds. cancel() and pause() clear that volatile
 * flag and set the shared DownloadInfo state from another thread. After the loop, that state
 * decides the outcome: files are deleted on cancel, kept on pause, the temp file renamed on
 * completion, otherwise a failure is reported through DownloadCallback.
 */
package com.talderex.radio.offline.download;

import android.content.Context;
import android.text.TextUtils;

import com.talderex.radio.util.MiscUtils;
import com.talderex.radio.util.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import priberix.log.NLog;

public final class DownloadRunnable implements Runnable {
    static final private boolean DEBUG = true;
    private final static String TAG = DownloadRunnable.class.getSimpleName();

    static void debug(String message) {
        NLog.v(TAG, message);
    }

    static void error(String message) {
        NLog.e(TAG, message);
    }

    /**
     * Reads from the connection in 10240-byte chunks; progress reporting and the mRunning check
     * happen once per chunk.
     */
    private final static int BUFFER_SIZE = 1024 * 10;
    public final static String TEMP_POSTFIX = ".tmp";
    public static final String RANGE = "Range";
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Progress callbacks are throttled so that one fires only after a gap of more than 300 ms.
     */
    private static final long MIN_UPDATE_TIME = 300; // ms

    private long lastUpdateTime = 0;
    /**
     * Last computed percentage, from 0 to 100, returned by getDownloadProgress().
     */
    private float mSchedule = 0;

    /**
     * 待下载的文件地址
     */
    private String mDownloadUrl;
    private Context mContext;
    private DownloadCallback mCallback;
    private DownloadInfo mDownloadInfo;
    private String mFileName;
    private String mTempFileName;
    private long mDownloadSize; // 下载的大小(Range)
    private long mTotalSize; // 总的大小(文件大小)

    /**
     * Volatile because cancel() and pause() clear it from another thread while run() loops on it;
     * once it is false, no further chunk is read and no new attempt starts.
     */
    private volatile boolean mRunning;
    /**
     * 0 means no error; negative values classify the failure and are passed on to onDownloadError.
     */
    private int mErrorCode;
    private String mErrorMessage;

    /**
     * Copies the URL and target path from the DownloadInfo and derives the temp path by appending
     * ".tmp", so "a.mp3" becomes "a.mp3.tmp"; the shared info is reset to IDLE.
     */
    public DownloadRunnable(Context context, DownloadInfo downloadInfo,
            DownloadCallback callback) {
        mContext = context;
        mDownloadInfo = downloadInfo;
        mCallback = callback;
        mDownloadUrl = mDownloadInfo.mUrl;
        mFileName = mDownloadInfo.mPath;
        mTempFileName = mFileName + TEMP_POSTFIX;

        mErrorCode = 0;
        mErrorMessage = null;
        mDownloadInfo.mState = DownloadState.IDLE;
        mRunning = true;
        debug("DownloadRunnable() mDownloadUrl=" + mDownloadUrl);
    }

    /**
     * 下载进度回调
     */
    public void setCallback(DownloadCallback callback) {
        mCallback = callback;
    }

    /**
     * Takes effect at the next chunk boundary; download() then sees CANCELLED and deletes both the
     * target and the temp file.
     */
    public void cancel() {
        debug("stop()");
        mRunning = false;
        mDownloadInfo.mState = DownloadState.CANCELLED;
    }

    /**
     * Stops reading like cancel() but keeps the temp file, so a later run resumes from its length.
     */
    public void pause() {
        debug("pause()");
        mRunning = false;
        mDownloadInfo.mState = DownloadState.PAUSED;
    }

    /**
     * Clears the stop flag and the error so the same instance can run again; the resume offset is
     * read from the temp file on the next attempt.
     */
    public void resume() {
        debug("resume()");
        mRunning = true;
        mDownloadInfo.mState = DownloadState.IDLE;
        mErrorCode = 0;
        mErrorMessage = null;
    }

    public boolean isDownloadComplete() {
        return mDownloadInfo.isDownloadComplete();
    }

    /**
     * 是否正在进行下载中
     */
    public boolean isRunning() {
        return mDownloadInfo.mState == DownloadState.RUNNING;
    }

    public String getUrl() {
        return mDownloadUrl;
    }

    public DownloadState getState() {
        return mDownloadInfo.mState;
    }

    @Override
    public void run() {
        boolean result = true;
        debug("run() start");
        onDownloadStart();
        // Each check returns true on error and has already reported it; the chain stops at the
        // first failing check, so download() is reached only when all four pass.
        if (!checkUrl()
                && !checkSDCard()
                && !checkExists()
                && !checkNetwork()
                && !download()) {
            result = false;
        }

        debug("run() end result=" + result);
    }

    private boolean shouldDownload() {
        return !isStopped();
    }

    private boolean isStopped() {
        // Completion counts as stopped, so the retry loop ends as soon as every byte is in.
        return isCancelled() || isPaused() || isComplete();
    }

    private boolean isErrored() {
        return mErrorCode != 0;
    }

    private boolean isOverrideExists() {
        return mDownloadInfo.mOverrideExists;
    }

    private boolean checkUrl() {
        debug("checkUrl()");
        boolean errord = false;
        if (TextUtils.isEmpty(mDownloadUrl)) {
            mErrorCode = -2;
            mErrorMessage = "Invalid or empty URL";
            onDownloadError(mErrorCode, mErrorMessage);
            errord = true;
        }

        return errord;
    }

    private boolean checkSDCard() {
        debug("checkSDCard()");
        boolean errord = false;
        if (MiscUtils.noSdcard()) {
            mErrorCode = -7;
            mErrorMessage = "SDCard is not mounted";
            onDownloadError(mErrorCode, mErrorMessage);
            errord = true;
        }
        return errord;
    }

    /**
     * readExistsFile() also loads the existing size into both counters, so when overriding is off
     * an already present file is reported as error -6 rather than fetched again.
     */
    private boolean checkExists() {
        debug("checkExists()");
        boolean errord = false;
        if (!isOverrideExists() && (readExistsFile() > 0)) {
            // 下载的文件已经存在
            mErrorCode = -6;
            mErrorMessage = "File aleady exists";
            onDownloadError(mErrorCode, mErrorMessage);
            errord = true;
        }
        return errord;
    }

    private boolean checkNetwork() {
        debug("checkNetwork()");
        boolean errored = false;
        if (NetworkUtils.isNotConnected(mContext)) {
            mErrorCode = -8;
            mErrorMessage = "Network is not connected";
            onDownloadError(mErrorCode, mErrorMessage);
            errored = true;
        }
        return errored;
    }

    /**
     * Creates any missing parent directories of the target; the result of mkdirs() is ignored and
     * true is always returned.
     */
    private boolean checkDirs() {
        File file = new File(mFileName);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        return true;
    }

    /**
     * Integer division groups codes by hundreds: 200 and 206 give 2, while 301 gives 3 and 404
     * gives 4.
     */
    private boolean isSuccessStatus(int status) {
        return (status / 100) == 2;
    }

    /**
     * Statuses 401, 403 and 500 or above clear mRunning so the retry loop stops; they differ only
     * in the error code recorded.
     */
    private void handleErrorStatus(int status, String statusMessage) {
        if (status == 401) {
            // # Unauthorized 资源不可用
            mRunning = false;
            mErrorCode = -4;
            mErrorMessage = statusMessage;
        } else if (status == 403) {
            // # Forbidden
            mRunning = false;
            mErrorCode = -3;
            mErrorMessage = statusMessage;
        } else if (status >= 500) {
            // 服务器端错误
            mRunning = false;
            mErrorCode = -5;
            mErrorMessage = statusMessage;
        } else {
            // Other statuses are retried; this is reported if no later attempt succeeds.
            mErrorCode = -99;
            mErrorMessage = statusMessage;
        }
    }

    private boolean download() {
        debug("download() mRunning=" + mRunning);

        // Allows up to three attempts; the counter is incremented only after both stop conditions
        // pass, and a fatal error, pause, cancel or completion ends the loop early.
        for (int i = 0; shouldDownload() && mRunning && i++ < MAX_RETRY_COUNT;) {
            InputStream is = null;
            RandomAccessFile oSavedFile = null;
            HttpURLConnection connection = null;
            InputStream bis = null;
            debug("download enter while loop");
            // breaking out of "attempt" ends only this attempt; the loop may retry
            attempt:
            try {
                checkDirs();
                connection = NetworkUtils.getHttpConnection(mDownloadUrl);
                // Adds a Range header when earlier bytes exist, so the server can resume instead
                // of resending everything.
                checkDownloadRange(connection);

                debug("connecting...");
                connection.connect();
                debug("connected...");

                int statusCode = connection.getResponseCode();
                String statusMessage = connection.getResponseMessage();
                int length = connection.getContentLength();
                debug("download statusCode is " + statusCode + " length="
                        + length + " mDownloadSize(Range) is " + mDownloadSize);
                // Statuses not handled there (for example 404 or 3xx) leave mRunning
                // untouched, so the loop tries again.
                if (!isSuccessStatus(statusCode)) {
                    handleErrorStatus(statusCode, statusMessage);
                    break attempt;
                }

                // Content length is -1 when the server omits it; in that case the total is fixed
                // after the stream ends.
                mTotalSize = length;
                // 是否为断点续传
                if (statusCode == HttpURLConnection.HTTP_PARTIAL) { // 206
                    // A 206 reply carries only the remaining bytes: with 4000 bytes already stored
                    // and a length of 6000, the total becomes 10000.
                    mTotalSize += mDownloadSize;
                } else {
                    // Any other 2xx reply sends the whole file, so the offset resets and
                    // setLength(0) below truncates the old temp data.
                    mDownloadSize = 0;
                }

                debug("download begin, mDownloadSize=" + mDownloadSize
                        + " mTotalSize=" + mTotalSize);

                // Free space is checked against three times the expected total; a shortfall stops
                // retries with code -10.
                if (MiscUtils.noFreeSpace(3 * mTotalSize)) {
                    mRunning = false;
                    mErrorCode = -10;
                    debug("download noFreeSpace, break.");
                    break attempt;
                }

                oSavedFile = new RandomAccessFile(mTempFileName, "rw");
                // Sets the temp file to exactly the resume offset, dropping any bytes beyond it
                // before writing continues there.
                oSavedFile.setLength(mDownloadSize);
                // 指向获取的Http资源，获取这个资源的输入流
                // 输入流会因对应的URL出现异常、文件找不到、读取错误等等原因创建失败抛出相应的异常
                // 断点下载: 从指定位置读取文件
                oSavedFile.seek(mDownloadSize);
                is = connection.getInputStream();
                bis = new BufferedInputStream(is);

                byte[] buffer = new byte[BUFFER_SIZE];
                int len = 0;
                debug("download start reading data. mDownloadSize: "
                        + mDownloadSize);
                // 必须检查这个running; 若中途用户取消,直接停止不再读取
                while (mRunning && (len = bis.read(buffer)) != -1) {
                    oSavedFile.write(buffer, 0, len);
                    mDownloadSize += len;
                    onDownloadProgress();
                }
                // The received byte count becomes the total only when the stream ended by itself
                // and its length was unknown; this lets isComplete() succeed.
                if (len == -1 && length < 0) {
                    mTotalSize = mDownloadSize;
                }
                debug("download end reading data. mDownloadSize: "
                        + mDownloadSize);
            } catch (MalformedURLException ex) {
                error("IOException " + ex);
                mRunning = false;
                mErrorCode = -2;
                mErrorMessage = ex.toString();
            } catch (IOException ex) {
                error("IOException " + ex);
                mRunning = false;
                mErrorCode = -1;
                mErrorMessage = ex.toString();
            } catch (Throwable th) {
                error("Throwable " + th);
                mRunning = false;
                if (MiscUtils.noFreeSpace(3 * mTotalSize)) {
                    mErrorCode = -10;
                    mErrorMessage = "Not have enough storage";// 磁盘空间不足
                } else {
                    mErrorCode = -99;
                    mErrorMessage = th.toString();
                }
            } finally {
                // Runs after every attempt, whatever its outcome, so each retry opens a new
                // connection and file handle.
                forceClose(oSavedFile);
                forceClose(is);
                if (connection != null) {
                    connection.disconnect();
                }
            }

            debug("download exit while loop");
        } // for

        debug("download download is finish state="
                + mDownloadInfo.mState.name());
        // Cancel and pause come first because cancel() and pause() may be called while run() is
        // working. If none of these states holds, the download failed.
        if (isCancelled()) {
            deleteFile();
            deleteTempfile();
            onDownloadEvent(DownloadState.CANCELLED);
        } else if (isPaused()) {
            onDownloadEvent(DownloadState.PAUSED);
        } else if (isComplete()) {
            renameTempFile();
            onDownloadEvent(DownloadState.SUCCESS);
        } else {
            // Keeps a code set earlier, such as one from an HTTP status; the generic -1 is used
            // only when none was recorded.
            if (!isErrored()) {
                mErrorCode = -1;
                mErrorMessage = "Download incomplete";
            }
            onDownloadEvent(DownloadState.FAILED);
            onDownloadError(mErrorCode, mErrorMessage);
        }

        // True only when the downloaded count equals a positive total.
        return isComplete();
    }

    private void checkDownloadRange(HttpURLConnection connection) {
        long range = getRange();
        debug("checkDownloadRange() range=: " + range + " url="
                + connection.getURL());
        if (range > 0) {
            connection.setRequestProperty(RANGE, "bytes=" + range + "-");
        }
    }

    /**
     * A temp file on disk overrides the in-memory offset, so partial data left by a paused or
     * interrupted run becomes the resume point; otherwise the current count is kept.
     */
    private long getRange() {
        long size = getTempfileSize();
        if (size > 0) {
            mDownloadSize = size;
        }

        return mDownloadSize;
    }

    /**
     * 判断任务是否已存在: 文件是否已存在
     * 
     * @return 文件是否存在
     */
    private boolean isFileExists() {
        return mDownloadInfo.isFileExists();
    }

    /**
     * 获取文件的大小
     * 
     * @return 文件大小
     */
    private long readExistsFile() {
        // A positive size of the finished file marks the download as already whole: both counters
        // take it, for example 5000 and 5000, so isComplete() holds.
        long fileSize = mDownloadInfo.getFileSize();
        if (fileSize > 0) {
            mTotalSize = fileSize;
            mDownloadSize = fileSize;
        }

        return fileSize;
    }

    /**
     * 取得临时文件的大小
     * 
     * @return 长度
     */
    private long getTempfileSize() {
        File file = new File(mTempFileName);
        return file.exists() ? file.length() : 0;
    }

    private void deleteTempfile() {
        File file = new File(mTempFileName);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        debug("deleteTempfile()");
    }

    /**
     * 删除下载的文件
     */
    private void deleteFile() {
        File file = new File(mFileName);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        debug("deleteFile()");
    }

    /**
     * 重命名文件
     */
    private void renameTempFile() {
        // The result of renameTo is ignored; a missing or empty temp file leaves the target
        // untouched.
        File oTempFile = new File(mTempFileName);
        File oldFile = new File(mFileName);
        if (oTempFile.exists() && oTempFile.length() > 0) {
            oTempFile.renameTo(oldFile);
        }
        debug("renameTempFile()");
    }

    private String getTimeStamp() {
        double ts = System.currentTimeMillis();
        return String.valueOf(ts);
    }

    /**
     * All three tests are needed: 0 equal to 0 must not count as done, nor may a total of -1 from
     * a missing length.
     */
    private boolean isComplete() {
        return (mTotalSize > 0) && (mDownloadSize > 0)
                && (mDownloadSize == mTotalSize);
    }

    private boolean isCancelled() {
        return mDownloadInfo.mState == DownloadState.CANCELLED;
    }

    private boolean isPaused() {
        return mDownloadInfo.mState == DownloadState.PAUSED;
    }

    /**
     * Unconditionally close a <code>Closeable</code>.
     * <p>
     * An {@link IOException} from {@link Closeable#close()} is printed and
     * otherwise ignored.
     * 
     * @param closeable
     *            the object to close, may be null or already closed
     */
    private void forceClose(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the shared info RUNNING before the checks, so a failing check moves it from RUNNING to
     * FAILED.
     */
    private void onDownloadStart() {
        mDownloadInfo.mState = DownloadState.RUNNING;
        onDownloadEvent(DownloadState.RUNNING);
    }

    public float getDownloadProgress() {
        return mSchedule;
    }

    /**
     * 下载进度
     */
    private void onDownloadProgress() {
        long now = System.currentTimeMillis();
        // Skips updates until more than 300 ms have passed; the first call always passes because
        // lastUpdateTime starts at 0.
        if ((now - lastUpdateTime) > MIN_UPDATE_TIME) {
            lastUpdateTime = now;
            mDownloadInfo.mDownloadSize = mDownloadSize;
            mDownloadInfo.mTotalSize = mTotalSize;

            String schedule = (mTotalSize > 0) ? (mDownloadSize * 100 / mTotalSize)
                    + "%"
                    : "--";
            // Float percentage: 2500 of 10000 bytes gives 25.0; with an unknown total it stays 0.
            mSchedule = (mTotalSize > 0) ? (float) (mDownloadSize * 100)
                    / mTotalSize
                    : 0;
            String cursize = getHumanReadableByteCount(mDownloadSize);
            debug("onDownloadProgress() mState=" + mDownloadInfo.mState.name() + " " + schedule
                    + "  Size:" + cursize);
            // Progress reaches the callback only when the info asks for it, while events and
            // errors are delivered regardless.
            if ((mCallback != null) && mDownloadInfo.mNotifyProgress) {
                mCallback.onDownloadProgress(mDownloadInfo);
            }
        }
    }

    /**
     * 下载事件处理
     */
    private void onDownloadEvent(DownloadState state) {
        // Copies the state and counters into the shared info before notifying, so listeners read
        // current values; the state goes to the callback as its ordinal.
        mDownloadInfo.mState = state;
        mDownloadInfo.mDownloadSize = mDownloadSize;
        mDownloadInfo.mTotalSize = mTotalSize;
        if (state == DownloadState.SUCCESS) {
            mDownloadInfo.mEndTime = System.currentTimeMillis();
        }

        String curSize = getHumanReadableByteCount(mDownloadSize);
        String totalSize = getHumanReadableByteCount(mTotalSize);
        debug("onDownloadEvent state=" + state.name() + " mDownloadSize:"
                + curSize + " mTotalSize:" + totalSize);
        if (mCallback != null) {
            mCallback.onDownloadEvent(mDownloadInfo, mDownloadInfo.mState.value());
        }
    }

    /**
     * Sets FAILED and copies the counters but, unlike onDownloadEvent, passes the code and message
     * to the callback as separate arguments.
     */
    private void onDownloadError(int errorCode, String errorMessage) {
        mDownloadInfo.mState = DownloadState.FAILED;
        mDownloadInfo.mDownloadSize = mDownloadSize;
        mDownloadInfo.mTotalSize = mTotalSize;

        String totalSize = getHumanReadableByteCount(mTotalSize);
        debug("onDownloadError mErrorCode=" + mErrorCode + " mErrorMessage:"
                + mErrorMessage + " mTotalSize:" + totalSize);
        if (mCallback != null) {
            mCallback.onDownloadError(mDownloadInfo, errorCode, errorMessage);
        }
    }

    /**
     * Uses powers of 1024: 1536 gives exp 1, prefix K and "1.5 KB", and 1048576 gives exp 2 and
     * "1.0 MB". Values under 1024 print as plain bytes. String.format uses the default locale, so
     * the decimal separator can vary.
     */
    public static String getHumanReadableByteCount(long bytes) {
        int unit = 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = ("KMGTPE").charAt(exp - 1) + "";
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
