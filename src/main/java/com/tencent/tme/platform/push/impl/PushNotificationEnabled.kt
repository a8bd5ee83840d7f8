/*
 * Reports whether system notifications are enabled, as a non-critical statistics alert whose only
 * data field is the flag mapped through BoolMapper.
 */
package com.tencent.tme.platform.push.impl

import com.tencent.blackkey.backend.frameworks.statistics.PathStatistics
import com.tencent.blackkey.common.utils.BoolMapper

/**
 * 检查当前系统通知权限
 *
 */
class PushNotificationEnabled(enabled: Boolean) : PathStatistics.StatisticsAlert {
    override val critical: Boolean
        get() = false

    val type
        get() = PathStatistics.Type.Other

    override val id: String
        get() = "PushNotificationEnabled"

    override val afterUid: Boolean
        get() = false

    override val data: Map<String, String> = mapOf(
        "enabled" to BoolMapper.map(enabled).toString()
    )

    /**
     * Always empty.
     */
    override val extra: Map<String, String> = mutableMapOf()

}
