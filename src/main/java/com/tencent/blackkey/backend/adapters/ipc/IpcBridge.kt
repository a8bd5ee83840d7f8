package com.tencent.blackkey.backend.adapters.ipc

import android.content.Intent
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.frontend.usecases.media.notification.IAudioPlayNotificationManager
import com.tencent.qqmusic.module.ipcframework.toolbox.IPC
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The bridge between the main process and the play process. The app runs in one process here
 * (see IPC): the play side's methods are a PlayProcessMethods over this runtime's player, the main
 * side's a MainProcessMethods publishing on the one EventDispatcherProxy, and the bridge is
 * connected from connect() until it is lost.
 */
object IpcBridge {
    private val listeners = CopyOnWriteArrayList<IPC.IPCConnectListener>()
    private val eventDispatcher = EventDispatcherProxy()

    @Volatile
    private var connected = false
    private var playMethods: PlayProcessMethods? = null
    private var mainMethods: MainProcessMethods? = null

    /** handed to IPC: tells every listener when the bridge comes up or goes down **/
    val connectListener = object : IPC.IPCConnectListener {
        override fun onConnected() {
            connected = true
            listeners.forEach { it.onConnected() }
        }

        override fun onDisconnected() {
            connected = false
            listeners.forEach { it.onDisconnected() }
        }
    }

    private fun runtime(): RuntimeContext = BaseContext.instance()

    /** the play side's methods, which the play service hands to IPC **/
    @Synchronized
    fun methodProvider(): PlayProcessMethods = playMethods ?: runtime().let {
        PlayProcessMethods(
            it.rootContext,
            it.getManager(IAudioMediaPlayManager::class.java),
            it.getManager(IAudioPlayNotificationManager::class.java)
        )
    }.also { playMethods = it }

    @Synchronized
    private fun mainProcessMethods(): MainProcessMethods =
        mainMethods ?: MainProcessMethods(runtime(), eventDispatcher).also { mainMethods = it }

    /** the play side's methods as the given type (IAudioMediaPlayManager, NotificationStyles...) **/
    @Suppress("UNCHECKED_CAST")
    fun <T> playEnv(): T = methodProvider() as T

    /** the other side's methods of the given interface **/
    fun <T> remote(c: Class<T>): T =
        c.cast(if (c.isInstance(methodProvider())) methodProvider() else mainProcessMethods())!!

    internal fun playProcessMethods(): IPlayProcessMethods = remote(IPlayProcessMethods::class.java)

    /** where the main process's listeners see the player's events **/
    fun getEventDispatcher(): EventDispatcherProxy = eventDispatcher

    fun isConnected(): Boolean = connected

    fun isAvailable(): Boolean = connected

    fun connect() {
        if (connected) return
        // the play service (its media session, notification, audio focus) runs beside the player
        runtime().rootContext.let { it.startService(Intent(it, MusicIPCService::class.java)) }
        IPC.get().setMethodProvider(methodProvider()).setConnectListener(connectListener)
        connectListener.onConnected()
    }

    fun reconnect() {
        if (connected) connectListener.onDisconnected()
        connect()
    }

    fun addConnectListener(listener: IPC.IPCConnectListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeConnectListener(listener: IPC.IPCConnectListener) {
        listeners.remove(listener)
    }

    /** adds a listener that follows the bridge's state: it hears at once when it is up already **/
    fun register(listener: IPC.IPCConnectListener) {
        addConnectListener(listener)
        if (connected) listener.onConnected()
    }

    fun unregister(listener: IPC.IPCConnectListener) {
        removeConnectListener(listener)
    }
}
