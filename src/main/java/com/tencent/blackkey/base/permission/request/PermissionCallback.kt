package com.tencent.blackkey.base.permission.request

/** The answer to one runtime permission request. */
interface PermissionCallback {
    fun onGranted()

    fun onDenied(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
}
