/*
 * Checks SongUrlManager against a local CgiStubServer. A fetched link for a song file is reused on
 * the next fetch, replaced after invalidateCache, and differs when the account changes. setUp
 * starts the server, points CgiConfig at it, and builds a manager subclass whose account, device
 * id and protocol are supplied here. Each protocol call goes through DefaultNetworkService, and
 * tearDown clears the server setting and stops the server.
 */
package com.tencent.blackkey.backend.frameworks.streaming.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.blackkey.apn.ApnManager;
import com.tencent.blackkey.backend.frameworks.streaming.audio.StreamingSong;
import com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl.DefaultNetworkService;
import com.tencent.blackkey.backend.frameworks.streaming.audio.url.FetchOptions;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.component.song.SongInfo;
import com.tencent.component.song.definition.SongQuality;
import com.tencent.component.song.definition.SongType;
import com.tencent.jce.vkey.EVkeyValidateReq;
import com.tencent.jce.vkey.EVkeyValidateRsp;
import com.tencent.qqmusiccommon.appconfig.CgiConfig;
import com.tencent.qqmusiccommon.cgi.stub.CgiStubServer;

import org.jetbrains.annotations.NotNull;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;

/** Stream links come from the link server once per file and account, then from the cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SongUrlManagerTest {
    private CgiStubServer server;
    /**
     * Read on every call to getUinInternal, so changing it mid-test switches the account the
     * manager sees.
     */
    private String uin = "42";
    private SongUrlManager manager;

    @Before
    public void setUp() throws Exception {
        // CgiConfig is pointed at this server's baseUrl, so the network service's requests reach
        // it.
        server = new CgiStubServer().start(0);
        CgiConfig.setServer(server.baseUrl());
        ApnManager.init(RuntimeEnvironment.getApplication());
        DefaultNetworkService network = new DefaultNetworkService();
        manager = new SongUrlManager() {
            @NotNull
            @Override
            protected String getUinInternal(@NotNull RuntimeContext context) {
                return uin;
            }

            @Override
            protected String getDeviceUniqueId(@NotNull RuntimeContext context) {
                return "device";
            }

            @NotNull
            @Override
            protected EncryptedSongProtocol getProtocol() {
                // Each of the four calls maps to a module and method name pair. The two
                // ProtocolRequest calls go through requestProtocol and the two JCE calls through
                // requestJce.
                return new EncryptedSongProtocol() {
                    @NotNull
                    @Override
                    public Single<ProtocolResponse> getDownUrl(@NotNull ProtocolRequest request) {
                        return network.requestProtocol("fm.fmVkey.GetDownUrl", "CgiGetDownUrl", request);
                    }

                    @NotNull
                    @Override
                    public Single<ProtocolResponse> getVkey(@NotNull ProtocolRequest request) {
                        return network.requestProtocol("fm.fmVkey.GetVkey", "UrlGetVkey", request);
                    }

                    @NotNull
                    @Override
                    public Single<EVkeyValidateRsp> getEDownUrl(@NotNull EVkeyValidateReq req) {
                        return network.requestJce("fm.fmVkey.GetEDownUrl", "CgiGetEDownUrl", req);
                    }

                    @NotNull
                    @Override
                    public Single<EVkeyValidateRsp> getEVkey(@NotNull EVkeyValidateReq req) {
                        return network.requestJce("fm.fmVkey.GetEVkey", "CgiGetEVkey", req);
                    }
                };
            }
        };
        // Every RuntimeContext method returns null. The account and device id come from the
        // overrides above instead.
        manager.onCreate((RuntimeContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RuntimeContext.class}, (proxy, method, args) -> null));
    }

    @After
    public void tearDown() {
        // Cleared so later code does not reach a stopped server.
        CgiConfig.setServer(null);
        server.stop();
    }

    private StreamingSong song(String mid) {
        SongInfo info = new SongInfo(1001L, SongType.values()[0]);
        info.setMid(mid);
        info.setMediaMid(mid);
        return new StreamingSong(info, SongQuality.HQ);
    }

    @Test
    public void aLinkIsCachedUntilInvalidatedAndPerAccount() throws Exception {
        StreamingSong song = song("mid001");
        FetchOptions options = new FetchOptions(0, false, 10, TimeUnit.SECONDS);

        String first = manager.fetch(song, options, false).getUrl();
        // The link is the song's file name followed by a vkey query. The first argument is the
        // message shown if the check fails.
        assertTrue(first, first.startsWith(song.getFileName() + "?vkey="));
        // A second fetch returns the identical string, so it came from the cache.
        assertEquals(first, manager.fetch(song, options, false).getUrl());

        // Invalidating by the link itself sends the next fetch to the server, which yields a
        // different link.
        manager.invalidateCache(first);
        String second = manager.fetch(song, options, false).getUrl();
        assertNotEquals(first, second);

        // Same song under another account: the link cached for the old account is not reused.
        uin = "43";
        assertNotEquals(second, manager.fetch(song, options, false).getUrl());
    }
}
