/*
 * Tracks whether the app is in the foreground by counting started activities through lifecycle
 * callbacks registered on the application, and publishes each transition into a BehaviorSubject
 * that starts at Initiating; value reads the current state and changes streams the later ones.
 */
package com.tencent.blackkey.app.lifecycle.scene

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The application's [SceneState], from the activities that are started: foreground while at least
 * one is, background once the last one stops. [changes] gives each new state.
 */
class ApplicationSceneState(application: Application) {

    private val subject = BehaviorSubject.createDefault(SceneState.Initiating)
    private var started = 0

    val value: SceneState
        get() = subject.value!!

    /**
     * skip(1) drops the state a BehaviorSubject replays on subscription, so a subscriber sees only
     * transitions made after it subscribes.
     */
    val changes: Observable<SceneState>
        get() = subject.skip(1).distinctUntilChanged()

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {
                if (started++ == 0) {
                    subject.onNext(SceneState.ForegroundRunning)
                }
            }

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {
                // The guard keeps the count from going below 0 when a stop arrives without a
                // matching start.
                if (started > 0 && --started == 0) {
                    subject.onNext(SceneState.BackgroundRunning)
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
