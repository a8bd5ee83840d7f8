/*
 * Room queries on the User table: UserManager restores users with getAll, stores them with insert
 * and signs out with delete.
 */
package com.tencent.blackkey.backend.frameworks.login.persistence

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * The signed-in users kept on this device, by uin.
 */
@Dao
interface UserDao {

    @Query("SELECT * FROM User")
    fun getAll(): List<User>

    @Query("SELECT * FROM User WHERE uin = :uin")
    fun query(uin: String): User?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: User)

    /**
     * UserDaoImpl matches the row by uin alone.
     */
    @Delete
    fun delete(user: User)

    @Query("DELETE FROM User")
    fun deleteAll()
}
