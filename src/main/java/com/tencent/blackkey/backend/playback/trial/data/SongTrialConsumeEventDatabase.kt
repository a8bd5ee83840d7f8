/*
 * Room database holding only the trial consume events, stored in a database named
 * "song_trial_consume_event" and reached through its DAO.
 */
package com.tencent.blackkey.backend.playback.trial.data

import android.content.Context
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.tencent.blackkey.frontend.usecase.splash.persistence.Converters
import storage.room.RoomDatabaseCreator

@Database(entities = [SongTrialConsumeEvent::class], version = 1)
@TypeConverters(Converters::class)
abstract class SongTrialConsumeEventDatabase : RoomDatabase() {
    companion object {
        /**
         * Each call builds a new database instance, so callers should keep and reuse the result.
         */
        fun create(context: Context): SongTrialConsumeEventDatabase {
            return RoomDatabaseCreator.databaseBuilder(context, SongTrialConsumeEventDatabase::class.java, "song_trial_consume_event")
                    .build()
        }
    }

    abstract val consumeEventDao: ConsumeEventDao
}
