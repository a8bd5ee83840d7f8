package com.tencent.blackkey.media.persistence.dao;

import androidx.room.RoomDatabase;

/**
 * Room implementation of {@link AudioPlayDao} (written out as the annotation processor would).
 */
public final class EKeyFileInfoDao_Impl implements AudioPlayDao {
    private final RoomDatabase __db;

    public EKeyFileInfoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }
}
