/*
 * Checks MediaDecodeErrorManager together with CacheSongManager. A first decode error report for a
 * song-cache file reaches the report config and is recorded. A second report for the same path
 * deletes the file and clears its record. The RuntimeContext proxy returns the report config, an
 * AudioStreamer proxy serving a cache song number and the song_cache storage, and the
 * CacheSongManager for any manager request.
 */
package com.tencent.blackkey.backend.frameworks.streaming.audio.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;

import com.tencent.blackkey.backend.frameworks.streaming.audio.PlayerType;
import com.tencent.blackkey.backend.frameworks.streaming.audio.cache.CacheSongManager;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.data.storage.FileStorage;
import com.tencent.blackkey.data.storage.StorageLocation;
import com.tencent.blackkey.data.storage.TrackerDatabase;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** A decode error is recorded and reported; a cached song that failed to decode is deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaDecodeErrorManagerTest {
    @Test
    public void aDecodeErrorIsRecordedAndTheBrokenCachedSongDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileStorage songCache = new TrackerDatabase(app, "blackkey").obtain(StorageLocation.EXTERNAL, "song_cache");
        List<String> reported = new ArrayList<>();
        // Collects reported paths in order. The trampoline scheduler runs work on the calling
        // thread, so the list is filled before enqueueErrorReport returns.
        MediaDecodeErrorManager.ErrorReportConfig config = new MediaDecodeErrorManager.ErrorReportConfig() {
            @Override
            public void reportErrors(@NotNull Bundle bundle, @NotNull List<String> list) {
                reported.addAll(list);
            }

            @NotNull
            @Override
            public Scheduler getScheduler() {
                return Schedulers.trampoline();
            }
        };
        CacheSongManager cache = new CacheSongManager();
        RuntimeContext rtx = (RuntimeContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RuntimeContext.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getRootContext":
                            return app;
                        case "getConfig":
                            if (args[0] == MediaDecodeErrorManager.ErrorReportConfig.class) {
                                return config;
                            }
                            // Any other config class gets an AudioStreamer proxy. Its
                            // getDefaultCacheSongNum returns 10, and every other method returns
                            // the song_cache FileStorage.
                            return (com.tencent.blackkey.backend.frameworks.streaming.audio.AudioStreamer)
                                    Proxy.newProxyInstance(getClass().getClassLoader(),
                                            new Class<?>[]{com.tencent.blackkey.backend.frameworks.streaming.audio.AudioStreamer.class},
                                            (p, m, a) -> m.getName().equals("getDefaultCacheSongNum") ? (Object) 10 : songCache);
                        case "getManager":
                            return cache;
                        default:
                            return null;
                    }
                });
        // The cache manager is created before the error manager, so it is ready when the error
        // manager asks the runtime for it through getManager.
        cache.onCreate(rtx);
        MediaDecodeErrorManager errors = new MediaDecodeErrorManager();
        errors.onCreate(rtx);
        File song = songCache.fileFor("1001_2.0");
        // Fails only if a leftover file exists and cannot be deleted. The next line then makes a
        // new empty file, so the checks start from a file that exists.
        assertFalse(song.exists() && !song.delete());
        assertEquals(true, song.createNewFile());
        String path = song.getPath();

        // First report for the path, with item value 2: the path reaches reportErrors and a record
        // is kept.
        errors.enqueueErrorReport(new ErrorReport(Collections.singletonList(new ErrorReport.Item(path, 2)), PlayerType.QQMusic, new Bundle()));
        assertEquals(Collections.singletonList(path), reported);
        assertNotNull(errors.errorRecord(path, PlayerType.QQMusic));

        // A report for the same path with item value 1 deletes the cached file and removes its
        // record.
        errors.enqueueErrorReport(new ErrorReport(Collections.singletonList(new ErrorReport.Item(path, 1)), PlayerType.QQMusic, new Bundle()));
        assertFalse(song.exists());
        assertNull(errors.errorRecord(path, PlayerType.QQMusic));
    }
}
