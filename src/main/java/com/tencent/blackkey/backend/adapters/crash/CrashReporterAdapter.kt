/*
 * Answers each crash-reporter query from the runtime's env, the system settings and Build; whether
 * to upload is decided by BaseContext's process info, not by the runtime passed in.
 */
package com.tencent.blackkey.backend.adapters.crash

import android.os.Build
import android.provider.Settings
import com.tencent.blackkey.common.frameworks.crash.CrashReporter
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.feedback.eup.CrashReport
import java.io.File

/**
 * The app's crash reporting settings: its version, the device, and the main process as the one
 * that uploads.
 */
class CrashReporterAdapter : CrashReporter {
    override fun productVersion(runtime: RuntimeContext): String = runtime.env.versionName

    override fun deviceId(runtime: RuntimeContext): String =
            Settings.Secure.getString(runtime.rootContext.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    override fun deviceModel(runtime: RuntimeContext): String = Build.MODEL

    override fun isUploadProcess(): Boolean =
            BaseContext.instance().processInfo.isMainProcess

    override fun strategy(runtime: RuntimeContext): CrashReport.UserStrategy = CrashReport.UserStrategy(runtime.rootContext)

    override fun nativeCrashDir(runtime: RuntimeContext): File =
            File(runtime.env.extraLogFileDir, "native_crash").apply { mkdirs() }
}
