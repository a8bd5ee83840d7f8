/*
 * Declares the Room database for songs, song relations, play history, music lists, tags, tag links
 * and play counts. It registers the type converters that turn Song's nested values into column
 * values. Room supplies the implementations behind the abstract DAO getters. The migrations array
 * carries the schema step by step from version 1 to version 10, and Room applies those steps only
 * when the array is passed to its database builder.
 */
package com.tencent.component.song.persistence

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.tencent.component.song.Song
import com.tencent.component.song.definition.MediaIdSongKey
import com.tencent.component.song.definition.MediaIdTagId
import com.tencent.component.song.definition.TagEntity

/**
 * Raising version needs a matching Migration added to migrations; without that step, Room cannot
 * upgrade an existing file from the previous version.
 */
@Database(
    entities = [
        Song::class,
        LocalSongRelate::class,
        SongRelate::class,
        PlayListHistory::class,
        MusicTypeList::class,
        TagEntity::class,
        MediaIdTagId::class,
        MediaIdSongKey::class,
        PlaySongTimes::class
    ],
    version = 10
)
@TypeConverters(
    Song.SongTypeConverter::class,
    Song.SongFileCompanion::class,
    Song.SingerListConverter::class,
    Song.FileInfoConverter::class,
    RoomTypeConverters::class
)
abstract class SongDatabase : RoomDatabase() {

    abstract fun getSongDao(): SongDao

    abstract fun getMusicListDao(): MusicTypeListDao

    abstract fun getTagDao(): TagDao

    abstract fun getPlaySongTimesDao(): PlaySongTimesDao

    /**
     * songRelateDao is built lazily from SongRelateDao_Impl on first use and then kept, so every
     * songRelateDao() call returns the same instance bound to this database.
     */
    private val songRelateDao: SongRelateDao by lazy { SongRelateDao_Impl(this) }

    /**
     * The songs of the accounts' lists (the SongRelate table).
     */
    fun songRelateDao(): SongRelateDao = songRelateDao

    companion object {
        /**
         * Each entry advances the schema by exactly one version, and Room chains them. For
         * example, a file at version 3 runs the steps 3→4, 4→5 and so on through 9→10, in that
         * order.
         */
        val migrations = arrayOf(
            object : Migration(1, 2) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // 给歌单表添加新字段
                    database.execSQL("ALTER TABLE MusicTypeList ADD COLUMN playCount TEXT NOT NULL DEFAULT '0'")
                    database.execSQL("ALTER TABLE MusicTypeList ADD COLUMN favCount TEXT NOT NULL DEFAULT '0'")
                }
            },
            object : Migration(2, 3) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE TagEntity ADD COLUMN subId INTEGER NOT NULL DEFAULT 0")
                }
            },
            object : Migration(3, 4) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // Both new columns are nullable TEXT, so existing songs get NULL and no
                    // default is needed.
                    database.execSQL("ALTER TABLE Song ADD COLUMN trace TEXT")
                    database.execSQL("ALTER TABLE Song ADD COLUMN tjReport TEXT")
                }
            },
            object : Migration(4, 5) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE TagEntity ADD COLUMN hasGeneralInfo INTEGER NOT NULL DEFAULT 0")
                }
            },
            object : Migration(5, 6) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE TagEntity ADD COLUMN isCreatorTag INTEGER NOT NULL DEFAULT 0")
                }
            },
            object : Migration(6, 7) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE TagEntity ADD COLUMN trace TEXT")
                    database.execSQL("ALTER TABLE TagEntity ADD COLUMN tjReport TEXT")
                }
            },
            object : Migration(7, 8) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // IF NOT EXISTS keeps this step from failing if the table is already present.
                    // The column types, defaults and primary key must match the PlaySongTimes
                    // entity, or Room's schema check rejects the database after migrating.
                    database.execSQL("CREATE TABLE IF NOT EXISTS PlaySongTimes (songKey INTEGER NOT NULL DEFAULT 0, playTimes INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(songKey))")
                }
            },
            object : Migration(8, 9) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE MusicTypeList ADD COLUMN dirType INTEGER NOT NULL DEFAULT 0")
                }
            },
            object : Migration(9, 10) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // Existing songs get 0 for both try-play bounds.
                    database.execSQL("ALTER TABLE Song ADD COLUMN tryPlayStartTime INTEGER NOT NULL DEFAULT 0")
                    database.execSQL("ALTER TABLE Song ADD COLUMN tryPlayEndTime INTEGER NOT NULL DEFAULT 0")
                }
            }
        )
    }

}
