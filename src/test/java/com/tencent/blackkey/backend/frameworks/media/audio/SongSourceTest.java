package com.tencent.blackkey.backend.frameworks.media.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.tencent.blackkey.backend.adapters.modular.RuntimeTestApp;
import com.tencent.blackkey.backend.adapters.playback.PlaySongInfoEventManager;
import com.tencent.blackkey.backend.frameworks.media.StartPlayRequest;
import com.tencent.blackkey.backend.frameworks.statistics.path.PlayExtraInfo;
import com.tencent.blackkey.backend.frameworks.streaming.audio.StreamingSong;
import com.tencent.blackkey.backend.frameworks.streaming.audio.cache.CacheSongManager;
import com.tencent.blackkey.backend.frameworks.streaming.audio.error.SongUrlException;
import com.tencent.blackkey.backend.frameworks.streaming.speedtest.CdnManager;
import com.tencent.blackkey.backend.playback.AudioPlayerHostMainProcess;
import com.tencent.blackkey.backend.playback.AudioPlayerHostPlayProcess;
import com.tencent.blackkey.backend.playback.trial.SongTrialManager;
import com.tencent.blackkey.backend.playback.trial.data.SongTrialData;
import com.tencent.blackkey.backend.startup.EarlyInitLink;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.common.utils.ThrowableUtils;
import com.tencent.blackkey.utils.SongIdConverter;
import com.tencent.component.song.SongInfo;
import com.tencent.component.song.definition.SongQuality;
import com.tencent.component.song.definition.SongType;
import com.tencent.qqmusic.mediaplayer.upstream.SourceBlockedException;
import com.tencent.qqmusiccommon.appconfig.CgiConfig;
import com.tencent.qqmusiccommon.cgi.stub.CgiStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import dordara.paradox.modules.media.event.PlayErrorEvent;
import io.reactivex.Completable;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * A radio's songs play from the stream links that the link server gives, after their play right and a trial song's
 * quota; a song without them is refused with the error dispatcher's message and the radio goes on; a played stream
 * is kept in the play cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RuntimeTestApp.class)
public class SongSourceTest {
    private CgiStubServer server;
    private RuntimeContext runtime;

    /** The catalogue's song ("switch" 1: it may be played) and a CDN of this server: the player's backend, as tests start it. */
    public static RuntimeContext start(CgiStubServer server, long[] ids, int[] switches) throws InterruptedException {
        for (int i = 0; i < ids.length; i++) {
            JsonObject song = new JsonObject();
            song.addProperty("id", ids[i]);
            song.addProperty("type", SongType.NORMAL.getValue());
            song.addProperty("mid", "mid" + ids[i]);
            song.addProperty("name", "Song " + ids[i]);
            song.addProperty("switch", switches[i]);
            server.putSong(song);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        CgiConfig.setServer(server.baseUrl());
        RuntimeContext runtime = RuntimeTestApp.signIn("42", CdnManager.class, SongTrialManager.class, AudioPlayerHostPlayProcess.class,
                AudioPlayerHostMainProcess.class, IAudioMediaPlayManager.class, PlaySongInfoEventManager.class);
        runtime.getManager(IAudioMediaPlayManager.class);
        runtime.getManager(AudioPlayerHostMainProcess.class);
        new EarlyInitLink().createStep(runtime).source().blockingAwait();
        Completable.fromAction(runtime.getManager(SongTrialManager.class)::clear).subscribeOn(Schedulers.io()).blockingAwait();
        await(() -> runtime.getManager(CdnManager.class).getCdn().startsWith(server.baseUrl()));
        return runtime;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new CgiStubServer().start(0);
        runtime = start(server, new long[]{2001L, 2002L, 2003L}, new int[]{1, 0, 1});
    }

    @After
    public void tearDown() {
        // the player's work (the radio's next songs, their fetches and errors) ends with the test: a message posted
        // later would show in the next test's runtime, or while Robolectric sets it up
        runtime.destroyManager(IAudioMediaPlayManager.class);
        CgiConfig.setServer(null);
        server.stop();
    }

    @Test
    public void aRadioPlaysFromStreamLinksRefusingSongsWithoutAPlayRight() throws Exception {
        // 2003 is a trial song (it has a quota row) with its quota used up
        Completable.fromAction(() -> runtime.getManager(SongTrialManager.class).safeUpdateBulk(Collections.singletonList(
                new SongTrialData(2003L, "42", 3, 3, 0, 0L)))).subscribeOn(Schedulers.io()).blockingAwait();
        server.putRadio(7L, Arrays.asList("0_2002", "0_2003", "0_2001"));
        IAudioMediaPlayManager player = runtime.getManager(IAudioMediaPlayManager.class);
        TestObserver<PlayErrorEvent> errors = player.getEventDispatcher().playbackError().test();

        player.mediaRequest(new RadioPlayRequest(RadioPlayRequest.Mode.StartNew, false, new StartPlayRequest(7L, Collections.emptyList(),
                3, 2, 3, true, -1, new PlayExtraInfo(), null, null, "radio")));
        await(player::isPlayingState);

        // the song without a play right was refused with the link server's code, the trial song for its quota, and
        // the radio went on to the next
        assertTrue(player.isPlayingState());
        assertEquals(2001L, SongIdConverter.fromPlayMediaInfo(player.getSiblingMedia(0, 1).get(0)).getId());
        assertEquals(2, errors.values().size());
        Throwable refused = ThrowableUtils.unwrap(errors.values().get(0).getError());
        assertTrue(String.valueOf(refused), refused instanceof SongUrlException && ((SongUrlException) refused).getErrorCode() == 104003);
        assertTrue(ThrowableUtils.rootCause(errors.values().get(1).getError()) instanceof SourceBlockedException);
        // each shown with the error dispatcher's message
        await(() -> ShadowToast.shownToastCount() >= 2);
        assertTrue(ShadowToast.showedToast("没有播放权限 (104003)"));
        assertTrue(ShadowToast.showedToast("试听歌曲播放失败: 暂无播放权限"));

        // played to its end, its stream (checked against the server's MD5) is in the play cache
        SongInfo info = new SongInfo(2001L, SongType.NORMAL);
        info.setMid("mid2001");
        StreamingSong song = new StreamingSong(info, SongQuality.HQ);
        CacheSongManager cache = runtime.getManager(CacheSongManager.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        File cached = new File(cache.getCacheSongPath(song, SongQuality.HQ));
        await(cached::isFile);
        assertEquals(CgiStubServer.STREAM_SIZE, cached.length());
    }

    @Test
    public void failingSongsArePassedOverOnceRoundTheListAsTheRadioAddsMore() throws Exception {
        // 2002 has no play right: each fetch of the station adds three refused songs
        server.putRadio(8L, Arrays.asList("0_2002", "0_2002", "0_2002"));
        IAudioMediaPlayManager player = runtime.getManager(IAudioMediaPlayManager.class);
        TestObserver<PlayErrorEvent> errors = player.getEventDispatcher().playbackError().test();
        playRadio(player, 8L);
        await(() -> errors.values().size() > 3);
        assertEquals(3, errors.values().size());
        assertTrue(player.getPlayListSize() > 3);
    }

    @Test
    public void aRadioThatFailsToLoadIsShownWithTheErrorDispatchersMessage() throws Exception {
        // the server has no station 999 and answers its fetch with code 2002
        playRadio(runtime.getManager(IAudioMediaPlayManager.class), 999L);
        await(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.showedToast("请求错误，错误码: (2002)"));
    }

    private static void playRadio(IAudioMediaPlayManager player, long radioId) {
        player.mediaRequest(new RadioPlayRequest(RadioPlayRequest.Mode.StartNew, false, new StartPlayRequest(radioId,
                Collections.emptyList(), 3, 2, 3, true, -1, new PlayExtraInfo(), null, null, "radio")));
    }
}
