/*
 * Defines the Room database that holds the User table at schema version 2, with converters for the
 * AccountType and LoginType columns. migrations holds the single step from version 1 to version 2.
 */
package com.tencent.blackkey.backend.frameworks.login.persistence

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [User::class], version = 2)
@TypeConverters(AccountTypeConverter::class, LoginTypeConverter::class)
abstract class UserDatabase : RoomDatabase() {

    abstract fun userDao(): UserDao

    companion object {
        val migrations: Array<Migration> = arrayOf(
            object : Migration(1, 2) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // The DEFAULT clause fills rows that already exist, so the NOT NULL constraint
                    // holds for them too.
                    database.execSQL("ALTER TABLE User ADD COLUMN refreshKey TEXT NOT NULL DEFAULT ''")
                }
            }
        )
    }

}
