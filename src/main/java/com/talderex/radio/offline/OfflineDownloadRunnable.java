/*
 * Downloads one song's audio into a cache directory through a resumable temp file, then renames it
 * to the final name once the received byte count equals the expected total. run() prepares a
 * looper and reports the start. It then calls the storage check, the network check and download()
 * in short-circuit order, and each step reports its own failure through the callback. download()
 * resumes from an existing temp file with an HTTP Range header, writes through a RandomAccessFile,
 * caches lyrics, and ends with exactly one of the success, cancelled or error callbacks. cancel()
 * may come from another thread, so the flags read by the copy loop are volatile, and every path is
 * resolved against mCacheDir as it stands when run() executes.
 */
package com.talderex.radio.offline;

import android.content.Context;
import android.os.Looper;

import com.talderex.radio.apimodel.Lyric;
import com.talderex.radio.FmApp;
import com.talderex.radio.model.SongInfo;
import com.talderex.radio.util.MiscUtils;
import com.talderex.radio.util.NetworkUtils;
import com.talderex.radio.util.StringUtils;
import com.talderex.radio.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import priberix.io.FileCache;
import priberix.log.NLog;

public final class OfflineDownloadRunnable implements Runnable {

  private final static String TAG = OfflineDownloadRunnable.class
      .getSimpleName();

  static void debug(String message) {
    NLog.v(TAG, message);
  }

  static void error(String message) {
    NLog.e(TAG, message);
  }

  private Context mContext;
  private OfflineDownloadCallback mCallback;

  /**
   * Time of the last logged progress update; starting at 0 lets the first chunk always report.
   */
  private long lastUpdateTime = 0;
  /**
   * Progress is reported only when more than this many milliseconds have passed since the last
   * report.
   */
  private static final long MIN_UPDATE_TIME = 400;
  private static final boolean DEBUG = true;

  private final SongInfo mSongInfo;
  private final String mSongId;
  private final String mDownloadUrl;
  private final String mFileName;
  private final String mTempFileName;
  private File mCacheDir;
  private final String mChannel;
  private final OfflineManager.SongNameGenerator mFileNameGenerator;
  private boolean mRunning = false;

  /**
   * Written by cancel() from another thread and read between chunks of the copy loop, hence
   * volatile.
   */
  private volatile boolean mCancelled;

  /**
   * Codes used here: 0 OK, -7 no SD card, -8 network, I/O or incomplete, -10 low storage, -11
   * cancelled, -99 HTTP status or other failure.
   */
  private volatile int mErrorCode;
  private String mErrorMessage;

  /**
   * Expected byte count; -1 when the server sends no length, until the copy loop replaces it with
   * the bytes actually received.
   */
  private long mTotalSize;
  private long mDownloadSize;
  /**
   * Length of the temp file a transfer resumed from.
   */
  private long mResumedSize;
  /**
   * Progress fraction from 0 to 1, returned by getDownloadProgress().
   */
  private float mSchedule = 0;

  private static final int BUFFER_SIZE = 10240;
  public static final String RANGE = "Range";

  /**
   * Resets the song to not cached with state 0 and takes the final file name from the generator;
   * the temp file is that name plus ".tmp".
   */
  public OfflineDownloadRunnable(Context context, SongInfo song,
      String channel, OfflineManager.SongNameGenerator nameGenerator) {
    mContext = context;
    mSongInfo = song;
    mSongInfo.setCached(false);
    mSongInfo.setState(0);

    mSongId = mSongInfo.getSongId();
    mFileNameGenerator = nameGenerator;
    mDownloadUrl = mSongInfo.getSongUrl();
    mFileName = mFileNameGenerator.generate(mSongInfo);

    /**
     * temp file name, append ".tmp" then when download complete rename it as
     * "mFileName"
     */
    mTempFileName = mFileName + ".tmp";
    mChannel = channel;
    mCancelled = false;
    mRunning = false;
    mErrorCode = 0;
    mErrorMessage = "OK";

    if (DEBUG) {
      debug("OfflineDownloadRunnable() mSongId=" + mSongId);
    }
  }

  public String getChannel() {
    return mChannel;
  }

  public String getSongId() {
    return mSongId;
  }

  public SongInfo getSongInfo() {
    return mSongInfo;
  }

  public boolean isCancelled() {
    return mCancelled;
  }

  public boolean isRunning() {
    return mRunning;
  }

  /**
   * Any nonzero code counts, including -11 from cancel(), so cancelling also ends the copy loop
   * through this check.
   */
  public boolean isErrored() {
    return mErrorCode != 0;
  }

  /**
   * Only sets flags: the download notices them before connecting or between read chunks, not
   * inside a blocking connect or read.
   */
  public void cancel() {
    if (DEBUG) {
      debug("stop() songId=" + mSongId);
    }

    mCancelled = true;

    mErrorCode = -11;
    mErrorMessage = "Cancel by user";
  }

  public String getName() {
    return mSongInfo.getAlbumName() + " - " + mSongInfo.getSongName();
  }

  public String getFileName() {
    return mFileName;
  }

  public String getUrl() {
    return mDownloadUrl;
  }

  public void setCacheDir(File cacheDir) {
    mCacheDir = cacheDir;
  }

  public void setCallback(OfflineDownloadCallback callback) {
    mCallback = callback;
  }

  @Override
  public void run() {
    // Looper.loop() below runs what was posted to this thread's looper during the download and
    // returns, since the looper is quit first. Looper.prepare() throws if the thread already has a
    // looper.
    Looper.prepare();
    if (DEBUG) {
      debug("run() start running,  songId=" + mSongId);
    }

    onDownloadStart();

    // Each check returns true on failure, so a failed check skips the later steps; result mixes
    // both meanings and is only logged.
    boolean result = checkSDCard() || checkNetwork() || download();

    if (DEBUG) {
      debug("run() end running, songId=" + mSongId + " result="
          + result + " errorCode=" + mErrorCode);
    }

    Looper.myLooper().quitSafely();
    Looper.loop();
  }

  /**
   * Returns true when the card is missing, after reporting error -7.
   */
  private boolean checkSDCard() {
    if (DEBUG) {
      debug("checkSDCard() songId=" + mSongId);
    }
    boolean failed = false;

    if (MiscUtils.noSdcard()) {
      mErrorCode = -7;
      mErrorMessage = "SDCard is not mounted";

      onDownloadError(mErrorCode, mErrorMessage);
      failed = true;
    }

    return failed;
  }

  /**
   * Returns true when there is no connection, after reporting error -8.
   */
  private boolean checkNetwork() {
    if (DEBUG) {
      debug("checkNetwork() songId=" + mSongId);
    }
    boolean failed = false;

    if (NetworkUtils.isNotConnected(mContext)) {
      mErrorCode = -8;
      mErrorMessage = "Network is not connected";

      onDownloadError(mErrorCode, mErrorMessage);
      failed = true;
    }

    return failed;
  }

  /**
   * Integer division keeps the hundreds digit, so 200 and 206 give 2 and pass, while 304 gives 3
   * and fails.
   */
  private boolean isSuccessStatus(int code) {
    return code / 100 == 2;
  }

  /**
   * Clears the cancel flag so download() takes its error branch rather than the cancelled one, and
   * stores -99 with the server's status text.
   */
  private void handleErrorStatus(int responseCode, String responseMessage) {
    mCancelled = false;

    mErrorCode = -99;
    mErrorMessage = responseMessage;
  }

  private boolean download() {
    RandomAccessFile randomAccessFile = null;
    InputStream inputStream = null;
    HttpURLConnection httpURLConnection = null;

    if (DEBUG) {
      debug("download() mRunning=" + mCancelled + " songId=" + mSongId
          + " mCancelled=" + mCancelled);
    }

    mRunning = true;

    // When the final file already exists with data, both sizes are set to its length, so
    // isComplete() holds, the loop below is skipped, and the success path runs.
    checkFileExists();

    try {

      // A single-pass loop, so every failure can break out to the shared cleanup and outcome
      // handling.
      do {
        if (isCancelled() || isComplete()) {
          break;
        }

        httpURLConnection = NetworkUtils.getHttpConnection(mDownloadUrl);
        // Adds a Range header when a temp file from an earlier attempt holds bytes.
        checkDownloadRange(httpURLConnection);

        if (DEBUG) {
          debug("connecting... songId=" + mSongId + " mCancelled="
              + mCancelled);
        }
        httpURLConnection.connect();
        if (DEBUG) {
          debug("connected... songId=" + mSongId + " mCancelled="
              + mCancelled);
        }

        int status = httpURLConnection.getResponseCode();
        String responseMessage = httpURLConnection.getResponseMessage();
        // HttpURLConnection returns -1 when the length is unknown.
        int length = httpURLConnection.getContentLength();
        if (DEBUG) {
          debug("download statusCode is " + status + " length=" + length
              + " mDownloadSize(Range) is " + mDownloadSize);
        }
        if (!isSuccessStatus(status)) {
          handleErrorStatus(status, responseMessage);
          break;
        }

        // a full response replaces any partial bytes in the temp file
        if (status != 206) {
          mDownloadSize = 0;
        }
        // Example: a 300000-byte temp file and a 206 reply of 700000 bytes give a total of
        // 1000000; a 200 reply of 1000000 bytes resets the downloaded count to 0 with the same
        // total.
        mTotalSize = length;
        // partial content: the server only sends the part after the range
        if (status == 206) {
          mTotalSize = mDownloadSize + length;
        }

        if (DEBUG) {
          debug("download begin, mDownloadSize=" + mDownloadSize
              + " mTotalSize=" + mTotalSize + "  mSongId=" + mSongId
              + " statusCode=" + status + " mCancelled=" + mCancelled);
        }

        // Requires free space for three times the total, e.g. a 5 MB song needs 15 MB free.
        if (MiscUtils.noFreeSpace(mTotalSize * 3)) {
          mErrorCode = -10;
          mErrorMessage = "Not have enough storage";

          if (DEBUG) {
            debug("download noFreeSpace, break. songId=" + mSongId);
          }

          break;
        }

        randomAccessFile = new RandomAccessFile(getTempFile(), "rw");
        // Appends after the bytes already in the temp file for a 206 response, otherwise starts over.
        randomAccessFile.seek(mDownloadSize);
        // Truncates anything past mDownloadSize, so a 200 reply starts from an empty file and a
        // 206 reply keeps exactly the resumed prefix.
        randomAccessFile.setLength(mDownloadSize);
        inputStream = new BufferedInputStream(httpURLConnection.getInputStream());

        byte[] buffer = new byte[BUFFER_SIZE];
        int len = -1;

        if (DEBUG) {
          debug("download start reading data. mDownloadSize: " + mDownloadSize
              + " songId=" + mSongId + " mCancelled=" + mCancelled);
        }
        // Stops on cancel or on any error code; end of stream leaves len at -1.
        while (!isCancelled() && !isErrored()) {
          len = inputStream.read(buffer);
          if (len == -1) {
            break;
          }

          randomAccessFile.write(buffer, 0, len);

          mDownloadSize += len;
          onDownloadProgress();
        }
        // With no declared length, a stream that ended normally sets the total to the bytes
        // received, so isComplete() can succeed.
        if (len == -1 && length < 0) {
          mTotalSize = mDownloadSize;
        }
        if (DEBUG) {
          debug("download end reading data songId=" + mSongId
              + " mCancelled=" + mCancelled);
        }
      } while (false);
    } catch (MalformedURLException e) {
      e.printStackTrace();
      error("IOException " + e + " songId=" + mSongId);
      mErrorCode = -8;
      mErrorMessage = e.toString();
    } catch (IOException e) {
      e.printStackTrace();
      error("IOException " + e + " songId=" + mSongId);
      mErrorCode = -8;
      mErrorMessage = e.toString();
    } catch (Throwable e) {
      e.printStackTrace();
      error("Throwable " + e + " songId=" + mSongId);
      if (MiscUtils.noFreeSpace(mTotalSize * 3)) {
        mErrorCode = -10;
        mErrorMessage = "Not have enough storage";
      } else {
        mErrorCode = -99;
        mErrorMessage = e.toString();
      }
    } finally {
      // Runs on every exit from the try, so the file, the stream and the connection are released
      // even after a break or an exception.
      forceClose(randomAccessFile);
      forceClose(inputStream);
      if (httpURLConnection != null) {
        httpURLConnection.disconnect();
      }
    }

    // Runs after every download attempt, including cancelled or failed ones, and never throws.
    downloadLyric();

    mRunning = false;

    if (DEBUG) {
      debug("download download is finish songId=" + mSongId + " mCancelled="
          + mCancelled);
    }

    // On failure the temp file is deleted, so a later run starts from byte zero instead of
    // resuming.
    if (isComplete()) {
      renameTempFile();
      onDownloadSuccess();
    } else {
      deleteTempfile();
      if (isCancelled()) {
        onDownloadCancelled();
      } else {
        // Catches endings where no code was set, e.g. the stream closed at 600000 of 1000000
        // bytes.
        if (mErrorCode == 0) {
          mErrorCode = -8;
          mErrorMessage = "Download incomplete";
        }
        onDownloadError(mErrorCode, mErrorMessage);
      }
    }

    return isComplete();
  }

  /**
   * Sends an open-ended range, e.g. 300000 bytes on disk gives "bytes=300000-".
   */
  private void checkDownloadRange(HttpURLConnection httpURLConnection) {
    long range = getRange();
    if (DEBUG) {
      debug("checkDownloadRange() range=: " + range + " url="
          + httpURLConnection.getURL());
    }

    if (range > 0) {
      httpURLConnection.setRequestProperty(RANGE, "bytes=" + range + "-");
    }
  }

  /**
   * A non-empty temp file sets both the downloaded and the resumed size to its length; otherwise
   * the current downloaded size is returned unchanged.
   */
  private long getRange() {
    long length = getTempfileSize();

    if (length > 0) {
      mDownloadSize = length;
      mResumedSize = length;
    }

    return mDownloadSize;
  }

  /**
   * File.length() returns 0 for a missing file, which getRange() treats as nothing to resume.
   */
  private long getTempfileSize() {
    final File file = new File(mCacheDir, mTempFileName);
    return file.length();
  }

  /**
   * Returns 0 when the final file does not exist.
   */
  private long getFileSize() {
    final File file = new File(mCacheDir, mFileName);
    return file.length();
  }

  /**
   * check cache file exists, returns its length
   */
  private long checkFileExists() {
    long length = getFileSize();
    if (length > 0) {
      mTotalSize = length;
      mDownloadSize = length;
    }

    return length;
  }

  private File getCacheFile() {
    return new File(mCacheDir, mFileName);
  }

  /**
   * get cahce's temp file->*.tmp
   */
  private File getTempFile() {
    return new File(mCacheDir, mTempFileName);
  }

  /**
   * delete cache's temp file->*.tmp
   */
  private void deleteTempfile() {
    File file = getTempFile();
    if (file.exists() && file.isFile()) {
      file.delete();
    }

    if (DEBUG) {
      debug("deleteTempfile() songId=" + mSongId);
    }
  }

  private void deleteFile() {
    File file = getCacheFile();
    if (file.exists() && file.isFile()) {
      file.delete();
    }

    if (DEBUG) {
      debug("deleteFile() songId=" + mSongId);
    }
  }

  /**
   * after download completes rename it
   */
  private void renameTempFile() {
    final File from = getTempFile();
    final File to = getCacheFile();
    // Moves the file only when the temp file has data; if only an existing final file is present,
    // it is kept as it is.
    if (from.exists() && from.length() > 0) {
      from.renameTo(to);
    }

    if (DEBUG) {
      debug("renameTempFile() songId=" + mSongId);
    }
  }

  private String getTimeStamp() {
    double date = System.currentTimeMillis();
    return String.valueOf(date);
  }

  /**
   * Both sizes must be positive and equal; an unresolved unknown length (-1) never counts as
   * complete.
   */
  private boolean isComplete() {
    return mTotalSize > 0 && mDownloadSize > 0 && mDownloadSize == mTotalSize;
  }

  @SuppressWarnings("unused")
  private String downloadAsString(final String downloadUrl) {
    String retString = null;
    HttpURLConnection httpURLConnection = null;
    BufferedInputStream inputStream = null;
    ByteArrayOutputStream baos = null;
    byte[] buffer = new byte[2048];

    try {
      httpURLConnection = NetworkUtils.getHttpConnection(downloadUrl);
      httpURLConnection.connect();

      int statusCode = httpURLConnection.getResponseCode();
      if (statusCode != 200) {
        return null;
      }

      baos = new ByteArrayOutputStream();

      inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
      int readCount = 0;
      while ((readCount = inputStream.read(buffer)) != -1) {
        baos.write(buffer, 0, readCount);
      }

      baos.flush();

      retString = baos.toString("UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (httpURLConnection != null) {
        httpURLConnection.disconnect();
      }
      forceClose(inputStream);
      forceClose(baos);
    }

    return retString;

  }

  /**
   * Fetches lyrics by song id and SSID only when the file cache has no entry under the song's
   * lyric key, and stores their JSON; any exception is printed and ignored.
   */
  private void downloadLyric() {
    final SongInfo song = mSongInfo;
    if (song != null && song.getSong() != null) {
      final String sid = song.getSongId();
      final String ssid = song.getSSID();
      try {
        if (!FileCache.has(mContext, Utils.getLyricKey(sid))) {
          final Lyric lyric = FmApp.getFmApi(mContext).getLyric(sid, ssid);
          if (lyric != null) {
            FileCache.set(mContext, Utils.getLyricKey(sid), lyric.jsonString());
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Accepts null and prints close failures instead of throwing, so cleanup continues with the next
   * resource.
   */
  private void forceClose(Closeable closeable) {
    try {
      if (closeable != null) {
        closeable.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Marks the song as not cached with state 2 before any check runs, then notifies the callback.
   */
  private void onDownloadStart() {
    mSongInfo.setCached(false);
    mSongInfo.setState(2);

    if (mCallback != null) {
      mCallback.onDownloadStart(mChannel, mSongInfo);
    }
  }

  public float getDownloadProgress() {
    return mSchedule;
  }

  /**
   * Example: 250000 of 1000000 bytes logs "25%" and sets mSchedule to 0.25; an unknown total logs
   * "--" and sets it to 0. Each report also pushes the byte count to the OfflineManager singleton.
   */
  private void onDownloadProgress() {
    final long now = System.currentTimeMillis();
    if (now - lastUpdateTime > MIN_UPDATE_TIME) {
      lastUpdateTime = now;
      String progress = null;
      if (mTotalSize > 0) {
        progress = (mDownloadSize * 100) / mTotalSize + "%";
      } else {
        progress = "--";
      }

      mSchedule = mTotalSize > 0 ? (float) mDownloadSize / mTotalSize : 0;
      NLog.d(TAG, "schedule:" + mSchedule);

      OfflineManager.getInstance().setDownloadSize(mDownloadSize);
      String dSize = getHumanReadableByteCount(mDownloadSize);

      if (DEBUG) {
        debug("[SID:" + mSongId + "] " + mSongInfo.getArtistName() + " - "
            + mSongInfo.getSongName() + " [ " + progress + " " + dSize
            + " ] channel=" + mChannel);
      }
    }
  }

  /**
   * Records the sizes and the final file's path, marks the song cached and offline with state 1,
   * then notifies the callback.
   */
  private void onDownloadSuccess() {
    mSongInfo.setDownloadSize(mDownloadSize);
    mSongInfo.setTotalSize(mTotalSize);

    mSongInfo.setPath(new File(mCacheDir, mFileName).toString());
    mSongInfo.setCached(true);
    mSongInfo.setOffline(true);
    mSongInfo.setState(1);

    String dSize = getHumanReadableByteCount(mDownloadSize);
    String tSize = getHumanReadableByteCount(mTotalSize);
    if (DEBUG) {
      debug("onDownloadSuccess  mDownloadSize:" + dSize + " mTotalSize:" + tSize
          + " songId=" + mSongId + " channel=" + mChannel);
    }

    if (mCallback != null) {
      mCallback.onDownloadSuccess(mChannel, mSongInfo);
    }
  }

  /**
   * Records the sizes reached, returns the song to not cached with state 0, and notifies the
   * callback without an error code.
   */
  private void onDownloadCancelled() {
    mSongInfo.setDownloadSize(mDownloadSize);
    mSongInfo.setTotalSize(mTotalSize);

    mSongInfo.setCached(false);
    mSongInfo.setState(0);

    String dSize = getHumanReadableByteCount(mDownloadSize);
    String tSize = getHumanReadableByteCount(mTotalSize);
    String progress = "--";
    if (mTotalSize > 0) {
      progress = (mDownloadSize * 100) / mTotalSize + "%";
    }
    if (DEBUG) {
      debug("onDownloadCancelled  mTotalSize:" + tSize + " mDownloadSize="
          + dSize + " progress is " + progress);
      debug("onDownloadCancelled mErrorCode=" + mErrorCode
          + " mErrorMessage:" + mErrorMessage);
    }

    if (mCallback != null) {
      mCallback.onDownloadCancelled(mChannel, mSongInfo);
    }
  }

  /**
   * Same reset as a cancel, but passes the given code and message on to the callback.
   */
  private void onDownloadError(int errorCode, String errorMessage) {
    mSongInfo.setDownloadSize(mDownloadSize);
    mSongInfo.setTotalSize(mTotalSize);

    mSongInfo.setCached(false);
    mSongInfo.setState(0);

    String dSize = getHumanReadableByteCount(mDownloadSize);
    String tSize = getHumanReadableByteCount(mTotalSize);
    String progress = "--";
    if (mTotalSize > 0) {
      progress = (mDownloadSize * 100) / mTotalSize + "%";
    }
    if (DEBUG) {
      debug("onDownloadError  mTotalSize:" + tSize + " mDownloadSize="
          + dSize + " progress is " + progress);
      debug("onDownloadError mErrorCode=" + mErrorCode + " mErrorMessage:"
          + mErrorMessage);
    }

    if (mCallback != null) {
      mCallback.onDownloadError(mChannel, mSongInfo, errorCode, errorMessage);
    }
  }

  private static String getHumanReadableByteCount(long bytes) {
    return StringUtils.getHumanReadableByteCount(bytes);
  }

}
