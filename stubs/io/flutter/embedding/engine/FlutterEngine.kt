// Stand-in for the Flutter engine (io.flutter embedding; the engine and its native library are not
// served): an engine that runs no Dart code and keeps the state its host activity reports to it.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface
import io.flutter.embedding.engine.systemchannels.LifecycleChannel
import io.flutter.embedding.engine.systemchannels.PlatformChannel

class FlutterEngine(context: Context) {
    val applicationContext: Context = context.applicationContext
    val platformChannel = PlatformChannel()
    val lifecycleChannel = LifecycleChannel()
    val activityControlSurface = ActivityControlSurface()
}
