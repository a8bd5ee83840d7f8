package com.tencent.blackkey.media.persistence.dao;

import androidx.room.RoomDatabase;

/**
 * Room implementation of {@link PlaySessionPlayListDao} (written out as the annotation processor would).
 */
public final class PlaySessionPlayListDao_Impl implements PlaySessionPlayListDao {
    private final RoomDatabase __db;

    public PlaySessionPlayListDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }
}
