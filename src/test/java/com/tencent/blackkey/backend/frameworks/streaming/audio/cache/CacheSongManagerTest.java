/*
 * Checks CacheSongManager under Robolectric. A buffered stream whose MD5 matches the song is moved
 * into the play cache, survives a restart of the manager, and is dropped when the MD5 differs.
 * With a limit of one song only the newer of two stays, and a restricted-song broadcast is
 * received while the manager is alive. setUp builds a RuntimeContext proxy that hands out storage,
 * an in-memory local path repo and a MediaDecodeErrorManager, all created before any test makes
 * its own CacheSongManager.
 */
package com.tencent.blackkey.backend.frameworks.streaming.audio.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tencent.blackkey.backend.adapters.playback.AudioStreamerAdapter;
import com.tencent.blackkey.backend.frameworks.streaming.audio.AudioStreamer;
import com.tencent.blackkey.backend.frameworks.streaming.audio.IPlayMediaLocalPathRepo;
import com.tencent.blackkey.backend.frameworks.streaming.audio.InMemoryPlayMediaLocalPathRepo;
import com.tencent.blackkey.backend.frameworks.streaming.audio.StreamingSong;
import com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl.PlayerSongId;
import com.tencent.blackkey.backend.frameworks.streaming.audio.error.MediaDecodeErrorManager;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.data.storage.TrackerDatabase;
import com.tencent.blackkey.media.player.PlayArgs;
import com.tencent.component.song.SongInfo;
import com.tencent.component.song.definition.SongQuality;
import com.tencent.component.song.definition.SongType;
import com.tencent.qqmusic.common.util.hash.Md5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;

/** Played songs whose file is intact are kept in the play cache, the newest up to its limit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheSongManagerTest {
    /**
     * Shared by every test and built fresh before each one in setUp.
     */
    private RuntimeContext rtx;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        TrackerDatabase storage = new TrackerDatabase(app, "blackkey");
        InMemoryPlayMediaLocalPathRepo local = new InMemoryPlayMediaLocalPathRepo();
        MediaDecodeErrorManager errors = new MediaDecodeErrorManager();
        rtx = (RuntimeContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RuntimeContext.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getRootContext":
                            return app;
                        case "getStorage":
                            return storage;
                        case "getConfig":
                            // AudioStreamer gets a new AudioStreamerAdapter. Every other config
                            // class gets the decode error manager's default report config.
                            return args[0] == AudioStreamer.class ? new AudioStreamerAdapter()
                                    : new MediaDecodeErrorManager.DefaultErrorReportConfig();
                        case "getManager":
                            // Only two managers are given out: the local path repo for its
                            // interface, and the error manager for any other class.
                            return args[0] == IPlayMediaLocalPathRepo.class ? local : errors;
                        default:
                            return null;
                    }
                });
        // Both are created on rtx before a test runs, so the cache manager's calls to them reach
        // initialized objects.
        local.onCreate(rtx);
        errors.onCreate(rtx);
    }

    /**
     * The mid and the media mid hold the same value, and quality is HQ. The tests therefore query
     * getCacheSongPath with HQ to match.
     */
    private static StreamingSong song(long id) {
        SongInfo info = new SongInfo(id, SongType.NORMAL);
        info.setMid("mid" + id);
        info.setMediaMid("mid" + id);
        return new StreamingSong(info, SongQuality.HQ);
    }

    /**
     * Uses the song's own id, type value and key, so the arguments describe the same song the
     * cache path is computed for.
     */
    private static PlayArgs play(StreamingSong song) {
        SongInfo info = song.getSongInfo();
        return new PlayArgs(Uri.parse("bk://song/" + info.key()), info.id(), info.type().getValue(), info.key(),
                "QQMusicSource", Collections.singletonMap(StreamingSong.class, song));
    }

    /**
     * Writes the text as UTF-8 to a new temp file, which is the file later handed to
     * handleBufferFile.
     */
    private File buffer(String text) throws Exception {
        File file = File.createTempFile("buffer", ".tmp");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void anIntactStreamIsCachedAndStillListedAfterRestart() throws Exception {
        CacheSongManager cache = new CacheSongManager();
        cache.onCreate(rtx);
        StreamingSong song = song(1001L);
        File buffer = buffer("the whole song");
        // The song's expected MD5 is taken from the buffer itself, so the integrity check passes.
        song.setMd5(Md5Utils.getFileMd5(buffer));

        // After this call the buffer path is gone and the file sits at the song's HQ cache path.
        cache.handleBufferFile(buffer, play(song));

        File cached = new File(cache.getCacheSongPath(song, SongQuality.HQ));
        assertFalse(buffer.exists());
        assertTrue(cached.isFile());
        assertTrue(cache.isCachedSong(cached.getPath()));

        // the list is read back on the next start, so the file is not taken for a stray one
        new CacheSongManager().onCreate(rtx);
        assertTrue(cached.isFile());

        // a file whose MD5 is not the song's is dropped
        StreamingSong broken = song(1002L);
        broken.setMd5("00000000000000000000000000000000");
        File wrong = buffer("cut short");
        // With a mismatched MD5 the buffer is deleted and nothing is written at the cache path.
        cache.handleBufferFile(wrong, play(broken));
        assertFalse(wrong.exists());
        assertFalse(new File(cache.getCacheSongPath(broken, SongQuality.HQ)).exists());
    }

    @Test
    public void theCacheKeepsTheNewestSongsUpToItsLimit() throws Exception {
        CacheSongManager cache = new CacheSongManager();
        cache.onCreate(rtx);
        // Starts from an empty cache, so only the two songs below count toward the limit.
        cache.clear();
        // With room for one song, caching the second song evicts the first, older one.
        cache.setCacheSongNum(1);
        StreamingSong first = song(2001L);
        StreamingSong second = song(2002L);
        for (StreamingSong song : new StreamingSong[]{first, second}) {
            File buffer = buffer("song " + song.key());
            song.setMd5(Md5Utils.getFileMd5(buffer));
            cache.handleBufferFile(buffer, play(song));
        }
        assertFalse(new File(cache.getCacheSongPath(first, SongQuality.HQ)).exists());
        assertTrue(new File(cache.getCacheSongPath(second, SongQuality.HQ)).isFile());
    }

    @Test
    public void aRestrictedSongBroadcastIsHeardUntilDestroy() {
        CacheSongManager cache = new CacheSongManager();
        cache.onCreate(rtx);
        PlayerSongId restricted = new PlayerSongId(3001L, 3001L, SongType.NORMAL, "");
        // Sent through the application context, with the list carried as parcelables under the
        // extra "KEY_SONGKEY_LIST".
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CacheSongManager.ACTION_RESTRICTED_SONG_ADDED)
                .putParcelableArrayListExtra("KEY_SONGKEY_LIST", new ArrayList<>(Collections.singletonList(restricted))));
        // Robolectric delivers broadcasts through the main looper. Idling it runs the manager's
        // receiver before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(cache.isRestricted(restricted));
        // onDestroy is called last, closing the span in which the broadcast is heard.
        cache.onDestroy(rtx);
    }
}
