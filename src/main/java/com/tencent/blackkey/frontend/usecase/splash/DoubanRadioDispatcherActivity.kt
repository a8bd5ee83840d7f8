/*
 * Opens the activity by waiting for required permissions, then injects the hub's intent handlers
 * and hands it the launch intent. A failure finishes the activity at once, while a handled intent
 * finishes it after handleSuccessDelayMs. Both subscriptions are bound to ON_DESTROY through
 * AutoDispose, and onDestroy releases the handlers. Because requiresPermissions is private and
 * never set to true, the permission step is skipped and the handling runs as soon as onCreate
 * subscribes.
 */
package com.tencent.blackkey.frontend.usecase.splash

import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.talderex.radio.R
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.container.contracts.AppContainer
import com.tencent.tme.platform.intenthandler.contracts.IntentHandlerHub
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Completable

class DoubanRadioDispatcherActivity : AppCompatActivity() {
    /**
     * Stays false in this class, so the permission and onMainInterfaceCreated branches do not run.
     */
    private var requiresPermissions = false
    /**
     * Delay before finishing after a successful handle, 3000 ms by default.
     */
    var handleSuccessDelayMs = 3000L

    /**
     * Animation resources applied by finish() to this activity's closing transition.
     */
    var pendingTransitionIn = R.anim.fade_in
    var pendingTransitionOut = R.anim.fade_out

    private val intentHandlerHub = IntentHandlerHub(this)

    override fun finish() {
        super.finish()
        // Called right after super.finish() so that the fade animations replace the default exit
        // transition.
        overridePendingTransition(pendingTransitionIn, pendingTransitionOut)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When no permissions are needed, an already-completed Completable lets the same subscribe
        // path run immediately.
        val singleEnsureRequiredPermissions = if (requiresPermissions) {
            AppContainer.instance.ensureRequiredPermissions(this)
        } else {
            Completable.complete()
        }
        // Disposing at ON_DESTROY stops these callbacks from running on a destroyed activity.
        singleEnsureRequiredPermissions.`as`(AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe({
                    if (requiresPermissions) {
                        AppContainer.instance.onMainInterfaceCreated(this@DoubanRadioDispatcherActivity)
                    }
                    // Handlers must be injected before handle() is called, and destroyHandlers()
                    // in onDestroy undoes this.
                    intentHandlerHub.injectHandlers()
                    intentHandlerHub.handle(intent)
                            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe({ succeed ->
                                if (!succeed) {
                                    L.e("DoubanRadioDispatcherActivity#push", "can't handle intent: $intent. finish now")
                                    // A false result means no handler accepted the intent, so
                                    // there is nothing to wait for.
                                    finish()
                                } else {
                                    L.info("DoubanRadioDispatcherActivity#push", "finish handle intent: $intent.")
                                    // Close the dispatcher after a short delay once the intent is handled
                                    Handler(mainLooper).postDelayed({
                                        // With the default delay, the activity closes 3 seconds
                                        // after the intent is handled.
                                        finish()
                                    }, handleSuccessDelayMs)
                                }
                            }, {
                                L.error("DoubanRadioDispatcherActivity#push", it, "failed to handle intent: $intent")
                                finish()
                            })
                }, {
                    // A permission failure skips intent handling entirely and closes the activity.
                    L.error("DoubanRadioDispatcherActivity#push", it, "failed to ensure required permissions: $intent")
                    finish()
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        intentHandlerHub.destroyHandlers()
    }

    companion object
}
