/*
 * Hosts routed pages as fragments stacked in one container view, and ties the activity lifecycle
 * to the shared FlutterBoost engine. pageChange puts pages in a FIFO queue. showNextPage adds one
 * fragment per transaction, then sets isPageChanging; the back stack listener clears the flag and
 * pulls the next page. A page stays queued while the FragmentManager state is saved, and the
 * ON_START observer retries it. Back presses and FlutterFragment results both go through
 * handleBackPress, which pops a page or moves the task to the back. Lifecycle callbacks forward
 * state to the engine's lifecycle channel, the FlutterBoost plugin and RouteManager's foreground
 * flag. Instance state is cleared on save and never restored.
 */
package com.tencent.blackkey.backend.route

import android.content.Intent
import android.graphics.PixelFormat
import android.os.Bundle
import android.os.PersistableBundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.frontend.usecase.container.DefaultNativeActivity
import com.tencent.blackkey.frontend.usecase.mini_bar.manager.MiniBarManager
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.containers.FlutterContainerManager
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.platform.PlatformPlugin
import java.util.ArrayDeque

open class FlutterFragmentContainerActivity : DefaultNativeActivity(), SceneTracker {

    /**
     * Set when a fragment transaction is committed and cleared in onBackStackChange, so only one
     * page add is in flight at a time.
     */
    private var isPageChanging = false

    /**
     * Ensures the window background is removed once, after the first page is added.
     */
    private var backgroundCleared = false
    /**
     * Created by initFlutterPlugin. A non-null value makes later calls to it return early;
     * onDestroy destroys it and sets it back to null.
     */
    private var platformPlugin: PlatformPlugin? = null
    /**
     * Set in onStart, so initFlutterPlugin can tell if it is running after the activity has
     * started and must post the foreground event itself.
     */
    private var started = false

    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        onBackStackChange()
    }

    /**
     * Pages waiting to be shown, in arrival order; poll takes from the head.
     */
    private val pendingPages = ArrayDeque<RouteManager.PendingPage>()

    private fun showNextPage() {
        if (pendingPages.isEmpty() || isPageChanging) {
            return
        }
        // Committing after state is saved would throw IllegalStateException, so the page stays
        // queued until the ON_START observer calls this again.
        if (supportFragmentManager.isStateSaved) {
            // FragmentManager state saved, can't show next fragment
            return
        }
        isPageChanging = true
        // Cannot be null here, because the queue was checked as non-empty and the flag was not
        // set.
        val pendingPage = pendingPages.poll()
        val pageName = pendingPage.pageName
        val fragment = pendingPage.fragment
        val animationConfig = pendingPage.animation

        L.info(TAG, "handlePageChange pageName: $pageName")

        (fragment as? FlutterFragment)?.resultCallback = ResultCallback {
            handleBackPress()
        }
        val fragments = supportFragmentManager.fragments
        if (fragments.isNotEmpty()) {
            val lastFragment = fragments.last()
            // The page being covered is hidden if it is a RouteContainer; any other fragment only
            // gets onPause called directly.
            when (lastFragment) {
                is RouteContainer -> {
                    L.info(TAG, "doPageChange hide last fragment pageName: ${lastFragment.url}")
                    lastFragment.hide()
                }
                is Fragment -> {
                    lastFragment.onPause()
                }
            }
        }
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                    animationConfig.enterEnter,
                    animationConfig.enterExit,
                    animationConfig.exitEnter,
                    animationConfig.exitExit
            )
            add(com.talderex.radio.R.id.fragment_container_view, fragment, pageName)
            // The back stack entry makes the listener fire, which clears isPageChanging and lets
            // the next queued page show.
            addToBackStack(null)
            commit()
        }
        if (!backgroundCleared) {
            window.setBackgroundDrawable(null)
            backgroundCleared = true
        }
    }

    private fun handleBackPress() {

        // With one page left, popping would leave an empty container, so the task goes to the back
        // instead and the activity stays alive.
        if (supportFragmentManager.backStackEntryCount == 1 ||
                RouteManager.instance.hasSinglePage()) { //只剩下1个page，回退之后就没有page
            moveTaskToBack(true)
        } else {
            // Pops the top back stack entry; the fragment now last in the list is then shown, and
            // RouteManager is told about the pop.
            super.onBackPressed()
            val fragments = supportFragmentManager.fragments
            if (fragments.isNotEmpty()) {
                val lastFragment = fragments.last()
                if (lastFragment is RouteContainer) {
                    L.info(TAG, "handleBackPress show last fragment pageName: ${lastFragment.url}")
                    lastFragment.show()
                }
            }
            RouteManager.instance.onPagePopped()
        }
    }

    /**
     * Runs on every back stack change, for adds and for pops alike.
     */
    private fun onBackStackChange() {
        // 清除页面切换标志
        isPageChanging = false
        // 检查队列中的下一个界面
        showNextPage()
    }

    private fun postBackgroundEvent() {
        // Any exception from the engine or plugin is logged and dropped, so a lifecycle callback
        // never fails because of it.
        try {
            FlutterBoost.instance().getPlugin().onBackground()
        } catch (ex: Exception) {
            L.info(TAG, "try post background event fail")
        }
    }

    private fun postForegroundEvent() {
        try {
            FlutterBoost.instance().getPlugin().onForeground()
        } catch (ex: Exception) {
            L.info(TAG, "try post foreground event fail")
        }
    }

    override fun finish() {
        super.finish()
        // RouteManager is told after the activity has started finishing.
        RouteManager.instance.onContainerFinish(this)
    }

    fun initFlutterPlugin() {
        if (platformPlugin != null) {
            return
        }
        val engine: FlutterEngine? = FlutterBoost.instance().getEngine()
        // With no engine, platformPlugin stays null, so a later call will try again.
        if (engine != null) {
            platformPlugin = PlatformPlugin(this, engine.platformChannel)
            window.setFormat(PixelFormat.TRANSPARENT)
            engine.activityControlSurface.attachToActivity(this, lifecycle)
        } else {
            L.e("MainActivity", "engine is null when initFlutter")
        }
        // If onStart has already run, its foreground event may have gone out before the engine was
        // attached, so it is sent again here.
        if (started) {
            postForegroundEvent()
        }
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result goes to RouteManager's top page only when it is a Fragment; a null top page
        // ignores it.
        val topPage = RouteManager.instance.getTopPage()
        if (topPage != null) {
            if (topPage is Fragment) {
                topPage.onActivityResult(requestCode, resultCode, data)
            } else {
                L.e(TAG, "topFragment $topPage is not a Fragment! ")
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val topPage = RouteManager.instance.getTopPage()
        L.info(TAG, "onBackPressed topFragment: ${topPage?.javaClass}")
        // Nothing happens when there is no top page or the page intercepts the press.
        // FlutterFragment pages are excluded because they close through their resultCallback.
        if (topPage != null && !topPage.interceptBackPress() && topPage !is FlutterFragment) {
            handleBackPress()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null means no saved fragments are recreated; this matches onSaveInstanceState,
        // which clears the bundle.
        super.onCreate(null)
        RouteManager.instance.onContainerCreate(this)

        // 注册回退栈监听器
        supportFragmentManager.addOnBackStackChangedListener(backStackListener)

        // ON_START comes after the saved state is cleared, so pages blocked in showNextPage can be
        // shown now.
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_START) {
                    showNextPage()
                }
            }
        })
    }

    override fun onDestroy() {
        // The engine is fetched and route containers are removed from FlutterContainerManager
        // before super.onDestroy tears down the fragments.
        val engine: FlutterEngine? = FlutterBoost.instance().getEngine()
        supportFragmentManager.fragments.forEach {
            if (it is RouteContainer) {
                FlutterContainerManager.instance().removeContainer(it.getUniqueId())
            }
        }
        super.onDestroy()

        // 移除回退栈监听器
        supportFragmentManager.removeOnBackStackChangedListener(backStackListener)

        if (engine != null) {
            // On a configuration change the engine detaches in a way that lets a recreated
            // activity attach again.
            if (isChangingConfigurations) {
                engine.activityControlSurface.detachFromActivityForConfigChanges()
            } else {
                engine.activityControlSurface.detachFromActivity()
            }
        } else {
            L.e("MainActivity", "engine is null when initFlutter")
        }
        platformPlugin?.destroy()
        platformPlugin = null
        // Notify engine that Activity#onDestroy() is completed.
        engine?.lifecycleChannel?.appIsDetached()
    }

    override fun onPause() {
        super.onPause()
        RouteManager.instance.setForeground(false)
        val engine: FlutterEngine? = FlutterBoost.instance().getEngine()
        engine?.lifecycleChannel?.appIsPaused()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // saved state is not restored, only logged
        L.e(TAG, "[onRestoreInstanceState] #1")
    }

    override fun onResume() {
        super.onResume()
        RouteManager.instance.setForeground(true)
        val engine: FlutterEngine? = FlutterBoost.instance().getEngine()
        engine?.lifecycleChannel?.appIsResumed()
        // Each time the container comes to the front, the mini bar is brought in line with the
        // current state.
        FrameworkRuntime.get(this).getManager(MiniBarManager::class.java).setMiniBar2CurrentCondition()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // All saved state, fragment state included, is discarded, so a recreated activity starts
        // with an empty container.
        outState?.clear()
        L.e(TAG, "[onSaveInstanceState] outState?.clear()")
    }

    override fun onStart() {
        super.onStart()
        val engine: FlutterEngine? = FlutterBoost.instance().getEngine()
        // The engine is marked inactive here; onResume then moves it to resumed.
        engine?.lifecycleChannel?.appIsInactive()
        postForegroundEvent()
        started = true
    }

    override fun onStop() {
        super.onStop()
        postBackgroundEvent()
    }

    /**
     * When nothing is in flight, the page shows at once; otherwise it waits for the next back
     * stack change.
     */
    fun pageChange(pendingPage: RouteManager.PendingPage) {
        pendingPages.add(pendingPage)
        showNextPage()
    }

    open override fun onRestoreInstanceState(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        // saved state is not restored, only logged
        L.e(TAG, "[onRestoreInstanceState] #2")
    }

    companion object {
        const val TAG = "FlutterFragmentContainerActivity"
    }
}
