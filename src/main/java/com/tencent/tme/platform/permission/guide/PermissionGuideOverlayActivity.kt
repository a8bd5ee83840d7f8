/*
 * Shows a permission guide as the whole content of this activity: the IPermission passed in the
 * intent builds its own view, and that view's callback finishes the activity.
 */
package com.tencent.tme.platform.permission.guide

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.tencent.tme.platform.permission.IPermission
import com.tencent.tme.platform.permission.config.PermissionConfigProvider

class PermissionGuideOverlayActivity : AppCompatActivity() {
    companion object {
        const val ARG_PERMISSION = "ARG_PERMISSION"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra must hold an IPermission; if it is missing or of another type, the cast throws
        // and onCreate fails.
        val permission = intent.getSerializableExtra(ARG_PERMISSION) as IPermission

        val view: View = permission.createView(this) { finish() }
        PermissionConfigProvider.getInstance(this).attach(this)

        setContentView(view)
    }

}
