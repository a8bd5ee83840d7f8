/*
 * Hosts the app's main screen on top of a Flutter route container and drives its startup. onCreate
 * sets up routing, the status bar and the layout, then waits on a lazy-load hook; when the hook
 * completes it continues on the main thread to init Flutter, record the startup state, notify
 * listeners, navigate home (and to welcome or deep links) and wire the mini bar and keyboard
 * tracking. onStart begins a hot startup and inits Flutter only once both privacy flags are set,
 * and onWindowFocusChanged finishes that hot startup. The mini bar's vertical position is animated
 * from bottom-size changes. EventBus skin events, picked-image results and memory-pressure reports
 * are handled alongside.
 */
package com.tencent.blackkey.frontend.usecase.main

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.Lifecycle
import com.daimajia.easing.Glider
import com.daimajia.easing.Skill
import com.talderex.radio.R
import com.tencent.blackkey.utils.RxSubscribeHelper
import com.tencent.blackkey.app.ActivityHelper
import com.tencent.blackkey.app.business.frontend.statistics.StatisticsHelper
import com.tencent.blackkey.app.core.insets.InsetsStore
import com.tencent.blackkey.app.core.picker.event.PickedUriEvent
import com.tencent.blackkey.app.network.NetworkState
import com.tencent.blackkey.app.skin.SkinManager
import com.tencent.blackkey.app.skin.SkinUpdateEvent
import com.tencent.blackkey.app.welcome.WelcomeChecker
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.crash.memory.LowMemoryCrash
import com.tencent.blackkey.backend.crash.memory.TrimMemoryCrash
import com.tencent.blackkey.backend.deeplink.DeepLinkManager
import com.tencent.blackkey.backend.route.FlutterFragmentContainerActivity
import com.tencent.blackkey.backend.route.RouteManager
import com.tencent.blackkey.backend.startup.FlutterStartup
import com.tencent.blackkey.backend.startup.StartupManager
import com.tencent.blackkey.backend.startup.StartupPhase
import com.tencent.blackkey.backend.startup.StartupTracer
import com.tencent.blackkey.backend.startup.step.PrivacyManager
import com.tencent.blackkey.backend.startup.step.StartupSteps
import com.tencent.blackkey.common.frameworks.crash.CrashHandler
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.ui.dimen.DimenUtils
import com.tencent.blackkey.extensions.view.KeyboardPopWindow
import com.tencent.blackkey.frontend.usecase.main.viewmodel.SongControlViewModel
import com.tencent.blackkey.frontend.usecase.mini_bar.MiniBarView
import com.tencent.blackkey.frontend.utils.ScreenUtils
import com.tencent.tme.platform.container.contracts.AppContainer
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import com.gyf.immersionbar.ImmersionBar
import com.tencent.qmethod.pandoraex.api.Condition
import com.tencent.qmethod.pandoraex.api.PandoraEx

import io.reactivex.android.schedulers.AndroidSchedulers

import java.lang.ref.SoftReference
import java.util.concurrent.Callable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : FlutterFragmentContainerActivity(), StatisticsHelper.MiniBarHost {

    /**
     * Assigned only in onFirstFrameDrawn, after the lazy-load hook completes; reading it before
     * then throws UninitializedPropertyAccessException.
     */
    private lateinit var keyboardPopWindow: KeyboardPopWindow

    /**
     * Last animator started by handleBottomPxChange. Once set it is never reset to null, so every
     * later call cancels it and starts a new one.
     */
    private var minibarAnimator: AnimatorSet? = null

    /**
     * Created on first access, normally from initMiniBar. NewInstanceFactory needs a public no-arg
     * constructor on SongControlViewModel.
     */
    private val viewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(SongControlViewModel::class.java) }

    /**
     * Looks the view up again on every access, so it is only usable after setContentView in
     * onCreate.
     */
    private val miniBarView: MiniBarView
        get() = findViewById(R.id.miniBarView)

    companion object {
        const val TAG = "MainActivity"
        // Set in onCreate; the SoftReference keeps this static holder from pinning the activity in
        // memory, and the private setter means only this class replaces it.
        var mooMainActivity: SoftReference<MainActivity>? = null
            private set
        // Only these three running-state levels are reported in onTrimMemory; any other level is
        // just logged.
        private val trimLevels = arrayListOf(
                ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL,
                ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW,
                ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE)
    }

    /**
     * Unblocks deep-link handling and sets the last-URL-only mode. The scheduled URL is handled
     * only when the activity is at least STARTED; otherwise nothing is handled by this call.
     */
    private fun handleDeepLink(onlyHandleLastUrl: Boolean) {
        val deepLinkManager = FrameworkRuntime.get(this).getManager(DeepLinkManager::class.java)
        deepLinkManager.businessBlock = false
        deepLinkManager.onlyHandleLastUrl = onlyHandleLastUrl
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            deepLinkManager.handleScheduledStartupUrl(this)
        }
    }

    private fun initStatusBar() {
        // init() applies the settings chained before it, so it has to stay last.
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            ImmersionBar.getStatusBarHeight(this@MainActivity)
            transparentStatusBar()
            keyboardMode(34)
            init()
        }
    }

    private fun routeWelcome() {
        L.info(TAG, "doWelcomeCheck")
        val welcomeChecker = WelcomeChecker()
        // On first launch the welcome route is shown and deep links are handled once it closes.
        if (!welcomeChecker.hasShown()) {
            // Welcome is marked shown right after navigating, not when it closes.
            RouteManager.navigate("route_welcome", mapOf(
                    "exts" to mapOf(
                            "transition" to 4
                    )
            ))
            welcomeChecker.markShown()
            // Registered non-recursively, so only fragments directly in supportFragmentManager are
            // seen. It removes itself on the first destroyed fragment tagged "route_welcome", so
            // deep links are handled once for that close.
            supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                    if (f.tag == "route_welcome") {
                        fm.unregisterFragmentLifecycleCallbacks(this)
                        handleDeepLink(false)
                    }
                }
            }, false)
        } else {
            handleDeepLink(false)
        }
    }

    /**
     * Runs inside the lazy-load chain on the main thread. Navigation waits for RouteManager to be
     * ready, with home navigated before welcome, while the mini bar and keyboard setup below run
     * at once.
     */
    private fun onFirstFrameDrawn() {
        L.info(TAG, "onDrawFirstFrame")
        RouteManager.runWhenReady {
            RouteManager.navigate("route_home")
            routeWelcome()
        }

        initMiniBar()

        val root: RelativeLayout = findViewById(R.id.rootView)
        keyboardPopWindow = KeyboardPopWindow(this, root)
        // The keyboard height is kept in InsetsStore; dismissal resets it to 0.
        keyboardPopWindow.setListener(object : KeyboardPopWindow.Listener {
            override fun onKeyboardHeight(height: Int) {
                InsetsStore.setKeyboardHeight(height)
            }

            override fun onKeyboardDismiss() {
                InsetsStore.setKeyboardHeight(0)
            }
        })

        // The condition is met only while NetworkState reports the network as available.
        PandoraEx.setCondition(MiniBarReadyCheck)
    }

    private fun getLazyLoadHook() = StartupSteps.lazyLoadHook(this)

    /**
     * Only warm or cold startups are finished here; a hot startup is finished in
     * onWindowFocusChanged.
     */
    private fun updateStartupState() {
        StartupTracer.mark("main_view")
        StartupTracer.finish()
        StartupManager.setMainViewReady(true)
        StartupManager.onMainViewShown()
        val startUpType = StartupManager.getStartupPhase()
        if (startUpType == StartupPhase.WARM_STARTUP || startUpType == StartupPhase.COLD_STARTUP) {
            StartupManager.finishStartup(startUpType)
        }
        StartupManager.reportStartup()
    }

    /**
     * FlutterStartup.init is guarded, but initFlutterPlugin runs on every call, and this is called
     * both from the lazy-load chain and from onStart.
     */
    private fun initFlutter() {
        if (!FlutterStartup.isInitialized()) {
            L.info(TAG, "onInitFlutter")
            FlutterStartup.init()
        }
        initFlutterPlugin()
    }

    private fun initMiniBar() {
        L.info(TAG, "onInitMiniBar")
        // The view model is initialized before the view receives it.
        viewModel.initialize()
        miniBarView.setSongControlViewModel(viewModel)
    }

    private fun onMainViewCreated() {
        L.info("StartUp#$TAG", "[onMainViewCreated]")
        StartupSteps.notifyMainViewCreated()
        AppContainer.instance.onMainInterfaceCreated(this)
        DoubanFMContext.getInstance().tracker.track("", emptyMap())
    }

    private fun initViews() {
    }

    /**
     * Example: newPx 24 gives bottomDp 12, so the target is dpToPx(82) - dpToPx(71) - bottomInset.
     * Any other value than 24 or 100 gives offset 0 and target dpToPx(82), the same value onCreate
     * sets at start.
     */
    override fun handleBottomPxChange(newPx: Int) {
        val bottomDp = when (newPx) {
            24 -> 12
            100 -> 77
            else -> -1 // error value
        }

        val fragmentTranslationYCur = miniBarView.translationY
        // -1 keeps the mini bar without extra bottom offset
        val bottomOffset = if (bottomDp == -1) {
            0
        } else {
            -DimenUtils.dpToPx(bottomDp + 59) - InsetsStore.bottomInset()
        }
        val fragmentTranslationYNext = (bottomOffset + DimenUtils.dpToPx(82)).toFloat()
        // Skips only while no animator has ever been started and the bar already sits at the
        // target.
        if (fragmentTranslationYCur == fragmentTranslationYNext && null == minibarAnimator) {
            return
        }

        // Cancelling stops the old animation before the new one starts from the current
        // translationY, so the bar moves on from where it stopped.
        if (null != minibarAnimator) minibarAnimator?.cancel()

        val animatorSet = AnimatorSet()
        val objectAnimatorMiniBar = ObjectAnimator.ofFloat(findViewById<MiniBarView>(R.id.miniBarView), "translationY",
                fragmentTranslationYCur, fragmentTranslationYNext)
        // Glider wraps the animator with a cubic ease-out over 300 ms; the set's duration is set
        // to match.
        animatorSet.playTogether(Glider.glide(Skill.CubicEaseOut, 300f, objectAnimatorMiniBar))
        animatorSet.duration = 300
        animatorSet.start()
        this.minibarAnimator = animatorSet
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1999) {
            // A cancelled result or missing data still posts an event, carrying a null URI, so
            // subscribers always hear back for this request code.
            val imageUri = if (data == null || resultCode != Activity.RESULT_OK) {
                null
            } else {
                data.data
            }

            EventBus.getDefault().post(PickedUriEvent(imageUri))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These run before super.onCreate, so startup state and routing are set up before the base
        // container activity creates itself.
        StartupManager.beginStartup(StartupPhase.WARM_STARTUP)
        StartupTracer.mark("ac_create")
        StartupManager.setMainViewReady(false)
        RouteManager.init()

        super.onCreate(savedInstanceState)
        mooMainActivity = SoftReference(this)
        initStatusBar()
        ScreenUtils.init(this)
        DimenUtils.init(this)
        setContentView(R.layout.activity_main)

        SkinManager.init()
        ActivityHelper.attach(this)
        // toSingle emits LazyLoadHook's true when the hook completes; the map then does all the
        // deferred setup on the main thread. AutoDispose disposes the chain on ON_DESTROY, so a
        // destroyed activity never runs it.
        getLazyLoadHook()
                .toSingle(LazyLoadHook)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    L.info("Startup#LazyLoadFlutterContainerActivity", "[onCreate] implementation. ")

                    // The logged times below all count from this t0, so each is cumulative.
                    val t0 = System.currentTimeMillis()
                    initFlutter()

                    L.info("Startup#LazyLoadFlutterContainerActivity", "[initFlutter] ${System.currentTimeMillis() - t0}. ")

                    updateStartupState()
                    onMainViewCreated()

                    L.info("Startup#LazyLoadFlutterContainerActivity", "[onMainViewCreated] ${System.currentTimeMillis() - t0}. ")

                    onFirstFrameDrawn()
                    L.info("Startup#LazyLoadFlutterContainerActivity", "[drawFirstFrame] ${System.currentTimeMillis() - t0}. ")
                }
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe()

        // Starting position; it matches the fallback target in handleBottomPxChange.
        miniBarView.translationY = DimenUtils.dpToPx(82).toFloat()
        StartupTracer.mark("ac_created")
        // Paired with unregister in onDestroy; EventBus delivers to the @Subscribe method below.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        StartupManager.onMainDestroyed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SkinUpdateEvent) {
        L.info(TAG, "update skin event")
        miniBarView.refreshSkin()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        L.info(TAG, "onLowMemory call")
        val currentThread = Thread.currentThread()
        // Reported as a caught exception with the current thread; the app keeps running.
        CrashHandler.instance.reportCaughtException(currentThread, LowMemoryCrash(), "onLowMemory")
    }

    override fun onStart() {
        // On a first launch this runs right after onCreate's warm-startup call, before
        // super.onStart.
        StartupManager.beginStartup(StartupPhase.HOT_STARTUP)

        // Flutter and the privacy-granted callback run only when both privacy flags are set;
        // otherwise this only logs.
        if (FrameworkRuntime.get(this).getManager(PrivacyManager::class.java).hasPromote()
                && FrameworkRuntime.get(this).getManager(PrivacyManager::class.java).hasShowPermissionRequest()) {
            initFlutter()
            RxSubscribeHelper.onPrivacyGranted()
        } else {
            L.info(TAG, "has not finish start block")
        }
        StartupTracer.mark("ac_start")

        super.onStart()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        L.info(TAG, "onTrimMemory level = $level")
        // Levels outside trimLevels produce only the log line above.
        if (trimLevels.contains(level)) {
            val currentThread = Thread.currentThread()
            CrashHandler.instance.reportCaughtException(currentThread, TrimMemoryCrash("onTrimMemory#$level"), "onTrimMemory")
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            // Every focus gain calls this, not only the first.
            StartupManager.finishStartup(StartupPhase.HOT_STARTUP)
        }
    }

    override fun setMiniBarCanClick(canClick: Boolean) {
        findViewById<MiniBarView>(R.id.miniBarView).setCanNotClickVisible(canClick)
    }

    /**
     * Unblocks deep-link handling and drops the stored URL without handling it.
     */
    fun tryClearDeepLink() {
        val deepLinkManager = FrameworkRuntime.get(this).getManager(DeepLinkManager::class.java)
        deepLinkManager.businessBlock = false
        deepLinkManager.clearDeepLinkUrl()
    }

    override fun updateMinibarBgColor(bgColor: String) {
        miniBarView.setBackgroundColor(bgColor)
    }

    private object MiniBarReadyCheck : Condition {
        override fun isMet(): Boolean {
            val network = NetworkState.getInstance()
            // A null NetworkState instance counts as no network.
            return (network?.isAvailable() ?: false)
        }
    }

    private object LazyLoadHook : Callable<Boolean> {
        override fun call(): Boolean {
            // Supplies the value the lazy-load Single emits; it always returns true.
            return true
        }
    }
}
