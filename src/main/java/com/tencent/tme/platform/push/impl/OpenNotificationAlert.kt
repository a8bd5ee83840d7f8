/*
 * Describes a statistics alert for the system notification-permission prompt, reporting either its
 * exposure or a tap on the enable button as a numeric action code, with optional extra fields.
 */
package com.tencent.tme.platform.push.impl

import com.tencent.blackkey.backend.frameworks.statistics.PathStatistics

/**
 * 点击系统通知权限弹框事件
 *
 */
class OpenNotificationAlert(action: Action, extra: Map<String, String>? = null) : PathStatistics.StatisticsAlert {

    enum class Action(val value: Int) {
        Exposure(1), // 曝光
        ClickYes(2) // 点击立即开启
    }

    override val critical: Boolean
        get() = false
    val type
        get() = PathStatistics.Type.Other

    override val id: String
        get() = "OpenNotificationAlert"

    override val afterUid: Boolean
        get() = false

    override val data: Map<String, String> = mapOf(
        "action" to action.value.toString()
    )

    /**
     * The given map is copied into a new mutable map, and null gives an empty one.
     */
    override val extra: Map<String, String> = extra?.toMutableMap() ?: mutableMapOf()

}
