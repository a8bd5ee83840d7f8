/*
 * Room database for cached trial quotas, stored in the database named "song_trial". It also adds a
 * refund step that returns one trial for a consume event and writes the change back through the
 * DAO.
 */
package com.tencent.blackkey.backend.playback.trial.data

import android.content.Context
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.tencent.blackkey.frontend.usecase.splash.persistence.Converters
import storage.room.RoomDatabaseCreator

/**
 * 本地存储所有的歌曲试听信息（账号 + 歌曲）。
 */
@Database(entities = [SongTrialData::class], version = 1)
@TypeConverters(Converters::class)
abstract class SongTrialDatabase : RoomDatabase() {
    companion object {
        fun create(context: Context): SongTrialDatabase {
            return RoomDatabaseCreator.databaseBuilder(context, SongTrialDatabase::class.java, "song_trial").build()
        }
    }

    abstract val songTrialDataDao: SongTrialDao

    /**
     * Returns the updated record, or null when no row is found or the song is paid.
     */
    fun refundTrialQuota(event: SongTrialConsumeEvent): SongTrialData? {
        // Looks up by song key only and takes the first row returned, without checking event.uin
        // against that row.
        songTrialDataDao.query(listOf(event.songKey)).firstOrNull()
                ?.let {
                    // A paid song is left untouched and nothing is written.
                    if (it.payStatus > 0) return null
                    else {
                        it.modify {
                            // 退还一次试听
                            currentTrialQuota++
                        }
                        // Persists the raised quota and the timestamp modify() just set, e.g.
                        // currentTrialQuota 2 becomes 3.
                        songTrialDataDao.updateCurrentTrialQuota(it.songKey, it.uin, it.currentTrialQuota, it.lastUpdateTimestamp)
                        return it
                    }
                }

        return null
    }
}
