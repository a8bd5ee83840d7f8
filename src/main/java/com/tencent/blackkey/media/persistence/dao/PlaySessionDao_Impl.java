package com.tencent.blackkey.media.persistence.dao;

import androidx.room.RoomDatabase;

/**
 * Room implementation of {@link PlaySessionDao} (written out as the annotation processor would).
 */
public final class PlaySessionDao_Impl implements PlaySessionDao {
    private final RoomDatabase __db;

    public PlaySessionDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }
}
