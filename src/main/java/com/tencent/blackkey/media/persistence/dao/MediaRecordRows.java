/*
 * Maps MediaRecord to and from its PlayMedia row for Room DAOs. read turns the cursor's current
 * row into a record, and updateAdapter writes a record back over the row with its id. Both spread
 * the embedded LocalFileInfo over localPath and localQuality and keep isNextPlay as an integer.
 */
package com.tencent.blackkey.media.persistence.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import dordara.paradox.data.store.model.LocalFileInfo;
import dordara.paradox.data.store.model.MediaRecord;

/**
 * The row form of {@link MediaRecord} in table PlayMedia, shared by the DAOs that read and update it
 * (what the annotation processor writes into each of them).
 */
final class MediaRecordRows {

    private MediaRecordRows() {
    }

    /**
     * Reads the row the cursor stands on. Columns are found by name, and a missing column throws.
     */
    static MediaRecord read(Cursor c) {
        final LocalFileInfo localFileInfo;
        // The embedded LocalFileInfo is null only when all of its columns are.
        if (c.isNull(c.getColumnIndexOrThrow("localPath")) && c.isNull(c.getColumnIndexOrThrow("localQuality"))) {
            localFileInfo = null;
        } else {
            localFileInfo = new LocalFileInfo(c.getString(c.getColumnIndexOrThrow("localPath")),
                    c.getInt(c.getColumnIndexOrThrow("localQuality")));
        }
        // isNextPlay is stored as 0 or 1, and any non-zero value reads as true.
        return new MediaRecord(c.getString(c.getColumnIndexOrThrow("uri")),
                c.getLong(c.getColumnIndexOrThrow("playListId")),
                c.getInt(c.getColumnIndexOrThrow("isNextPlay")) != 0,
                localFileInfo,
                c.getLong(c.getColumnIndexOrThrow("id")));
    }

    static EntityDeletionOrUpdateAdapter<MediaRecord> updateAdapter(RoomDatabase db) {
        return new EntityDeletionOrUpdateAdapter<MediaRecord>(db) {
            @Override
            public String createQuery() {
                // Parameters 1 to 6 fill the columns and parameter 7 matches the row, so the id is
                // bound twice and stays unchanged. A record whose id has no row updates nothing.
                return "UPDATE OR ABORT `PlayMedia` SET `uri` = ?,`playListId` = ?,`isNextPlay` = ?,`id` = ?,`localPath` = ?,`localQuality` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MediaRecord value) {
                stmt.bindString(1, value.getUri());
                stmt.bindLong(2, value.getPlayListId());
                stmt.bindLong(3, value.isNextPlay() ? 1 : 0);
                stmt.bindLong(4, value.getId());
                final LocalFileInfo localFileInfo = value.getLocalFileInfo();
                if (localFileInfo != null) {
                    stmt.bindString(5, localFileInfo.getLocalPath());
                    stmt.bindLong(6, localFileInfo.getLocalQuality());
                } else {
                    // A record without a local file writes both columns as null, which read turns
                    // back into a null LocalFileInfo.
                    stmt.bindNull(5);
                    stmt.bindNull(6);
                }
                stmt.bindLong(7, value.getId());
            }
        };
    }
}
