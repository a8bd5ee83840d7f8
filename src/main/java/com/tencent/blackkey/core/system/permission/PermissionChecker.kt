package com.tencent.blackkey.core.system.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionChecker {
    /**
     * True when every permission of the request is granted to the app.
     */
    @JvmStatic
    fun isGranted(context: Context, request: PermissionRequest): Boolean =
            request.permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
