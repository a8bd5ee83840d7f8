/*
 * Passes each activity result and permission result that reaches this fragment to every registered
 * callback, in the order they were added. A callback has to be registered before the result
 * arrives, since a result is not kept once it has been dispatched.
 */
package com.tencent.tme.platform.permission.support

import android.content.Intent
import androidx.fragment.app.Fragment
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A headless fragment that hands the results of the requests started from it to its callbacks.
 */
class PermissionFragment : Fragment() {

    interface PermissionFragmentCallback {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    }

    /**
     * CopyOnWriteArrayList lets a callback remove itself during dispatch without a
     * ConcurrentModificationException.
     */
    val callbacks: MutableList<PermissionFragmentCallback> = CopyOnWriteArrayList()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each callback sees every result and has to filter by requestCode itself.
        callbacks.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        callbacks.forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }
}
