/*
 * A lazily created singleton hands out RECORD_AUDIO Requests; the caller fills in the request code
 * with the rationale, the dialog flag and the callback through setters, since the properties can't
 * be assigned from outside.
 */
package com.tencent.blackkey.base.permission.request

import android.Manifest
import com.tencent.blackkey.core.system.permission.PermissionRequest as SystemPermissionRequest

/**
 * Makes the record-audio request that the spectrum needs: its rationale, whether a dialog is
 * shown, and who hears the answer.
 */
class PermissionRequestProvider private constructor() {
    companion object {
        @JvmStatic
        val instance: PermissionRequestProvider by lazy { PermissionRequestProvider() }
    }

    /**
     * Each call returns a new Request, so settings never carry over from an earlier request.
     */
    fun create(): Request = Request(Manifest.permission.RECORD_AUDIO)

    class Request(vararg permissions: String) {
        val request = SystemPermissionRequest(*permissions)
        var requestCode: Int = 0
            private set
        var rationale: String? = null
            private set
        var showDialog: Boolean = false
            private set
        var callback: PermissionCallback? = null
            private set

        // The request code is only set together with a rationale; without this call it stays 0 and
        // the rationale null.
        fun setRationale(requestCode: Int, rationale: String) {
            this.requestCode = requestCode
            this.rationale = rationale
        }

        fun setShowDialog(show: Boolean) {
            showDialog = show
        }

        fun setCallback(callback: PermissionCallback) {
            this.callback = callback
        }
    }
}
