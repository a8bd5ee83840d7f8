package com.talderex.radio.newdb;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.utils.UIUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** An album taken offline is queued song by song, and the offline page counts its songs as being taken offline. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OfflineTest {

    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    public void albumTakenOfflineIsQueued() throws Exception {
        FMApp app = Jobs.start();
        Jobs.signIn(app, "fan");
        // as the album page's offline button does
        Album album = app.getFmApi().getAlbumInfo("2000ga0");
        album.offlineSongs = Converter.convertSongListToOfflineSongList(album.songList);
        app.getDownloaderManagerNew().addAlbumToDownloadTask(album);
        Jobs.waitUntil(() -> app.getDownloaderManagerNew().getUnCompletedSongs().size() == 3);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UIUtils.startMyOfflineActivity(host, false, false);
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(page).contains("正在离线3首"));
    }
}
