// Stand-in for Flutter's lifecycle channel (see io.flutter.embedding.engine.FlutterEngine): keeps the
// app lifecycle state the host last reported, as the engine would pass it to Dart.
package io.flutter.embedding.engine.systemchannels

class LifecycleChannel {
    /** "AppLifecycleState.resumed", ".inactive", ".paused" or ".detached"; null before the first report. */
    var state: String? = null
        private set

    fun appIsInactive() {
        state = "AppLifecycleState.inactive"
    }

    fun appIsResumed() {
        state = "AppLifecycleState.resumed"
    }

    fun appIsPaused() {
        state = "AppLifecycleState.paused"
    }

    fun appIsDetached() {
        state = "AppLifecycleState.detached"
    }
}
