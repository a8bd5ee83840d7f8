/*
 * Stand-in for the downloader SDK's listener-style interface (qzdownloader): a URL or a request
 * downloaded to a file, reported to a DownloadListener keyed by the URL. QZDownloader implements it.
 */
package com.tencent.qqmusic.qzdownloader.downloader;

import com.tencent.qqmusic.module.common.connect.RequestMsg;

public interface Downloader {
    interface DownloadListener {
        /** A listener that does not care about cancelling leaves this one out. */
        default void onDownloadCanceled(String url) {
        }

        void onDownloadFailed(String url, DownloadResult result);

        void onDownloadProgress(String url, long totalSize, long downloadedSize, long extra);

        void onDownloadSucceed(String url, DownloadResult result);
    }

    int download(String url, String path, DownloadListener listener);

    int download(RequestMsg msg, int priority, String path, DownloadListener listener);

    void cancel(int taskId);

    /** Stops the task and deletes what it wrote. */
    void abort(int taskId);
}
