/*
 * Checks CloseTimingManager inside the app runtime that EarlyInitLink builds. With immediate pause
 * it pauses playback when its minutes run out. With wait-for-end it holds until the playing track
 * completes and then stops, and a new time set after cancelling such a wait lets the next track
 * play. RxJava's computation and io schedulers are replaced by one TestScheduler, so pass() moves
 * time by hand and then drains the main looper. setUp destroys the managers, rebuilds them through
 * the init link and starts a two-file list that must be playing before a test begins; tearDown
 * destroys them again and resets RxJava.
 */
package com.tencent.blackkey.backend.playback.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext;
import com.tencent.blackkey.backend.frameworks.media.StartPlayRequest;
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager;
import com.tencent.blackkey.backend.frameworks.statistics.path.PlayExtraInfo;
import com.tencent.blackkey.backend.startup.EarlyInitLink;
import com.tencent.blackkey.backend.usecases.event.EventInterProcessSync;
import com.tencent.blackkey.common.frameworks.runtime.BaseContext;
import com.tencent.blackkey.common.frameworks.runtime.IModularContextProvider;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.UninitializedPropertyAccessException;

import dordara.paradox.data.entity.PlayMediaInfo;
import dordara.paradox.data.store.model.LocalFileInfo;
import dordara.paradox.modules.media.list.AppendMode;
import dordara.paradox.modules.media.list.RepeatMode;
import dordara.paradox.modules.media.list.ShiftMode;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * The sleep timer, started by the early init link of the one-process app: after its time it pauses
 * the player, or, set to wait for the end, stops it when the playing track has ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloseTimingManagerTest.App.class)
public class CloseTimingManagerTest {
    /** The app's runtime: one per process (and per test JVM). */
    public static class App extends Application implements IModularContextProvider {
        /**
         * Kept across tests because only one runtime exists per process.
         */
        private static DoubanFMContext runtime;

        @NonNull
        @Override
        public RuntimeContext getModularContext() {
            if (runtime == null) {
                // one runtime per process: another test's start may have made it already
                try {
                    // BaseContext.getInstance throws UninitializedPropertyAccessException until
                    // some runtime has been made. Only in that case is a new context built for
                    // this application.
                    runtime = (DoubanFMContext) BaseContext.getInstance();
                } catch (UninitializedPropertyAccessException e) {
                    runtime = new DoubanFMContext(this);
                }
            }
            return runtime;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Virtual clock: timed work scheduled on it runs only when advanceTimeBy is called.
     */
    private final TestScheduler time = new TestScheduler();
    /**
     * Every MediaPlayer Robolectric creates is added here, so the last one belongs to the current
     * track.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private RuntimeContext runtime;
    private CloseTimingManager timer;
    private IAudioMediaPlayManager player;

    @Before
    public void setUp() throws IOException {
        // Every data source reports a 1000 ms duration and no preparation delay, even for the
        // empty temp files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));

        runtime = ((App) RuntimeEnvironment.getApplication()).getModularContext();
        // Destroys managers a previous test may have left on the shared runtime before the init
        // link creates them again. This needs runtime to be assigned first.
        tearDown();
        // Set before the init link runs, so schedulers obtained from then on use the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        RxJavaPlugins.setIoSchedulerHandler(s -> time);
        new EarlyInitLink().createStep(runtime).source().blockingAwait();
        timer = runtime.getManager(CloseTimingManager.class);
        player = runtime.getManager(IAudioMediaPlayManager.class);

        List<PlayMediaInfo> list = new ArrayList<>();
        for (String name : new String[]{"a", "b"}) {
            File file = folder.newFile(name);
            list.add(PlayMediaInfo.Companion.fromUri(Uri.fromFile(file), new LocalFileInfo(file.getPath(), 0)));
        }
        // Plays the list from index 0, with list repeat and ordered shift. The idle call then lets
        // the main looper prepare and start playback.
        player.mediaRequest(new StartPlayRequest(3L, list, RepeatMode.list, ShiftMode.ordered, AppendMode.replace,
                true, 0, new PlayExtraInfo(), null, null, "list"));
        idle();
        assertTrue(player.isPlayingState());
    }

    @After
    public void tearDown() {
        runtime.destroyManager(CloseTimingManager.class);
        runtime.destroyManager(IAudioMediaPlayManager.class);
        runtime.destroyManager(EventInterProcessSync.class);
        RxJavaPlugins.reset();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pass(long seconds) {
        time.advanceTimeBy(seconds, TimeUnit.SECONDS);
        idle();
    }

    @Test
    public void pausesThePlayerWhenItsTimeIsUp() {
        timer.changeActivateType(CloseTimingManager.ACTIVATE_TYPE_IMMEDIATE_PAUSE);
        timer.changeWaitingTime(15);
        assertTrue(timer.isOpen());

        // 15 minutes less 5 seconds is 895 s, so playback is still running. Ten more seconds cross
        // the 900 s mark.
        pass(15 * 60 - 5);
        assertTrue(player.isPlayingState());

        pass(10);
        assertFalse(player.isPlayingState());
        assertFalse(timer.isOpen());
    }

    @Test
    public void setToWaitForTheEndStopsWhenTheTrackEnds() {
        timer.changeActivateType(CloseTimingManager.ACTIVATE_TYPE_WAIT_FOR_END);
        timer.changeWaitingTime(30);

        // 1805 s passes the 30 minutes, but with wait-for-end the track keeps playing while the
        // timer waits.
        pass(30 * 60 + 5);
        assertTrue(player.isPlayingState());
        assertTrue(timer.isWaitingForPlayingEnd());

        // Completing the newest player ends the track. The waiting timer turns that into a stop
        // and a reset gap.
        shadowOf(players.get(players.size() - 1)).invokeCompletionListener();
        idle();
        assertFalse(player.isPlayingState());
        assertEquals(CloseTimingManager.RESET, timer.getWaitingTimeGapInMin());
    }

    @Test
    public void aNewTimeAfterCancellingAWaitForTheEndLetsTheNextTrackPlay() {
        timer.changeActivateType(CloseTimingManager.ACTIVATE_TYPE_WAIT_FOR_END);
        timer.changeWaitingTime(30);
        pass(30 * 60 + 5);
        assertTrue(timer.isWaitingForPlayingEnd());

        // Cancelling and then setting 30 minutes again drops the wait for the end. The completion
        // below therefore moves on to the next track, and the gap stays 30.
        timer.cancel();
        idle();
        timer.changeWaitingTime(30);
        idle();

        shadowOf(players.get(players.size() - 1)).invokeCompletionListener();
        idle();
        assertTrue(player.isPlayingState());
        assertEquals(30L, timer.getWaitingTimeGapInMin());
    }
}
