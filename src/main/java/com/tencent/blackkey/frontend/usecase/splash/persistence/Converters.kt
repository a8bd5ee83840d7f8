package com.tencent.blackkey.frontend.usecase.splash.persistence

import androidx.room.TypeConverter
import java.util.Date

/**
 * Stores a Date as its milliseconds since the epoch; null stays null.
 */
object Converters {
    @TypeConverter
    @JvmStatic
    fun fromTimestamp(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    @JvmStatic
    fun dateToTimestamp(date: Date?): Long? = date?.time
}
