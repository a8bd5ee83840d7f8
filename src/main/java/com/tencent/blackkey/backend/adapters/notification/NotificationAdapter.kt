package com.tencent.blackkey.backend.adapters.notification

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.frontend.usecases.media.notification.NotificationFeature
import com.tencent.blackkey.frontend.usecases.media.notification.PlayerViewModel

/**
 * The app's NotificationFeature (see ModularConfigMapping): the play notification observes an
 * AudioPlayNotificationViewModel kept in the notification's own store.
 */
class NotificationAdapter : NotificationFeature {
    override fun createViewModel(owner: ViewModelStoreOwner): PlayerViewModel =
            ViewModelProvider(owner, ViewModelProvider.AndroidViewModelFactory.getInstance(BaseContext.instance().rootContext))
                    .get(AudioPlayNotificationViewModel::class.java)
}
