package com.tencent.blackkey.core.system.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.tencent.blackkey.component.logger.L

object PermissionChecker {
    /**
     * True when every permission of the request is granted to the app.
     */
    @JvmStatic
    fun isGranted(context: Context, request: PermissionRequest): Boolean =
            request.permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * The answer to a runtime permission request of [activity]: which permissions were granted and
     * which refused go to the log.
     */
    @JvmStatic
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val granted = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED }
        L.info("PermissionChecker", "[onRequestPermissionsResult] ${activity.javaClass.simpleName} request $requestCode: " +
                "granted $granted, refused ${permissions.filterNot { it in granted }}")
    }
}
