/*
 * JvmName names the Java facade class holding this compile-time false flag.
 */
@file:JvmName("OfflineDialogUtilKt")

package com.talderex.radio.utils

const val ENABLE_OFFLINE = false
