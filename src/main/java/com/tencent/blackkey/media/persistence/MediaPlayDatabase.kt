/*
 * Room database over six tables for media records, playlists, play sessions, play state, queues
 * and audio plays, with one abstract DAO accessor for each. The companion's migrations upgrade an
 * installed schema one step at a time from version 1 to 4 by adding columns. Room applies them
 * only if they are passed to the database builder.
 */
package com.tencent.blackkey.media.persistence

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.tencent.blackkey.ekey.dao.EKeyFileInfoDao
import com.tencent.blackkey.media.persistence.dao.PlayListDao
import com.tencent.blackkey.media.persistence.dao.PlayListPlayMediaDao
import com.tencent.blackkey.media.persistence.dao.PlayMediaDao
import com.tencent.blackkey.media.persistence.dao.PlaySessionDao
import com.tencent.blackkey.media.persistence.dao.PlaySessionPlayListDao
import dordara.paradox.data.store.model.AudioPlay
import dordara.paradox.data.store.model.MediaRecord
import dordara.paradox.data.store.model.PlayListStore
import dordara.paradox.data.store.model.PlaySession
import dordara.paradox.data.store.model.play.PlayQueue
import dordara.paradox.data.store.model.play.PlayState

/**
 * Raising this version needs a matching Migration starting at 4 in migrations, or Room has no
 * upgrade path from the older schema.
 */
@Database(entities = [
    MediaRecord::class,
    PlayListStore::class,
    PlaySession::class,
    PlayState::class,
    PlayQueue::class,
    AudioPlay::class
], version = 4)
abstract class MediaPlayDatabase : RoomDatabase() {

    abstract fun playMediaDao(): PlayMediaDao

    abstract fun playSessionDao(): PlaySessionDao

    abstract fun playListDao(): PlayListDao

    abstract fun playHistoryDao(): EKeyFileInfoDao

    abstract fun playQueueDao(): PlayListPlayMediaDao

    abstract fun playStateDao(): PlaySessionPlayListDao

    companion object {

        /**
         * A version-1 database runs all three in order: 1 to 2, then 2 to 3, then 3 to 4.
         */
        val migrations = arrayOf(
            object : Migration(1, 2) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // NOT NULL columns need a DEFAULT so that rows already in PlaySession get ''
                    // or 0 when the column is added.
                    database.execSQL("ALTER TABLE PlaySession ADD COLUMN globalMediaPath TEXT NOT NULL DEFAULT ''")
                    database.execSQL("ALTER TABLE PlaySession ADD COLUMN topId INTEGER NOT NULL DEFAULT 0")
                    database.execSQL("ALTER TABLE PlaySession ADD COLUMN topType INTEGER NOT NULL DEFAULT 0")
                }
            },
            object : Migration(2, 3) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE PlayMedia ADD COLUMN isNextPlay INTEGER NOT NULL DEFAULT 0")
                }
            },
            object : Migration(3, 4) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // Unlike the earlier columns, this one is nullable. Room checks the migrated
                    // table against the entity, so the entity field must match.
                    database.execSQL("ALTER TABLE PlaySession ADD COLUMN playListName TEXT DEFAULT ''")
                }
            }
        )
    }
}
