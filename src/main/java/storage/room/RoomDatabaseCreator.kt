package storage.room

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Starts the builder of an app database, kept in the application's database folder under name.
 */
object RoomDatabaseCreator {
    @JvmStatic
    fun <T : RoomDatabase> databaseBuilder(context: Context, klass: Class<T>, name: String): RoomDatabase.Builder<T> =
            Room.databaseBuilder(context.applicationContext, klass, name)
}
