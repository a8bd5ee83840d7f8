/*
 * Runs FMApi's calls over HTTP against an ApiServerStub that is started before each test, and
 * points the API at it through the PROP_HOST and PROP_TRUST_ALL system properties. Setup builds a
 * fresh FMApi after both properties are set, and teardown stops the server and clears the
 * properties, so no test inherits another's host. Tests that touch user data call login first and
 * then read the result back through a second call on the same FMApi.
 */
package com.talderex.radio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.talderex.api.Api;
import com.talderex.api.ApiError;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.apimodel.RedHeartBasic;
import com.talderex.radio.stub.server.ApiServerStub;
import com.talderex.radio.wxapi.WXResponseToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** FMApi's calls against the server stand-in: chat app sign-in, red heart, song lists, the older player's playlist. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FMApiTest {

    private Application app;
    private FMApi fmApi;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The stub is started with 0 as its port argument, and the host is whatever URL it
        // reports.
        System.setProperty(FMApi.PROP_HOST, ApiServerStub.start(0).getUrl());
        System.setProperty(FMApi.PROP_TRUST_ALL, "true");
        // A fixed key, secret and udid are used so every test builds the same Api.
        fmApi = new FMApi(new Api(app, "key", "secret", "http://localhost", "udid-fmapi"), "client", "674");
    }

    @After
    public void stop() {
        ApiServerStub.stop();
        System.clearProperty(FMApi.PROP_HOST);
        System.clearProperty(FMApi.PROP_TRUST_ALL);
    }

    @Test
    public void weChatCodeGivesATokenThatSignsIn() throws Exception {
        WXResponseToken token = fmApi.requestWXToken(app, "appid", "secret", "code-a", "authorization_code");
        assertNotNull(token.openid);
        assertNotNull(fmApi.loginWithWeChat(token.openid, token.access_token).accessToken);
        try {
            // An empty code must be refused. fail() throws an AssertionError, not an ApiError, so
            // the catch below cannot swallow a call that wrongly succeeds.
            fmApi.requestWXToken(app, "appid", "secret", "", "authorization_code");
            fail();
        } catch (ApiError e) {
            // Any status of 400 or above counts as a refusal; the exact code is not pinned.
            assertTrue(e.status >= 400);
        }
    }

    @Test
    public void likedSongJoinsAndLeavesTheRedHeartList() throws Exception {
        fmApi.login("fan", "pw1");
        // Uses the first song of the nine-argument playlist overload, whose result is the newer
        // song model.
        String sid = fmApi.getPlaylist("n", "", 2, 0, 0, 128, "", "", "").song.get(0).sid;
        assertTrue(fmApi.likeSong(sid));
        // redHeart() fetches the whole id list afresh each time, so each check sees the server's
        // state after the preceding like or unlike.
        assertTrue(redHeart().contains(sid));
        assertTrue(fmApi.unLikeSong(sid));
        assertFalse(redHeart().contains(sid));
    }

    @Test
    public void songListIsMadeFilledAndDeleted() throws Exception {
        fmApi.login("maker", "pw2");
        ProgrammeCreations.ProgrammeCreation creation = new ProgrammeCreations.ProgrammeCreation();
        creation.title = "Mine";
        creation.description = "";
        creation.isPublic = true;
        creation.cover = "";
        ProgrammeCreations.ProgrammeCreation made = fmApi.makeSongList(creation);
        // The server gives back a numeric id, but batchAddSong and deleteSongList take it as a
        // string.
        String id = String.valueOf(made.id);
        // Two comma-separated sids, which is why songsCount must be 2 below.
        fmApi.batchAddSong(id, "1000,1001");
        ProgrammeCreations creations = fmApi.getCreations(0, 10);
        assertEquals(1, creations.songlists.size());
        assertEquals("Mine", creations.songlists.get(0).title);
        assertEquals(2, creations.songlists.get(0).songsCount);

        fmApi.deleteSongList(id);
        assertTrue(fmApi.getCreations(0, 10).songlists.isEmpty());
    }

    @Test
    public void olderPlayerReadsThePlaylistIntoItsOwnModel() throws Exception {
        // The ten-argument overload with the extra "radio_android" and "625" values returns the
        // older com.talderex.fm.model.Songs type instead.
        com.talderex.fm.model.Songs songs = fmApi.getPlaylist("n", "", 2, 0, 0, 128, "", "", "radio_android", "625");
        assertFalse(songs.song.isEmpty());
        assertNotNull(songs.song.get(0).sid);
        // Audio URLs must point back at the loopback address where the stub serves them.
        assertTrue(songs.song.get(0).url.startsWith("http://127.0.0.1:"));
    }

    private java.util.List<String> redHeart() throws Exception {
        java.util.List<String> sids = new java.util.ArrayList<>();
        for (RedHeartBasic b : fmApi.getRedHeartSongIds().songs) {
            sids.add(b.sid);
        }
        return sids;
    }
}
