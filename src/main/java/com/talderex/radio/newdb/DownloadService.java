/*
 * Android service whose lifetime brackets the app's shared DownloaderManager. onCreate fetches the
 * manager and starts the downloader only when the list of incomplete heart songs is non-empty, and
 * onDestroy shuts the downloader down. Binding is not supported.
 */
package com.talderex.radio.newdb;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talderex.radio.FMApp;
import com.talderex.radio.manager.DownloaderManager;
import com.talderex.radio.model.OfflineHeartSong;

import java.util.List;

public class DownloadService extends Service {

    private String TAG = DownloadService.class.getSimpleName();
    private DownloaderManager downloaderManager;
    private List<OfflineHeartSong> unCompleteHeartSongs = null;

    @Override
    public void onCreate() {
        super.onCreate();
        iniComponent();
        if (unCompleteHeartSongs != null && unCompleteHeartSongs.size() != 0) {
            init();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void iniComponent() {
        downloaderManager = FMApp.getFMApp().getDownloaderManager();
    }

    public void init() {
        downloaderManager.initDownloader();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shutdown runs whether or not init started the downloader in onCreate.
        downloaderManager.shutDownDownloader();
    }
}
