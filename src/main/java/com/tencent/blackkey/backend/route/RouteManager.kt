package com.tencent.blackkey.backend.route

import android.app.Activity
import androidx.fragment.app.Fragment
import com.idlefish.flutterboost.FlutterBoost
import com.talderex.radio.R
import com.tencent.blackkey.component.logger.L
import java.lang.ref.WeakReference

/**
 * The container's page stack. Flutter routes ("route_home", "route_welcome", ...) are pages added
 * to the Flutter container activity (FlutterFragmentContainerActivity) on top; native pages are
 * NativeActivity screens, known by the container key of their intent. Used on the main thread.
 */
class RouteManager private constructor() {

    /** Fragment animations of a page change: the page coming in and the one going out. */
    class AnimationConfig(val enterEnter: Int, val enterExit: Int, val exitEnter: Int, val exitExit: Int)

    /** A page waiting for its container to show it. */
    class PendingPage(val pageName: String, val fragment: Fragment, val animation: AnimationConfig)

    private val containers = mutableListOf<WeakReference<FlutterFragmentContainerActivity>>()
    private val nativeContainers = LinkedHashMap<Int, WeakReference<Activity>>()
    private val pages = mutableListOf<RouteContainer>()
    private val waitingPages = mutableListOf<PendingPage>()
    private val resultListeners = HashMap<Int, (Map<String, Any?>?) -> Unit>()
    private val readyActions = mutableListOf<() -> Unit>()
    private var ready = false
    private var foreground = false

    fun isForeground() = foreground

    fun setForeground(foreground: Boolean) {
        this.foreground = foreground
    }

    fun onContainerCreate(activity: FlutterFragmentContainerActivity) {
        containers.add(WeakReference(activity))
        val waiting = waitingPages.toList()
        waitingPages.clear()
        waiting.forEach { activity.pageChange(it) }
    }

    fun onContainerFinish(activity: FlutterFragmentContainerActivity) {
        containers.removeAll { it.get() == null || it.get() === activity }
    }

    fun onNativeContainerCreate(activity: Activity, containerKey: Int) {
        nativeContainers[containerKey] = WeakReference(activity)
    }

    fun onNativeContainerFinish(activity: Activity, containerKey: Int) {
        nativeContainers.remove(containerKey)
    }

    /** Waits for the result of the native page opened with [requestCode]. */
    fun listenForResult(requestCode: Int, listener: (Map<String, Any?>?) -> Unit) {
        resultListeners[requestCode] = listener
    }

    /** Hands a native page's result (null when it closed without one) to whoever waits for it. */
    fun onRequestResult(requestCode: Int, result: Map<String, Any?>?) {
        resultListeners.remove(requestCode)?.invoke(result)
    }

    fun hasSinglePage(): Boolean = pages.size <= 1

    fun onPagePopped() {
        if (pages.isNotEmpty()) {
            pages.removeAt(pages.size - 1)
        }
    }

    fun getTopPage(): RouteContainer? = pages.lastOrNull()

    fun topContainer(): RouteContainer? = pages.lastOrNull()

    fun lastContainer(): RouteContainer? = if (pages.size >= 2) pages[pages.size - 2] else null

    fun topRouteUniqueId(): String? = pages.lastOrNull()?.getUniqueId()

    private fun topFlutterContainer(): FlutterFragmentContainerActivity? {
        containers.removeAll { it.get() == null }
        return containers.lastOrNull()?.get()
    }

    /**
     * Pushes Flutter route [routeName] with [params]; it waits for a container when none is open.
     */
    internal fun push(routeName: String, params: Map<String, Any?>) {
        val fragment = FlutterFragment.create(routeName, params)
        pages.add(fragment)
        val page = PendingPage(routeName, fragment, PUSH_ANIMATION)
        val container = topFlutterContainer()
        L.info(TAG, "[push] $routeName, container: $container")
        if (container == null) {
            waitingPages.add(page)
        } else {
            container.pageChange(page)
        }
    }

    internal fun markReady() {
        if (ready) {
            return
        }
        ready = true
        val actions = readyActions.toList()
        readyActions.clear()
        actions.forEach { it() }
    }

    companion object {
        private const val TAG = "RouteManager"
        private val PUSH_ANIMATION = AnimationConfig(R.anim.enter_from_right, R.anim.exit_to_left,
            R.anim.enter_from_left, R.anim.exit_to_right)

        @JvmField
        val instance = RouteManager()

        /**
         * Routes are ready once the Flutter engine runs; until then [runWhenReady] keeps its
         * actions.
         */
        @JvmStatic
        fun init() {
            if (FlutterBoost.instance().getEngine() != null) {
                instance.markReady()
            }
        }

        @JvmStatic
        fun runWhenReady(action: () -> Unit) {
            if (instance.ready) {
                action()
            } else {
                instance.readyActions.add(action)
            }
        }

        @JvmStatic
        @JvmOverloads
        fun navigate(routeName: String, params: Map<String, Any?> = emptyMap()) {
            instance.push(routeName, params)
        }

        /** Like navigate; "isShowOnNative" in [params] asks for the page above native screens too. */
        @JvmStatic
        fun openRoute(routeName: String, params: Map<String, Any?>) {
            instance.push(routeName, params)
        }

        /** The top Flutter page, or null while a native page is above it. */
        @JvmStatic
        fun getTopRoute(): RouteContainer? {
            val topNative = instance.nativeContainers.values.lastOrNull()?.get()
            return if (topNative != null && !topNative.isFinishing) null else instance.pages.lastOrNull()
        }

        @JvmStatic
        fun getTopRouteName(): String? = instance.pages.lastOrNull()?.url
    }
}
