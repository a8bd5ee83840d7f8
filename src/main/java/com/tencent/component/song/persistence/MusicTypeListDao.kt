package com.tencent.component.song.persistence

import androidx.room.Dao
import androidx.room.Query

/**
 * The song lists of an account.
 */
@Dao
interface MusicTypeListDao {

    @Query("SELECT * FROM MusicTypeList WHERE uin = :uin ORDER BY `order`")
    fun getLists(uin: String): List<MusicTypeList>
}
