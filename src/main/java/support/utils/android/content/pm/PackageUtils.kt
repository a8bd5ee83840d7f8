package support.utils.android.content.pm

import android.content.Intent
import android.content.pm.PackageManager

object PackageUtils {
    /**
     * The intent that starts the package from the launcher, or null when it has no launcher
     * activity.
     */
    @JvmStatic
    fun getLaunchIntent(packageManager: PackageManager, packageName: String): Intent? =
            packageManager.getLaunchIntentForPackage(packageName)
}
