/*
 * Downloads ad APK files over HTTP into an app-specific folder, tracks each running download, and
 * launches the system installer. startDownload copies the caller's info into a RunInfo, adds it to
 * mRunningInfos and starts a background task. Progress and start events reach listeners through
 * AdHandler, while the task callbacks call them directly on the outcome and then drop the RunInfo.
 * The state moves from 0 (queued) to 1 (streaming) and ends at 2 (cancelled), 3 (failed) or 4
 * (complete). installApk records the ad so installedApkSuccess can later report the install.
 */
package com.talderex.radio.ui.fragment.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.talderex.radio.FMApp;
import com.talderex.radio.utils.LogUtils;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskBuilder;
import com.mcxiaoke.next.task.TaskFuture;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads and install apks for ads.
 */

public class AdDownloadManager {

    private static final String TAG = "AdDownloadManager";
    private static final String AD_DOWNLOAD_DIR = "douban_ad_download";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AdDownloadManager sInstance;

    /**
     * Created on the thread that first builds the manager, so its messages are handled on that
     * thread's looper.
     */
    private final AdHandler mHandler = new AdHandler();
    /**
     * Created lazily by startDownload; entries leave it when their task finishes, fails or is
     * cancelled.
     */
    private List<RunInfo> mRunningInfos;
    private List<AdDownloadListener> mListeners;
    private AdDownloadInstallListener mAdDownloadListener = new AdDownloadInstallListener();
    /**
     * Ads handed to installApk that installedApkSuccess has not yet matched.
     */
    private List<AdDownloadData> mInstallAds = new ArrayList<>();

    public interface AdDownloadListener {
        /**
         * Any status update.
         */
        void onAdDownloadStatusChanged(DownloadInfo info, File file, String errMsg);

        /**
         * Download progress update.
         */
        void onAdDownloadProgressChanged(DownloadInfo info);
    }

    /**
     * Pairs a download's info with its task future; equality follows DownloadInfo.equals, which
     * lets mRunningInfos.remove find the entry.
     */
    static class RunInfo {
        public DownloadInfo downloadInfo;
        public TaskFuture future;
        public RunInfo(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
            // Resets progress so a copied info starts at state 0 with nothing downloaded.
            this.downloadInfo.state = 0;
            this.downloadInfo.downloadSize = 0;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj instanceof RunInfo) {
                RunInfo r = (RunInfo)obj;
                return this.downloadInfo.equals(r.downloadInfo);
            }

            return false;
        }
    }

    public static AdDownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (AdDownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new AdDownloadManager();
                }
            }
        }
        return sInstance;
    }

    private AdDownloadManager() {
        // The manager's own listener is registered first, so mListeners and the handler's
        // reference to it exist from construction on.
        addListener(mAdDownloadListener);
    }

    public boolean startDownload(final Context context, final DownloadInfo info) {
        if (!isValidInfo(info)) {
            return false;
        }

        // Only states 0 and 1 block a restart; a finished, failed or cancelled entry has already
        // left the running list.
        if (isDownloading(info)) {
            // Do not download again.
            return false;
        }

        // report download start
        List<String> startDownloadTrackUrls = info.getStartDownloadTrackUrls();
        List<String> trackUrls =
                FeedAdUtils.replaceClickInfos(info.clickInfo, startDownloadTrackUrls);
        AdUtils.reportAdUrls(trackUrls);


        // A fresh copy is tracked, so later state and size changes land on this copy and not on
        // the caller's object; lookups still match it through equals.
        final DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.apkSize = info.apkSize;
        downloadInfo.state = info.state;
        downloadInfo.downloadSize = info.downloadSize;
        downloadInfo.downloadStatus = info.downloadStatus;
        downloadInfo.downloadUrl = info.downloadUrl;
        downloadInfo.finishDownloadTrackUrls = info.getEndDownloadTrackUrls();
        downloadInfo.installTrackUrls = info.getEndInstallTrackUrls();
        downloadInfo.startInstallTrackUrls = info.getStartInstallTrackUrls();
        downloadInfo.appName = info.appName;
        downloadInfo.packageName = info.packageName;
        downloadInfo.source = info.source;
        downloadInfo.clickInfo = info.clickInfo;

        final RunInfo runInfo = new RunInfo(downloadInfo);
        // The callable streams the body to disk in the background and the callback reacts to its
        // outcome; this manager is passed as the task's caller.
        TaskFuture future = runInfo.future = TaskBuilder.create(new Callable<File>() {
            @Override
            public File call() throws Exception {
                Response response = null;
                InputStream input = null;
                OutputStream output = null;
                File file = null;

                try {
                    long lastUpdate = System.currentTimeMillis();
                    Request.Builder builder = new Request.Builder()
                            .url(runInfo.downloadInfo.downloadUrl);
                    // A new OkHttpClient is made per download; execute blocks until the response
                    // headers arrive.
                    response = new OkHttpClient().newCall(builder.build()).execute();

                    LogUtils.d(TAG, "start download, future isCancelled=" + runInfo.future.isCancelled());
                    // A non-2xx response, or a cancel before streaming starts, returns a null
                    // file, which onTaskSuccess treats as a failure.
                    if (!response.isSuccessful() || runInfo.future.isCancelled()) {
                        return file;
                    }

                    runInfo.downloadInfo.state = 1;
                    // The same URL always maps to the same file, and append false overwrites any
                    // earlier partial copy.
                    file = getDownloadFile(context, runInfo.downloadInfo);
                    output = new FileOutputStream(file, false);
                    // contentLength is -1 when the server sends no length.
                    runInfo.downloadInfo.apkSize = response.body().contentLength();

                    input = new BufferedInputStream(response.body().byteStream());
                    byte[] buffer = new byte[4096];
                    int n = 0;
                    // Each chunk of up to 4096 bytes is written and counted; a cancel stops the
                    // loop before the next write.
                    while ((n = input.read(buffer)) != -1) {
                        if (runInfo.future.isCancelled()) {
                            LogUtils.d(TAG, "future cancel");
                            break;
                        }
                        output.write(buffer, 0, n);
                        runInfo.downloadInfo.downloadSize += n;
                        // Progress messages are throttled to at most one per second; e.g. with
                        // chunks arriving every 200 ms, about every fifth chunk posts one.
                        if (System.currentTimeMillis() - lastUpdate >= 1000) {
                            updateDownloadProgress(runInfo);
                            lastUpdate = System.currentTimeMillis();
                        }
                    }

                    if (!runInfo.future.isCancelled()) {
                        // With an unknown length, the bytes actually read become the size; e.g.
                        // contentLength -1 and 52,000 bytes read give apkSize 52,000, so the later
                        // length check passes.
                        if (runInfo.downloadInfo.apkSize < 0) {
                            runInfo.downloadInfo.apkSize = runInfo.downloadInfo.downloadSize;
                        }
                        // Setting downloadSize to apkSize makes the final progress event report
                        // completion.
                        runInfo.downloadInfo.downloadSize = runInfo.downloadInfo.apkSize;
                        updateDownloadProgress(runInfo);
                    }
                    output.flush();
                } finally {
                    // Runs on every path, including the early return and exceptions, so the
                    // response and both streams get closed.
                    if (response != null) {
                        response.close();
                    }
                    forceClose(input);
                    forceClose(output);
                }

                return file;
            }
        }, new SimpleTaskCallback<File>() {
            @Override
            public void onTaskSuccess(File f, Bundle data) {
                // Success needs an existing file whose length equals the expected size; a null,
                // missing or truncated file ends in state 3.
                if (f == null || !f.exists() || f.length() != downloadInfo.apkSize) {
                    runInfo.downloadInfo.state = 3;
                    LogUtils.d(TAG, "download ad apk failed, url=" +
                            runInfo.downloadInfo.downloadUrl);
                    updateStateInfo(runInfo, null, null);
                } else {
                    runInfo.downloadInfo.state = 4;
                    LogUtils.d(TAG, "download ad apk success, path=" + f.getAbsolutePath());
                    updateStateInfo(runInfo, f, null);
                    // End-of-download tracking is reported only for a complete file.
                    List<String> endDownloadTrackUrls = downloadInfo.getEndDownloadTrackUrls();
                    List<String> trackUrls =
                            FeedAdUtils.replaceClickInfos(downloadInfo.clickInfo, endDownloadTrackUrls);
                    AdUtils.reportAdUrls(trackUrls);
                }
                // Each outcome removes the entry, which lets the same URL be downloaded again.
                mRunningInfos.remove(runInfo);
            }

            @Override
            public void onTaskFailure(Throwable e, Bundle data) {
                runInfo.downloadInfo.state = 3;
                LogUtils.d(TAG, "download ad apk failed, url=" +
                        runInfo.downloadInfo.downloadUrl);
                updateStateInfo(runInfo, null, null);
                mRunningInfos.remove(runInfo);
            }

            @Override
            public void onTaskCancelled(String s, Bundle data) {
                runInfo.downloadInfo.state = 2;
                LogUtils.d(TAG, "download ad apk canceld, url=" +
                        runInfo.downloadInfo.downloadUrl);
                // A cancel resets the counted bytes to zero before listeners are told.
                runInfo.downloadInfo.downloadSize = 0;
                updateStateInfo(runInfo, null, null);
                mRunningInfos.remove(runInfo);
            }

            @Override
            public void onTaskFinished(String s, Bundle data) {
                LogUtils.d(TAG, "future onTaskFinished");
            }
        }, this).build();
        // The entry is added before start so the task callbacks and isDownloading can find it.
        if (mRunningInfos == null) {
            mRunningInfos = new ArrayList<>();
        }
        mRunningInfos.add(runInfo);
        // Posts a start event through the handler so listeners first see state 0.
        updateRunning(runInfo);
        future.start();
        return true;
    }

    /**
     * Close errors are only printed, so cleanup in the finally block does not replace the
     * download's own result or exception.
     */
    private void forceClose(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * startDownload and every public lookup reject a null info or an empty URL.
     */
    private boolean isValidInfo(DownloadInfo info) {
        return info != null && !TextUtils.isEmpty(info.downloadUrl);
    }

    /**
     * Calls the listeners directly from the task callbacks; f is non-null only for state 4.
     */
    private void updateStateInfo(RunInfo runInfo, File f, String errMsg) {
        if (mListeners == null) {
            return;
        }

        for (AdDownloadListener l : mListeners) {
            l.onAdDownloadStatusChanged(runInfo.downloadInfo, f, errMsg);
        }
    }

    /**
     * The same RunInfo object is posted each time, so a listener reads the values current when the
     * message is handled, not a snapshot.
     */
    private void updateDownloadProgress(RunInfo runInfo) {
        Message m = mHandler.obtainMessage(AdHandler.MSG_DOWNLOAD_PROGRESS);
        m.obj = runInfo;
        mHandler.sendMessage(m);
    }

    private void updateRunning(RunInfo runInfo) {
        Message m = mHandler.obtainMessage(AdHandler.MSG_DOWNLOAD_PROGRESS_START);
        m.obj = runInfo;
        mHandler.sendMessage(m);
    }

    /**
     * Cancels the running download.
     * @param info The info.
     * @return true to cancel successfully, false to failed.
     */
    public boolean cancelDownload(DownloadInfo info) {
        if (!isValidInfo(info)) {
            return false;
        }
        if (mRunningInfos == null) {
            return false;
        }

        // The first entry whose info equals the argument is cancelled; the result is whatever the
        // future's cancel returns.
        for (RunInfo r : mRunningInfos) {
            if (r.downloadInfo.equals(info)) {
                return r.future.cancel();
            }
        }

        return false;
    }

    /**
     * Returns the tracked copy, whose state and downloadSize change as the task runs, or null when
     * no running entry matches.
     */
    public DownloadInfo getRunDownloadInfo(DownloadInfo info) {
        if (!isValidInfo(info)) {
            return null;
        }

        if (mRunningInfos == null) {
            return null;
        }

        for (RunInfo r : mRunningInfos) {
            if (r.downloadInfo.equals(info)) {
                return r.downloadInfo;
            }
        }

        return null;
    }

    /**
     * Checks if the info is downloading.
     * @param info The info.
     * @return true for yes, false for no.
     */
    public boolean isDownloading(DownloadInfo info) {
        if (!isValidInfo(info)) {
            return false;
        }

        if (mRunningInfos == null) {
            return false;
        }

        for (RunInfo r : mRunningInfos) {
            // states 0 and 1 mean the download is still in progress
            if (r.downloadInfo.equals(info) &&
                    (r.downloadInfo.state == 1 ||
                    r.downloadInfo.state == 0)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Names the file by the URL's hashCode plus the extension of its last path segment; e.g. path
     * /files/app.apk gives .apk, while /v1.2/app has its last dot before the last slash and falls
     * back to .apk.
     */
    private File getDownloadFile(Context context, DownloadInfo info) {
        String fileName = String.valueOf(info.downloadUrl.hashCode());
        Uri uri = Uri.parse(info.downloadUrl);
        String s = uri.getPath();
        int i = s == null ? -1 : s.lastIndexOf(".");
        String suffix = ".apk";
        if (i > 0 && i > s.lastIndexOf('/')) {
            suffix = s.substring(i);
        }
        fileName += suffix;
        return new File(ensureDirs(context), fileName);
    }

    private File ensureDirs(Context context) {
        // Files go into a subfolder of the app's own external downloads directory.
        File dir = new File(context.getExternalFilesDir(
                Environment.DIRECTORY_DOWNLOADS), AD_DOWNLOAD_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The first call creates the list and gives the handler a weak reference to that same object,
     * so the handler sees later adds and removes, and the manager's strong field keeps it alive.
     * Duplicates are ignored.
     */
    public void addListener(AdDownloadListener l) {
        if (mListeners == null) {
            mListeners = new ArrayList<>();
            mHandler.setAdDownloadListeners(mListeners);
        }
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public void removeListener(AdDownloadListener l) {
        if (mListeners != null) {
            mListeners.remove(l);

            // With no listeners left, pending progress and start messages are dropped; the
            // manager's own listener keeps the list non-empty unless it is removed too.
            if (mListeners.size() == 0) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * packageName may be a bare name or carry a package: prefix; e.g. both a.b and package:a.b
     * match an ad whose packageName is a.b.
     */
    public void installedApkSuccess(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Iterator<AdDownloadData> iter = mInstallAds.iterator();
        while (iter.hasNext()) {
            AdDownloadData data = iter.next();
            if (data == null) {
                continue;
            }
            // Entries without a package name, or for another package, are skipped.
            if (data.getDownloadInfo().packageName == null ||
                    !(packageName.equals(data.getDownloadInfo().packageName) ||
                    packageName.equals("package:" + data.getDownloadInfo().packageName))) {
                continue;
            }

            List<String> endInstallTrackUrls = data.getDownloadInfo().getEndInstallTrackUrls();
            List<String> trackUrls =
                    FeedAdUtils.replaceClickInfos(data.getDownloadInfo().clickInfo,
                            endInstallTrackUrls);
            AdUtils.reportAdUrls(trackUrls);
            AdNotificationUtilsKt.completeInstallDownload(FMApp.getFMApp(), data);

            // Each matching entry is reported once and then removed through the iterator, the
            // supported way to delete during this loop.
            iter.remove();
        }
    }

    /**
     * Delivers queued progress and start events to the listener list; if the weak reference was
     * never set or has been cleared, the message is ignored.
     */
    static class AdHandler extends Handler {
        public static final int MSG_DOWNLOAD_PROGRESS = 0;
        public static final int MSG_DOWNLOAD_PROGRESS_START = 1;

        private WeakReference<List<AdDownloadListener>> listeners;

        public AdHandler() {
        }

        public void setAdDownloadListeners(List<AdDownloadListener> listeners) {
            this.listeners = new WeakReference<>(listeners);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DOWNLOAD_PROGRESS) {
                if (listeners == null || listeners.get() == null) {
                    return;
                }
                List<AdDownloadListener> l = listeners.get();
                RunInfo r = (RunInfo) msg.obj;
                for (AdDownloadListener ll : l) {
                    ll.onAdDownloadProgressChanged(r.downloadInfo);
                }
            } else if (msg.what == MSG_DOWNLOAD_PROGRESS_START) {
                if (listeners == null || listeners.get() == null) {
                    return;
                }
                List<AdDownloadListener> l = listeners.get();
                RunInfo r = (RunInfo) msg.obj;
                for (AdDownloadListener ll : l) {
                    ll.onAdDownloadStatusChanged(r.downloadInfo, null, null);
                }
            }
        }
    }

    /**
     * Reports start-install tracking and records the ad in the manager so installedApkSuccess can
     * report the finished install later, then opens the system installer for the stored APK file.
     */
    static void installApk(Context context, AdDownloadData info) {
        List<String> startInstallTrackUrls = info.getDownloadInfo().getStartInstallTrackUrls();

        // report install start
        List<String> trackUrls
                = FeedAdUtils.replaceClickInfos(info.getDownloadInfo().clickInfo, startInstallTrackUrls);
        AdUtils.reportAdUrls(trackUrls);
        AdDownloadManager.getInstance().mInstallAds.add(info);
        LogUtils.d(TAG, "ad install apk, file=" + info.getPrevApkFile().getAbsolutePath());
        try {
            Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider",
                        info.getPrevApkFile());
                install.setData(uri);
            } else {
                install.setData(Uri.fromFile(info.getPrevApkFile()));
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // NEW_TASK is set in both branches so a non-activity context can start the installer;
            // a missing installer activity is ignored.
            context.startActivity(install);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * On Android O and later, when the app may not install from unknown sources, this opens the
     * install-request intent and returns false; otherwise, including on older versions, it returns
     * true and the caller may install.
     */
    static boolean requestInstallApk(Context context, AdDownloadData info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!context.getPackageManager().canRequestPackageInstalls()) {
                try {
                    context.startActivity(getRequestInstallApkIntent(context, info));
                } catch (ActivityNotFoundException e) {
                }
                return false;
            }
        }
        return true;
    }

    static Intent getRequestInstallApkIntent(Context context, AdDownloadData info) {
        // ACTION_VIEW with the APK MIME type, using the same choice between a file URI and a
        // content URI as installApk.
        Intent requestInstall = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            requestInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider",
                    info.getPrevApkFile());
            requestInstall.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            requestInstall.setDataAndType(Uri.fromFile(info.getPrevApkFile()),
                    "application/vnd.android.package-archive");
            requestInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return requestInstall;
    }
}
