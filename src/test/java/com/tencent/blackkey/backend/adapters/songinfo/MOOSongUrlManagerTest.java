/*
 * Runs the song URL manager against a local stub link server. A user with a level and a VIP expiry
 * is signed in, which remakes the manager for that session. A fetch for a mid must give a link
 * starting with that mid. After the UserManager logs out, the same manager instance must throw
 * SongUrlException for the next fetch.
 */
package com.tencent.blackkey.backend.adapters.songinfo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tencent.blackkey.backend.adapters.modular.RuntimeTestApp;
import com.tencent.blackkey.backend.frameworks.login.UserManager;
import com.tencent.blackkey.backend.frameworks.login.persistence.AccountType;
import com.tencent.blackkey.backend.frameworks.login.persistence.User;
import com.tencent.blackkey.backend.frameworks.streaming.audio.StreamingSong;
import com.tencent.blackkey.backend.frameworks.streaming.audio.error.SongUrlException;
import com.tencent.blackkey.backend.frameworks.streaming.audio.url.FetchOptions;
import com.tencent.blackkey.backend.frameworks.streaming.common.ISongUrlManager;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.component.song.SongInfo;
import com.tencent.component.song.definition.SongQuality;
import com.tencent.component.song.definition.SongType;
import com.tencent.qqmusiccommon.appconfig.CgiConfig;
import com.tencent.qqmusiccommon.cgi.stub.CgiStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/**
 * The app's song URL manager asks the link server for a song's download link on behalf of the signed-in account (a
 * VIP's account too, whose uin the app flags), and gets none once the user has signed out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RuntimeTestApp.class)
public class MOOSongUrlManagerTest {
    private CgiStubServer server;

    @Before
    public void setUp() throws Exception {
        server = new CgiStubServer().start(0);
        CgiConfig.setServer(server.baseUrl());
    }

    @After
    public void tearDown() {
        CgiConfig.setServer(null);
        server.stop();
    }

    /**
     * Only the mid varies between songs; the stub's link starts with it, as the assertion checks.
     */
    private static StreamingSong song(String mid) {
        SongInfo info = new SongInfo(4001L, SongType.NORMAL);
        info.setMid(mid);
        return new StreamingSong(info, SongQuality.HQ);
    }

    @Test
    public void aDownloadLinkIsFetchedForTheSignedInAccountOnly() throws Exception {
        User vip = new User("42", AccountType.QQ);
        // A level and a VIP expiry are set on the stored user, so the sign-in restores a VIP
        // session.
        vip.setLevel(1);
        vip.setVipExpire("2099-01-01 10:00:00");
        // Listing ISongUrlManager makes it again after the UserManager, so it reads this session.
        RuntimeContext runtime = RuntimeTestApp.signIn(vip, ISongUrlManager.class);
        ISongUrlManager links = runtime.getManager(ISongUrlManager.class);
        // The last two arguments bound a fetch to 10 seconds.
        FetchOptions options = new FetchOptions(0, false, 10, TimeUnit.SECONDS);

        String link = links.fetch(song("mid4001"), options, true).getUrl();
        // The link is the failure message, so a wrong link shows in the report.
        assertTrue(link, link.startsWith("mid4001_"));

        // The link manager fetched before the logout is kept, so the test checks that this
        // instance sees the sign-out.
        runtime.getManager(UserManager.class).logout();
        try {
            // The mid differs from the first fetch's, so a link here could not be the first one's.
            links.fetch(song("mid4002"), options, true);
            fail("a link without an account");
        } catch (SongUrlException expected) {
        }
    }
}
