package com.tencent.blackkey.ekey.dao;

import androidx.room.RoomDatabase;

/**
 * Room implementation of {@link EKeyFileInfoDao} (written out as the annotation processor would).
 */
public final class EKeyFileInfoDao_Impl implements EKeyFileInfoDao {
    private final RoomDatabase __db;

    public EKeyFileInfoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }
}
