/*
 * Decodes a PushData's JSON content into a NotificationPushData with Gson, then copies push
 * metadata onto it.
 */
package com.tencent.tme.platform.push.contracts

import com.tencent.blackkey.common.utils.GsonHelper

internal object ParseNotificationPushData : Function2<Int, PushData, NotificationPushHandler.NotificationPushData> {
    override fun invoke(st: Int, data: PushData): NotificationPushHandler.NotificationPushData {
        return GsonHelper.gson().fromJson<NotificationPushHandler.NotificationPushData>(data.content, NotificationPushHandler.NotificationPushData::class.java)
            .apply { coldStart = data.coldStart }.apply { from = data.from }.apply { rawJson = data.content }.apply { parse() }
    }
}
