/*
 * Stand-in for the downloader SDK's request interface (com.tencent.qqmusic.download): what the
 * app's download queue and first-piece cache call. QZDownloader implements it over HTTP.
 */
package com.tencent.qqmusic.download;

import com.tencent.qqmusic.module.common.connect.RequestMsg;

public interface Downloader {
    /** Starts downloading msg's URL to path; returns the request id, or -1 when none was made. */
    int download(RequestMsg msg, int priority, String path, DownloadCallback callback);

    /** Same as download: the request waits its turn among the others by priority. */
    int enqueue(RequestMsg msg, int priority, String path, DownloadCallback callback);

    void cancel(int requestId);
}
