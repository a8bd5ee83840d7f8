package com.tencent.blackkey.backend.frameworks.share.event

import com.tencent.blackkey.backend.frameworks.share.destination.ShareDestination
import com.tencent.blackkey.backend.frameworks.statistics.PathStatistics

/**
 * The statistics event of one share: where it went, plus the request's extra fields.
 */
class ShareEvent(destination: ShareDestination, extra: Map<String, String>) : PathStatistics.StatisticsAlert {

    override val id: String
        get() = "share"

    override val afterUid: Boolean
        get() = false

    override val critical: Boolean
        get() = false

    override val data: Map<String, String> = mapOf("destination" to destination.name)

    override val extra: MutableMap<String, String> = extra.toMutableMap()
}
