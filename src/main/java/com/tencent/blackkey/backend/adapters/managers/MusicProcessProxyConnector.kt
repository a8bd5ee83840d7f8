package com.tencent.blackkey.backend.adapters.managers

import com.tencent.blackkey.backend.adapters.ipc.IpcBridge
import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.Connector
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.qqmusic.module.ipcframework.toolbox.IPC
import h.b.b0
import h.b.d0
import h.b.f0
import h.b.j0.c_2
import proguard.annotation.Keep

@Keep
class MusicProcessProxyConnector(
        context: RuntimeContext,
        instantiationClass: Class<IManager>
) : Connector(context, instantiationClass) {
    override fun createConnection(): b0<IManager> {
        return b0.a(ProxyManagerSource(this))
                .b(context.getConfig(MediaConfig::class.java).mediaControlScheduler)
    }

    /**
     * Keeps the first proxy it creates, so later deliveries on this source reuse that instance
     * instead of instantiating again.
     */
    private class ProxyManagerSource(
            private val connector: MusicProcessProxyConnector
    ) : f0<IManager> {
        private var manager: IManager? = null

        override fun subscribe(emitter: d0<IManager>) {
            if (emitter.isDisposed) {
                return
            }

            if (IpcBridge.isConnected()) {
                createAndDeliver(connector.instantiationClass, emitter)
            } else {
                // The listener is registered before connect() is called, so it is already in place
                // whenever the connection is reported.
                val listener = ConnectListener(this, emitter)
                emitter.a(ConnectionDisposable(emitter, listener))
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
        private fun createAndDeliver(instantiationClass: Class<IManager>, emitter: d0<IManager>) {
            val existing = manager
            if (existing != null) {
                emitter.onSuccess(existing)
                return
            }

            val createdManager: IManager
            try {
                // newInstance needs an accessible no-arg constructor. Any failure, including one
                // thrown by the constructor, is wrapped with the class name and handed to the
                // emitter.
                createdManager = instantiationClass.newInstance()
            } catch (e: Throwable) {
                emitter.b(RuntimeException("failed to create proxy: $instantiationClass", e))
                return
            }

            manager = createdManager
            emitter.onSuccess(createdManager)
        }

        private class ConnectListener(
                private val source: ProxyManagerSource,
                private val emitter: d0<IManager>
        ) : IPC.IPCConnectListener {
            /**
             * A disconnect only unregisters the listener; nothing is delivered to the emitter.
             */
            override fun onDisconnected() {
                IpcBridge.removeConnectListener(this)
            }

            override fun onConnected() {
                IpcBridge.removeConnectListener(this)
                // The listener is removed even when the emitter is already disposed; only delivery
                // is skipped.
                if (!emitter.isDisposed) {
                    source.createAndDeliver(source.connector.instantiationClass, emitter)
                }
            }
        }

        /**
         * Disposing removes the pending connect listener, so no callback fires for a connection
         * that arrives later.
         */
        private class ConnectionDisposable(
                private val emitter: d0<IManager>,
                private val listener: ConnectListener
        ) : c_2 {
            override fun isDisposed(): Boolean = emitter.isDisposed

            override fun dispose() {
                IpcBridge.removeConnectListener(listener)
            }
        }
    }
}
