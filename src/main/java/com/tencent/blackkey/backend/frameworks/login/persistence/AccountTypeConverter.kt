package com.tencent.blackkey.backend.frameworks.login.persistence

import androidx.room.TypeConverter

/**
 * Stores [LoginType2] by its value.
 */
class AccountTypeConverter {
    @TypeConverter
    fun toValue(type: LoginType2): Int = type.value

    @TypeConverter
    fun fromValue(value: Int): LoginType2 = LoginType2.fromValue(value)
}
