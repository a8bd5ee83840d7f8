package com.tencent.blackkey.frontend.usecase.splash.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.tencent.blackkey.frontend.usecase.splash.persistence.Splash
import java.util.Date

/**
 * The splash ads kept for the next starts.
 */
@Dao
interface SplashDao {

    /** The splashes shown at [now]: started (or without start) and not ended (or without end). */
    @Query("SELECT * FROM Splash WHERE (startTime IS NULL OR startTime <= :now) AND (endTime IS NULL OR endTime >= :now)")
    fun queryValid(now: Date): List<Splash>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(splashes: List<Splash>)

    @Query("DELETE FROM Splash")
    fun deleteAll()
}
