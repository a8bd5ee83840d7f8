package lib.platform.system.app.pm

import android.content.Intent
import android.content.pm.PackageManager

/**
 * PackageManager lookups that return null instead of throwing when the package is not there.
 */
object PackageManagerHelper {
    @JvmStatic
    fun getLaunchIntentForPackage(packageManager: PackageManager, packageName: String): Intent? =
            try {
                packageManager.getLaunchIntentForPackage(packageName)
            } catch (e: RuntimeException) {
                null
            }
}
