package com.tencent.blackkey.frontend.usecases.media.notification

/**
 * The look of the play notification, chosen by the user and kept by the notification manager:
 * the app's own layout (Custom) or the system's media style (System).
 */
interface NotificationStyles {
    enum class Style {
        Custom,
        System
    }

    fun getNotificationStyle(): Style

    fun setNotificationStyle(style: Style)
}
