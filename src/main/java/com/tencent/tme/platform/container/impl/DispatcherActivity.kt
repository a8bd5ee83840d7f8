/*
 * Dispatches an incoming intent from a short-lived activity through IntentHandlerHub. In onCreate
 * it may first wait for required permissions and tell AppContainer that the main interface exists.
 * It then injects the handlers and handles the intent. It finishes at once on failure or error, or
 * after a delay on success, and onDestroy tears the handlers down.
 */
package com.tencent.tme.platform.container.impl

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle

import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.container.R
import com.tencent.tme.platform.container.contracts.AppContainer
import com.tencent.tme.platform.inject.contracts.ManifestArg
import com.tencent.tme.platform.inject.contracts.ManifestArgBooleanDelegate
import com.tencent.tme.platform.inject.contracts.ManifestArgDelegate
import com.tencent.tme.platform.inject.contracts.ManifestArgFloatDelegate
import com.tencent.tme.platform.inject.contracts.ManifestArgIntDelegate
import com.tencent.tme.platform.inject.contracts.ManifestArgLongDelegate
import com.tencent.tme.platform.inject.contracts.ManifestArgStringDelegate
import com.tencent.tme.platform.inject.contracts.ManifestArgType
import com.tencent.tme.platform.intenthandler.contracts.IntentHandlerHub
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Completable

/**
 * 一个全新的界面，作为我们的Dispatcher
 * 来实现协议分发
 */
class DispatcherActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "DispatcherActivity"
    }

    internal val intentHandler: IntentHandlerHub = IntentHandlerHub(this)
    /**
     * Time in milliseconds before finishing after a successful dispatch; the default of 3000 keeps
     * the activity open for three seconds.
     */
    var handleSuccessDelayMs = 3000L
    /**
     * Fade animations that finish() applies as the closing transition.
     */
    var pendingTransitionIn = R.anim.fade_in
    var pendingTransitionOut = R.anim.fade_out


    // 按参数类型选择读取 manifest 参数的委托
    @ManifestArg(name = "dependOnInitCain", type = ManifestArgType.Boolean, defaultValue = "true",
            description = "whether a dispatched intent waits for the required permissions and the main interface")
    /**
     * Read from the manifest argument dependOnInitCain, which defaults to true; when it is false,
     * both the permission wait and onMainInterfaceCreated are skipped.
     */
    private val dependOnInitCain: Boolean by run<ManifestArgDelegate<Boolean>> {
        // Passed as a lambda so the delegate can look up the root context from BaseContext when it
        // reads the value, not when the field is initialized.
        val rootContext = { BaseContext.getInstance().rootContext }
        val type = Boolean::class.javaObjectType
        when {
            type.isAssignableFrom(Boolean::class.javaObjectType) -> ManifestArgBooleanDelegate(rootContext)
            type.isAssignableFrom(Int::class.javaObjectType) -> ManifestArgIntDelegate(rootContext)
            type.isAssignableFrom(Long::class.javaObjectType) -> ManifestArgLongDelegate(rootContext)
            type.isAssignableFrom(Float::class.javaObjectType) -> ManifestArgFloatDelegate(rootContext)
            type.isAssignableFrom(String::class.java) -> ManifestArgStringDelegate(rootContext)
            else -> throw IllegalArgumentException("unsupported type: $type")
        } as ManifestArgDelegate<Boolean>
    }

    override fun finish() {
        super.finish()
        // Called right after super.finish() so the fade animations replace the default closing
        // transition, including for the delayed finish.
        overridePendingTransition(pendingTransitionIn, pendingTransitionOut)
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val task = if (dependOnInitCain) {
            AppContainer.instance
                .ensureRequiredPermissions(this)
        } else {
            Completable.complete()
        }
        // Both subscriptions are bound to ON_DESTROY through AutoDispose, so results that arrive
        // after destruction are dropped. A permission error is logged and the activity closes.
        task.`as`(AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))).subscribe({
            if (dependOnInitCain) {
                AppContainer.instance
                    .onMainInterfaceCreated(this)
            }
            // Handlers are injected only after the prerequisite task completes, so a failed
            // permission check never injects them.
            intentHandler.injectHandlers()
            intentHandler.handle(intent).`as`(AutoDispose.autoDisposable<Boolean>(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))).subscribe({
                // A false result finishes immediately, while true waits handleSuccessDelayMs
                // before finishing.
                if (!it) {
                    L.error(TAG, "can't handle intent: $intent. finish now")
                    finish()
                } else {
                    L.info(TAG, "finish handle intent: $intent.")
                    Handler(mainLooper).postDelayed({
                        finish()
                    }, handleSuccessDelayMs)
                }
            }, {
                L.exception(TAG, it, "failed to handle intent: $intent")
                finish()
            })
        }, {
            L.exception(TAG, it, "failed to ensure required permissions: $intent")
            finish()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs even when injectHandlers was never reached, for example after the permission
        // task failed.
        intentHandler.destroyHandlers()
    }

}
