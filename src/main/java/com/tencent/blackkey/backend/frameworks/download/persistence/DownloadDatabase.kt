/*
 * Room database with the DownloadEntity table at schema version 2, using DownloadTypeConverters
 * for column types and a DAO accessor that Room implements. Room applies a migration only when it
 * is handed to the database builder, so the companion's array holds the step from version 1 to 2
 * for that purpose.
 */
package com.tencent.blackkey.backend.frameworks.download.persistence

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.tencent.blackkey.backend.frameworks.download.persistence.dao.DownloadDao
import com.tencent.blackkey.backend.frameworks.download.persistence.entity.DownloadEntity
import com.tencent.blackkey.backend.frameworks.download.persistence.model.DownloadTypeConverters

@Database(entities = [DownloadEntity::class], version = 2)
@TypeConverters(DownloadTypeConverters::class)
abstract class DownloadDatabase : RoomDatabase() {

    companion object {
        val migrations = arrayOf(
            /**
             * v1 to v2
             *
             * - add a [DownloadEntity.error] column.
             */
            object : Migration(1, 2) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // SQLite can add a NOT NULL column to a table that already has rows only when
                    // a DEFAULT is given, so existing rows get 0.
                    database.execSQL("ALTER TABLE DownloadEntity ADD COLUMN error INTEGER NOT NULL DEFAULT 0")
                }
            }
        )
    }

    abstract fun getDownloadDao(): DownloadDao
}
