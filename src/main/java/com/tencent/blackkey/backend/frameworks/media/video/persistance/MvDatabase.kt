package com.tencent.blackkey.backend.frameworks.media.video.persistance

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.tencent.blackkey.backend.frameworks.media.video.MvConverters
import com.tencent.blackkey.backend.frameworks.media.video.MvInfo
import com.tencent.blackkey.backend.frameworks.media.video.persistance.dao.MvDao
import com.tencent.component.song.persistence.SongConverters

/**
 * Changing the entity list or their fields needs a higher version and a Room migration.
 */
@Database(entities = [MvInfo::class, MvList::class], version = 1)
@TypeConverters(SongConverters::class, MvConverters::class)
abstract class MvDatabase : RoomDatabase() {
    abstract fun getMvDao(): MvDao
}
