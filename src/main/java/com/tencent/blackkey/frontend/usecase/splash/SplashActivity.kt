/*
 * Shows a full-screen splash image named by the launching intent, counts down a display time and
 * closes itself when the count reaches zero, the skip button is tapped, or the image is tapped
 * while it has a jump scheme. setupViews runs once from onCreate: it binds the views, loads the
 * image, sets timeOut and reports a display event. onResume starts a one-second countdown from
 * timeOut, and onPause stops it and stores the seconds left back into timeOut, so a later resume
 * carries on from there. Every call to finish goes through reportAndFinish, and disposable is
 * first assigned in onResume.
 */
package com.tencent.blackkey.frontend.usecase.splash

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle

import com.talderex.radio.R
import com.talderex.radio.databinding.ActivitySplashBinding
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.deeplink.DeepLinkManager
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.utils.AsyncRunner
import com.tencent.blackkey.frontend.adapters.glide.PlatformGlide
import com.tencent.blackkey.frontend.adapters.glide.extensions.intoView
import com.tencent.blackkey.frontend.usecase.container.DefaultNativeActivity
import com.tencent.blackkey.frontend.usecase.splash.persistence.Splash
import com.tencent.blackkey.frontend.utils.StatusBarUtils
import com.tencent.blackkey.report.event.splash.SplashReportEvent
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import com.gyf.immersionbar.ImmersionBar

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class SplashActivity : DefaultNativeActivity() {
    /**
     * The first access calls setContentView, so whichever code touches binding first inflates the
     * layout; in this class that is setupViews during onCreate.
     */
    private val binding by lazy {
        DataBindingUtil.setContentView<ActivitySplashBinding>(this, R.layout.activity_splash)
            .also {
                it.lifecycleOwner = this
            }
    }

    private val splash by lazy {
        // Null when the extra is missing or holds some other Parcelable type; every later use goes
        // through a safe call.
        intent.getParcelableExtra<Parcelable>(ARG_SPLASH_INFO) as? Splash
    }

    private val imagePath: String by lazy {
        intent?.getStringExtra(ARG_SPLASH_IMG_PATH) ?: ""
    }
    /**
     * timeOut is the number of seconds the next countdown starts from, while remainingSeconds is
     * the last value it showed.
     */
    private var timeOut = 0
    private var remainingSeconds = 0

    private lateinit var disposable: Disposable


    private fun reportAndFinish(click: Boolean, skip: Boolean) {
        // resumeDuration is read before posting, so the event records its value at the moment of
        // leaving rather than when the background task runs.
        val duration = resumeDuration
        AsyncRunner.post {
            DoubanFMContext.ins().tracker.featureStatistics(SplashReportEvent(
                2,
                splash,
                click,
                skip,
                duration
            ))
        }
        finish()
    }

    private fun initStatusBar() {

        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            ImmersionBar.getStatusBarHeight(this@SplashActivity)
            transparentStatusBar()
            keyboardMode(34)
            init()
        }
    }

    private fun handleLandingLink() {
        // A null jumpScheme or any throwable from parsing gives null, and then no deep link is
        // handled.
        val landingPage = try {
            Uri.parse(splash?.jumpScheme)
        } catch (e: Throwable) {
            null
        }
        if (landingPage != null) {
            val manager = FrameworkRuntime.of(this).getManager(DeepLinkManager::class.java)
            // The deep-link stream is disposed at ON_DESTROY, which can come right after the
            // finish that follows this call.
            manager.handle(this, landingPage, DeepLinkManager.HandleSource.SPLASH_LANDING_PAGE)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe()
        }
    }

    private fun setupViews() {
        // The ad label is shown only when contentType is 0.
        binding.isAdText.visibility = if (splash?.contentType == 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        (binding.isAdText.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            // The window uses FLAG_LAYOUT_NO_LIMITS, so the label and the skip button are pushed
            // down by the status bar height to stay clear of it.
            it.topMargin = StatusBarUtils.getStatusBarHeight(this@SplashActivity)
            binding.isAdText.layoutParams = it
        }
        (binding.skipButton.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin = StatusBarUtils.getStatusBarHeight(this@SplashActivity)
            binding.skipButton.layoutParams = it
        }
        binding.splashImage.let {
            // The image bypasses both the memory cache and the disk cache, so it is decoded from
            // imagePath each time.
            PlatformGlide.with(it)
                .load(imagePath)
                .skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .dontAnimate()
                .centerCrop()
                .intoView(it)
        }
        binding.splashImage.setOnClickListener {
            val scheme = splash?.jumpScheme
            // Without a jump scheme, taps on the image do nothing and the countdown keeps running.
            if (scheme.isNullOrEmpty()) {
                return@setOnClickListener
            }
            // The countdown is stopped first so it cannot call reportAndFinish a second time.
            if (!disposable.isDisposed)
                disposable.dispose()
            handleLandingLink()
            reportAndFinish(true, false)
        }
        binding.skipButton.setOnClickListener {
            reportAndFinish(false, true)
        }
        // The elvis operator binds tighter than >, so the test is (displayTime ?: 0) > 0: a
        // displayTime of 5 gives 5, while null, 0 or a negative value gives 2.
        timeOut = if (splash?.displayTime ?: 0 > 0) {
            splash?.displayTime ?: 2
        } else {
            2
        }
        remainingSeconds = timeOut
        AsyncRunner.post {
            DoubanFMContext.ins().tracker.featureStatistics(SplashReportEvent(
                1,
                splash
            ))
        }
    }

    override fun applyExitTransition() {
        // no anim
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initStatusBar()
        // This lets the layout extend under the status bar.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        setupViews()
    }

    override fun onPause() {
        super.onPause()
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
        // This saves the seconds left, so a resume continues from that point instead of
        // restarting.
        timeOut = remainingSeconds
    }

    override fun onResume() {
        super.onResume()
        // The countdown already reached 0 before the pause, so the splash closes at once.
        if (timeOut <= 0) {
            // auto finish
            reportAndFinish(false, false)
            return
        }

        // The interval emits 0, 1, 2… starting immediately and then once a second, and map turns
        // these into timeOut, timeOut−1 and so on. With timeOut 3 it shows 03, 02, 01, 00 and
        // finishes on 0, about three seconds after resume.
        disposable = Observable.interval(
            0,
            1,
            TimeUnit.SECONDS
        ).map { timeOut - it }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                remainingSeconds = it.toInt()
                binding.skipButton.visibility = if (splash?.jumpOver == 1) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // The label is a fixed prefix followed by the count padded to two digits.
                binding.reverseCount.text = "跳过 ${String.format("%02d", remainingSeconds)}"
            }
            .filter { it <= 0L }
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe {
                // auto finish
                reportAndFinish(false, false)
            }
    }

    override fun onBackPressed() {
        // back key is ignored while the splash is shown
    }

    companion object {
        const val TAG = "SplashActivity"

        const val ARG_SPLASH_INFO = "ARG_SPLASH_INFO"
        const val ARG_SPLASH_IMG_PATH = "RG_SPLASH_IMG_PATH"
    }
}
