package com.tencent.blackkey.report.event

/**
 * A feature's statistics event: recorded by the tracker under [id] with [data].
 */
interface FeatureEvent {
    val id: String

    fun data(): Map<String, String>
}
