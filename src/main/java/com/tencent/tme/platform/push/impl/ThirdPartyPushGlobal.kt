/*
 * Initialises the shared push SDK once per process with the application context and routes its log
 * output into the app logger.
 */
package com.tencent.tme.platform.push.impl

import android.content.Context

import com.tencent.blackkey.component.logger.L
import com.tencent.component.thirdpartypush.Global

object ThirdPartyPushGlobal {
    private var globalInitialized = false

    /**
     * Synchronized so concurrent callers cannot both pass the check; the flag is set only after
     * Global.init returns, so a throwing init is retried on the next call.
     */
    @Synchronized
    fun initGlobal(context: Context) {
        if (globalInitialized) {
            return
        }

        Global.init(context.applicationContext, object : Global.GlobalListener {
            override fun onPrintLog(level: Int, tag: String?, msg: String, tr: Throwable?) {
                val realTag = "TPush:$tag"
                // push SDK log levels are bit flags
                when (level) {
                    1 -> L.verbose(realTag, msg, tr)
                    2 -> L.debug(realTag, msg, *arrayOf<Any?>(tr))
                    4 -> L.info(realTag, msg, tr)
                    8 -> L.warn(realTag, msg, tr)
                    16 -> L.error(realTag, msg, tr)
                }
            }
        })
        Global.setNotifyPushByBroadcast(true)
        globalInitialized = true
    }
}
