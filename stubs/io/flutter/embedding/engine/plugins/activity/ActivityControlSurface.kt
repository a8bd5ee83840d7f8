// Stand-in for Flutter's activity control surface (see io.flutter.embedding.engine.FlutterEngine): the
// activity the engine is attached to.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity
import androidx.lifecycle.Lifecycle

class ActivityControlSurface {
    var activity: Activity? = null
        private set

    fun attachToActivity(activity: Activity, lifecycle: Lifecycle) {
        this.activity = activity
    }

    fun detachFromActivityForConfigChanges() {
        activity = null
    }

    fun detachFromActivity() {
        activity = null
    }
}
