/*
 * Signs in user 42 through RuntimeTestApp and points the CGI config at a local stub server that
 * serves one song entity. The test then starts that song on the player manager and polls the
 * notification feature's view model until it publishes a song state. It checks that the title is
 * the stub's name and that the song key is the requested one. setUp starts a fresh server for each
 * test and tearDown unsets the CGI server before stopping it.
 */
package com.tencent.blackkey.backend.adapters.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ViewModelStore;

import com.google.gson.JsonObject;
import com.tencent.blackkey.backend.adapters.modular.RuntimeTestApp;
import com.tencent.blackkey.backend.adapters.playback.PlaySongInfoEventManager;
import com.tencent.blackkey.backend.frameworks.media.MediaConfig;
import com.tencent.blackkey.backend.frameworks.media.StartPlayRequest;
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager;
import com.tencent.blackkey.backend.frameworks.statistics.path.PlayExtraInfo;
import com.tencent.blackkey.backend.userdata.UserFavSongManager;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.frontend.usecases.media.notification.NotificationFeature;
import com.tencent.blackkey.frontend.usecases.media.notification.PlaySongState;
import com.tencent.blackkey.frontend.usecases.media.notification.PlayerViewModel;
import com.tencent.component.song.SongId;
import com.tencent.component.song.SongInfo;
import com.tencent.component.song.definition.SongType;
import com.tencent.qqmusiccommon.appconfig.CgiConfig;
import com.tencent.qqmusiccommon.cgi.stub.CgiStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;

import dordara.paradox.data.entity.PlayMediaInfo;
import dordara.paradox.modules.media.list.AppendMode;
import dordara.paradox.modules.media.list.RepeatMode;
import dordara.paradox.modules.media.list.ShiftMode;

/** The play notification's model (the app's NotificationFeature) shows the song that the player plays, named as the catalogue names it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RuntimeTestApp.class)
public class NotificationAdapterTest {
    private CgiStubServer server;
    private RuntimeContext runtime;

    @Before
    public void setUp() throws Exception {
        // Robolectric's media player needs media info for any source it is given; every source
        // here gets a 1000 ms duration and no preparation delay, so playback can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The server's base URL is read back after start, so the test needs no fixed address.
        server = new CgiStubServer().start(0);
        CgiConfig.setServer(server.baseUrl());
        // The player, song-info event and favourite managers are destroyed and made again after
        // the UserManager, so they follow user 42's session rather than one left in the process by
        // an earlier test.
        runtime = RuntimeTestApp.signIn("42", IAudioMediaPlayManager.class, PlaySongInfoEventManager.class, UserFavSongManager.class);
    }

    @After
    public void tearDown() {
        // Unset before the stop, so no later request in this process goes to the stopped server.
        CgiConfig.setServer(null);
        server.stop();
    }

    @Test
    public void theSongPlayedShowsWithItsCatalogueName() throws Exception {
        // The entity's id and type match the SongInfo built below (3001, NORMAL), so a lookup of
        // the played song finds it; its name is the title the assertion expects.
        JsonObject entity = new JsonObject();
        entity.addProperty("id", 3001L);
        entity.addProperty("type", SongType.NORMAL.getValue());
        entity.addProperty("mid", "mid3001");
        entity.addProperty("name", "Night Drive");
        server.putSong(entity);
        IAudioMediaPlayManager player = runtime.getManager(IAudioMediaPlayManager.class);
        ViewModelStore store = new ViewModelStore();
        // The test owns the store, so clearing it at the end releases the model.
        PlayerViewModel model = runtime.getConfig(NotificationFeature.class, null).createViewModel(() -> store);

        SongId id = new SongId(new SongInfo(3001L, SongType.NORMAL));
        // The song id goes through the MediaConfig's song-id URI and back into a PlayMediaInfo.
        PlayMediaInfo media = PlayMediaInfo.Companion.fromUri(runtime.getConfig(MediaConfig.class, null).songIdUri().toUri(id), null);
        // Replace mode makes this one item the whole play list.
        player.mediaRequest(new StartPlayRequest(6L, Collections.singletonList(media), RepeatMode.list, ShiftMode.ordered,
                AppendMode.replace, true, 0, new PlayExtraInfo(), null, null, "list"));
        // Up to 100 rounds of 50 ms (about 5 s). Each round idles the main looper so posted
        // updates reach the model, and the loop stops as soon as a state appears.
        for (int i = 0; i < 100 && model.getSongState().getValue() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        PlaySongState shown = model.getSongState().getValue();
        assertNotNull(shown);
        assertEquals("Night Drive", shown.getInfo().getTitle());
        // Ids are compared by key, not as objects.
        assertEquals(id.getKey(), shown.getInfo().getSongId().getKey());
        // ViewModelStore.clear calls the model's onCleared.
        store.clear();
    }
}
