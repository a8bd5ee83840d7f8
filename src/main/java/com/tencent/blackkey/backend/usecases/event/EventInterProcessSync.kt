/*
 * Carries events between the main and play processes over IpcBridge and hands incoming ones to one
 * handler per manager class. registerSender sends each emitted item to the other process. When the
 * bridge is down or the remote end has died, the item goes into pendingRecord, which is flushed
 * once the listener registered by onPermissionGranted reports a connection. handleEvent delivers a
 * received event and keeps it, so registerHandler can replay it with isOld set to true. onCreate
 * must run before any send, because dispatch reads the runtime context.
 */
package com.tencent.blackkey.backend.usecases.event

import android.os.DeadObjectException

import com.tencent.blackkey.backend.adapters.ipc.IMainProcessMethods
import com.tencent.blackkey.backend.adapters.ipc.IpcBridge
import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.qqmusic.module.ipcframework.toolbox.IPC

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.concurrent.LinkedBlockingQueue

class EventInterProcessSync : IManager {

    /**
     * One event waiting to be sent or kept for replay, tagged with its manager class and id.
     */
    private data class Record(
        val clazz: Class<out IManager>,
        val event: Any,
        val id: String
    )

    private val disposable = CompositeDisposable()

    /**
     * Holds at most one handler per class, and a new registration replaces the old one.
     */
    private val handlers = LinkedHashMap<
            Class<out IManager>,
            ((event: Any, id: String, isOld: Boolean) -> Unit)>()

    private val pendingRecord = LinkedBlockingQueue<Record>()

    /**
     * Only the newest event per class is kept, whether or not a handler existed when it arrived.
     */
    private val lastRecord = LinkedHashMap<Class<out IManager>, Record>()

    private fun dispatchEventFromMainProcess(clazz: Class<out IManager>, event: Any, id: String) {
        if (IpcBridge.isAvailable()) {
            try {
                IpcBridge.playProcessMethods().onMainProcessEvent(clazz, event, id)
            } catch (e: DeadObjectException) {
                // A dead remote end puts the event back in the queue instead of losing it.
                pendingRecord.offer(Record(clazz, event, id))
            }
        } else {
            pendingRecord.offer(Record(clazz, event, id))
        }
    }

    private fun dispatchEventFromPlayProcess(clazz: Class<out IManager>, event: Any, id: String) {
        if (IpcBridge.isAvailable()) {
            try {
                IpcBridge.remote(IMainProcessMethods::class.java).onPlayerProcessEvent(clazz, event, id)
            } catch (e: DeadObjectException) {
                pendingRecord.offer(Record(clazz, event, id))
            }
        } else {
            pendingRecord.offer(Record(clazz, event, id))
        }
    }

    private fun sendBlockedEvent() {
        // The count is taken up front because a failed dispatch adds the record back to the tail
        // of the queue. For example, with 3 records pending and the bridge still down, the loop
        // polls 3 times and stops with the same 3 records queued again.
        var remaining = pendingRecord.size
        var record = pendingRecord.poll()

        while (record != null) {
            // In a process that is neither main nor play, the polled record is dropped.
            if (context.getConfig(MediaConfig::class.java).isMainProcess()) {
                dispatchEventFromMainProcess(record.clazz, record.event, record.id)
            } else if (context.getConfig(MediaConfig::class.java).isPlayProcess()) {
                dispatchEventFromPlayProcess(record.clazz, record.event, record.id)
            }

            record = if (--remaining > 0) pendingRecord.poll() else null
        }
    }

    private val connectionListener = object : IPC.IPCConnectListener {
        override fun onConnected() {
            sendBlockedEvent()
        }

        override fun onDisconnected() {
            // nothing
        }
    }

    @Synchronized
    fun handleEvent(clazz: Class<out IManager>, event: Any, id: String) {
        handlers[clazz]?.invoke(event, id, false)
        // Stored after the handler runs, so a handler registered later receives this event as an
        // old one.
        lastRecord[clazz] = Record(clazz, event, id)
    }

    private lateinit var context: RuntimeContext

    override fun onCreate(context: RuntimeContext) {
        this.context = context
    }

    override fun onDestroy(context: RuntimeContext) {
        IpcBridge.unregister(connectionListener)
        disposable.dispose()
        handlers.clear()
        pendingRecord.clear()
        lastRecord.clear()
    }

    fun onPermissionGranted() {
        // Until this is called, queued events are never flushed on connection.
        IpcBridge.register(connectionListener)
    }

    @Synchronized
    fun registerHandler(clazz: Class<out IManager>, handler: ((event: Any, id: String, isOld: Boolean) -> Unit)) {
        handlers[clazz] = handler
        // 将之前的事件发送给订阅者
        lastRecord[clazz]?.let {
            handler(it.event, it.id, true)
        }
    }

    fun registerHandlerDisposable(clazz: Class<out IManager>, handler: ((event: Any, id: String, isOld: Boolean) -> Unit)) =
            registerHandler(clazz, handler).let {
                object : Disposable {
                    private var disposed = false

                    override fun isDisposed(): Boolean {
                        return disposed
                    }

                    override fun dispose() {
                        // Removes whatever handler is registered for clazz at that moment.
                        unregisterHandler(clazz)
                        disposed = true
                    }
                }
            }

    fun registerSender(clazz: Class<out IManager>, observable: Observable<out Any>, id: String): Disposable {
        // Errors from the observable are ignored, and the subscription ends without any report.
        val disposable = observable.subscribe(
                {
                    when {
                        context.getConfig(MediaConfig::class.java).isMainProcess() -> dispatchEventFromMainProcess(clazz, it, id)
                        context.getConfig(MediaConfig::class.java).isPlayProcess() -> dispatchEventFromPlayProcess(clazz, it, id)
                    }
                },
                {
                    // ignore
                }
        )

        // Kept in the composite so that onDestroy disposes every sender. The caller can also
        // dispose it earlier.
        this.disposable.add(disposable)
        return disposable
    }

    @Synchronized
    fun unregisterHandler(clazz: Class<out IManager>) = handlers.remove(clazz)


}
