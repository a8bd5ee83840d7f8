/*
 * Adds app state to crash reports and uploads logs on the next start after a crash. When a crash
 * happens, the listener builds a text block with crash, navigation, play list, network and memory
 * details. It also saves a key derived from the crash in per-process preferences. On the next
 * onCreate a background task reads and clears that key. Unless the same key was uploaded in the
 * last 12 hours, it schedules LogUploadTask. onCreate also tracks play list size and position in
 * the main or player process, and onDestroy clears those subscriptions and unregisters the
 * listener.
 */
package com.tencent.blackkey.backend.crash

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.tencent.blackkey.backend.adapters.ipc.annotations.MultipleProcess
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.frameworks.network.NetworkConfig
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.backend.route.RouteManager
import com.tencent.blackkey.backend.startup.ABIManager
import com.tencent.blackkey.backend.user.MOOUserManagerHost
import com.tencent.blackkey.common.frameworks.crash.CrashHandler
import com.tencent.blackkey.common.frameworks.crash.CrashExtraMessageListener
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.utils.RxSubscribeHelper
import com.tencent.blackkey.utils.AsyncRunner
import com.tencent.feedback.eup.CrashReport
import com.tencent.smtt.sdk.QbSdk
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import lib.report.core.session.RidProvider
import dordara.paradox.modules.media.event.PlayListIndexChangedEvent
import shared.platform.common.storage.preference.delegate.impl.LongPrefDelegate
import shared.platform.common.storage.preference.delegate.impl.PrefStringDelegate
import java.util.concurrent.TimeUnit

/**
 * This must be created where DoubanFMContext is ready, because the preference key names read the
 * process name while the fields initialize.
 */
class MOOCrashManager : IManager {

    companion object {
        /**
         * The three crash preferences share this namespace. Each key name adds the process name.
         */
        const val SP_NAMESPACE = "crash_manager_v2"

        /**
         * LogUploadTask and RxErrorHandler use this log tag too.
         */
        const val TAG = "MOOCrashManager"
    }

    /**
     * Key of the last crash seen in this process. The default "" means there is no pending crash.
     * The listener writes it and onCreate reads and clears it.
     */
    @MultipleProcess
    private var lastCrashKeySp by PrefStringDelegate(
            CrashKeyContextProvider,
            SP_NAMESPACE,
            "",
            "last_crash_key_${DoubanFMContext.get().processInfo.processName()}"
    )

    /**
     * Key of the last crash whose logs were scheduled for upload. It is compared with the pending
     * key to skip repeats.
     */
    @MultipleProcess
    private var lastCrashReportKeySp by PrefStringDelegate(
            CrashReportKeyContextProvider,
            SP_NAMESPACE,
            "",
            "last_crash_report_key_${DoubanFMContext.get().processInfo.processName()}"
    )

    /**
     * Time in milliseconds of the last scheduled upload. The default 0 makes the 12-hour check
     * always pass.
     */
    @MultipleProcess
    private var lastCrashReportTimeSp by LongPrefDelegate(
            CrashReportTimeContextProvider,
            SP_NAMESPACE,
            0L,
            "last_crash_report_time_${DoubanFMContext.get().processInfo.processName()}"
    )

    /**
     * Holds both the player manager fetch and its event subscription, so onDestroy can dispose
     * them together.
     */
    private val disposable = CompositeDisposable()

    /**
     * Play list size, updated by the subscriptions set up in onCreate. It stays 0 until those run,
     * which is at least 10 seconds after start.
     */
    private var playListCount: Int = 0
    private var playListPosition: Int = 0

    /**
     * A single instance that getMemoryInfo fills in place on each report.
     */
    private val amMemoryInfo = ActivityManager.MemoryInfo()

    /**
     * Registered with CrashHandler in onCreate. CrashHandler calls it to get extra text for each
     * crash.
     */
    private val listener = object : CrashExtraMessageListener {

        // Returns the report text and, as a side effect, stores the crash key for the next start.
        override fun getCrashExtraMessage(
                nativeCrash: Boolean,
                crashType: String,
                crashAddress: String,
                crashStack: String,
                native_SICODE: Int,
                crashTime: Long
        ): String {
            // Example of the key: hash codes of 12, -345 and 6 become "123456", with no separator
            // between them. Math.abs(Int.MIN_VALUE) stays negative, so a '-' can appear in the
            // key.
            with(BaseContext.get()) {
                // Identifies a crash by the hashes of its type, address and stack.
                val crashKey = "" + Math.abs(crashType.hashCode()) + Math.abs(crashAddress.hashCode()) + Math.abs(crashStack.hashCode())

                return StringBuilder().apply {
                    append("\n")
                    append("=== UNCAUGHT EXCEPTION ===")
                    append("\n\n")

                    // Writes the key, a newline, the value and a blank line; null values print as
                    // "null". For example, line("crashTime: ", 1000) adds "crashTime: \n1000\n\n".
                    fun line(key: Any?, value: Any?) = append(key).append("\n").append(value).append("\n\n")

                    // This key is also saved at the end, so the next start can match the crash to
                    // its earlier uploads.
                    line("crashReportKey: ", crashKey)
                    line("crashTime: ", crashTime)
                    line("crashType: ", crashType)
                    line("crashAddress: ", crashAddress)
                    line("crashStack: ", crashStack)
                    line("nativeCrash: ", nativeCrash)
                    line("nativeSignal: ", native_SICODE)

                    // Safe calls make these entries print "null" when there is no activity or
                    // route container.
                    line("topActivity: ", topActivityOwner.currentActivity()?.localClassName)
                    line("boostTopContainerUrl: ", RouteManager.instance.topContainer()?.url)
                    line("boostTopContainerParams: ", RouteManager.instance.topContainer()?.urlParams?.get("params"))
                    line("boostLastContainerUrl: ", RouteManager.instance.lastContainer()?.url)
                    line("boostLastContainerParams: ", RouteManager.instance.lastContainer()?.urlParams?.get("params"))
                    line("tbsSdk: ", QbSdk.getTbsSdkVersion())
                    line("tbsCore: ", QbSdk.getTbsVersion(DoubanFMContext.get().rootContext))
                    line("lastUin: ", MOOUserManagerHost.getLastUin())

                    // These are the last values pushed by the play list subscriptions, not values
                    // read at crash time.
                    line("playList.Count: ", playListCount)
                    line("playList.Position: ", playListPosition)

                    line("isDeviceSupportOkHttp: ", NetworkConfig.instance.isDeviceSupportOkHttp())
                    line("isDeviceSupportCrossing: ", NetworkConfig.instance.isDeviceSupportCrossing())
                    line("currentRid: ", RidProvider.instance.currentRid())

                    // If any memory query throws, the rest of this block is skipped. Lines already
                    // appended stay, and the report goes on with the ABI line.
                    try {
                        val activityManager = DoubanFMContext.get().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                        // This asks only about the current pid, so at most one entry is used. A
                        // null or empty result writes nothing.
                        activityManager.getProcessMemoryInfo(intArrayOf(android.os.Process.myPid()))?.firstOrNull()?.apply {
                            line("DbgMemoryInfo.dalvikPss: ", dalvikPss)
                            line("DbgMemoryInfo.nativePss: ", nativePss)
                            line("DbgMemoryInfo.otherPss: ", otherPss)
                            line("DbgMemoryInfo.totalSwappablePss: ", totalSwappablePss)
                            line("DbgMemoryInfo.dalvikPrivateDirty: ", dalvikPrivateDirty)
                            line("DbgMemoryInfo.dalvikSharedDirty: ", dalvikSharedDirty)
                            line("DbgMemoryInfo.nativePrivateDirty: ", nativePrivateDirty)
                            line("DbgMemoryInfo.nativeSharedDirty: ", nativeSharedDirty)
                            line("DbgMemoryInfo.otherPrivateDirty: ", otherPrivateDirty)
                            line("DbgMemoryInfo.otherSharedDirty: ", otherSharedDirty)
                            line("DbgMemoryInfo.totalPrivateClean: ", totalPrivateClean)
                            line("DbgMemoryInfo.totalSharedClean: ", totalSharedClean)
                            // memoryStats exists only from API 23.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                memoryStats.forEach { line("DbgMemoryInfo.${it.key}", it.value) }
                            }
                        }

                        val amMemoryInfo = this@MOOCrashManager.amMemoryInfo
                        activityManager.getMemoryInfo(amMemoryInfo)
                        line("AMMemoryInfo.availMem: ", amMemoryInfo.availMem)
                        line("AMMemoryInfo.totalMem: ", amMemoryInfo.totalMem)
                        line("AMMemoryInfo.threshold: ", amMemoryInfo.threshold)
                        line("AMMemoryInfo.lowMemory: ", amMemoryInfo.lowMemory)
                    } catch (e: Throwable) {
                        // Memory details are optional in the report.
                    }

                    // This call is outside the try block, so a failure here is not caught by this
                    // method.
                    line("shouldLoadArm64: ", getManager(ABIManager::class.java).shouldLoadArm64())

                }.toString().apply {
                    // The key is stored only after the full text is built. The text is then logged
                    // at debug level and returned.
                    lastCrashKeySp = crashKey
                    L.debug(TAG, this)
                }
            }
        }
    }

    /**
     * Order: register the crash listener, set the report channel and the RxJava error handler,
     * then check the last crash, then start play list tracking.
     */
    override fun onCreate(runtime: RuntimeContext) {

        CrashHandler.instance.extraMessageProviders.add(listener)

        // Channel and revision go into one string separated by ';'.
        CrashReport.setAppChannel(runtime.rootContext, "channel:${runtime.env.channel.value()}" + ";android_revision:${runtime.env.revision}")

        RxJavaPlugins.setErrorHandler(RxErrorHandler)

        // Runs off the caller's thread, so preference reads and writes do not block onCreate.
        AsyncRunner.post {
            val lastCrashKey = lastCrashKeySp
            if (lastCrashKey.isEmpty()) {
                return@post
            }
            // The key is cleared before the duplicate check, so each recorded crash is handled on
            // only one start, even when it is skipped.
            lastCrashKeySp = ""
            val lastCrashReportTime: Long = lastCrashReportTimeSp
            val lastCrashReportKey: String = lastCrashReportKeySp
            // Examples: the same key reported 5 hours ago is skipped; the same key 13 hours ago is
            // uploaded; a different key is always uploaded.
            val currentCrashTime: Long = System.currentTimeMillis()
            // The same crash is uploaded at most once within 12 hours.
            if (currentCrashTime - lastCrashReportTime <= TimeUnit.HOURS.toMillis(12) && lastCrashKey == lastCrashReportKey) {
                L.warn(TAG, "[onCreate] reported log before, skip. crash: $lastCrashKey")
                return@post
            }

            L.warn(TAG, "[onCreate] prepare log uploading. crash: $lastCrashKey")
            // The time and key are saved before the upload runs, so a failed upload still counts
            // toward the 12-hour window.
            lastCrashReportTimeSp = currentCrashTime
            lastCrashReportKeySp = lastCrashKey
            // The upload starts 15 seconds later on the io scheduler.
            Schedulers.io().scheduleDirect(LogUploadTask(lastCrashKey), 15, TimeUnit.SECONDS)
        }

        // The main process gets the player manager remotely, after 10 seconds on the computation
        // scheduler. Later updates are observed on the IPC scheduler.
        if (DoubanFMContext.get().processInfo.isMainProcess()) {

            // In this process the player manager is fetched remotely.
            Schedulers.computation().scheduleDirect({
                // A failed fetch goes to IgnoreErrorHandler, so the counts just stay at their last
                // values.
                disposable.add(
                        FrameworkRuntime.from(BaseContext.get())
                                .getRemoteManager(IAudioMediaPlayManager::class.java)
                                .subscribe(Consumer<IAudioMediaPlayManager> { manager ->

                                    playListCount = manager.playListSize
                                    playListPosition = manager.currentPlayPosition

                                    disposable.add(
                                            RxSubscribeHelper.subscribe(
                                                    manager.eventDispatcher.playListPositionChanged()
                                                            .observeOn(RxSubscribeHelper.requireIPCScheduler())
                                            ) { _: PlayListIndexChangedEvent ->
                                                playListCount = manager.playListSize
                                                playListPosition = manager.currentPlayPosition
                                            }
                                    )

                                }, IgnoreErrorHandler)
                )

            }, 10, TimeUnit.SECONDS)
        } else if (DoubanFMContext.get().processInfo.isPlayerProcess()) {

            // The player process reads its local manager on the main thread after 10 seconds and
            // updates the counts on each position change.
            AndroidSchedulers.mainThread().scheduleDirect({

                BaseContext.get().getManager(IAudioMediaPlayManager::class.java).let { manager ->
                    playListCount = manager.playListSize
                    playListPosition = manager.currentPlayPosition

                    disposable.add(
                            RxSubscribeHelper.subscribe(
                                    manager.eventDispatcher.playListPositionChanged()
                            ) { _: PlayListIndexChangedEvent ->
                                playListCount = manager.playListSize
                                playListPosition = manager.currentPlayPosition
                            }
                    )
                }

            }, 10, TimeUnit.SECONDS)
        }
    }

    /**
     * Disposes the play list subscriptions and stops adding extra crash text. The RxJava error
     * handler and report channel set in onCreate stay in place.
     */
    override fun onDestroy(runtime: RuntimeContext) {
        disposable.clear()
        CrashHandler.instance.extraMessageProviders.remove(listener)
    }

    /**
     * Adds nothing to the default lifecycle handling.
     */
    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }
}
