/*
 * Drives the play manager against a local CGI stub server to check how trial songs are gated and
 * counted. setUp starts the stub, builds a runtime through SongSourceTest.start with ids 1001,
 * 1002 and 1003, and takes the play and trial managers from that runtime. Tests store quota rows
 * through quota and start a song through play. They then read the outcome from the play error
 * events, the trial consume event stream, and the trial plays and listen history that the stub
 * records.
 */
package com.tencent.blackkey.backend.playback.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.tencent.blackkey.backend.adapters.modular.RuntimeTestApp;
import com.tencent.blackkey.backend.frameworks.media.MediaConfig;
import com.tencent.blackkey.backend.frameworks.media.StartPlayRequest;
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager;
import com.tencent.blackkey.backend.frameworks.media.audio.SongSourceTest;
import com.tencent.blackkey.backend.frameworks.statistics.path.PlayExtraInfo;
import com.tencent.blackkey.backend.playback.trial.data.SongTrialData;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.common.utils.ThrowableUtils;
import com.tencent.component.song.SongId;
import com.tencent.component.song.SongInfo;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import dordara.paradox.data.entity.PlayMediaInfo;
import dordara.paradox.modules.media.event.PlayErrorEvent;
import dordara.paradox.modules.media.list.AppendMode;
import dordara.paradox.modules.media.list.RepeatMode;
import dordara.paradox.modules.media.list.ShiftMode;
import io.reactivex.Completable;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Trial songs (their play uri marked as such by the host) play only on an active trial quota of the signed-in
 * account, and the play host counts each of their plays with the trial server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RuntimeTestApp.class)
public class SongTrialManagerTest {
    private CgiStubServer server;
    private RuntimeContext runtime;
    private IAudioMediaPlayManager player;
    private SongTrialManager trials;

    @Before
    public void setUp() throws Exception {
        server = new CgiStubServer().start(0);
        runtime = SongSourceTest.start(server, new long[]{1001L, 1002L, 1003L}, new int[]{1, 1, 1});
        player = runtime.getManager(IAudioMediaPlayManager.class);
        trials = runtime.getManager(SongTrialManager.class);
    }

    @After
    public void tearDown() {
        // CgiConfig holds its server setting statically, so it is cleared before the stub stops
        // and no later test in the process points at a stopped server.
        CgiConfig.setServer(null);
        server.stop();
    }

    /**
     * A trial play and a plain play of one id differ only in the hostSongInfoExtra query parameter
     * added here to the uri built by the runtime's MediaConfig.
     */
    private Uri uri(SongId id, boolean trial) {
        Uri uri = runtime.getConfig(MediaConfig.class, null).songIdUri().toUri(id);
        return trial ? uri.buildUpon().appendQueryParameter("hostSongInfoExtra", "moo_trial_v1").build() : uri;
    }

    /** plays the song until it plays or fails (the errors seen so far) **/
    private void play(Uri uri, TestObserver<PlayErrorEvent> errors) throws InterruptedException {
        // The error count is taken before the request so the wait can tell a new failure from
        // older ones; with one error already seen, the wait ends on playing or on a second error.
        int before = errors.values().size();
        // The request carries a one-item list built from the uri, with list repeat, ordered shift
        // and replace append mode.
        player.mediaRequest(new StartPlayRequest(5L, Collections.singletonList(PlayMediaInfo.Companion.fromUri(uri, null)),
                RepeatMode.list, ShiftMode.ordered, AppendMode.replace, true, 0, new PlayExtraInfo(), null, null, "list"));
        // This returns once the player is playing or a new error has arrived; how long it waits
        // otherwise is left to SongSourceTest.await.
        await(() -> player.isPlayingState() || errors.values().size() > before);
    }

    /**
     * Stores one quota row for account 42, the same account whose trial plays and listen history
     * the stub is asked about. The fourth argument is the one varied by the tests: 3 blocks the
     * first test's play and 1 lets it through, while the second test reads it back through
     * getCurrentTrialQuota. blockingAwait makes sure the row is stored before the next step runs.
     */
    private void quota(SongId id, int used) {
        // the quota rows are the trial server's answers, kept off the main thread
        Completable.fromAction(() -> trials.safeUpdateBulk(Collections.singletonList(new SongTrialData(id.getKey(), "42", 3, used, 0, 0L))))
                .subscribeOn(Schedulers.io()).blockingAwait();
    }

    /**
     * Both tests share SongSourceTest's polling through this wrapper.
     */
    private void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        SongSourceTest.await(done);
    }

    @Test
    public void aTrialSongPlaysOnlyOnAnActiveQuotaAndItsPlayIsCounted() throws Exception {
        SongId id = new SongId(new SongInfo(1001L, SongType.NORMAL));
        TestObserver<PlayErrorEvent> errors = player.getEventDispatcher().playbackError().test();

        // No quota row is stored yet, so this first trial play must fail and give the first error.
        play(uri(id, true), errors);
        quota(id, 3);
        // With 3 passed as the fourth argument, the play is refused again, which gives the second
        // error.
        play(uri(id, true), errors);
        assertFalse(player.isPlayingState());
        assertEquals(2, errors.values().size());
        for (PlayErrorEvent event : errors.values()) {
            // Each refusal must have a SourceBlockedException at the root of its cause chain; if
            // not, the failure message shows the error.
            assertTrue(String.valueOf(event.getError()), ThrowableUtils.rootCause(event.getError()) instanceof SourceBlockedException);
        }

        // Lowering the value to 1 lets the third play start, and it must add no new error.
        quota(id, 1);
        play(uri(id, true), errors);
        assertTrue(player.isPlayingState());
        errors.assertValueCount(2);
        // The stub may record the play after playback has started, so the test first waits until
        // account 42 and key 0_1001 show one trial play, then checks that there is exactly one.
        await(() -> server.trialPlays("42", "0_1001") == 1);
        assertEquals(1, server.trialPlays("42", "0_1001"));
    }

    @Test
    public void playedSongsAreReportedAndOnlyATrialPlayIsCounted() throws Exception {
        SongId plain = new SongId(new SongInfo(1002L, SongType.NORMAL));
        SongId trial = new SongId(new SongInfo(1003L, SongType.NORMAL));
        // Both songs get the same quota row, so only the uri's trial parameter sets the two plays
        // apart.
        quota(plain, 0);
        quota(trial, 0);
        // This is subscribed before the plays so that any consume event they emit is recorded.
        TestObserver<SongTrialData> counted = trials.getTrialConsumeEventSource().test();
        TestObserver<PlayErrorEvent> errors = player.getEventDispatcher().playbackError().test();

        play(uri(plain, false), errors);
        play(uri(trial, true), errors);
        // The wait ends once both plays are in the listen history and at least one consume event
        // has arrived. The exact-count check below then fails if the plain play was counted as
        // well.
        await(() -> server.listenHistory("42").size() == 2 && counted.valueCount() > 0);

        Set<Long> reported = new HashSet<>();
        // The reported songIds go into a set, so the order of the history entries does not matter.
        server.listenHistory("42").forEach(report -> reported.add(report.get("songId").getAsLong()));
        assertEquals(new HashSet<>(Arrays.asList(1002L, 1003L)), reported);
        counted.assertValueCount(1);
        assertEquals(trial.getKey(), counted.values().get(0).getSongKey());
        // The consumed row reports a current quota of 1, one above the 0 stored for this song
        // before its play.
        assertEquals(1, counted.values().get(0).getCurrentTrialQuota());
    }
}
