/*
 * Declares Room queries on the SongTrialData table, whose rows pair a song key and an account with
 * trial quotas, a pay status and an update time; Room builds the SQL behind each method.
 */
package com.tencent.blackkey.backend.playback.trial.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Trial quota rows, by song key and account.
 */
@Dao
interface SongTrialDao {

    /**
     * Filters on song key only, so the rows of every account for those keys come back.
     */
    @Query("SELECT * FROM SongTrialData WHERE songKey IN (:songKeys)")
    fun query(songKeys: List<Long>): List<SongTrialData>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun updateBulk(data: List<SongTrialData>)

    /**
     * Runs the same statement as updateCurrentTrialQuota; a song and account with no row are left
     * without one.
     */
    @Query("UPDATE SongTrialData SET currentTrialQuota = :quota, lastUpdateTimestamp = :timestamp WHERE songKey = :songKey AND uin = :uin")
    fun updateQuota(songKey: Long, uin: String, quota: Int, timestamp: Long)

    @Query("UPDATE SongTrialData SET currentTrialQuota = :currentTrialQuota, lastUpdateTimestamp = :timestamp WHERE songKey = :songKey AND uin = :uin")
    fun updateCurrentTrialQuota(songKey: Long, uin: String, currentTrialQuota: Int, timestamp: Long)

    @Query("UPDATE SongTrialData SET payStatus = 1, lastUpdateTimestamp = :timestamp WHERE uin = :uin AND songKey IN (:songKeys)")
    fun markBought(songKeys: List<Long>, uin: String, timestamp: Long)

    @Query("DELETE FROM SongTrialData WHERE uin = :uin AND songKey IN (:songKeys)")
    fun removeQuota(songKeys: List<Long>, uin: String)

    @Query("DELETE FROM SongTrialData")
    fun deleteAll()
}
