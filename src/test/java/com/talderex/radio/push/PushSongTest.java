package com.talderex.radio.push;

import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Map;

/** A song pushed to the device is fetched by its id and taken offline. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushSongTest {

    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    public void pushedSongIsTakenOffline() throws Exception {
        FMApp app = Jobs.start();
        Jobs.signIn(app, "fan");
        new XiaoMiMessageReceiver().onReceivePassThroughMessage(app, new MiPushMessage("",
                Map.of("uuid", "m1", "intent_uri", "https://douban.fm/?start=1005g1a4eg0")));
        DownloaderManagerNew downloads = app.getDownloaderManagerNew();
        Jobs.waitUntil(() -> downloads.isSongInDownloadQueue("1005") || downloads.isSongDownloaded("1005"));
        // the song cache outlives the test: leave no download queued behind
        for (OfflineSong song : new ArrayList<>(downloads.getUnCompletedSongs())) {
            downloads.removeSong(song);
        }
        Jobs.waitUntil(() -> !downloads.isSongInDownloadQueue("1005"));
    }
}
