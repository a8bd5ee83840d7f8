// Stand-in for FlutterBoost (com.idlefish.flutterboost, not on Maven Central), over the Flutter engine
// stand-in: setup makes the one engine; the plugin keeps whether the app is in the foreground.
package com.idlefish.flutterboost

import android.app.Application
import io.flutter.embedding.engine.FlutterEngine

class FlutterBoost private constructor() {

    class FlutterBoostPlugin {
        var isForeground = false
            private set

        fun onForeground() {
            isForeground = true
        }

        fun onBackground() {
            isForeground = false
        }
    }

    private var engine: FlutterEngine? = null
    private val plugin = FlutterBoostPlugin()

    fun setup(application: Application) {
        if (engine == null) {
            engine = FlutterEngine(application)
        }
    }

    /** Null until setup. */
    fun getEngine(): FlutterEngine? = engine

    fun getPlugin(): FlutterBoostPlugin = plugin

    companion object {
        private val INSTANCE = FlutterBoost()

        @JvmStatic
        fun instance(): FlutterBoost = INSTANCE
    }
}
