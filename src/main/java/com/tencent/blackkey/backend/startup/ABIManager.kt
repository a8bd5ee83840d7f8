package com.tencent.blackkey.backend.startup

import android.os.Build
import android.os.Process
import com.tencent.blackkey.common.reflect.MethodInvoker
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.webview.WebViewCache
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.utils.AsyncRunner
import com.tencent.blackkey.tools.ReflectUtils
import shared.platform.common.storage.preference.delegate.impl.PrefStringDelegate

class ABIManager : IManager {
    /**
     * 1. what's ABI ?
     * The Application Binary Interface (ABI) of an executable program is the low-level interface between an application program and the operating system (OS),
     *
     * 2. so what's all above for?
     *
     * Under x86/x86_64 arch, the primary ABI which support 64/32 bit host is x86_64
     * And the primary ABI apps(not shared_uid) install under x86_64 arch is 64bit
     * so the native value of android.os.Build.CPU_ABI is x86_64
     *
     * However, Under arm64 arch, the primary ABI which support 64/32 bit host is arm64-v8a
     * And the primary ABI apps(not shared_uid) install under arm64 arch is 32bit(by default)
     *
     * Hence, DoubanFMContext.get().applicationInfo.cpuAbi is armeabi ...
     *
     */
    /**
     * In multi-arch systems, every 64-bit process must have its child processes be 64-bit,
     * and every 32-bit process must have its child processes be 32-bit.
     * This is a fundamental requirement of the system.
     *
     * Zygote typically starts on first boot as part of the init process,
     * and then simply runs indefinitely, listening on a socket for new connections,
     * and forking when those connections indicate that a new process must be started.
     *
     * To make both ZygoteInits run, Zygote is now started through the means of two .rcinit files:
     *
     * init.32.rc - it brings up the service app_process32, from said location, and can start Zygote of any architecture from here.
     * init.64.rc - it brings up the service app_process64, from said location, and can start Zygote of any architecture from here.
     *
     * Basically, on a 1st generation 64-bit device, only the Zygote needed to change.
     * The new logic to support that change was contained mostly within the Zygote startup script (app_main) and libandroid_runtime,
     * as more than 230,000 lines of code already supported compiling and running both 64-bit and 32-bit code.
     */

    companion object {
        private const val TAG = "ABIManager"
    }

    private var lastAbiSp by PrefStringDelegate({ DoubanFMContext.get() }, "abi_v2", "", "last_abi")

    private fun handleAbiChanged(last: String, now: String) {
        L.e(TAG, "[handleAbiChanged] last: $last, now: $now")
        // Runs off the calling thread so clearing the WebView cache does not delay onCreate.
        AsyncRunner.post { WebViewCache.clear() }
    }

    /**
     * Any reflection failure, or a non-String result, is treated as 32-bit. For example, a path
     * containing "lib64" gives true and "/system/lib/libart.so" gives false.
     */
    private fun isART64(): Boolean {
        val begin = System.currentTimeMillis()
        try {
            // 类加载器
            val clazz = DoubanFMContext.get().classLoader
            // 通过反射找到Hook方法
            val method = ClassLoader::class.java.getDeclaredMethod("findLibrary", String::class.java)
            method.isAccessible = true
            // invoke抛出的异常, 直接被catch捕获到...
            // /system/lib{64}/libart.so
            val so = MethodInvoker.invoke(method, clazz, "art")
            L.d(TAG, "[isART64] so = $so, cost = ${System.currentTimeMillis() - begin}")
            return if (so is String) {
                so.contains("lib64")
            } else {
                false
            }
        } catch (t: Throwable) {
            L.w(TAG, "[isART64]", t)
        }
        return false
    }

    private fun isForkFromZygote64(): Boolean {
        // Process.is64Bit exists only from API 23. Older releases read the hidden primaryCpuAbi
        // field and fall back to the libart path check when that is unavailable.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Process.is64Bit()
        } else {
            val info = DoubanFMContext.get().applicationInfo
            if (info == null) {
                L.d(TAG, "[isForkFromZygote64] ApplicationInfo == null")
                isART64()
            } else {
                val primaryCpuAbi = ReflectUtils.getField(info, "primaryCpuAbi")
                if (primaryCpuAbi == null) {
                    L.d(TAG, "[isForkFromZygote64] primaryCpuAbi == null")
                    isART64()
                } else {
                    // Only an exact "arm64-v8a" match counts as 64-bit; a null field never reaches
                    // here, and any other value gives false.
                    L.d(TAG, "[isForkFromZygote64] primaryCpuAbi = $primaryCpuAbi")
                    "arm64-v8a" == primaryCpuAbi
                }
            }
        }
    }

    fun shouldLoadArm64(): Boolean {
        return isForkFromZygote64()
    }

    override fun onCreate(context: RuntimeContext) {
        // Only the main process checks and stores the ABI, so the cache clear runs once per launch
        // instead of once per process.
        val isMainProcess = DoubanFMContext.get().processInfo.isMainProcess()
        if (!isMainProcess) {
            return
        }

        val lastAbi = lastAbiSp

        // Only 32/64
        val nowAbi = if (shouldLoadArm64()) {
            "64"
        } else {
            "32"
        }
        // The stored value is only ever "32" or "64". On first launch it still holds the delegate
        // default, which matches neither, so the cache is cleared once.
        if (lastAbi != nowAbi) {
            handleAbiChanged(lastAbi, nowAbi)
        }
        // Saved after the comparison so the next launch compares against this run's ABI.
        lastAbiSp = nowAbi
    }

    override fun onDestroy(context: RuntimeContext) {
    }
}
