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
import com.tencent.tme.platform.permission.support.PermissionConfigProvider
import com.tencent.tme.platform.permission.support.PermissionFragment
import h.b.b
import h.b.b0
import h.b.d0
import h.b.f0
import h.b.l0.g_2
import h.b.l0.i_2
import h.b.t
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicInteger

@Export(config = PermissionConfig::class)
class PermissionManager : IManager {

    companion object {
        private const val KEY_ARG_PERMISSION = "ARG_PERMISSION"
    }

    class PermissionGroup(name: String, vararg permission: Permission) {
        /**
         * Permissions newer than the running SDK are dropped, so a group can end up empty.
         */
        val permissions = permission.filter { Build.VERSION.SDK_INT >= it.minSdkVersion }

        fun isAllGranted(context: Context) = permissions.all { it.isGranted(context) }
    }

    interface PermissionEventListener {
        fun onPermissionGranted(permission: Permission)
    }

    private lateinit var mContext: RuntimeContext
    private var config: PermissionConfig? = null

    private val pendingEmitters = mutableMapOf<Int, d0<Boolean>>()
    private val requestCodeGenerator = AtomicInteger(1)

    internal val permissionRequestCodeMapping = mutableMapOf<Int, Permission>()

    /**
     * remove means a second result for the same code is ignored. The !! needs a mapping entry for
     * every code that still has a pending emitter.
     */
    private fun onActivityResult(requestCode: Int) {
        pendingEmitters.remove(requestCode)?.onSuccess(permissionRequestCodeMapping[requestCode]!!.isGranted(mContext.rootContext))
    }

    /**
     * True only when an emitter was still waiting for this code.
     */
    private fun onRequestPermissionsResult(requestCode: Int): Boolean =
            pendingEmitters.remove(requestCode)?.onSuccess(permissionRequestCodeMapping[requestCode]!!.isGranted(mContext.rootContext)) != null

    private object AllGrantedChecker : g_2<List<Boolean>> {

        override fun accept(results: List<Boolean>) {
            // An empty list counts as all granted.
            if (results.all { it }) {
                return
            }
            throw RuntimeException("权限获取失败")
        }
    }

    /**
     * Uses a one-off headless fragment per request to receive the result callbacks.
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

        override fun startForResult(intent: Intent): b0<Boolean> =
                b0.a(f0<Boolean> { s ->
                    pendingEmitters[this@PermissionRequestHandler.requestCode] = s
                    // A fragment that is not added throws here; the error goes to the emitter
                    // instead of escaping the callback.
                    try {
                        fragment.startActivityForResult(intent, this@PermissionRequestHandler.requestCode)
                    } catch (e: Throwable) {
                        s.c(e)
                    }
                }).c(g_2 {
                    attachFragment()
                }).b(h.b.l0.a {
                    // to detach the fragment.
                    activity.supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                })

        private fun attachFragment() {
            // Keeps a handler from adding its fragment twice.
            if (fragmentAttached) {
                return
            }
            // The tag carries the request code so handlers running at the same time get distinct
            // fragment tags.
            activity.supportFragmentManager.beginTransaction().add(fragment, "PermissionFragment_$requestCode").commitAllowingStateLoss()
            // commit alone is asynchronous; executing now makes sure the fragment is added before
            // startActivityForResult runs on it.
            activity.supportFragmentManager.executePendingTransactions()
            fragmentAttached = true
        }

    }

    override fun onCreate(context: RuntimeContext) {
        this.mContext = context
        config = PermissionConfigProvider.load(context.rootContext)
    }

    override fun onDestroy(context: RuntimeContext) {
    }

    private inner class PermissionRequestFlow(private val activity: FragmentActivity, private val requestCode: Int) : i_2<Permission, t<Boolean>> {

        @Suppress("RedundantSamConstructor")
        override fun apply(permission: Permission): t<Boolean> {
            // Already granted: no overlay, no request, and no listener dispatch.
            if (permission.isGranted(activity)) {
                return t.c(true)
            }
            // View for Overlay Permission.
            var overlay: View? = null
            val wm = mContext.rootContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val waitOverlayPermissionAccessible = if (OverlayPermissionChecker.isGranted(mContext.rootContext)) {
                b.g()
            } else {
                b0.b(Callable {
                    // The guide screen is launched only when this permission supplies an OVERLAY
                    // guide; otherwise the wait completes at once.
                    permission.getGuide(activity, GuideType.OVERLAY) != null
                }).b(h.b.i0.b.a.a())
                        .b(i_2<Boolean, h.b.g_2> {
                            if (it) {
                                b.a(h.b.f_2 { s ->
                                    // run for result
                                    val lbm = e.r.a.a.c(activity)
                                    val intent = Intent(activity, PermissionGuideOverlayActivity::class.java)
                                    intent.putExtra(KEY_ARG_PERMISSION, permission)
                                    lbm.a(intent, e.r.a.a.a_2 { _, _ ->
                                        s.onComplete()
                                    })
                                })
                            } else {
                                b.g()
                            }
                        })
            }
            // 申请权限利用一次性的fragment
            val run = permission.request(activity, PermissionRequestHandler(activity, requestCode))
                    .b(h.b.i0.b.a.a())
                    .c(g_2 {
                        permissionRequestCodeMapping[requestCode] = permission
                    })
                    .c(g_2 { t ->
                        activity.runOnUiThread {
                            // The overlay view is shown only when overlay permission is already
                            // held.
                            if (OverlayPermissionChecker.isGranted(mContext.rootContext)) {
                                val v = permission.createOverlayView(activity) {
                                    // Clearing the reference stops the final cleanup from removing
                                    // the same view again, since WindowManager.removeView throws
                                    // for a view that is not attached.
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
                    .b(h.b.l0.a {
                        overlay?.let { wm.removeView(it) }
                    })


            // Computed before subscription; when non-null it is chained after run, otherwise run
            // is used alone.
            val permissionScheme = permission.verifyGranted(activity)
            return waitOverlayPermissionAccessible.a(
                    (permissionScheme?.let {
                        run.a(h.b.i0.b.a.a())
                                .a(i_2<Boolean, b0<Boolean>> { permissionScheme })
                    } ?: run)
                            .d(g_2<Boolean> {
                                // A denied result becomes an error, so listeners only ever hear of
                                // granted permissions.
                                if (!it) {
                                    throw RuntimeException("权限获取失败")
                                }
                                permissionEvent.dispatch { listener -> listener.onPermissionGranted(permission) }
                            })
                            .b(g_2<Throwable> {
                                // Only PermissionException gets permission-specific handling;
                                // other errors pass through unchanged.
                                if (it is PermissionException) {
                                    permission.handleException(activity, it)
                                }
                            })
                            .i()
            )
        }
    }

    val permissionEvent: CallbackRegistry<PermissionEventListener> = CallbackRegistry()

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    fun request(activity: FragmentActivity, group: PermissionGroup): b {
        val currentAllowedNeed = group.permissions
                .filterNot { it.isGranted(mContext.rootContext) }
        // Nothing left to ask for, so the request completes immediately.
        if (currentAllowedNeed.isEmpty()) {
            return b.g()
        }

        var requestCode = requestCodeGenerator.getAndIncrement()
        // getAndIncrement wraps to negative after Int.MAX_VALUE; restart at 1 so request codes
        // stay positive.
        if (requestCode < 0) {
            requestCodeGenerator.set(1)
            requestCode = 1
        }

        // Every permission in this call shares one request code, so the result callbacks and
        // permissionRequestCodeMapping are looked up by that shared code.
        return t.a(currentAllowedNeed.map { p -> b0.b(p).d(PermissionRequestFlow(activity, requestCode)) })
                .h()
                .d(AllGrantedChecker)
                .e()
    }
}
