package base.common.util.system.helper

import android.annotation.SuppressLint
import android.provider.Settings
import com.tencent.blackkey.common.frameworks.runtime.BaseContext

/**
 * Device identifiers for the device-id SDK. Since Android 10 apps may not read the IMEI, IMSI or
 * hardware MAC address, so those give the caller's default (the MAC: the empty string); the
 * Android id is read from the system settings.
 */
object DeviceInfoHelper {
    @JvmStatic
    @SuppressLint("HardwareIds")
    fun getAndroidId(): String =
        Settings.Secure.getString(BaseContext.get().rootContext.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    @JvmStatic
    fun getImei(defaultValue: String): String = defaultValue

    @JvmStatic
    fun getImsi(defaultValue: String): String = defaultValue

    @JvmStatic
    fun getMac(): String = ""
}
