package com.talderex.radio.push;

import static org.junit.Assert.assertEquals;
import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newview.utils.ThreadManager;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.UIUtils;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/** A song pushed to the device is fetched by its id and taken offline; the offline page counts it, and a tap on its row plays it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushSongTest {

    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    public void pushedSongIsTakenOffline() throws Exception {
        // every earlier start's download manager keeps a thread of the shared pool; a new process has a new pool
        Field pool = ThreadManager.class.getDeclaredField("threadPool");
        pool.setAccessible(true);
        pool.set(null, null);
        FMApp app = Jobs.start();
        Jobs.signIn(app, "fan");
        // as PlayActivity's init does; the host's StatFs reports no free space unless told
        app.getDownloaderManager().initDownloader();
        ShadowStatFs.registerStats(OfflineUtils.getMusicDirPath(app), 100_000, 100_000, 100_000);
        new XiaoMiMessageReceiver().onReceivePassThroughMessage(app, new MiPushMessage("",
                Map.of("uuid", "m1", "intent_uri", "https://douban.fm/?start=1005g1a4eg0")));
        DownloaderManagerNew downloads = app.getDownloaderManagerNew();
        Jobs.waitUntil(() -> downloads.isSongDownloaded("1005"));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the main screen binds the player service, as PlayActivity does
        Jobs.bind(app, MediaPlaybackService.class);
        ServiceUtils.bindToService(host, null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        UIUtils.startMyOfflineActivity(host, false, false);
        Activity page = Jobs.open(host);
        String title = downloads.getCompletedSongs().get(0).title;
        Jobs.waitUntil(() -> Jobs.shown(page).contains("已离线1首") && Jobs.shown(page).contains(title));
        ArrayList<View> row = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(row, title, View.FIND_VIEWS_WITH_TEXT);
        Jobs.tap(page, row.get(0));
        Jobs.waitUntil(ServiceUtils::isPlaying);
        assertEquals(MediaPlaybackService.PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE, app.getPlaybackListManager().getPlaybackListType());
        assertEquals("1005", ServiceUtils.getTrackId());
        // the song cache outlives the test: leave no song offline behind
        downloads.deleteSongs(new ArrayList<>(downloads.getCompletedSongs()));
    }
}
