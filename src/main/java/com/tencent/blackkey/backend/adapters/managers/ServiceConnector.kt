/*
 * Provides a manager as a Single that binds a service through the given Intent and, once the
 * service connects, fetches the manager from the runtime context. createConnection wraps a new
 * ServiceManagerSource and runs it on the media control scheduler. Each subscribe either replays
 * the cached manager or starts a binding whose BindingConnection calls back into createAndDeliver.
 * The cancellable decides whether that binding is released, and a disconnect clears the cache so a
 * later subscription binds again.
 */
package com.tencent.blackkey.backend.adapters.managers

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.Connector
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import proguard.annotation.Keep

/**
 * Open so that subclasses can fix the Intent, as AudioPlayServiceConnector does.
 */
@Keep
open class ServiceConnector(
        context: RuntimeContext,
        instantiationClass: Class<IManager>,
        internal val intent: Intent
) : Connector(context, instantiationClass) {
    override fun createConnection(): Single<IManager> {
        return Single.create(ServiceManagerSource(this))
                .subscribeOn(context.getConfig(MediaConfig::class.java).mediaControlScheduler)
    }

    private class ServiceManagerSource(
            private val connector: ServiceConnector
    ) : SingleOnSubscribe<IManager> {
        /**
         * Shared by every subscription to the same Single; it is null before the first connection
         * and after a disconnect.
         */
        private var manager: IManager? = null

        override fun subscribe(emitter: SingleEmitter<IManager>) {
            if (emitter.isDisposed) {
                return
            }

            // A cached manager is replayed without binding, so no cancellable is set and nothing
            // needs unbinding.
            val existing = manager
            if (existing != null) {
                emitter.onSuccess(existing)
                return
            }

            val connection = BindingConnection(this, emitter)
            // BIND_AUTO_CREATE starts the service if needed; the emitter stays pending until
            // onServiceConnected runs.
            connector.context.rootContext.bindService(
                    connector.intent,
                    connection, Context.BIND_AUTO_CREATE
            )
            // Only the binding that produced the cached manager stays bound.
            emitter.setCancellable {
                // Example: the first binding connects while manager is null, so holdsManager is
                // true and it stays bound when onSuccess runs this cancellable. A binding that
                // connected after another had cached the manager, or one cancelled before
                // connecting, is unbound.
                if (!connection.holdsManager || manager == null) {
                    connector.context.rootContext.unbindService(connection)
                }
            }
        }

        /**
         * Create or deliver the manager to emitter.
         *
         * @param instantiationClass: the manager class to look up.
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
                // The manager is looked up in the runtime context by class; the IBinder passed to
                // onServiceConnected is not used.
                createdManager = connector.context.getManager(instantiationClass)
            } catch (e: Throwable) {
                emitter.tryOnError(RuntimeException("failed to create instantiation: $instantiationClass", e))
                return
            }

            manager = createdManager
            emitter.onSuccess(createdManager)
        }

        private class BindingConnection(
                private val source: ServiceManagerSource,
                private val emitter: SingleEmitter<IManager>
        ) : ServiceConnection {
            @Volatile
            var holdsManager = false

            override fun onServiceDisconnected(name: ComponentName?) {
                // drop the cached manager so the next subscription binds again
                source.manager = null
            }

            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // Computed before createAndDeliver caches the manager, so it is true only for the
                // binding that finds the cache empty.
                holdsManager = source.manager == null
                source.createAndDeliver(source.connector.instantiationClass, emitter)
            }
        }
    }
}
