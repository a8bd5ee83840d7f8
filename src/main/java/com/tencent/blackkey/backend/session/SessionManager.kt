/*
 * Holds the session's uid, sid and client IP in memory, backed by preference values, and refreshes
 * them from a session request made in the main process. The getters fill an empty in-memory value
 * from preferences. In the main process, an empty uid, or a network reconnect while the uid is
 * still empty, posts a request. A successful result is written to memory and preferences and
 * emitted on source, which onCreate registers with EventInterProcessSync. In the player process,
 * onCreate registers a handler that copies received sessions into memory and emits them again.
 * onDestroy clears pending requests and unregisters the network listener.
 */
package com.tencent.blackkey.backend.session

import com.google.gson.JsonObject
import com.tencent.blackkey.apn.ApnManager
import com.tencent.blackkey.backend.adapters.ipc.annotations.MultipleProcess
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.frameworks.network.NetErrorHook
import com.tencent.blackkey.backend.frameworks.network.NetworkCodes
import com.tencent.blackkey.backend.frameworks.network.NetworkError
import com.tencent.blackkey.backend.usecases.event.EventInterProcessSync
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.JsonRequestParams
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.utils.AsyncRunner
import com.tencent.qqmusic.module.network.apn.NetworkStateListener
import com.tencent.qqmusiccommon.cgi.request.JsonRequest
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback
import com.tencent.qqmusicplayerprocess.network.MusicRequestSender
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent

import shared.platform.common.storage.preference.delegate.impl.PrefStringDelegate

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.functions.Cancellable

import java.util.concurrent.atomic.AtomicBoolean

@MultipleProcess
class SessionManager : IManager {

    companion object {
        const val TAG = "Session#SessionManager"
        private const val EVENT_SESSION_UPDATE = "EVENT_SESSION_UPDATE"
    }

    /**
     * All three delegates get the same context supplier, "session_v2" and empty-string arguments,
     * and differ only in their last argument.
     */
    private val uidSpDelegate = PrefStringDelegate({ DoubanFMContext.get().rootContext }, "session_v2", "", "uid")
    private val sidSpDelegate = PrefStringDelegate({ DoubanFMContext.get().rootContext }, "session_v2", "", "sid")
    private val ipSpDelegate = PrefStringDelegate({ DoubanFMContext.get().rootContext }, "session_v2", "", "ip")

    /**
     * An empty string means not loaded yet, so each getter reads preferences again on every call
     * until a non-empty value arrives.
     */
    private var uid: String = ""
    private var sid: String = ""
    private var ip: String = ""

    private var uidSp by uidSpDelegate
    private var sidSp by sidSpDelegate
    private var ipSp by ipSpDelegate

    /**
     * Holds the request subscriptions; clearing it disposes a pending Single, whose cancellable
     * then cancels the network request if one was sent.
     */
    val disposable = CompositeDisposable()

    /**
     * Emits the session from a successful request, a fallback session after a failed one, or a
     * session received from the main process.
     */
    val source: PublishSubject<SessionGson> = PublishSubject.create()

    @MultipleProcess
    fun getIP(): String {
        if (ip.isEmpty()) {
            ip = ipSp
        }
        return ip
    }

    @MultipleProcess
    fun getSid(): String {
        if (sid.isEmpty()) {
            sid = sidSp
        }
        return sid
    }

    @MultipleProcess
    fun getUid(): String {
        if (uid.isEmpty()) {
            uid = uidSp
        }
        // Only the main process requests a session; the request is posted so the caller gets the
        // current, possibly empty, uid at once.
        if (uid.isEmpty() && DoubanFMContext.get().processInfo.isMainProcess()) {
            AsyncRunner.post {
                triggerSendGetSessionRequest()
            }
        }
        return uid
    }

    /**
     * Built lazily, so the listener object exists only once the main process registers or
     * unregisters it.
     */
    private val networkListener by lazy {
        object : NetworkStateListener {
            override fun onDisconnect() {
            }

            /**
             * Retries the session request after reconnecting, but only while no uid is known.
             */
            private fun refreshUidIfEmpty() {
                if (uid.isEmpty()) {
                    L.e(TAG, "[networkListener->trigger] force refresh uid! ")
                    AsyncRunner.post {
                        triggerSendGetSessionRequest()
                    }
                }
            }

            override fun onConnectWiFi() {
                refreshUidIfEmpty()
            }

            override fun onConnectMobile() {
                refreshUidIfEmpty()
            }
        }
    }

    /**
     * Set before a request is sent and reset on both success and error, so a later trigger can
     * send again.
     */
    private val isSendingGetSessionRequest = AtomicBoolean(false)

    private fun triggerSendGetSessionRequest() {
        // Without a network the method returns before setting the flag, leaving a retry to the
        // reconnect listener.
        if (!ApnManager.isNetworkAvailable()) {
            return
        }
        if (isSendingGetSessionRequest.get()) {
            return
        }
        isSendingGetSessionRequest.set(true)

        val moduleMethod = "fm.NOJCE.fmSessionSvr.Session"
        // For example, "fm.NOJCE.fmSessionSvr.Session" splits into module "fm.NOJCE.fmSessionSvr"
        // and method "Session".
        val (module, method) = moduleMethod.split(".").let {
            it.dropLast(1).joinToString(".") to it.last()
        }

        val requestParams = JsonRequestParams.Dsl.Builder().build {
            JsonObject()
        }

        // If the builder returns null, the request is created without parameters.
        val request = (if (requestParams == null) {
            MusicRequestFactory.create(module, method)
        } else {
            MusicRequestFactory.create(module, method, JsonRequest.fromParams(requestParams))
        }).buildRequest()

        val single = Single.create {
            emitter: SingleEmitter<SessionGson> ->

            var requestId = -1
            emitter.setCancellable(Cancellable {
                if (requestId != -1) {
                    MusicRequestSender.cancel(requestId)
                }
            })
            requestId = MusicRequestFactory.send(request, object : ResponseCallback<SessionGson>(SessionGson::class.java) {
                override fun onSuccess(response: SessionGson?) {
                    emitter.onSuccess(response!!)
                }

                // Codes classed as network errors become NetworkError and the rest become
                // CgiResponse with the code; both pass through NetErrorHook before reaching the
                // subscriber.
                override fun onError(code: Int) {
                    if (NetworkCodes.isNetworkError(code)) {
                        emitter.onError(NetworkError())
                    } else {
                        emitter.onError(CgiResponse(null, code))
                    }
                }
            })
        }.doOnError {
            NetErrorHook.onNetError(it)
        }
        disposable.add(single.subscribe({
            isSendingGetSessionRequest.set(false)
            L.i(TAG, "[sendGetSessionRequest] getSession uid: ${it.uid}, sid: ${it.sid}, ip: ${it.clientIp}")
            // Each field goes to memory and to preferences before source emits, so subscribers and
            // later getters see the same values.
            uid = it.uid.toString()
            uidSp = it.uid.toString()
            sid = it.sid
            sidSp = it.sid
            ip = it.clientIp
            ipSp = it.clientIp

            source.onNext(it)
        }, {
            // On failure with a known uid, a sid is built from the current epoch seconds and the
            // uid, e.g. 1000 seconds and uid "42" give "1000-42". The ip keeps its previous value,
            // and a uid that does not parse as a long is sent as 0.
            isSendingGetSessionRequest.set(false)
            if (uid.isNotEmpty()) {
                sid = (System.currentTimeMillis() / 1000).toString() + "-${uid}"
                sidSp = sid
                L.i(TAG, "[sendGetSessionRequest] getSession fail, uid: $uid, sid: $sid, ip: $ip")
                source.onNext(SessionGson(uid.toLongOrNull() ?: 0, sid, ip))
            } else {
                L.w(TAG, "[sendGetSessionRequest] getSession fail, uid is empty, skip! ")
            }
        }))
        L.i(TAG, "[sendGetSessionRequest] start request, uid: $uid")
    }

    override fun onCreate(runtimeContext: RuntimeContext) {
        // The main process watches the network and publishes source to other processes; the player
        // process only receives.
        if (DoubanFMContext.get().processInfo.isMainProcess()) {
            ApnManager.register(networkListener)
            BaseContext.get().getManager(EventInterProcessSync::class.java)
                    .registerSender(SessionManager::class.java, source, EVENT_SESSION_UPDATE)
        } else if (DoubanFMContext.get().processInfo.isPlayerProcess()) {
            BaseContext.get().getManager(EventInterProcessSync::class.java)
                    .registerHandler(SessionManager::class.java) { t, e, b ->
                        if (t is SessionGson && e == EVENT_SESSION_UPDATE) {
                            AsyncRunner.post {
                                uid = t.uid.toString()
                                sid = t.sid
                                ip = t.clientIp

                                source.onNext(t)
                                L.i(TAG, "[onCreate] isPlayerProcess == true, subscribe event, uid: $uid, sid: $sid, ip: $ip")
                            }
                        }
                        Unit
                    }
        }
        // Runs after the registrations above; the main process loads uid and ip but not sid, which
        // getSid loads on demand, and then requests a fresh session.
        AsyncRunner.post {
            uid = uidSp
            ip = ipSp

            if (DoubanFMContext.get().processInfo.isMainProcess()) {
                triggerSendGetSessionRequest()
            } else if (DoubanFMContext.get().processInfo.isPlayerProcess()) {
                // The player process reads all three stored values, including uid and ip again,
                // instead of making a request.
                uid = uidSp
                sid = sidSp
                ip = ipSp
                L.i(TAG, "[onCreate] isPlayerProcess == true，read from SP, uid: $uid, sid: $sid, ip: $ip")
            }
        }
    }

    override fun onDestroy(runtimeContext: RuntimeContext) {
        // Clears rather than disposes, so the same CompositeDisposable can take new subscriptions
        // later.
        disposable.clear()
        if (DoubanFMContext.get().processInfo.isMainProcess()) {
            ApnManager.unRegister(networkListener)
        }
    }

    /**
     * Adds nothing to the default lifecycle handling.
     */
    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }
}
