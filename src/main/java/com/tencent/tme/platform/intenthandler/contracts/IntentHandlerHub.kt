/*
 * Runs an Activity's injected Intent handlers in order until one emits true, with a last-resort
 * handler that opens the app's launch Activity. injectHandlers builds the list from the Activity's
 * inject provider and must run before handle. destroyHandlers notifies each handler and then
 * empties the list.
 */
package com.tencent.tme.platform.intenthandler.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.tencent.tme.platform.inject.contracts.ensureInjectProvider
import lib.platform.system.app.pm.PackageManagerHelper
import io.reactivex.Single
import io.reactivex.Observable
import java.util.concurrent.Callable

class IntentHandlerHub(
    @Suppress("LeakingThis")
    private val activity: Activity
) {

    /**
     * Set only by injectHandlers; reading it before then throws, so inject before handle or
     * destroyHandlers.
     */
    private lateinit var handlers: List<IIntentHandlerInject>

    /**
     * After this the list is empty, so handle emits false without running any handler, not even
     * the fallback.
     */
    fun destroyHandlers() {
        handlers.forEach { it.onDestroy() }
        handlers = listOf()
    }

    fun injectHandlers() {
        val provider = activity.ensureInjectProvider()
        // FallbackHandler is appended last, so it runs only when every injected handler emitted
        // false.
        handlers = provider.getInjector(IIntentHandlerInject::class.java).onEach { it.onInjected(activity) } + listOf(FallbackHandler())
    }

    fun handle(intent: Intent): Single<Boolean> {
        return dispatch(intent)
    }

    /**
     * handle is invoked on every handler at once, but concatWith subscribes to each Single only
     * after the previous one finishes, and first stops at the first true. Example: A emits false
     * and B emits true, so the result is true and the fallback is never subscribed.
     */
    private fun dispatch(intent: Intent): Single<Boolean> {
        var ob = Observable.empty<Boolean>()
        handlers
                .map {
                    it.handle(activity, intent)
                }
                .forEach {
                    ob = ob.concatWith(it)
                }
        return ob.filter {
            it == true
        }.first(false)
    }

    class FallbackHandler : IIntentHandlerInject {
        override fun handle(activity: Activity, intent: Intent): Single<Boolean> {
            // Emits false when the package has no launch Intent; otherwise it starts that Activity
            // and emits true.
            return Single.fromCallable(Callable {
                val launchIntent = PackageManagerHelper.getLaunchIntentForPackage(activity.packageManager, activity.packageName)

                return@Callable if (launchIntent != null) {
                    activity.startActivity(launchIntent)
                    true
                } else {
                    false
                }
            })
        }


        override fun onCreate(activity: Activity) = Unit
        override fun onDestroy() = Unit
        override fun onInjected(context: Context) = Unit
    }
}
