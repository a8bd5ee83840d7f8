/*
 * Tests AudioPlayNotification against a hand-made player whose LiveData fields the test sets
 * directly, a RuntimeContext built as a dynamic proxy, and a bare service. Once startObserving
 * runs, a song with playing true must put the service in the foreground. Its notification must
 * show the song's title and singer text and be marked ongoing. Setting the song to null must stop
 * the foreground. The main looper is idled after each change so that observers and posted work
 * run.
 */
package com.tencent.blackkey.frontend.usecases.media.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.component.song.SongId;
import com.tencent.component.song.definition.SongType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowService;

import java.lang.reflect.Proxy;

/** The play notification follows the player: a song puts it in the foreground with its title, and no song takes it away. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioPlayNotificationTest {

    /**
     * An empty service that only gives AudioPlayNotification a real Service whose foreground calls
     * are recorded by the Robolectric shadow; it is public static so that Robolectric can create
     * it.
     */
    public static class PlayService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * PlayerViewModel backed by MutableLiveData that the test sets directly; a null value means
     * nothing has been set yet.
     */
    static class Player implements PlayerViewModel {
        final MutableLiveData<PlaySongState> song = new MutableLiveData<>();
        final MutableLiveData<PlaybackState> state = new MutableLiveData<>();
        final MutableLiveData<Long> progress = new MutableLiveData<>();
        final MutableLiveData<Boolean> playing = new MutableLiveData<>();
        final MutableLiveData<Boolean> favorite = new MutableLiveData<>();

        @Override public LiveData<PlaySongState> getSongState() { return song; }
        @Override public LiveData<PlaybackState> getPlayerState() { return state; }
        @Override public LiveData<Long> getProgress() { return progress; }
        @Override public LiveData<Boolean> getPlaying() { return playing; }
        @Override public LiveData<Boolean> getFavorite() { return favorite; }
        /**
         * Returns null while no song state is set; otherwise returns the song id from its info.
         */
        @Override public SongId getCurrentSongId() { return song.getValue() == null ? null : song.getValue().getInfo().getSongId(); }
        /**
         * Boolean.TRUE.equals treats a null playing value as not playing, instead of failing on
         * unboxing.
         */
        @Override public boolean isPlaying() { return Boolean.TRUE.equals(playing.getValue()); }
    }

    @Test
    public void songShowsInTheForegroundAndGoesAwayWithIt() {
        Application app = RuntimeEnvironment.getApplication();
        Player player = new Player();
        // NotificationFeature written as a lambda that returns the same player for any owner.
        NotificationFeature feature = owner -> player;
        AudioPlayNotificationManager styles = new AudioPlayNotificationManager();
        RuntimeContext runtime = (RuntimeContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RuntimeContext.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getRootContext": return app;
                        case "getConfig": return feature;
                        case "getManager": return styles;
                        default: return null;
                    }
                });
        // The manager gets the proxy runtime through onCreate before any notification uses it.
        styles.onCreate(runtime);
        PlayService service = Robolectric.setupService(PlayService.class);
        ShadowService shadow = shadowOf(service);

        AudioPlayNotification notification = new AudioPlayNotification(runtime, service);
        // Observation starts before the player values change, so each later setValue reaches the
        // notification.
        notification.startObserving();

        SongId id = new SongId(7L, 7L, SongType.NORMAL);
        // The title and singer text given here are the values checked later on the shown
        // notification.
        player.song.setValue(new PlaySongState(new PlaySongInfo(id, "Morning", "Album", "Singer A/Singer B", 1L, "", false, null, 180000L),
                new android.os.Bundle()));
        player.playing.setValue(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(shadow.getLastForegroundNotification());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the posted notification by the id the service passed when it entered the
        // foreground.
        Notification shown = shadowOf(manager).getNotification(shadow.getLastForegroundNotificationId());
        assertNotNull(shown);
        assertEquals("Morning", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Singer A/Singer B", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A set FLAG_ONGOING_EVENT means the notification cannot be dismissed by the user while it
        // stands.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // A null song state must end the foreground, even though playing is still true.
        player.song.setValue(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadow.isForegroundStopped());
        notification.release();
    }
}
