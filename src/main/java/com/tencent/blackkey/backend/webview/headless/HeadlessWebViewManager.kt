/*
 * Starts and tears down headless WebView controllers keyed by a string and keeps them in
 * controllerMap. runHeadlessWebView checks that the key is free, then builds a
 * HeadlessWebViewController that receives the Single's emitter and stores it under the key.
 * destroyHeadlessWebView destroys and removes that controller. Map access happens on the main
 * thread, and results are delivered on the background scheduler.
 */
package com.tencent.blackkey.backend.webview.headless

import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.utils.SchedulerProvider
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Function
import java.util.HashMap

class HeadlessWebViewManager : IManager {

    /**
     * A plain HashMap with no lock; the chains below read and write it only after switching to the
     * main thread.
     */
    val controllerMap = HashMap<String, HeadlessWebViewController>()

    override fun onCreate(context: RuntimeContext) {
    }

    override fun onDestroy(context: RuntimeContext) {
    }

    fun runHeadlessWebView(key: String, arg1: String, arg2: String, arg3: String): Single<String> {
        return Single.just(true)
            .observeOn(AndroidSchedulers.mainThread())
            .map(object : Function<Boolean, Unit> {
                override fun apply(t: Boolean) {
                    // A key that is still registered fails the Single with IllegalAccessException,
                    // so a key must be destroyed before it can be run again.
                    if (controllerMap[key] != null) {
                        throw IllegalAccessException()
                    }
                }
            })
            .flatMap(ControllerFactory(arg1, arg2, arg3, key))
            .observeOn(SchedulerProvider.background())
    }

    fun destroyHeadlessWebView(key: String): Completable {
        return Single.just(true)
            .observeOn(AndroidSchedulers.mainThread())
            .map(object : Function<Boolean, HeadlessWebViewController?> {
                override fun apply(t: Boolean): HeadlessWebViewController? {
                    // An unknown key fails with IllegalAccessException. destroy runs before
                    // removal, so the controller is still mapped while it shuts down.
                    val controller = controllerMap[key] ?: throw IllegalAccessException()
                    controller.destroy()
                    return controllerMap.remove(key)
                }
            })
            .ignoreElement()
            .observeOn(SchedulerProvider.background())
    }

    inner class ControllerFactory(val arg1: String, val arg2: String, val arg3: String, val key: String) : Function<Unit, Single<String>> {
        inner class ControllerSubscriber : SingleOnSubscribe<String> {
            override fun subscribe(emitter: SingleEmitter<String>) {
                // Runs during subscription, which happens on the main thread because it follows
                // the earlier observeOn.
                val controller = HeadlessWebViewController(arg1, arg2, arg3, emitter)
                controllerMap[key] = controller
            }
        }

        override fun apply(t: Unit): Single<String> {
            return Single.create(ControllerSubscriber())
        }

    }
}
