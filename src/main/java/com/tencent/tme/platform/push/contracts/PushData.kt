/*
 * Holds one received push: its id, its content, its source channel and the two flags coldStart and
 * hasDisplay.
 */
package com.tencent.tme.platform.push.contracts

class PushData(
        val pushID: Long,
        val content: String,
        val from: PushFrom,
        val coldStart: Boolean,
        val hasDisplay: Boolean
)
