/*
 * On the IntentService worker thread, takes an offline heart song from the intent and either
 * deletes it through the downloader manager or updates its weight and like values there; intents
 * without a song are ignored.
 */
package com.talderex.radio.mediaplayer;

import android.app.IntentService;
import android.content.Intent;

import com.talderex.radio.FMApp;
import com.talderex.radio.manager.DownloaderManager;
import com.talderex.radio.model.OfflineHeartSong;
import com.talderex.radio.utils.LogUtils;

public class OfflineHeartService extends IntentService {

  public OfflineHeartService() {
    super(OfflineHeartService.class.getSimpleName());
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) {
      return;
    }

    OfflineHeartSong song = intent.getParcelableExtra("com.talderex.radio.extra_key");
    if (song == null) {
      return;
    }

    // A missing flag defaults to false, so intents without it update the song instead of deleting
    // it.
    boolean isRemove = intent.getBooleanExtra("com.talderex.radio.extra_key_1", false);

    DownloaderManager downloaderManager = FMApp.getFMApp().getDownloaderManager();

    if (isRemove) {
      downloaderManager.deleteHeartSong(song);
      LogUtils.d(
              "MediaPlaybackService",
              "删除离线红心歌曲，title:" + song.title + ", weight:" + song.weight);
    } else {
      downloaderManager.updateHeartWeight(song.sid, song.weight, song.like);
    }
  }
}
