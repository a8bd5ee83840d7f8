/*
 * Room writes a LoginType as its value and reads it through fromValue, so an unknown stored number
 * becomes SECRET.
 */
package com.tencent.blackkey.backend.frameworks.login.persistence

import androidx.room.TypeConverter

/**
 * Stores [LoginType] by its value.
 */
class LoginTypeConverter {
    @TypeConverter
    fun toValue(type: LoginType): Int = type.value

    @TypeConverter
    fun fromValue(value: Int): LoginType = LoginType.fromValue(value)
}
