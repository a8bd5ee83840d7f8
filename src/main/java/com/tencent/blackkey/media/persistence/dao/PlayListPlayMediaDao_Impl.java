package com.tencent.blackkey.media.persistence.dao;

import androidx.room.RoomDatabase;

/**
 * Room implementation of {@link PlayListPlayMediaDao} (written out as the annotation processor would).
 */
public final class PlayListPlayMediaDao_Impl implements PlayListPlayMediaDao {
    private final RoomDatabase __db;

    public PlayListPlayMediaDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }
}
