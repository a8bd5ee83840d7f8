/*
 * Queues a list of red-heart songs for download through the app-wide downloader manager, and skips
 * null or empty lists.
 */
package com.talderex.radio.ui.fragment.main.redheart;

import com.talderex.radio.FMApp;
import com.talderex.radio.model.OfflineSong;

import java.util.List;

public class OfflineRedHeartUtil {

    public static void offlineRedHeartSongs(List<OfflineSong> allRedHeartSongs) {
        if(allRedHeartSongs != null && !allRedHeartSongs.isEmpty()) {
            FMApp.getFMApp().getDownloaderManagerNew().addRedHeartSongsToDownloadTask(allRedHeartSongs);
        }
    }
}
