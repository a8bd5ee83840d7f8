/*
 * One-method callback interface; implementers react through success().
 */
package com.talderex.radio.utils

interface CheckOffline {
    fun success()
}
