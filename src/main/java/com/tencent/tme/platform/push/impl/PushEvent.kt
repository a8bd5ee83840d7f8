/*
 * Builds the critical "push" statistics alert for one push id at one stage: received, displayed or
 * clicked.
 */
package com.tencent.tme.platform.push.impl

import com.tencent.blackkey.backend.frameworks.statistics.PathStatistics
import com.tencent.blackkey.common.utils.BoolConverter
import com.tencent.tme.platform.push.contracts.PushFrom

class PushEvent(
    pushId: Long,
    action: Action,
    coldStart: Boolean,
    from: PushFrom?
) : PathStatistics.StatisticsAlert {
    enum class Action {
        Received, Displayed, Clicked
    }
    val type
        get() = PathStatistics.Type.Other

    override val id: String
        get() = "push"

    override val afterUid: Boolean
        get() = false

    /**
     * action is the enum ordinal, so reordering Action changes the reported codes (Received 0,
     * Displayed 1, Clicked 2); launchMode is 1 or 2 chosen by coldStart, and a null source is sent
     * as an empty string.
     */
    override val data =
        mapOf(
            "id" to pushId.toString(),
            "action" to action.ordinal.toString(),
            "launchMode" to BoolConverter.pick(coldStart, 1, 2).toString(),
            "androidPushFrom" to (from?.ordinal?.toString() ?: "")
        )

    override val critical: Boolean
        get() = true

    override val extra: Map<String, String> = mutableMapOf()
}
