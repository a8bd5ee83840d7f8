package com.tencent.blackkey.common.frameworks.crash

import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.feedback.eup.CrashReport
import java.io.File

/**
 * The app's crash reporting settings, read by CrashHandler.initialize.
 */
interface CrashReporter {
    fun productVersion(runtime: RuntimeContext): String

    fun deviceId(runtime: RuntimeContext): String

    fun deviceModel(runtime: RuntimeContext): String

    /**
     * Whether this process uploads the reports.
     */
    fun isUploadProcess(): Boolean

    fun strategy(runtime: RuntimeContext): CrashReport.UserStrategy

    fun nativeCrashDir(runtime: RuntimeContext): File

    companion object {
        /**
         * Reports an exception that was caught, from the calling thread.
         */
        @JvmStatic
        fun report(e: Throwable, msg: String) {
            CrashHandler.instance.reportCaughtException(Thread.currentThread(), e, msg)
        }
    }
}
