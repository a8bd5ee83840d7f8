/*
 * Obtains an OAID string, caches it and emits it to subscribers of source. In the main process,
 * onCreate starts an IO coroutine that initializes TangramAdManager with a key read from the
 * manifest, and the listener handles the result. Other processes only read the cached value, from
 * memory first and then from preferences. onCreate must run before any other call, because both
 * delegates read context.
 */
package com.tencent.blackkey.backend.frameworks.oaid

import android.text.TextUtils

import com.qq.e.tg.tangram.TangramAdManager
import com.qq.e.tg.tangram.TangramManagerListener
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.inject.contracts.ManifestArgStringDelegate
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent

import shared.platform.common.storage.preference.delegate.impl.PrefStringDelegate

import io.reactivex.subjects.PublishSubject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class OAIDManager : IManager {

    companion object {
        private const val TAG = "OAIDManager"

        /**
         * Retry delay in milliseconds: one retry is made five seconds after an empty result.
         */
        private const val DELAY = 5000L

        private const val SP_NAME = "com.tencent.tme.platform.oaid"
        private const val SP_KEY_OAID = "oaId"
    }

    private inner class TangramFetchListener(
        private val retryOnEmpty: Boolean,
        private val scope: CoroutineScope,
        private val runtimeContext: RuntimeContext
    ) : TangramManagerListener {
        override fun onSuccess() {
            val adActionTrigger = TangramAdManager.getInstance().adActionTrigger
            adActionTrigger?.taidAndOaid?.apply {
                // The second element of the pair is taken as the OAID; null and empty both count
                // as missing.
                val oaid = second as String?
                if (!TextUtils.isEmpty(oaid)) {
                    this@OAIDManager.oaid = oaid
                    oaidFromSp = oaid
                    // TextUtils.isEmpty is true for null, so oaid is non-null here and the !!
                    // cannot throw.
                    source.onNext(oaid!!)
                    L.i(TAG, "get oaid：" + oaid)
                } else if (retryOnEmpty) {
                    // Try once more after a delay when no OAID was returned
                    scope.launch {
                        delay(DELAY)
                        // Passing false stops further retries, so each initOaid makes at most two
                        // fetch attempts.
                        fetchOaid(runtimeContext, scope, false)
                    }
                }
            }
        }

        override fun onError(errorCode: Int) {
            L.e(TAG, "Error in getting oaid：" + errorCode)
        }
    }

    val source: PublishSubject<String> = PublishSubject.create()

    private val oaidAPPKey by ManifestArgStringDelegate { context.rootContext }
    private var oaidFromSp by PrefStringDelegate<String?>({ context.rootContext }, SP_NAME, null, SP_KEY_OAID)

    private var oaid: String? = null

    /**
     * Set in onCreate; reading oaidAPPKey or oaidFromSp before then would touch an uninitialized
     * lateinit.
     */
    private lateinit var context: RuntimeContext

    internal fun fetchOaid(runtimeContext: RuntimeContext, scope: CoroutineScope, retryOnEmpty: Boolean) {
        try {
            TangramAdManager.getInstance().init(
                runtimeContext.rootContext,
                oaidAPPKey,
                TangramFetchListener(retryOnEmpty, scope, runtimeContext)
            )
        } catch (exception: Exception) {
            L.w(TAG, "Exception in getting oaid:", exception)
        }
    }

    private fun getOAIDFromStorage(): String? {
        // The in-memory value wins; a stored preference value is copied into memory, so later
        // calls skip storage.
        if (oaid != null) {
            return oaid
        } else {
            val stored = oaidFromSp
            if (stored != null) {
                oaid = stored
                return stored
            }
        }

        return null
    }

    private fun initOaid(runtimeContext: RuntimeContext) {
        if (runtimeContext.processInfo.isMainProcess()) {
            GlobalScope.launch(Dispatchers.IO) {
                fetchOaid(runtimeContext, CoroutineScope(Dispatchers.IO), true)
            }
        } else {
            getOAIDFromStorage()?.let {
                // An empty stored value is not emitted.
                if (it.isNotEmpty()) {
                    source.onNext(it)
                    L.i(TAG, "get oaid locally: $it")
                }
            }
        }
    }

    fun getOAID(): String {
        // This never triggers a fetch; it returns "" until a fetched or stored value exists.
        getOAIDFromStorage().let {
            return it ?: ""
        }
    }

    override fun onCreate(context: RuntimeContext) {
        this.context = context
        initOaid(context)
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    override fun onDestroy(runtimeContext: RuntimeContext) {
    }
}
