package com.talderex.radio.service;

import com.talderex.fm.model.Songs;
import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.radio.offline.OfflineManager;
import com.talderex.radio.util.GAUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/** The older player's service: a song whose stream cannot be opened leaves the controls working. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RadioServiceTest {

    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    public void songWhoseStreamCannotBeOpenedGivesTheControlsBack() throws Exception {
        FMApp app = Jobs.start();
        Songs.Song song = new Songs.Song();
        song.sid = "1001";
        song.url = "http://127.0.0.1:9/audio/1001.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(song.url), new IOException("connection refused"));
        // the offline songs and the statistics the service uses, as the older app set them up at its start
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        OfflineManager.initialize(app);
        GAUtils.initializeGa(app);
        try {
            ServiceController<RadioService> service = Robolectric.buildService(RadioService.class).create();
            Radio radio = ReflectionHelpers.getField(service.get(), "radio");
            radio.getPlayer().play(song);
            // like, ban and skip work again, so the user can leave the song
            Jobs.waitUntil(() -> radio.mRadioState.canOp);
            service.destroy();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
