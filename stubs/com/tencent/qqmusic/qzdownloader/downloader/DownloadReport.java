/*
 * Stand-in for the downloader SDK's transfer report: where from, the answer, how much and how long.
 */
package com.tencent.qqmusic.qzdownloader.downloader;

public class DownloadReport {
    public String url;
    public int httpCode;
    public long downloadedSize;
    public long costTime;
}
