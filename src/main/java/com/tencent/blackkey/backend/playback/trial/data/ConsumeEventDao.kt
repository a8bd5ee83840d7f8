package com.tencent.blackkey.backend.playback.trial.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Trial plays not yet sent to the trial server, by account.
 */
@Dao
interface ConsumeEventDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(event: SongTrialConsumeEvent)

    @Query("SELECT * FROM SongTrialConsumeEvent WHERE uin = :uin")
    fun getByUin(uin: String): List<SongTrialConsumeEvent>

    @Delete
    fun delete(events: List<SongTrialConsumeEvent>)
}
