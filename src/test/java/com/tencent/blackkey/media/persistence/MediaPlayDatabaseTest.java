/*
 * Tests MediaPlayDatabase in memory. Setup writes one session, one list and one media row with raw
 * SQL. The test then finds the media row through two DAOs by a uri pattern, sets its local file
 * info and reads it back. A new database is built before each test and closed after it, so no rows
 * carry over.
 */
package com.tencent.blackkey.media.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;
import org.robolectric.RuntimeEnvironment;

import dordara.paradox.data.store.model.LocalFileInfo;
import dordara.paradox.data.store.model.MediaRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** A stored play media is found by its uri without the query, and its local file is written back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaPlayDatabaseTest {
    private MediaPlayDatabase db;

    @Before
    public void open() {
        // allowMainThreadQueries lets the DAOs run synchronously on the test thread, which Room
        // refuses by default.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), MediaPlayDatabase.class)
                .allowMainThreadQueries().build();
        SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        // Rows go in parent first: session 1, then list 1 pointing at it, then the media on list
        // 1, so that every reference names a row already present.
        sql.execSQL("INSERT INTO PlaySession (shiftMode, repeatMode, playPosition, globalMediaPath, topId, topType, id) VALUES (0, 0, 0, '', 0, 0, 1)");
        sql.execSQL("INSERT INTO PlayList (playSessionId, type, playIndex, id) VALUES (1, 0, 0, 1)");
        // The uri is bound as a parameter. localPath and localQuality start as NULL, which the
        // test reads back as no local file info.
        sql.execSQL("INSERT INTO PlayMedia (uri, playListId, isNextPlay, localPath, localQuality) VALUES (?, 1, 0, NULL, NULL)",
                new Object[]{"song://id/7?quality=128"});
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void localFileIsStoredAndFoundByUri() {
        // The pattern ends in "?%", so any query string after the song path matches, as with a
        // LIKE wildcard.
        MediaRecord record = db.playListDao().findByUri("song://id/7?%");
        assertEquals("song://id/7?quality=128", record.getUri());
        assertNull(record.getLocalFileInfo());

        record.setLocalFileInfo(new LocalFileInfo("/sdcard/7.mp3", 320));
        // updateAll writes the changed record back to its stored row.
        db.playListDao().updateAll(Collections.singletonList(record));

        MediaRecord stored = db.playMediaDao().queryByUri("song://id/7?%");
        assertEquals("/sdcard/7.mp3", stored.getLocalFileInfo().getLocalPath());
        assertEquals(320, stored.getLocalFileInfo().getLocalQuality());
        // A pattern for song 8 matches nothing and returns null rather than throwing.
        assertNull(db.playMediaDao().queryByUri("song://id/8?%"));
    }
}
