package com.tencent.blackkey.backend.startup.step

import android.content.Intent
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import com.tencent.blackkey.backend.startup.StartupTracer
import com.tencent.blackkey.backend.startup.step.block.StartupBlockManager
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.frontend.usecase.splash.SplashActivity
import com.tencent.blackkey.frontend.usecase.splash.SplashManager
import com.tencent.tme.platform.container.contracts.AppContainer
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The steps the main activity waits for before it loads its content.
 */
object StartupSteps {
    private const val TAG = "StartupSteps"

    /**
     * Completes once the user has agreed to the privacy policy (the dialog shows while not yet
     * agreed) and the startup permission request has been made (once per install: the container's
     * required permissions). Runs on the main thread, since it may show the dialog.
     */
    @JvmStatic
    fun lazyLoadHook(activity: FragmentActivity): Completable = Completable.create { emitter ->
        val privacyManager = FrameworkRuntime.get(activity).getManager(PrivacyManager::class.java)
        privacyManager.checkOrShowPrivacyPromoteDialog(activity) {
            L.info(TAG, "[lazyLoadHook] privacy agreed")
            StartupTracer.mark("privacy")
            privacyManager.checkRequestPermissionForStartup(activity) {
                L.info(TAG, "[lazyLoadHook] requesting the required permissions")
                AppContainer.instance.ensureRequiredPermissions(activity)
                        .subscribe({}, { L.warn(TAG, it, "[lazyLoadHook] permissions not granted") })
            }
            showSplash(activity)
            emitter.onComplete()
        }
    }.subscribeOn(AndroidSchedulers.mainThread())

    /**
     * The splash ad stored by the last start shows over the main activity (SplashActivity), and
     * the next one is fetched for the next start.
     */
    private fun showSplash(activity: FragmentActivity) {
        // the manager reads its stored splashes when created: off the main thread
        Single.fromCallable { FrameworkRuntime.get(activity).getManager(SplashManager::class.java) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ splashManager ->
                    splashManager.validSplash?.let { splash ->
                        activity.startActivity(Intent(activity, SplashActivity::class.java)
                                .putExtra(SplashActivity.ARG_SPLASH_INFO, splash as Parcelable)
                                .putExtra(SplashActivity.ARG_SPLASH_IMG_PATH, splashManager.getSplashImgPath(splash)))
                    }
                    splashManager.update()
                }, { L.warn(TAG, it, "[showSplash] no splash") })
    }

    /** The main activity's view is created: what waited for it may go on. */
    @JvmStatic
    fun notifyMainViewCreated() {
        StartupBlockManager.hasMainActivityLoaded = true
        StartupTracer.mark("main_view_created")
        L.info(TAG, "[notifyMainViewCreated]")
    }
}
