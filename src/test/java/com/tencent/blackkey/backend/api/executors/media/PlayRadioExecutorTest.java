/*
 * Tests three pieces of the radio playback. The first sends a page's "media/playRadio" command
 * through XRouter to the PlayRadioExecutor that ApiHub installs. It checks the answer, the session
 * id and the preloaded songs in the play list, then waits for the play errors to stop coming. The
 * second feeds a RadioLoadingQueue a status of another radio and checks that the pending task for
 * radio 5 ran once. The third checks that jumping to an id not in the play list ends in
 * NoSuchElementException.
 */
package com.tencent.blackkey.backend.api.executors.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.blackkey.apihub.core.ApiHub;
import com.tencent.blackkey.backend.adapters.ipc.EventDispatcherProxy;
import com.tencent.blackkey.backend.adapters.modular.RuntimeTestApp;
import com.tencent.blackkey.backend.api.manager.JumpToPlayManager;
import com.tencent.blackkey.backend.frameworks.media.audio.AudioMediaPlayManager;
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager;
import com.tencent.blackkey.backend.frameworks.media.audio.radio.IRadioEventDispatcher;
import com.tencent.blackkey.backend.playback.AudioPlayerHostMainProcess;
import com.tencent.blackkey.common.frameworks.runtime.IModularContextProvider;
import com.tencent.blackkey.utils.AsyncRunner;
import com.tencent.blackkey.utils.SongIdConverter;
import com.tencent.component.song.SongId;
import com.tencent.qqmusiccommon.appconfig.CgiConfig;
import com.tencent.qqmusiccommon.cgi.stub.CgiStubServer;
import com.tencent.xrouter.XRouter;
import com.tencent.xrouter.callback.PluginCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import dordara.paradox.data.entity.PlayMediaInfo;
import dordara.paradox.modules.media.event.PlayErrorEvent;
import io.reactivex.observers.TestObserver;
import kotlin.Unit;

/**
 * A page's "media/playRadio" call goes through the router to the API hub's executor: the preload
 * syncer hands the command's songs to the play side, and the player starts the radio session with
 * them first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RuntimeTestApp.class)
public class PlayRadioExecutorTest {

    @Test
    public void playRadioStartsTheRadioWithTheSongsItPreloads() throws Exception {
        // the server has no radio 5: the radio's fetch of more songs fails at once, here, not on the product host
        CgiStubServer server = new CgiStubServer().start(0);
        // Set before the run and unset in finally, so a failed assertion still restores the config
        // and stops the server.
        CgiConfig.setServer(server.baseUrl());
        try {
            playRadio();
        } finally {
            CgiConfig.setServer(null);
            server.stop();
        }
    }

    private void playRadio() throws InterruptedException {
        IAudioMediaPlayManager player = ((IModularContextProvider) RuntimeEnvironment.getApplication()).getModularContext()
                .getManager(IAudioMediaPlayManager.class);
        // Subscribed before the command, so errors from the start of playback are collected.
        TestObserver<PlayErrorEvent> errors = player.getEventDispatcher().playbackError().test();
        assertTrue(ApiHub.install(Collections.singletonList(PlayRadioExecutor.class)));

        List<String> answers = new ArrayList<>();
        // The command asks for radio 5 with showPlayer 0 and preloads songs 101 and 102 of type 0;
        // the callback collects each answer string.
        XRouter.call("page-1", "media/playRadio",
                "{\"id\":5,\"showPlayer\":0,\"preloadSongs\":[{\"id\":101,\"type\":0},{\"id\":102,\"type\":0}]}",
                new PluginCallback((group, url, result) -> answers.add(result)));

        // Up to 200 rounds of 20 ms (about 4 s), until there is an answer and the play list holds
        // both songs.
        for (int i = 0; i < 200 && (answers.isEmpty() || player.getPlayList().size() < 2); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A single-item list also proves the router answered just once.
        assertEquals(Collections.singletonList("{\"code\":0,\"msg\":\"\"}"), answers);
        // The player's session id is the radio id given in the command.
        assertEquals(5L, player.getLastSessionId());
        List<Long> songs = new ArrayList<>();
        for (PlayMediaInfo media : player.getPlayList()) {
            SongId songId = SongIdConverter.fromPlayMediaInfo(media);
            // An item that doesn't convert to a song id adds null, so it fails the list comparison
            // rather than throwing.
            songs.add(songId == null ? null : songId.getId());
        }
        assertEquals(Arrays.asList(101L, 102L), songs);
        // the songs' streams and the radio's next fetch fail, and their messages show before the test ends (a toast
        // posted later would show in the next test's runtime)
        for (int seen = -1, round = 0; seen != errors.values().size() && round < 20; round++) {
            // Each round keeps the error count, then idles for 25 steps of 20 ms. The loop ends
            // when a round adds no error, or after 20 rounds. Trace: counts 0, then 2, then 3,
            // then 3 end it after the third round.
            seen = errors.values().size();
            for (int i = 0; i < 25; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void aStatusOfAnotherRadioDoesNotRunTheLoadingRadioAgain() throws Exception {
        // A fresh manager, not the runtime's, so only this queue observes it.
        AudioMediaPlayManager player = new AudioMediaPlayManager();
        AudioPlayerHostMainProcess.RadioLoadingQueue queue = new AudioPlayerHostMainProcess.RadioLoadingQueue();
        // Observed before the task is posted, so the later status event reaches the queue.
        queue.observeRadioStatus(player);
        AtomicInteger runs = new AtomicInteger();
        // The task counts its runs; its radio id is 5, unlike the status's 4.
        queue.postPlayRadioTask(5L, () -> {
            runs.incrementAndGet();
            return Unit.INSTANCE;
        });
        // a late answer of the radio that played before
        ((EventDispatcherProxy) player.getRadioEventDispatcher()).radioStatus()
                .onNext(new IRadioEventDispatcher.RadioStatusEvent(4L, IRadioEventDispatcher.RadioStatus.Buffered));

        // The latch waits up to 5 s for a serial AsyncRunner task, a wait point before the count
        // is read.
        CountDownLatch ran = new CountDownLatch(1);
        AsyncRunner.runSerial(() -> {
            ran.countDown();
            return Unit.INSTANCE;
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // Released before the assertion, so the queue is let go even when the assertion fails.
        queue.release();
        // One run is the task's own; radio 4's status must not add another.
        assertEquals(1, runs.get());
    }

    @Test
    public void jumpingToAMediaNotInThePlayListSaysSo() {
        ((IModularContextProvider) RuntimeEnvironment.getApplication()).getModularContext();

        // 12345 is not in the play list; the stream must end in error within 5 seconds.
        new JumpToPlayManager().jumpToPlay(12345L).test().awaitDone(5, TimeUnit.SECONDS)
                .assertError(NoSuchElementException.class);
    }
}
