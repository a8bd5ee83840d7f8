/*
 * Builds a MediaPlayEventManager subclass whose getMedia maps a PlayMediaInfo to its URI's last
 * path segment. Its player is a proxy that exposes only the shared EventDispatcher. Tests push
 * PlayListIndexChangedEvent values into the dispatcher's playListPositionChanged and watch
 * getCurrentMedia and getCurrentIndex through TestObservers. createManager runs onCreate before it
 * returns the manager, and the second test checks that onDestroy stops the updates.
 */
package com.tencent.blackkey.backend.frameworks.media;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager;
import com.tencent.blackkey.backend.frameworks.media.event.EventDispatcher;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.utils.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Collections;

import dordara.paradox.data.entity.PlayMediaInfo;
import dordara.paradox.modules.media.event.PlayListIndexChangedEvent;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

/** The current media and index follow the player's queue moves; an event older than the last one seen is dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaPlayEventManagerTest {
    /**
     * JUnit makes a new test instance per test, so each test has its own dispatcher, which both
     * the player proxy and the test use.
     */
    private final EventDispatcher events = new EventDispatcher();
    /**
     * Every call on this runtime returns null.
     */
    private final RuntimeContext runtime = (RuntimeContext) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{RuntimeContext.class}, (p, m, a) -> null);

    private MediaPlayEventManager<String, IAudioMediaPlayManager> createManager() {
        IAudioMediaPlayManager player = (IAudioMediaPlayManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IAudioMediaPlayManager.class}, (p, m, a) -> m.getName().equals("getEventDispatcher") ? events : null);
        MediaPlayEventManager<String, IAudioMediaPlayManager> manager = new MediaPlayEventManager<String, IAudioMediaPlayManager>() {
            @Override
            public Single<String> getMedia(PlayMediaInfo playMediaInfo) {
                return Single.just(playMediaInfo.getUri().getLastPathSegment());
            }

            @Override
            public Single<IAudioMediaPlayManager> getMediaPlaManager() {
                return Single.just(player);
            }
        };
        manager.onCreate(runtime);
        return manager;
    }

    @Test
    public void currentMediaFollowsTheQueueAndStaleEventsAreDropped() {
        MediaPlayEventManager<String, IAudioMediaPlayManager> manager = createManager();
        // Both observers subscribe before any event is pushed, so they see every value.
        TestObserver<Optional<String>> media = manager.getCurrentMedia().test();
        TestObserver<Integer> index = manager.getCurrentIndex().test();

        PlayMediaInfo a = PlayMediaInfo.Companion.fromUri(Uri.parse("file:///music/a"), null);
        PlayMediaInfo b = PlayMediaInfo.Companion.fromUri(Uri.parse("file:///music/b"), null);
        // Only b gets an id. a keeps whatever fromUri gave it.
        b.setId(2L);
        PlayListIndexChangedEvent stale = new PlayListIndexChangedEvent(1L, 0, 0, 2, a, true, Collections.singletonList(a), true);
        PlayListIndexChangedEvent fresh = new PlayListIndexChangedEvent(1L, 0, 1, 2, b, true, Collections.singletonList(b), true);
        // fresh is pushed first. stale, pushed after it, must leave the media and index as fresh
        // set them.
        events.playListPositionChanged().onNext(fresh);
        events.playListPositionChanged().onNext(stale);

        // One value in total: stale produced no second media value.
        media.assertValueCount(1);
        assertEquals("b", media.values().get(0).get());
        // Index 1 comes from fresh.
        index.assertValues(1);
    }

    @Test
    public void aDestroyedManagerNoLongerFollowsTheQueue() {
        MediaPlayEventManager<String, IAudioMediaPlayManager> manager = createManager();
        TestObserver<Integer> index = manager.getCurrentIndex().test();
        // The manager is destroyed before the event is pushed.
        manager.onDestroy(runtime);

        PlayMediaInfo a = PlayMediaInfo.Companion.fromUri(Uri.parse("file:///music/a"), null);
        events.playListPositionChanged().onNext(new PlayListIndexChangedEvent(1L, 0, 1, 2, a, true, Collections.singletonList(a), true));

        // Not even an index value arrives after onDestroy.
        index.assertNoValues();
    }
}
