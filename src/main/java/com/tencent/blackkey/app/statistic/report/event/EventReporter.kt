package com.tencent.blackkey.app.statistic.report.event

import com.google.gson.JsonObject
import com.tencent.blackkey.common.frameworks.runtime.BaseContext

/**
 * Reports an event with its data to the app's tracker; each field becomes a text value (objects
 * and arrays as their JSON).
 */
class EventReporter private constructor() {
    fun report(event: String, data: JsonObject) {
        val values = data.entrySet().associate { (key, value) ->
            key to if (value.isJsonPrimitive) value.asString else value.toString()
        }
        BaseContext.get().tracker.track(event, values)
    }

    companion object {
        @JvmStatic
        val instance = EventReporter()
    }
}
