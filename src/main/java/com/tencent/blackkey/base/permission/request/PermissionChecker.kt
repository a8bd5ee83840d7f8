package com.tencent.blackkey.base.permission.request

import android.app.Activity
import androidx.core.app.ActivityCompat
import com.tencent.blackkey.core.system.permission.PermissionChecker as SystemPermissionChecker

/** Checks a [PermissionRequestProvider.Request] against what the user has granted or refused. */
object PermissionChecker {
    @JvmStatic
    fun isGranted(activity: Activity, request: PermissionRequestProvider.Request): Boolean =
            SystemPermissionChecker.isGranted(activity, request.request)

    /**
     * False once the system would no longer ask: a permission is refused and no rationale may be
     * shown for it any more.
     */
    @JvmStatic
    fun isRequestAllowed(activity: Activity, request: PermissionRequestProvider.Request): Boolean =
            isGranted(activity, request) || request.request.permissions.any {
                ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
            }
}
