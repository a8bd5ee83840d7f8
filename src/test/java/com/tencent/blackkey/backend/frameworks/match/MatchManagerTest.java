/*
 * Drives MatchManager.matchSongs with a MatchConfig whose matcher answers synchronously with
 * success and a result map holding only song id 1. recognize and querySongInfo fail with errors.
 * The test records which songs the matcher was asked about and which songs updateSongs saved, and
 * it compares both with the list given to the completion callback. A second test passes only a
 * NORMAL song and expects an empty result from a manager with no config at all.
 */
package com.tencent.blackkey.backend.frameworks.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.blackkey.apn.ApnManager;
import com.tencent.blackkey.backend.frameworks.match.fingerprint.FingerPrintCallback;
import com.tencent.component.song.SongInfo;
import com.tencent.component.song.definition.SongType;
import com.tencent.component.song.remote.gson.SongEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;

/** Matching local songs by their tags: the matched ones take the catalogue's data and are saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MatchManagerTest {
    @Test
    public void matchedLocalSongsAreUpdatedAndSaved() throws Exception {
        ApnManager.init(RuntimeEnvironment.getApplication());
        SongInfo matched = new SongInfo(1L, SongType.LOCAL);
        SongInfo unmatched = new SongInfo(2L, SongType.LOCAL);
        // A NORMAL song, so it is not among the songs sent to the matcher.
        SongInfo catalogue = new SongInfo(3L, SongType.NORMAL);
        SongEntity entity = new SongEntity();
        entity.setId(99L);
        entity.setName("Catalogue name");
        List<SongInfo> asked = new ArrayList<>();
        List<SongInfo> saved = new ArrayList<>();

        MatchManager manager = new MatchManager();
        // The config is set on the field directly. No onCreate is run.
        manager.config = new MatchConfig() {
            @Override
            public SongMatcher getSongMatcher() {
                return (songs, callback) -> {
                    asked.addAll(songs);
                    // The map is keyed by song id. Id 1 maps to the entity, so matched takes its
                    // data. Id 2 has no entry, so unmatched stays as it was.
                    Map<Long, SongEntity> found = new HashMap<>();
                    found.put(1L, entity);
                    // The callback runs inside the matcher call, on the same thread.
                    callback.onResult(SongMatcher.RESULT_SUCCESS, found);
                };
            }

            @Override
            public Single<FingerPrintCallback.FingerPrintResult> recognize(SongInfo song) {
                // Fingerprint recognition and song lookup both fail, so any data the songs get has
                // to come from the matcher's map.
                return Single.error(new IllegalStateException());
            }

            @Override
            public Single<SongEntity> querySongInfo(long songId, int songType) {
                return Single.error(new IllegalStateException());
            }

            @Override
            public void updateSongs(List<SongInfo> songs) {
                saved.addAll(songs);
            }
        };

        CountDownLatch done = new CountDownLatch(1);
        List<SongInfo> result = new ArrayList<>();
        // The callback receives the finished list and a canceled flag.
        manager.matchSongs(Arrays.asList(matched, unmatched, catalogue), false, false, (list, canceled) -> {
            result.addAll(list);
            done.countDown();
        });

        // Waits up to 5 seconds, since the callback may arrive on another thread.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // only local songs are asked about
        assertEquals(Arrays.asList(matched, unmatched), asked);
        // The name is copied from the entity into the matched SongInfo.
        assertEquals("Catalogue name", matched.getName());
        assertEquals(Collections.singletonList(matched), result);
        assertEquals(Collections.singletonList(matched), saved);
        // A new SongInfo has no name, and nothing set one.
        assertNull(unmatched.getName());
    }

    @Test
    public void aListWithNothingToMatchIsAnsweredAtOnce() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        List<SongInfo> result = new ArrayList<>();
        // This manager's config is never set, so the answer has to come without asking any
        // matcher.
        new MatchManager().matchSongs(Collections.singletonList(new SongInfo(3L, SongType.NORMAL)), false, false,
                (list, canceled) -> {
                    result.addAll(list);
                    done.countDown();
                });

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(result.isEmpty());
    }
}
