/*
 * Contract for the notification-style manager, joining IManager lifecycle with NotificationStyles,
 * with AudioPlayNotificationManager as its default implementation.
 */
package com.tencent.blackkey.frontend.usecases.media.notification

import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.moduler.Import
import proguard.annotation.Keep

@Keep
@Import(defaultImpl = AudioPlayNotificationManager::class)
interface IAudioPlayNotificationManager : IManager, NotificationStyles
