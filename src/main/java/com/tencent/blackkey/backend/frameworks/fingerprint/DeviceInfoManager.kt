/*
 * Gathers device identifiers and environment facts as a module manager. onCreate must run first,
 * because it stores the RuntimeContext, builds the device UUID from DeviceInfoConfig and sets the
 * country code to "". Those are the values the other members read. IMEI and IMSI are read through
 * the DeviceInfo wrapper only on SDK 28 or lower when SdkVersionChecker allows it, and non-empty
 * results are kept in backing fields. mcc, mnc and mobileOperatorCode are derived from the IMSI.
 * The ROM fingerprint runs getprop for one property at a time, and root detection probes build
 * tags and known su locations.
 */
package com.tencent.blackkey.backend.frameworks.fingerprint

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.tencent.blackkey.common.frameworks.moduler.Export
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.IoUtils
import com.tencent.blackkey.common.utils.delegate.LazyFactory
import com.tencent.blackkey.common.utils.delegate.ValueCache
import com.tencent.blackkey.component.logger.L
import external.privacy.monitor.api.device.DeviceInfo
import external.platform.core.common.sdk.SdkVersionChecker
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.UUID

@Export(config = DeviceInfoConfig::class)
class DeviceInfoManager : IManager {

    private val TAG = "DeviceInfoManager"

    /**
     * This is assigned only in onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: RuntimeContext
        private set
    private lateinit var deviceUUID: UUID

    /**
     * onCreate sets this to "", and after that only changeCountryCode replaces it.
     */
    lateinit var countyCode: String
        private set

    @Suppress("MemberVisibilityCanBePrivate")
    val mcc by LazyFactory.create {
        if (imsi.length == 15) {
            imsi.substring(0, 3)
        } else {
            ""
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    val mnc by LazyFactory.create {
        if (imsi.length == 15) {
            imsi.substring(3, 5)
        } else {
            ""
        }
    }

    /**
     * 国内三大运营商代码
     */

    companion object {
        // 中国联通
        private val CHINA_UNICOM_CODE = setOf("46001", "46006", "46009")

        // 中国电信
        private val CHINA_TELECOM_CODE = setOf("46003", "46005", "46011", "46012", "46050", "46059")

        // 中国移动
        private val CHINA_MOBILE_CODE = setOf("46000", "46002", "46007", "46013")
    }

    /**
     * An empty value means not yet read or unavailable, so an empty result is fetched again on
     * every call.
     */
    private var _imei = ""

    private var _imsi = ""

    val romFingerPrint by LazyFactory.create("UNKNOWN") {
        getThirdRomFingerPrint()
    }

    /**
     * Returns true on the first hit, checking in this order: a "test-keys" build tag, two
     * Superuser.apk paths, then an su binary in the listed directories.
     */
    private fun checkRooted(): Boolean {
        val buildTags = Build.TAGS
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true
        }
        if (File("/system/app/Superuser.apk").exists()) {
            return true
        }
        return if (File("/system/app/Superuser/Superuser.apk").exists()) {
            true
        } else findBinary("su")
    }

    private fun findBinary(binaryName: String): Boolean {
        // Every entry ends with "/", so plain concatenation with the binary name forms a full
        // path.
        val places = arrayOf(
            "/sbin/",
            "/system/bin/",
            "/system/xbin/",
            "/data/local/xbin/",
            "/data/local/bin/",
            "/system/sd/xbin/",
            "/system/bin/failsafe/",
            "/data/local/",
            "/vendor/bin/")

        var found = false
        for (place in places) {
            if (File(place + binaryName).exists()) {
                found = true
                break
            }
        }
        return found
    }

    /**
     * ValueCache receives false as its initial value, and checkRooted supplies the computed one.
     */
    val isRooted by ValueCache.create(false) {
        checkRooted()
    }

    /**
     * Reads "android_id" through the root context's content resolver, so it depends on onCreate
     * having stored the context.
     */
    val androidId: String by LazyFactory.create {
        DeviceInfo.getString(context.rootContext.contentResolver, "android_id")
    }

    @SuppressLint("HardwareIds")
    @Throws(SecurityException::class)
    private fun getDeviceIMEI(context: Context): String? {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return DeviceInfo.getDeviceId(telephonyManager)
    }

    /**
     * Declared to throw SecurityException. The imsi getter does not catch it, so it propagates to
     * whoever reads imsi.
     */
    @SuppressLint("HardwareIds")
    @Throws(SecurityException::class)
    private fun getDeviceIMSI(context: Context): String? {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return DeviceInfo.getSubscriberId(telephonyManager)
    }

    /**
     * Runs "getprop <name>" as a child process and keeps only the first line of its output. An
     * IOException is logged and gives "". The finally block closes the reader and the process
     * streams and destroys the process on both paths.
     */
    private fun getSystemProperty(propName: String): String {
        val line: String?
        var input: BufferedReader? = null
        var p: Process? = null
        try {
            p = Runtime.getRuntime().exec("getprop $propName")
            input = BufferedReader(InputStreamReader(p.inputStream), 1024)
            line = input.readLine()
        } catch (ex: IOException) {
            L.log(TAG, " [getSystemProperty] $ex")
            return ""
        } finally {
            IoUtils.close(input, p?.outputStream, p?.errorStream)
            p?.destroy()
        }
        // readLine returns null at end of stream, and TextUtils.isEmpty covers both null and "",
        // so the !! is reached only with a non-empty line.
        return if (TextUtils.isEmpty(line)) "" else line!!
    }


    /**
     * 获取第三方rom的信息
     */
    private fun getThirdRomFingerPrint(): String {
        // Vendor properties are probed in a fixed order. The first one that is non-empty and not
        // "fail" decides the result, and several branches report a second property instead of the
        // probed one. Every probe spawns a process, so a device matching none of them runs twelve
        // getprop calls.
        var tmp = getSystemProperty("ro.miui.ui.version.name")
        if (!TextUtils.isEmpty(tmp) && "fail" != tmp) {
            return "XiaoMi/MIUI/$tmp"
        }
        tmp = getSystemProperty("ro.build.version.emui")
        if (!TextUtils.isEmpty(tmp) && "fail" != tmp) {
            return "HuaWei/EMOTION/$tmp"
        }
        tmp = getSystemProperty("ro.lenovo.series")
        if (!TextUtils.isEmpty(tmp) && "fail" != tmp) {
            return "Lenovo/VIBE/" + getSystemProperty("ro.build.version.incremental")
        }
        tmp = getSystemProperty("ro.build.nubia.rom.name")
        if (!TextUtils.isEmpty(tmp) && "fail" != tmp) {
            return "Zte/NUBIA/" + tmp + "_" + getSystemProperty("ro.build.nubia.rom.code")
        }
        tmp = getSystemProperty("ro.meizu.product.model")
        if (!TextUtils.isEmpty(tmp) && "fail" != tmp) {
            return "Meizu/FLYME/" + getSystemProperty("ro.build.display.id")
        }
        tmp = getSystemProperty("ro.build.version.opporom")
        if (!TextUtils.isEmpty(tmp) && "fail" != tmp) {
            return "Oppo/COLOROS/$tmp"
        }
        tmp = getSystemProperty("ro.vivo.os.build.display.id")
        if (!TextUtils.isEmpty(tmp) && "fail" != tmp) {
            return "vivo/FUNTOUCH/$tmp"
        }
        tmp = getSystemProperty("ro.aa.romver")
        if (!TextUtils.isEmpty(tmp) && "fail" != tmp) {
            return "htc/" + tmp + "/" + getSystemProperty("ro.build.description")
        }
        tmp = getSystemProperty("ro.lewa.version")
        if (!TextUtils.isEmpty(tmp) && "fail" != tmp) {
            return "tcl/" + tmp + "/" + getSystemProperty("ro.build.display.id")
        }
        tmp = getSystemProperty("ro.gn.gnromvernumber")
        if (!TextUtils.isEmpty(tmp) && "fail" != tmp) {
            return "amigo/" + tmp + "/" + getSystemProperty("ro.build.display.id")
        }
        tmp = getSystemProperty("ro.build.tyd.kbstyle_version")
        // If no vendor key matched, the result joins the build fingerprint and rom id with "/". An
        // empty rom id still leaves the trailing "/".
        return if (!TextUtils.isEmpty(tmp) && "fail" != tmp) {
            "dido/$tmp"
        } else getSystemProperty("ro.build.fingerprint") + "/" + getSystemProperty("ro.build.rom.id")
    }

    fun changeCountryCode(code: String) {
        countyCode = code
    }

    /**
     * The cached value wins first, so an IMEI read once keeps being returned. On SDK above 28 or
     * when not allowed, this returns "" without caching. Otherwise it reads the IMEI, caches it
     * and maps null to "". A SecurityException from getDeviceIMEI is not caught here.
     */
    fun getImei(): String {
        return when {
            _imei.isNotEmpty() -> _imei
            Build.VERSION.SDK_INT > 28 ||
                !SdkVersionChecker.isAllowed() -> ""
            else -> getDeviceIMEI(context.rootContext)
                .also { _imei = it ?: "" } ?: ""
        }
    }

    /**
     * Follows the same order as getImei, with the same caching of non-empty results only.
     */
    val imsi: String
        get() = when {
            _imsi.isNotEmpty() -> _imsi
            Build.VERSION.SDK_INT > 28 || !SdkVersionChecker.isAllowed() -> ""
            else -> getDeviceIMSI(context.rootContext)
                .also { _imsi = it ?: "" } ?: ""
        }

    /**
     * Exceptions from the SIM operator lookup are logged and swallowed, so control still reaches
     * the IMSI step. This getter never returns null, despite the nullable type.
     */
    val mobileOperatorCode: String?
        get() {
            var GSM_ISO = ""
            if (TextUtils.isEmpty(GSM_ISO)) {
                try {
                    val tm = context.rootContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    GSM_ISO = DeviceInfo.getSimOperator(tm)
                } catch (e: Exception) {
                    L.logException(TAG, e)
                }
            }
            // fall back to the operator part of the IMSI
            if (TextUtils.isEmpty(GSM_ISO)) {
                val imsi = this.imsi
                // The length check keeps substring(0, 5) in bounds. For example, "310260123456789"
                // gives "31026".
                if (!TextUtils.isEmpty(imsi) && imsi.length >= 5) {
                    GSM_ISO = imsi.substring(0, 5)
                }
            }
            return GSM_ISO
        }

    /**
     * openUdid and uuid both return the same deviceUUID, so they always match.
     */
    val openUdid: String
        get() = deviceUUID.toString()

    /**
     * 获取设备唯一id
     */
    val uuid: String
        get() = deviceUUID.toString()

    /**
     * context is stored before anything else, because the rest of the class reaches Android
     * services through context.rootContext.
     */
    override fun onCreate(context: RuntimeContext) {
        this.context = context
        val cfg = context.getConfig(DeviceInfoConfig::class.java)
        deviceUUID = DeviceUuidGenerator.generate(context.rootContext, cfg.config)
        countyCode = ""
    }

    /**
     * Nothing is released here, and cached identifiers stay in the fields.
     */
    override fun onDestroy(context: RuntimeContext) {
    }
}
