package privacy.device.info.build.model

import android.os.Build

/** What the system's build says about the device. */
object DeviceInfo {
    @JvmStatic
    fun model(): String = Build.MODEL ?: ""
}
