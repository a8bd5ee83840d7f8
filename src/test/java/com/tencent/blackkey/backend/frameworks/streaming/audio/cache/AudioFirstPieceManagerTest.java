package com.tencent.blackkey.backend.frameworks.streaming.audio.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.tencent.blackkey.backend.adapters.playback.AudioStreamerAdapter;
import com.tencent.blackkey.backend.frameworks.downloadservice.DownloadService;
import com.tencent.blackkey.backend.frameworks.streaming.audio.AudioStreamer;
import com.tencent.blackkey.backend.frameworks.streaming.audio.Song2;
import com.tencent.blackkey.common.frameworks.config.EmptyConfigManager;
import com.tencent.blackkey.common.frameworks.config.IConfigManager;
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
@Config(application = Application.class)
public class AudioFirstPieceManagerTest {
    private static PlayArgs play(long id) {
        SongInfo info = new SongInfo(id, SongType.NORMAL);
        info.setMid("mid" + id);
        Song2 song = new Song2(info, SongQuality.NORMAL);
        return new PlayArgs(Uri.parse("bk://song/" + info.key()), id, 0, info.key(), "QQMusicSource",
                Collections.singletonMap(Song2.class, song));
    }

    @Test
    public void aFirstPieceIsStoredAndHandedBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TrackerDatabase storage = new TrackerDatabase(app, "blackkey");
        File dir = storage.getFolder(StorageLocation.INNER, "first_piece");
        ShadowStatFs.registerStats(dir, 200_000, 200_000, 200_000);
        DownloadService downloads = new DownloadService();
        IConfigManager configs = new EmptyConfigManager();
        RuntimeContext rtx = (RuntimeContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RuntimeContext.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getRootContext":
                            return app;
                        case "getStorage":
                            return storage;
                        case "getConfig":
                            if (args[0] == AudioStreamer.class) {
                                return new AudioStreamerAdapter();
                            }
                            return args[1] == null ? null : ((Function0<?>) args[1]).invoke();
                        case "getManager":
                            return args[0] == DownloadService.class ? downloads : configs;
                        default:
                            return null;
                    }
                });
        downloads.onCreate(rtx);
        AudioFirstPieceManager manager = new AudioFirstPieceManager();
        manager.onCreate(rtx);

        byte[] bytes = new byte[300 * 1024];
        new Random(7).nextBytes(bytes);
        File song = File.createTempFile("song", ".mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(bytes);
        }
        PlayArgs args = play(1001L);
        assertTrue(manager.addFirstPieceToCache(song, args, 5_242_880L, 100 * 1024));

        File target = File.createTempFile("piece", ".tmp");
        FirstPieceInfo info = manager.getFirstPieceFromCache(target, args);
        assertEquals(5_242_880L, info.getTotalLength());
        byte[] piece = Files.readAllBytes(target.toPath());
        assertTrue(piece.length >= 100 * 1024 && piece.length < bytes.length);
        assertArrayEquals(Arrays.copyOf(bytes, piece.length), piece);

        // another song has no first piece
        assertEquals(0L, manager.getFirstPieceFromCache(target, play(1002L)).getTotalLength());
    }
}
