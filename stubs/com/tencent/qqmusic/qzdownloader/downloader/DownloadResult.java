/*
 * Stand-in for the downloader SDK's result of one download: the file, its status (why it failed)
 * and the transfer report.
 */
package com.tencent.qqmusic.qzdownloader.downloader;

public class DownloadResult {
    public static final int FAIL_NETWORK = 1;
    public static final int FAIL_HTTP = 2;
    public static final int FAIL_FILE = 3;

    public static class Status {
        /** 0 when it succeeded, else one of the FAIL_ codes. */
        public int failReason;
        public int httpCode;
    }

    private final String path;
    private final Status status = new Status();
    private final DownloadReport report;

    public DownloadResult(String path, DownloadReport report) {
        this.path = path;
        this.report = report;
    }

    public String getPath() {
        return path;
    }

    public Status getStatus() {
        return status;
    }

    public DownloadReport getReport() {
        return report;
    }
}
