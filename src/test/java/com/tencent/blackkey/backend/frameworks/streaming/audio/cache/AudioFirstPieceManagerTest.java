/*
 * Checks under Robolectric that AudioFirstPieceManager copies the start of a song file into its
 * first-piece folder and writes it back out along with the total length it was given. start()
 * builds the runtime from dynamic proxies that answer RuntimeContext and ISongUrlManager by method
 * name. It also registers disk stats for the folder, then creates the DownloadService and after it
 * the manager on that runtime. The second test makes a preload begin from the cached piece and
 * checks that later reads still return the same bytes.
 */
package com.tencent.blackkey.backend.frameworks.streaming.audio.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.tencent.blackkey.backend.adapters.playback.AudioStreamerAdapter;
import com.tencent.blackkey.backend.frameworks.downloadservice.DownloadService;
import com.tencent.blackkey.backend.frameworks.streaming.audio.AudioStreamer;
import com.tencent.blackkey.backend.frameworks.streaming.audio.StreamingSong;
import com.tencent.blackkey.backend.frameworks.streaming.audio.error.SongUrlException;
import com.tencent.blackkey.backend.frameworks.streaming.common.ISongUrlManager;
import com.tencent.blackkey.common.frameworks.config.EmptyConfigManager;
import com.tencent.blackkey.common.frameworks.config.IConfigManager;
import com.tencent.blackkey.common.frameworks.runtime.IModularContextProvider;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.data.storage.StorageLocation;
import com.tencent.blackkey.data.storage.TrackerDatabase;
import com.tencent.blackkey.media.player.PlayArgs;
import com.tencent.component.song.SongInfo;
import com.tencent.component.song.definition.SongQuality;
import com.tencent.component.song.definition.SongType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import kotlin.jvm.functions.Function0;

/** A song's first piece is kept on disk and handed back, with the whole file's length. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AudioFirstPieceManagerTest.App.class)
public class AudioFirstPieceManagerTest {
    /** An application whose runtime is the test's, where a preload looks up the song's link. */
    public static class App extends Application implements IModularContextProvider {
        /**
         * Static because Robolectric creates the application itself. start() assigns it before the
         * manager is created, so getModularContext returns that test's runtime from then on.
         */
        static RuntimeContext runtime;

        @NonNull
        @Override
        public RuntimeContext getModularContext() {
            return runtime;
        }
    }

    /**
     * Builds play arguments for a normal-type song whose mid is "mid" plus the id. The
     * StreamingSong goes into the extras map keyed by its own class. Distinct ids give distinct
     * keys, which the miss check on a second song relies on.
     */
    private static PlayArgs play(long id) {
        SongInfo info = new SongInfo(id, SongType.NORMAL);
        info.setMid("mid" + id);
        StreamingSong song = new StreamingSong(info, SongQuality.NORMAL);
        return new PlayArgs(Uri.parse("bk://song/" + info.key()), id, 0, info.key(), "QQMusicSource",
                Collections.singletonMap(StreamingSong.class, song));
    }

    private AudioFirstPieceManager start() {
        Application app = RuntimeEnvironment.getApplication();
        TrackerDatabase storage = new TrackerDatabase(app, "blackkey");
        File dir = storage.getFolder(StorageLocation.INNER, "first_piece");
        // Registers 200,000 as the block count, free blocks and available blocks for the folder,
        // so StatFs queries on that path return these counts.
        ShadowStatFs.registerStats(dir, 200_000, 200_000, 200_000);
        DownloadService downloads = new DownloadService();
        IConfigManager configs = new EmptyConfigManager();
        // offline: no song has a stream link, so a preload downloads nothing
        ISongUrlManager links = (ISongUrlManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ISongUrlManager.class}, (proxy, method, args) -> {
                    // Every ISongUrlManager method throws, whatever its name or arguments.
                    throw new SongUrlException(20, "offline");
                });
        // Answers RuntimeContext calls by method name. Any method not listed returns null rather
        // than failing.
        RuntimeContext rtx = (RuntimeContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RuntimeContext.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getRootContext":
                            return app;
                        case "getStorage":
                            return storage;
                        case "getConfig":
                            // The AudioStreamer config is a fresh AudioStreamerAdapter on each
                            // call. For any other class, the second argument, when present, is
                            // invoked as a Kotlin Function0 to produce the value.
                            if (args[0] == AudioStreamer.class) {
                                return new AudioStreamerAdapter();
                            }
                            return args[1] == null ? null : ((Function0<?>) args[1]).invoke();
                        case "getManager":
                            if (args[0] == ISongUrlManager.class) {
                                return links;
                            }
                            // The ISongUrlManager request gets the throwing links and
                            // DownloadService gets the instance made above. Any other manager
                            // class gets the empty config manager.
                            return args[0] == DownloadService.class ? downloads : configs;
                        default:
                            return null;
                    }
                });
        // Assigned before either onCreate, so anything reaching the runtime through the
        // application already sees rtx.
        App.runtime = rtx;
        // DownloadService is brought up on the runtime before the manager's onCreate runs, so it
        // is live whenever the manager asks getManager for it.
        downloads.onCreate(rtx);
        AudioFirstPieceManager manager = new AudioFirstPieceManager();
        manager.onCreate(rtx);
        return manager;
    }

    @Test
    public void aFirstPieceIsStoredAndHandedBack() throws Exception {
        AudioFirstPieceManager manager = start();
        // 300 KiB of random data from a seeded generator, so each run writes the same bytes. It is
        // larger than the 100 KiB piece, so the piece is a strict prefix.
        byte[] bytes = new byte[300 * 1024];
        new Random(7).nextBytes(bytes);
        File song = File.createTempFile("song", ".mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(bytes);
        }
        PlayArgs args = play(1001L);
        // Stores the first piece of at least 100 * 1024 bytes and records 5,242,880 (5 MiB) as the
        // whole file's length. The returned true marks success.
        assertTrue(manager.addFirstPieceToCache(song, args, 5_242_880L, 100 * 1024));

        File target = File.createTempFile("piece", ".tmp");
        FirstPieceInfo info = manager.getFirstPieceFromCache(target, args);
        assertEquals(5_242_880L, info.getTotalLength());
        byte[] piece = Files.readAllBytes(target.toPath());
        // The piece may run past the 102,400 bytes asked for, but not to the end of the
        // 307,200-byte file.
        assertTrue(piece.length >= 100 * 1024 && piece.length < bytes.length);
        // Whatever its length, the piece must equal that many leading bytes of the song.
        assertArrayEquals(Arrays.copyOf(bytes, piece.length), piece);

        // another song has no first piece
        assertEquals(0L, manager.getFirstPieceFromCache(target, play(1002L)).getTotalLength());
    }

    @Test
    public void aPreloadStartsFromTheCachedFirstPieceAndIsHandedOver() throws Exception {
        AudioFirstPieceManager manager = start();
        byte[] bytes = new byte[300 * 1024];
        new Random(9).nextBytes(bytes);
        File song = File.createTempFile("song", ".mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(bytes);
        }
        PlayArgs args = play(1003L);
        assertTrue(manager.addFirstPieceToCache(song, args, 5_242_880L, 100 * 1024));

        // With every link lookup throwing, the only bytes the preload file can hold are the cached
        // ones, and the checks below rely on that.
        manager.startPreLoad(args);
        // the preload file starts with the cached first piece
        File dir = new TrackerDatabase(RuntimeEnvironment.getApplication(), "blackkey")
                .getFolder(StorageLocation.INNER, "first_piece");
        // The assertion below expects exactly one .mqcc file in the folder, the one this preload
        // made.
        File[] preload = dir.listFiles((folder, name) -> name.endsWith(".mqcc"));
        assertEquals(1, preload.length);
        byte[] piece = Files.readAllBytes(preload[0].toPath());
        assertTrue(piece.length >= 100 * 1024);
        assertArrayEquals(Arrays.copyOf(bytes, piece.length), piece);

        // it is handed over once; the next request reads the cache again
        File target = File.createTempFile("piece", ".tmp");
        manager.getFirstPieceFromCache(target, args);
        assertArrayEquals(piece, Files.readAllBytes(target.toPath()));
        // A second target file shows the piece is still served from the cache after the first
        // hand-over.
        File again = File.createTempFile("piece", ".tmp");
        manager.getFirstPieceFromCache(again, args);
        assertArrayEquals(piece, Files.readAllBytes(again.toPath()));
    }
}
