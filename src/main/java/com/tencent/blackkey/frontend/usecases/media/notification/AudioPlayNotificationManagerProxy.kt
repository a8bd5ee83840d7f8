package com.tencent.blackkey.frontend.usecases.media.notification

import com.tencent.blackkey.backend.adapters.ipc.IpcBridge
import com.tencent.blackkey.backend.adapters.ipc.annotations.MainProcess
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import proguard.annotation.Keep
import proguard.annotation.KeepClassMembers

@MainProcess
@Keep
@KeepClassMembers
class AudioPlayNotificationManagerProxy : IAudioPlayNotificationManager by IpcBridge.playEnv() {
    /**
     * The hooks are no-ops, so the proxy never forwards lifecycle to the delegate.
     */
    override fun onCreate(context: RuntimeContext) {
    }

    override fun onDestroy(context: RuntimeContext) {
    }
}
