package com.tencent.tme.platform.permission

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import io.reactivex.Single

/**
 * One permission the app asks for, available from minSdkVersion on. Subclasses say how it is
 * checked and requested; a permission with a guide or an overlay view overrides getGuide and
 * createOverlayView.
 */
abstract class Permission(val minSdkVersion: Int) : IPermission {

    abstract fun isGranted(context: Context): Boolean

    /**
     * Requests the permission, starting screens through listener; emits whether it was granted.
     */
    abstract fun request(activity: FragmentActivity, listener: PermissionResultListener): Single<Boolean>

    /**
     * The guide shown for type while the permission is requested, or null when it has none.
     */
    open fun getGuide(activity: Activity, type: GuideType): IPermission? = null

    /**
     * A view shown over the system's permission screen, or null; dismiss removes it.
     */
    open fun createOverlayView(activity: Activity, dismiss: () -> Unit): View? = null

    /**
     * A second check after the request (for permissions the system reports unreliably), or null.
     */
    open fun verifyGranted(activity: Activity): Single<Boolean>? = null

    open fun handleException(activity: Activity, e: PermissionException) {
        android.widget.Toast.makeText(activity, e.message, android.widget.Toast.LENGTH_SHORT).show()
    }
}
