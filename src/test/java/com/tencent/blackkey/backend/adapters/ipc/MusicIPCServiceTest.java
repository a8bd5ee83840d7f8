/*
 * Starts a player on a CGI stub serving songs 4001 and 4002, creates the play service, plays a
 * two-song list and sends media-button intents through startCommand. Robolectric has no system
 * media session service, so two shadows bridge the gap. The session shadow records each session
 * whose callback is set. The controller shadow turns any media button a controller dispatches into
 * that session's own dispatch, so the button reaches the player's callback. The test then waits
 * for the play notification naming song 4002 and checks it is the only one shown.
 */
package com.tencent.blackkey.backend.adapters.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Handler;
import android.os.Process;
import android.os.Looper;
import android.view.KeyEvent;

import com.tencent.blackkey.backend.adapters.modular.RuntimeTestApp;
import com.tencent.blackkey.backend.frameworks.media.MediaConfig;
import com.tencent.blackkey.backend.frameworks.media.StartPlayRequest;
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager;
import com.tencent.blackkey.backend.frameworks.media.audio.SongSourceTest;
import com.tencent.blackkey.backend.frameworks.statistics.path.PlayExtraInfo;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.utils.SongIdConverter;
import com.tencent.component.song.SongId;
import com.tencent.component.song.SongInfo;
import com.tencent.component.song.definition.SongType;
import com.tencent.qqmusiccommon.appconfig.CgiConfig;
import com.tencent.qqmusiccommon.cgi.stub.CgiStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dordara.paradox.data.entity.PlayMediaInfo;
import dordara.paradox.modules.media.list.AppendMode;
import dordara.paradox.modules.media.list.RepeatMode;
import dordara.paradox.modules.media.list.ShiftMode;

/** The play service: media buttons reach the player through its session, and its notification shows the song. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RuntimeTestApp.class, shadows = {MusicIPCServiceTest.ShadowButtonSession.class, MusicIPCServiceTest.ShadowButtonController.class})
public class MusicIPCServiceTest {
    /** The system's side of a media session (Robolectric has none): a controller's media button goes to the session, as from this app. */
    @Implements(MediaSession.class)
    public static class ShadowButtonSession extends ShadowMediaSession {
        /**
         * Static so the controller shadow can reach it; it holds the last session whose callback
         * was set and is overwritten on each setCallback.
         */
        static MediaSession session;
        @RealObject private MediaSession real;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            session = real;
            // The @Direct reflector runs the real setCallback, so the session still keeps its
            // callback and handler; the shadow only records the session.
            reflector(SessionReflector.class, real).setCallback(callback, handler);
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        void dispatchMediaButton(MediaSessionManager.RemoteUserInfo caller, Intent mediaButtonIntent);
    }

    @Implements(MediaController.class)
    public static class ShadowButtonController extends ShadowMediaController {
        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            // The caller is this app's package, pid and uid, so the session treats the button as
            // coming from its own process; the key event travels in EXTRA_KEY_EVENT of an
            // ACTION_MEDIA_BUTTON intent.
            reflector(SessionReflector.class, ShadowButtonSession.session).dispatchMediaButton(
                    new MediaSessionManager.RemoteUserInfo(RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), Process.myUid()),
                    new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event));
            // A session must have set its callback before any button is dispatched, or session is
            // null here.
            return true;
        }
    }

    private CgiStubServer server;

    @After
    public void tearDown() {
        // Clears the CGI server setting and stops the stub so no later test reaches it.
        CgiConfig.setServer(null);
        server.stop();
    }

    private static Notification shown(NotificationManager manager) {
        // String.valueOf turns a missing title into "null" rather than throwing, and null is
        // returned when nothing matches, which the polling below relies on.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if ("Song 4002".equals(String.valueOf(notification.extras.get(Notification.EXTRA_TITLE)))) {
                return notification;
            }
        }
        return null;
    }

    private static Intent button(int keyCode) {
        // Only a key-down is sent; no key-up follows.
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void mediaButtonsPauseAndSkipAndTheNotificationShowsTheSong() throws Exception {
        server = new CgiStubServer().start(0);
        RuntimeContext runtime = SongSourceTest.start(server, new long[]{4001L, 4002L}, new int[]{1, 1});
        IAudioMediaPlayManager player = runtime.getManager(IAudioMediaPlayManager.class);
        // the service is up before the play, as the player's connection starts it
        ServiceController<MusicIPCService> service = Robolectric.buildService(MusicIPCService.class).create().startCommand(0, 1);
        List<PlayMediaInfo> songs = new ArrayList<>();
        for (long id : new long[]{4001L, 4002L}) {
            // Each id goes through the runtime's media config into the player's URI form and then
            // into a PlayMediaInfo, so the list holds 4001 then 4002.
            songs.add(PlayMediaInfo.Companion.fromUri(runtime.getConfig(MediaConfig.class, null).songIdUri()
                    .toUri(new SongId(new SongInfo(id, SongType.NORMAL))), null));
        }
        // Play list 9 starts at index 0 with list repeat and ordered shift, replacing any queue;
        // the await then blocks until the first song plays.
        player.mediaRequest(new StartPlayRequest(9L, songs, RepeatMode.list, ShiftMode.ordered, AppendMode.replace, true, 0,
                new PlayExtraInfo(), null, null, "list"));
        SongSourceTest.await(player::isPlayingState);

        service.withIntent(button(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)).startCommand(0, 2);
        // A second of main-looper time lets the session callback run and the player react before
        // the state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(player.isPlayingState());

        service.withIntent(button(KeyEvent.KEYCODE_MEDIA_NEXT)).startCommand(0, 3);
        // Next must move to index 1 and also leave it playing, although the previous button paused
        // it.
        SongSourceTest.await(() -> player.getCurrentPlayPosition() == 1 && player.isPlayingState());
        // Converts the queue entry back to a SongId, so the check is that index 1 holds 4002, not
        // only that the position moved.
        assertEquals(4002L, SongIdConverter.fromPlayMediaInfo(player.getPlayList().get(player.getCurrentPlayPosition())).getId());

        // the play notification shows the playing song, with its controls, in place of the service's first one
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        SongSourceTest.await(() -> shown(manager) != null);
        // One notification in all means the play notification took the place of the service's
        // first one.
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shown(manager);
        assertEquals("Song 4002", String.valueOf(shown.extras.get(Notification.EXTRA_TITLE)));
        // Either a custom content view or at least one action counts as showing controls.
        assertTrue(shown.contentView != null || shown.actions.length > 0);
        service.destroy();
    }
}
