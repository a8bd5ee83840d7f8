/*
 * Requests runtime permissions for a FragmentActivity as an Rx Completable that completes only
 * when every missing permission ends up granted. request drops already granted permissions, takes
 * one request code, and runs a PermissionRequestFlow for each remaining permission in sequence.
 * Each flow may first launch an overlay guide activity, then calls Permission.request with a
 * PermissionRequestHandler that attaches a headless PermissionFragment and routes its results
 * back. Results are matched through the shared pendingEmitters and permissionRequestCodeMapping
 * maps keyed by request code. onCreate must run before request, because it sets the lateinit
 * mContext.
 */
package com.tencent.tme.platform.permission

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.tencent.blackkey.common.frameworks.moduler.Export
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.CallbackRegistry
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import com.tencent.tme.platform.permission.config.PermissionConfig
import com.tencent.tme.platform.permission.guide.PermissionGuideOverlayActivity
import com.tencent.tme.platform.permission.overlay.OverlayPermissionChecker
import com.tencent.tme.platform.permission.config.PermissionConfigProvider
import com.tencent.tme.platform.permission.support.PermissionFragment
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicInteger

@Export(config = PermissionConfig::class)
class PermissionManager : IManager {

    companion object {
        private const val KEY_ARG_PERMISSION = "ARG_PERMISSION"
    }

    /**
     * Keeps only permissions whose minSdkVersion is at or below the running SDK level, so a
     * permission with a higher minimum is never checked or requested on this device.
     */
    class PermissionGroup(name: String, vararg permission: Permission) {
        val permissions = permission.filter { Build.VERSION.SDK_INT >= it.minSdkVersion }

        /**
         * When every permission was filtered out, the list is empty and all() returns true.
         */
        fun isAllGranted(context: Context) = permissions.all { it.isGranted(context) }
    }

    interface PermissionEventListener {
        fun onPermissionGranted(permission: Permission)
    }

    private lateinit var mContext: RuntimeContext
    private var config: PermissionConfig? = null

    /**
     * An entry is removed as soon as a result arrives for its code, so a second result with the
     * same code finds nothing and is ignored.
     */
    private val pendingEmitters = mutableMapOf<Int, SingleEmitter<Boolean>>()
    /**
     * Starts at 1 and advances once per request call that has something to ask for.
     */
    private val requestCodeGenerator = AtomicInteger(1)

    /**
     * Tells the result callbacks which permission to re-check for a code.
     */
    internal val permissionRequestCodeMapping = mutableMapOf<Int, Permission>()

    private fun onActivityResult(requestCode: Int) {
        // The outcome is not taken from resultCode; the permission's grant state is read again
        // from the root context instead.
        pendingEmitters.remove(requestCode)?.onSuccess(permissionRequestCodeMapping[requestCode]!!.isGranted(mContext.rootContext))
    }

    /**
     * onSuccess returns Unit, so the expression is non-null, and the result true, only when an
     * emitter was pending for the code.
     */
    private fun onRequestPermissionsResult(requestCode: Int): Boolean =
            pendingEmitters.remove(requestCode)?.onSuccess(permissionRequestCodeMapping[requestCode]!!.isGranted(mContext.rootContext)) != null

    /**
     * Any false in the collected results becomes an error, which fails the Completable returned by
     * request.
     */
    private object AllGrantedChecker : Consumer<List<Boolean>> {

        override fun accept(results: List<Boolean>) {
            if (results.all { it }) {
                return
            }
            throw RuntimeException("权限获取失败")
        }
    }

    /**
     * Each instance owns a fresh PermissionFragment and registers itself as that fragment's
     * callback. Both result callbacks pass on only the request code.
     */
    private inner class PermissionRequestHandler(private val activity: FragmentActivity, private val requestCode: Int) : PermissionResultListener, PermissionFragment.PermissionFragmentCallback {

        private val fragment = PermissionFragment()

        private var fragmentAttached = false

        init {
            fragment.callbacks.add(this)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            this@PermissionManager.onActivityResult(requestCode)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            this@PermissionManager.onRequestPermissionsResult(requestCode)
        }

        /**
         * The emitter is stored before the activity starts, so a result is found by code when it
         * returns. A failing start is turned into an error of this Single.
         */
        override fun startForResult(intent: Intent): Single<Boolean> =
                Single.create(SingleOnSubscribe<Boolean> { s ->
                    pendingEmitters[this@PermissionRequestHandler.requestCode] = s
                    try {
                        fragment.startActivityForResult(intent, this@PermissionRequestHandler.requestCode)
                    } catch (e: Throwable) {
                        s.onError(e)
                    }
                }).doOnSubscribe(Consumer {
                    // Runs when create signals onSubscribe, which happens before the create body
                    // runs, so the fragment is attached before startActivityForResult.
                    attachFragment()
                }).doFinally(Action {
                    // to detach the fragment.
                    activity.supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                })

        private fun attachFragment() {
            if (fragmentAttached) {
                return
            }
            // executePendingTransactions makes the add take effect now, and the flag stops a
            // second add of the same fragment.
            activity.supportFragmentManager.beginTransaction().add(fragment, "PermissionFragment_$requestCode").commitAllowingStateLoss()
            activity.supportFragmentManager.executePendingTransactions()
            fragmentAttached = true
        }

    }

    /**
     * Loads the config from the root context when the manager is created.
     */
    override fun onCreate(context: RuntimeContext) {
        this.mContext = context
        config = PermissionConfigProvider.load(context.rootContext)
    }

    override fun onDestroy(context: RuntimeContext) {
    }

    /**
     * Every flow built by one request call shares that call's request code. Because concat runs
     * them one after another, their entries never overlap in time.
     */
    private inner class PermissionRequestFlow(private val activity: FragmentActivity, private val requestCode: Int) : Function<Permission, Observable<Boolean>> {

        @Suppress("RedundantSamConstructor")
        override fun apply(permission: Permission): Observable<Boolean> {
            // An already granted permission emits true without a guide or a request.
            if (permission.isGranted(activity)) {
                return Observable.just(true)
            }
            // View for Overlay Permission.
            var overlay: View? = null
            val wm = mContext.rootContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // If the overlay permission is missing and the permission supplies an overlay guide,
            // the guide activity is run for result. The flow waits for it and ignores its boolean;
            // otherwise it goes on at once.
            val waitOverlayPermissionAccessible = if (OverlayPermissionChecker.isGranted(mContext.rootContext)) {
                Completable.complete()
            } else {
                Single.fromCallable(Callable {
                    permission.getGuide(activity, GuideType.OVERLAY) != null
                }).subscribeOn(AndroidSchedulers.mainThread())
                        .flatMapCompletable(Function<Boolean, CompletableSource> {
                            if (it) {
                                // run for result
                                val intent = Intent(activity, PermissionGuideOverlayActivity::class.java)
                                intent.putExtra(KEY_ARG_PERMISSION, permission)
                                permissionRequestCodeMapping[requestCode] = permission
                                PermissionRequestHandler(activity, requestCode).startForResult(intent).ignoreElement()
                            } else {
                                Completable.complete()
                            }
                        })
            }
            // 申请权限利用一次性的fragment
            val run = permission.request(activity, PermissionRequestHandler(activity, requestCode))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(Consumer {
                        // Written on subscribe so the fragment callbacks can re-check this
                        // permission.
                        permissionRequestCodeMapping[requestCode] = permission
                    })
                    .doOnSubscribe(Consumer {
                        // Only when the overlay permission is held does the permission's overlay
                        // view go into the window manager. The callback passed in removes that
                        // view and clears overlay.
                        activity.runOnUiThread {
                            if (OverlayPermissionChecker.isGranted(mContext.rootContext)) {
                                val v = permission.createOverlayView(activity) {
                                    overlay?.let { wm.removeView(it) }
                                    overlay = null
                                }
                                if (v != null) {
                                    wm.addView(v, com.tencent.blackkey.frontend.utils.WindowParamsUtils.createOverlayParams().apply {
                                        format = PixelFormat.TRANSLUCENT
                                    })
                                }

                                overlay = v
                            }
                        }
                    })
                    .doFinally(Action {
                        // Removes any overlay still shown once the request succeeds, fails or is
                        // disposed.
                        overlay?.let { wm.removeView(it) }
                    })


            // If verifyGranted returns a Single, its value replaces run's result, and it is read
            // on the main thread after run emits.
            val permissionScheme = permission.verifyGranted(activity)
            return waitOverlayPermissionAccessible.andThen(
                    (permissionScheme?.let {
                        run.observeOn(AndroidSchedulers.mainThread())
                                .flatMap(Function<Boolean, Single<Boolean>> { permissionScheme })
                    } ?: run)
                            .doOnSuccess(Consumer<Boolean> {
                                // A false result becomes an error, so concat stops and later
                                // permissions in the group are not requested. Listeners hear only
                                // of grants.
                                if (!it) {
                                    throw RuntimeException("权限获取失败")
                                }
                                permissionEvent.dispatch { listener -> listener.onPermissionGranted(permission) }
                            })
                            .doOnError(Consumer<Throwable> {
                                // The permission handles its own PermissionException, but the
                                // error still propagates.
                                if (it is PermissionException) {
                                    permission.handleException(activity, it)
                                }
                            })
                            .toObservable()
            )
        }
    }

    val permissionEvent: CallbackRegistry<PermissionEventListener> = CallbackRegistry()

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    /**
     * Completes at once when nothing is missing, including for an empty group.
     */
    fun request(activity: FragmentActivity, group: PermissionGroup): Completable {
        val currentAllowedNeed = group.permissions
                .filterNot { it.isGranted(mContext.rootContext) }
        if (currentAllowedNeed.isEmpty()) {
            return Completable.complete()
        }

        // getAndIncrement wraps past Int.MAX_VALUE. For example, after Int.MAX_VALUE is handed
        // out, the next call gets Int.MIN_VALUE, which is negative, so the counter is reset and 1
        // is used.
        var requestCode = requestCodeGenerator.getAndIncrement()
        if (requestCode < 0) {
            requestCodeGenerator.set(1)
            requestCode = 1
        }

        // concat subscribes each flow only after the previous one completes. toList gathers their
        // booleans for AllGrantedChecker.
        return Observable.concat(currentAllowedNeed.map { p -> Single.just(p).flatMapObservable(PermissionRequestFlow(activity, requestCode)) })
                .toList()
                .doOnSuccess(AllGrantedChecker)
                .ignoreElement()
    }
}
