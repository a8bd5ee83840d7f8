package com.tencent.tme.platform.permission

import android.content.Intent
import io.reactivex.Single

/**
 * Handed to Permission.request: starts a screen whose result tells whether the permission is
 * granted.
 */
interface PermissionResultListener {
    fun startForResult(intent: Intent): Single<Boolean>
}
