/*
 * Room writes an AccountType as its value and reads it back through fromValue, so an unknown
 * stored number becomes DouBan.
 */
package com.tencent.blackkey.backend.frameworks.login.persistence

import androidx.room.TypeConverter

/**
 * Stores [AccountType] by its value.
 */
class AccountTypeConverter {
    @TypeConverter
    fun toValue(type: AccountType): Int = type.value

    @TypeConverter
    fun fromValue(value: Int): AccountType = AccountType.fromValue(value)
}
