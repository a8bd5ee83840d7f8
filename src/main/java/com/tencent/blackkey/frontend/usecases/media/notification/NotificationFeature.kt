package com.tencent.blackkey.frontend.usecases.media.notification

import androidx.lifecycle.ViewModelStoreOwner

/**
 * The play notification's source of state, looked up with RuntimeContext.getConfig: it makes the
 * view model that AudioPlayNotification observes, kept in the notification's own store.
 */
interface NotificationFeature {
    fun createViewModel(owner: ViewModelStoreOwner): PlayerViewModel
}
