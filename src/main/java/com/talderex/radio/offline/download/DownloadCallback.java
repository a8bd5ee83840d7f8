/*
 * Receives download events, progress updates and errors, each call carrying the affected
 * DownloadInfo and, for events and errors, an int code.
 */
package com.talderex.radio.offline.download;

public interface DownloadCallback {

    public void onDownloadEvent(DownloadInfo info, int eventCode);

    public void onDownloadProgress(DownloadInfo info);

    public void onDownloadError(DownloadInfo info, int errorCode, String errorMessage);

}
