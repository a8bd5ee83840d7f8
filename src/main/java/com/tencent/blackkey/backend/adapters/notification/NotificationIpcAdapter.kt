package com.tencent.blackkey.backend.adapters.notification

import com.tencent.blackkey.backend.adapters.ipc.IpcEventHandler

/**
 * The app's IpcEventHandler (see ModularConfigMapping).
 */
class NotificationIpcAdapter : IpcEventHandler
