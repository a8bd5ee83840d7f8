/*
 * Room database holding only the Splash table, schema version 2, in the file splash_v2; Converters
 * is registered so fields Room cannot store directly, such as the Date values, can be persisted.
 */
package com.tencent.blackkey.frontend.usecase.splash.persistence

import android.content.Context
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import base.storage.database.room.support.factory.core.RoomDatabaseCreator
import com.tencent.blackkey.frontend.usecase.splash.dao.SplashDao

@Database(entities = [Splash::class], version = 2)
@TypeConverters(Converters::class)
abstract class SplashDatabase : RoomDatabase() {
    /**
     * Room generates the body of this DAO accessor.
     */
    abstract val splashDao: SplashDao

    companion object {
        fun create(context: Context): SplashDatabase {
            return RoomDatabaseCreator.databaseBuilder(
                context,
                SplashDatabase::class.java, "splash_v2"
            ).build()
        }
    }
}
