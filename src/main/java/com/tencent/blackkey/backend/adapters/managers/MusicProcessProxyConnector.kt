/*
 * Supplies a manager as a Single that waits for the IPC bridge to connect and then instantiates
 * the proxy class by reflection. createConnection wraps a fresh ProxyManagerSource and runs it on
 * the media control scheduler. Its subscribe either builds the manager at once or registers a
 * ConnectListener and starts a connection, and that listener calls back into createAndDeliver. A
 * ConnectionDisposable ties listener removal to the emitter's lifetime, and the source caches the
 * first manager it builds.
 */
package com.tencent.blackkey.backend.adapters.managers

import com.tencent.blackkey.backend.adapters.ipc.IpcBridge
import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.Connector
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.qqmusic.module.ipcframework.toolbox.IPC
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.disposables.Disposable
import proguard.annotation.Keep

@Keep
class MusicProcessProxyConnector(
        context: RuntimeContext,
        instantiationClass: Class<IManager>
) : Connector(context, instantiationClass) {
    override fun createConnection(): Single<IManager> {
        // Each call builds a new source, so the cached manager is shared only by re-subscriptions
        // of the returned Single, not across calls.
        return Single.create(ProxyManagerSource(this))
                .subscribeOn(context.getConfig(MediaConfig::class.java).mediaControlScheduler)
    }

    private class ProxyManagerSource(
            private val connector: MusicProcessProxyConnector
    ) : SingleOnSubscribe<IManager> {
        /**
         * Set only after a successful instantiation; later deliveries reuse it instead of
         * constructing another proxy.
         */
        private var manager: IManager? = null

        override fun subscribe(emitter: SingleEmitter<IManager>) {
            if (emitter.isDisposed) {
                return
            }

            if (IpcBridge.isConnected()) {
                createAndDeliver(connector.instantiationClass, emitter)
            } else {
                val listener = ConnectListener(this, emitter)
                // RxJava disposes this once the emitter succeeds, fails or is disposed, which
                // unregisters the listener even if no connect event ever arrives.
                emitter.setDisposable(ConnectionDisposable(emitter, listener))
                // Registered before connect() so the listener is already in place when a
                // connection is reported.
                IpcBridge.addConnectListener(listener)
                IpcBridge.connect()
            }
        }

        /**
         * Create or deliver the manager to emitter.
         *
         * @param instantiationClass: the proxy class to instantiate.
         * @param emitter: the emitter.
         */
        private fun createAndDeliver(instantiationClass: Class<IManager>, emitter: SingleEmitter<IManager>) {
            val existing = manager
            if (existing != null) {
                emitter.onSuccess(existing)
                return
            }

            val createdManager: IManager
            try {
                // Needs a public no-argument constructor; any failure, including one thrown by the
                // constructor, is wrapped with the class in the message.
                createdManager = instantiationClass.newInstance()
            } catch (e: Throwable) {
                // tryOnError keeps the error away from the global RxJava handler if the subscriber
                // has already gone.
                emitter.tryOnError(RuntimeException("failed to create proxy: $instantiationClass", e))
                return
            }

            manager = createdManager
            emitter.onSuccess(createdManager)
        }

        private class ConnectListener(
                private val source: ProxyManagerSource,
                private val emitter: SingleEmitter<IManager>
        ) : IPC.IPCConnectListener {
            /**
             * A disconnect unregisters the listener and reports an error to the emitter.
             */
            override fun onDisconnected() {
                IpcBridge.removeConnectListener(this)
                emitter.tryOnError(IllegalStateException("IPC disconnected before connection was established"))
            }

            override fun onConnected() {
                // The listener removes itself on either outcome, so after one event it is no
                // longer registered.
                IpcBridge.removeConnectListener(this)
                // Skips creation when the subscriber disposed while waiting for the bridge.
                if (!emitter.isDisposed) {
                    source.createAndDeliver(source.connector.instantiationClass, emitter)
                }
            }
        }

        private class ConnectionDisposable(
                private val emitter: SingleEmitter<IManager>,
                private val listener: ConnectListener
        ) : Disposable {
            /**
             * Disposal state is taken from the emitter rather than tracked here, so dispose()
             * itself does not change it.
             */
            override fun isDisposed(): Boolean = emitter.isDisposed

            override fun dispose() {
                // Only unregisters the listener; the IPC bridge connection is left as it is.
                IpcBridge.removeConnectListener(listener)
            }
        }
    }
}
