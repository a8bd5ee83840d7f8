/*
 * The event carries only its id and data: it is never critical, never waits for a uid, and adds no
 * extra fields.
 */
package com.tencent.blackkey.core.report.event

import com.tencent.blackkey.backend.frameworks.statistics.PathStatistics

/**
 * A plain tracked event: its id and data.
 */
class TrackEvent(
    override val id: String,
    override val data: Map<String, String>
) : PathStatistics.StatisticsAlert {
    override val afterUid: Boolean
        get() = false

    override val critical: Boolean
        get() = false

    override val extra: Map<String, String>
        get() = emptyMap()
}
