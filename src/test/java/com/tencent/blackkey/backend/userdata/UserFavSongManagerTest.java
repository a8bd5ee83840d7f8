/*
 * Signs in user 42 against a local CGI stub server with a runtime built for UserFavSongManager and
 * SongRightRepository, then checks favourite writes and fetches. setUp points the CGI config at
 * the stub before the runtime is built, and tearDown resets the config before stopping the stub.
 * Writes go through the live manager, while isFavourite destroys that manager and asks a new one,
 * so each test fetches the manager again after calling it.
 */
package com.tencent.blackkey.backend.userdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.tencent.blackkey.backend.adapters.modular.RuntimeTestApp;
import com.tencent.blackkey.backend.songinfo.SongRightRepository;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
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

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A song that the signed-in user adds to the favourites is written to the favourites server, so that the list fetched
 * afresh has it; removing it takes it off again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RuntimeTestApp.class)
public class UserFavSongManagerTest {
    private CgiStubServer server;
    private RuntimeContext runtime;

    @Before
    public void setUp() throws Exception {
        server = new CgiStubServer().start(0);
        // This is set before signIn so the runtime and its managers are created with the stub
        // already configured.
        CgiConfig.setServer(server.baseUrl());
        runtime = RuntimeTestApp.signIn("42", UserFavSongManager.class, SongRightRepository.class);
    }

    @After
    public void tearDown() {
        CgiConfig.setServer(null);
        server.stop();
    }

    /** Whether the song is a favourite, as a manager made afresh (its list fetched from the server) says. */
    private boolean isFavourite(List<SongId> song) {
        runtime.destroyManager(UserFavSongManager.class);
        // Only the second value of the first result is read, which is the flag for the single song
        // in the list passed in.
        return runtime.getManager(UserFavSongManager.class).isUserFavSongBySongId(song).blockingGet().get(0).getSecond();
    }

    @Test
    public void aSongAddedGoesToTheServerAndRemovedLeavesIt() {
        JsonObject entity = new JsonObject();
        entity.addProperty("id", 2001L);
        entity.addProperty("type", SongType.NORMAL.getValue());
        entity.addProperty("mid", "mid2001");
        entity.addProperty("name", "Evening");
        // The song entity is put on the stub first, so the server knows id 2001 and its type, mid
        // and name before the song is checked or written.
        server.putSong(entity);
        List<SongId> song = Collections.singletonList(new SongId(new SongInfo(2001L, SongType.NORMAL)));
        // Before any write, a newly made manager must not report the song.
        assertFalse(isFavourite(song));

        UserFavSongManager favourites = runtime.getManager(UserFavSongManager.class);
        // A write result of 0 is required for ADD. After it, the same manager reports the song,
        // and so does a newly made one.
        assertEquals(0, (int) favourites.writeUserFavSong(new WriteFavRequest(song, UserFavSongManager.Operation.ADD)).blockingGet());
        assertTrue(favourites.isUserFavSongBySongId(song).blockingGet().get(0).getSecond());
        assertTrue(isFavourite(song));

        // The earlier reference belongs to the manager that isFavourite destroyed, so the runtime
        // is asked again before the remove.
        favourites = runtime.getManager(UserFavSongManager.class);
        assertEquals(0, (int) favourites.writeUserFavSong(new WriteFavRequest(song, UserFavSongManager.Operation.REMOVE)).blockingGet());
        assertFalse(isFavourite(song));
    }

    @Test
    public void aFetchLeftBeforeItsAnswerDoesNotHoldUpTheNext() {
        UserFavSongManager favourites = runtime.getManager(UserFavSongManager.class);
        // The first fetch is abandoned by disposing it at once, before it answers. The second
        // fetch must still end with an empty list within 10 seconds, otherwise timeout makes
        // blockingGet throw.
        favourites.getUserFavSongList(true).subscribe().dispose();
        assertEquals(Collections.emptyList(), favourites.getUserFavSongList(true).timeout(10, TimeUnit.SECONDS).blockingGet());
    }
}
