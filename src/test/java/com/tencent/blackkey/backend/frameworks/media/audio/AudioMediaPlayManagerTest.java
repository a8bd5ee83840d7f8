/*
 * Drives AudioMediaPlayManager on Robolectric's ShadowMediaPlayer. Every source reports a 1000 ms
 * length, and every created MediaPlayer is recorded, so tests can fire completion or error on the
 * newest one. Media are empty temporary files wrapped as PlayMediaInfo with a LocalFileInfo path.
 * Each request goes through mediaRequest, and the main looper is then idled so posted work runs
 * before the asserts. Requests use session id 7. The radio test gives the manager a proxy runtime
 * whose getManager answers with one RadioManager.
 */
package com.tencent.blackkey.backend.frameworks.media.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.tencent.blackkey.backend.frameworks.media.DeletePlayMediaRequest;
import com.tencent.blackkey.backend.frameworks.media.MediaConfig;
import com.tencent.blackkey.backend.frameworks.media.PlaybackControlOperations;
import com.tencent.blackkey.backend.frameworks.media.PlaybackControlRequest;
import com.tencent.blackkey.backend.frameworks.media.StartPlayRequest;
import com.tencent.blackkey.backend.frameworks.media.audio.action.RadioAction;
import com.tencent.blackkey.backend.frameworks.media.audio.radio.RadioManager;
import com.tencent.blackkey.backend.frameworks.statistics.path.PlayExtraInfo;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.media.player.error.UriPlayException;
import com.tencent.blackkey.media.player.radio.Radio;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import dordara.paradox.data.entity.PlayMediaInfo;
import dordara.paradox.data.store.model.LocalFileInfo;
import dordara.paradox.modules.media.event.PlayErrorEvent;
import dordara.paradox.modules.media.list.AppendMode;
import dordara.paradox.modules.media.list.RepeatMode;
import dordara.paradox.modules.media.list.ShiftMode;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

/** The player's queue: where it starts, what comes next, appending, deleting, a media it cannot open, a radio going on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioMediaPlayManagerTest {
    /**
     * Gives each test a fresh folder that is deleted afterwards. newFile throws IOException if a
     * name is used twice in one test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<MediaPlayer> players = new ArrayList<>();
    private AudioMediaPlayManager manager;

    @Before
    public void setUp() {
        // Duration 1000 ms with no preparation delay, for every data source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Players are added in creation order, so the last element is the one playing now.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        manager = new AudioMediaPlayManager();
    }

    private List<PlayMediaInfo> media(String... names) throws IOException {
        List<PlayMediaInfo> list = new ArrayList<>();
        for (String name : names) {
            File file = folder.newFile(name);
            list.add(PlayMediaInfo.Companion.fromUri(Uri.fromFile(file), new LocalFileInfo(file.getPath(), 0)));
        }
        return list;
    }

    /**
     * Like request, with startPlay set to true.
     */
    private void start(List<PlayMediaInfo> list, int repeatMode, int appendMode, int startPosition) {
        request(list, repeatMode, appendMode, startPosition, true);
    }

    private void request(List<PlayMediaInfo> list, int repeatMode, int appendMode, int startPosition, boolean startPlay) {
        manager.mediaRequest(new StartPlayRequest(7L, list, repeatMode, ShiftMode.ordered, appendMode, startPlay,
                startPosition, new PlayExtraInfo(), null, null, "list"));
        // Runs the work the request posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void completeCurrent() {
        // Fires completion on the newest player, as if its track had ended.
        shadowOf(players.get(players.size() - 1)).invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String currentName() {
        // For example, with list a, b, c and position 2, this returns "c".
        return manager.getPlayList().get(manager.getCurrentPlayPosition()).getUri().getLastPathSegment();
    }

    @Test
    public void startsAtTheGivenPositionAndForwardWrapsAtTheEnd() throws IOException {
        // Position 2 is the last of three media.
        start(media("a", "b", "c"), RepeatMode.list, AppendMode.replace, 2);
        assertEquals("c", currentName());
        assertTrue(manager.isPlayingState());
        assertEquals(7L, manager.getLastSessionId());

        // Forward from index 2 with list repeat wraps to index 0, which is "a".
        manager.mediaRequest(new PlaybackControlRequest(PlaybackControlOperations.forward));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a", currentName());

        // No idle follows, so the pause takes effect within mediaRequest itself.
        manager.mediaRequest(new PlaybackControlRequest(PlaybackControlOperations.pause));
        assertFalse(manager.isPlayingState());
    }

    @Test
    public void withoutRepeatTheLastTrackEndsThePlay() throws IOException {
        // Starts on the last media, index 1, with no repeat.
        start(media("a", "b"), RepeatMode.none, AppendMode.replace, 1);
        completeCurrent();
        assertFalse(manager.isPlayingState());
        assertEquals("b", currentName());
    }

    @Test
    public void appendedAfterTheCurrentMediaPlaysNext() throws IOException {
        start(media("a", "b"), RepeatMode.list, AppendMode.replace, 0);
        // Adds c without starting play. Order becomes a, c, b, and the two completions below step
        // through c and then b.
        request(media("c"), RepeatMode.unspecified, AppendMode.afterCurrentMedia, 0, false);
        assertEquals("a", currentName());
        assertEquals(3, manager.getPlayListSize());
        completeCurrent();
        assertEquals("c", currentName());
        completeCurrent();
        assertEquals("b", currentName());
    }

    @Test
    public void deletingThePlayingMediaPlaysTheOneInItsPlace() throws IOException {
        start(media("a", "b", "c", "d"), RepeatMode.list, AppendMode.replace, 1);
        // the playing media goes together with one before it
        long first = manager.getPlayList().get(0).getId();
        long playing = manager.getPlayList().get(1).getId();
        // Deleting a and b leaves c and d. c moves into b's place at index 0 and plays.
        manager.mediaRequest(new DeletePlayMediaRequest(new long[]{first, playing}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, manager.getPlayListSize());
        assertEquals("c", currentName());
        assertTrue(manager.isPlayingState());
    }

    @Test
    public void aRadioSongThatFailsLastPlaysTheSongsFetchedAfterIt() throws IOException {
        // The batch the radio returns when asked for more.
        List<PlayMediaInfo> more = media("c");
        // Its id 7 matches the session id of the request below.
        Radio radio = new Radio() {
            @Override public long getId() { return 7L; }
            @Override public Single<List<PlayMediaInfo>> fetchMore() { return Single.just(more); }
            @Override public void onAction(RadioAction action) { }
        };
        // Every MediaConfig method returns the radio. A method with any other return type would
        // fail with ClassCastException.
        MediaConfig config = (MediaConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MediaConfig.class}, (proxy, method, args) -> radio);
        RadioManager radios = new RadioManager();
        // getManager answers with the RadioManager for any class. getRemoteManager gives a Single
        // that never emits.
        RuntimeContext runtime = (RuntimeContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RuntimeContext.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getManager": return radios;
                        case "getConfig": return config;
                        case "getRemoteManager": return Single.never();
                        default: return null;
                    }
                });
        // The RadioManager is created first, so it is ready when the player asks for it.
        radios.onCreate(runtime);
        manager.onCreate(runtime);
        // Starts at index 1, b, which is the last song of the list.
        manager.mediaRequest(new RadioPlayRequest(RadioPlayRequest.Mode.StartNew, true, new StartPlayRequest(7L,
                media("a", "b"), RepeatMode.list, ShiftMode.ordered, AppendMode.replace, true, 1, new PlayExtraInfo(),
                null, null, "radio")));
        shadowOf(Looper.getMainLooper()).idle();

        // b fails while it is last. The radio's fetched c is appended, making three media, and c
        // plays.
        shadowOf(players.get(players.size() - 1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, manager.getPlayListSize());
        assertEquals("c", currentName());
        assertTrue(manager.isPlayingState());
    }

    @Test
    public void aMediaThatCannotBeOpenedIsReportedAndNotPlayed() throws IOException {
        List<PlayMediaInfo> list = media("broken");
        // Registers an IOException for this file's data source, so setting it as a data source
        // throws.
        ShadowMediaPlayer.addException(DataSource.toDataSource(list.get(0).getLocalFileInfo().getLocalPath()),
                new IOException("unreadable"));
        // Subscribes before start, so the error event from the first prepare is captured.
        TestObserver<PlayErrorEvent> errors = manager.getEventDispatcher().playbackError().test();
        start(list, RepeatMode.list, AppendMode.replace, 0);
        errors.assertValueCount(1);
        // The error carries the session id of the request.
        assertEquals(7L, errors.values().get(0).getPlaySessionId());
        assertTrue(errors.values().get(0).getError() instanceof UriPlayException);
        assertFalse(manager.isPlayingState());
    }
}
