/*
 * Sets up crash reporting for the process and puts itself in front of the default
 * uncaught-exception handler. CrashLifecycle calls initialize at create time. That call resolves
 * the injected user id source or a fallback, configures the crash report library from the
 * runtime's CrashReporter config, starts ANR monitoring, and then installs this singleton.
 * Uncaught exceptions are logged and then passed on to the handler that was installed before it,
 * while the listener gathers extra crash text from the registered providers.
 */
package com.tencent.blackkey.common.frameworks.crash

import android.util.Log
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.CallbackRegistry
import com.tencent.blackkey.component.logger.L
import com.tencent.feedback.anr.ANRReport
import com.tencent.feedback.eup.CrashHandleListener
import com.tencent.feedback.eup.CrashReport
import com.tencent.tme.platform.inject.contracts.IInject
import com.tencent.tme.platform.inject.contracts.ensureInjectProvider
import io.reactivex.functions.Consumer

class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    companion object {
        private var TAG = "CrashHandler"
        @JvmField
        val instance: CrashHandler = CrashHandler()
        /**
         * The default handler in place before initialize ran, or null if there was none.
         */
        private var previousHandler: Thread.UncaughtExceptionHandler? = null
        /**
         * One registry for the whole process; the instance property below returns this same
         * object.
         */
        private val extraMessageProviders = CallbackRegistry<ExtraMessageProvider>()
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        L.e(TAG, e, "[uncaughtException] t=%s", t)
        Log.e(TAG, "[uncaughtException] t=$t")
        // Passes the exception on so that the earlier handler still runs; nothing more happens
        // when none was installed.
        previousHandler?.uncaughtException(t, e)
    }

    val extraMessageProviders: CallbackRegistry<ExtraMessageProvider>
        get() = CrashHandler.extraMessageProviders

    fun initialize(runtime: RuntimeContext) {
        try {
            val rootContext = runtime.rootContext
            val inject = rootContext.ensureInjectProvider()
                    .getInjector(CrashInject::class.java)
                    .let {
                        // Exactly one injector is needed; with zero or with several, the fallback
                        // is used, which gives an empty user id and no updates.
                        if (it.size == 1) {
                            @Suppress("UNCHECKED_CAST")
                            it.first() as IInject
                        } else {
                            CrashInjectFallback()
                        }
                    }
            inject.onInjected(rootContext)

            // If the injected object is not a CrashInject, this cast throws, and the error lands
            // in the catch below.
            with(inject as CrashInject) {
                CrashReport.setUserId(rootContext, userId)
                // Later user id changes are forwarded to the crash report, and errors from the
                // stream are dropped.
                uidObservable.subscribe(UserIdConsumer(runtime), IgnoreErrorConsumer.instance)
            }
        } catch (e: Throwable) {
            // Debug builds fail loudly on injection problems. Release builds only log a warning
            // and go on to set up reporting without a user id.
            if (runtime.env.debug) {
                throw e
            }
            L.w(TAG, "failed to set user id")
        }

        // Version, device id, device model, upload-process flag, strategy and native crash
        // directory all come from the runtime's CrashReporter config.
        with(runtime.getConfig(CrashReporter::class.java)) {
            CrashReport.setLogAble(runtime.env.debug, runtime.env.debug)
            CrashReport.setProductVersion(runtime.rootContext, productVersion(runtime))
            CrashReport.setDeviceId(runtime.rootContext, deviceId(runtime))
            CrashReport.setDeviceModel(runtime.rootContext, deviceModel(runtime))
            CrashReport.initCrashReport(runtime.rootContext, createListener(), null, isUploadProcess(), strategy(runtime))
            CrashReport.initNativeCrashReport(runtime.rootContext, nativeCrashDir(runtime).absolutePath, true)
        }

        // ANR 检测
        ANRReport.startANRMonitor(runtime.rootContext)

        // The current handler is saved before it is replaced, so the chain is kept; this comes
        // after all reporting setup.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    private fun createListener() = CrashReportListener()

    fun triggerNativeCrash() {
        CrashReport.testNativeCrash()
    }

    /**
     * bs defaults to an empty array. Failures inside the reporter are logged and are never passed
     * back to the caller.
     */
    fun reportCaughtException(thread: Thread, th: Throwable, msg: String, bs: ByteArray? = ByteArray(0)) {
        try {
            CrashReport.handleCatchException(thread, th, msg, bs)
        } catch (e: Throwable) {
            L.e(TAG, e, "failed to report catched exception. msg: $msg")
        }
    }

    class CrashReportListener internal constructor() : CrashHandleListener {

        override fun getCrashExtraMessage(isCrash: Boolean, crashMessage: String?, crashStack: String?, crashExtra: String?, crashType: Int, crashTime: Long): String {
            // Null inputs are passed to providers as empty strings, and empty results are dropped.
            // For example, providers returning "a", "" and "b" give "a", then the separator line,
            // then "b", each on its own line.
            return instance.extraMessageProviders
                    .map { it.getCrashExtraMessage(isCrash, crashMessage ?: "", crashStack ?: "", crashExtra ?: "", crashType, crashTime) }
                    .filter(String::isNotEmpty)
                    .joinToString("\n=============\n")
        }

        override fun onCrashHandleEnd(isCrash: Boolean): Boolean {
            L.i(TAG, "[onCrashHandleEnd] p0=%b", isCrash)
            return true
        }

        override fun onCrashHandleStart(isCrash: Boolean) {
            L.i(TAG, "[onCrashHandleStart] p0=%b", isCrash)
        }

        override fun onCrashSaving(isCrash: Boolean,
                                   crashMessage: String?,
                                   crashStack: String?,
                                   crashExtra: String?,
                                   crashType: Int,
                                   crashTime: Long,
                                   sessionId: String?,
                                   userId: String?,
                                   appVersion: String?,
                                   logPath: String?): Boolean {
            L.i(TAG, "[onCrashSaving] ")
            return true
        }

        override fun getCrashExtraData(isCrash: Boolean, crashMessage: String?, crashStack: String?, crashExtra: String?, crashType: Int, crashTime: Long): ByteArray {
            return ByteArray(0)
        }
    }

    /**
     * Receives each new user id from uidObservable and sets it on the crash report.
     */
    class UserIdConsumer internal constructor(private val runtime: RuntimeContext) : Consumer<String> {
        override fun accept(t: String) {
            CrashReport.setUserId(runtime.rootContext, t)
        }
    }

    /**
     * One shared consumer that ignores errors from the uid subscription, so a failing stream is
     * neither logged nor rethrown.
     */
    class IgnoreErrorConsumer private constructor() : Consumer<Throwable> {
        companion object {
            val instance = IgnoreErrorConsumer()
        }

        override fun accept(t: Throwable) {
        }
    }
}
