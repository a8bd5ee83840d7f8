/*
 * Starts MediaSessionController against proxied config, player and runtime, and follows the
 * playback state its media session reports. The player proxy hands out one shared EventDispatcher,
 * so a state event pushed on its playMediaState stream reaches the controller. The config's
 * scheduler is the trampoline, so that event is handled on the calling thread before the next
 * assertion. The calls run in order: onCreate, then start to open the session, then events, then
 * stop.
 */
package com.tencent.blackkey.backend.frameworks.media.audio.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.support.v4.media.session.PlaybackStateCompat;

import com.tencent.blackkey.backend.frameworks.media.MediaConfig;
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager;
import com.tencent.blackkey.backend.frameworks.media.event.EventDispatcher;
import com.tencent.blackkey.backend.frameworks.media.event.MediaPlayState;
import com.tencent.blackkey.backend.frameworks.media.event.MediaPlayStateEvent;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

import io.reactivex.schedulers.Schedulers;

/**
 * The started media session shows the player's state (media buttons then act on it; Robolectric's
 * session has no system side to dispatch them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaSessionControllerTest {
    /**
     * Owned by the test and returned by the player proxy, so the test emits into the same
     * dispatcher the controller is given.
     */
    private final EventDispatcher events = new EventDispatcher();

    /**
     * Builds a JDK dynamic proxy for one interface; any method the handler does not answer returns
     * null.
     */
    private <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, handler));
    }

    @Test
    public void theStartedSessionShowsThePlayersState() {
        Application app = RuntimeEnvironment.getApplication();
        // The trampoline runs scheduled work at once on the current thread, so no looper idling or
        // waiting is needed before the asserts.
        MediaConfig config = proxy(MediaConfig.class, (p, m, a) -> m.getName().equals("scheduler") ? Schedulers.trampoline() : null);
        // getCurrentProgress and isPlayingState return primitives, and a null answer would fail on
        // unboxing, so they get 0 and false. Everything else on the player is null.
        IAudioMediaPlayManager player = proxy(IAudioMediaPlayManager.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getEventDispatcher": return events;
                case "getCurrentProgress": return 0L;
                case "isPlayingState": return false;
                default: return null;
            }
        });
        // getManager returns the player whatever class is requested, and getRootContext gives the
        // Robolectric application the session is built on.
        RuntimeContext runtime = proxy(RuntimeContext.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getConfig": return config;
                case "getRootContext": return app;
                case "getManager": return player;
                default: return null;
            }
        });

        MediaSessionController controller = new MediaSessionController();
        controller.onCreate(runtime);
        controller.start();
        // the state at start, before any change
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getMediaSession().getController().getPlaybackState().getState());

        // A playing event with an empty media info. The next assertion shows it moves the session
        // from STATE_PAUSED to STATE_PLAYING.
        events.playMediaState().onNext(new MediaPlayStateEvent(MediaPlayState.playing, MediaPlayStateEvent.Companion.getEmptyMediaInfo()));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getMediaSession().getController().getPlaybackState().getState());

        // The assertion after stop shows the session is dropped, not merely paused.
        controller.stop();
        assertNull(controller.getMediaSession());
    }
}
