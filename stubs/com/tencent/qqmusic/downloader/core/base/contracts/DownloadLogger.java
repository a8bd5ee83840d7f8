/*
 * Stand-in for the downloader SDK's log sink.
 */
package com.tencent.qqmusic.downloader.core.base.contracts;

public interface DownloadLogger {
    void i(String tag, String message);

    void e(String tag, String message, Throwable t);
}
