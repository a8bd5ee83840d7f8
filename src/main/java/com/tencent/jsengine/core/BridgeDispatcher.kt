package com.tencent.jsengine.core

import org.json.JSONException
import org.json.JSONObject

/**
 * Turns the urls and events of one scheme into parser calls.
 */
interface BridgeDispatcher {
    fun isUrlMatched(url: String): Boolean

    fun onDestroy()

    fun parseUrlSequence(url: String): String?

    @Throws(JSONException::class)
    fun performEvent(event: String, data: JSONObject)

    fun performRequest(uri: String): Boolean

    /** Makes this scheme's script templates the current ones. */
    fun registerJsService()

    fun replaceUrl(url: String): String
}
