package com.tencent.component.song.persistence

import androidx.room.TypeConverter

/**
 * Stored forms of the song database's enums.
 */
object RoomTypeConverters {

    /**
     * Null for a value that is no relation type.
     */
    @JvmStatic
    @TypeConverter
    fun toSongRelateType(value: Int): SongRelateType? = SongRelateType.values().firstOrNull { it.value == value }

    @JvmStatic
    @TypeConverter
    fun fromSongRelateType(type: SongRelateType): Int = type.value
}
