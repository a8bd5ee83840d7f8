/*
 * Receives a song's state changes with error message and playlist id, and its progress.
 */
package com.talderex.radio.downloader;

import com.talderex.radio.model.OfflineSong;

public interface DownloadCallback {

    public void onDownloadStateChanged(OfflineSong song, String errorMessage, int playListId);

    public void onDownloadUpdateProgress(OfflineSong song);
}
