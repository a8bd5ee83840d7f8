// Stand-in for Flutter's PlatformPlugin (see io.flutter.embedding.engine.FlutterEngine): binds an
// activity to the engine's platform channel until destroyed.
package io.flutter.plugin.platform

import android.app.Activity
import io.flutter.embedding.engine.systemchannels.PlatformChannel

class PlatformPlugin(activity: Activity, private val platformChannel: PlatformChannel) {
    var activity: Activity? = activity
        private set

    fun destroy() {
        activity = null
    }
}
