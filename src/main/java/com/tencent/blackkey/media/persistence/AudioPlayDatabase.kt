/*
 * Room database at schema version 1 holding only the AudioPlay table, reached through
 * audioPlayDao.
 */
package com.tencent.blackkey.media.persistence

import androidx.room.Database
import androidx.room.RoomDatabase
import com.tencent.blackkey.media.persistence.dao.AudioPlayDao
import dordara.paradox.data.store.model.AudioPlay

@Database(entities = [AudioPlay::class], version = 1)
abstract class AudioPlayDatabase : RoomDatabase() {
    abstract val audioPlayDao: AudioPlayDao
}
