package com.tencent.blackkey.backend.frameworks.jsbridge

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

/**
 * Where a bridge call runs: the page's host view (null for a call from outside, e.g. a deep
 * link), its fragment and its activity. All three are held weakly.
 */
class JsBridgeConfig(host: JsBridgeHost?, fragment: Fragment?, activity: Activity?) {
    private val hostRef = WeakReference(host)
    private val fragmentRef = WeakReference(fragment)
    private val activityRef = WeakReference(activity)
    private val appContext: Context? = activity?.applicationContext

    val host: JsBridgeHost?
        get() = hostRef.get()

    val fragment: Fragment?
        get() = fragmentRef.get()

    val activity: Activity?
        get() = activityRef.get()

    /**
     * The application context, kept after the activity is gone.
     * @throws IllegalStateException when the config was made without an activity
     */
    fun base(): Context = appContext ?: throw IllegalStateException("JsBridgeConfig without activity")
}
