package com.tencent.blackkey.backend.adapters.ipc

import com.tencent.blackkey.component.logger.L
import com.tencent.qqmusic.module.ipcframework.toolbox.IPCLog

/**
 * Puts the IPC framework's log lines into the app's log.
 */
class IpcLogPrinter : IPCLog.LogPrinter {
    override fun print(priority: Int, tag: String, msg: String, t: Throwable?) {
        L.log(priority, "IPC#$tag", t, msg)
    }
}
