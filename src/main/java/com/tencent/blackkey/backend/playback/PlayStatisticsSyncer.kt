/*
 * Carries play statistics, as string maps, from the play process to the main process. In the play
 * process, emit wraps the map in an Event and pushes it into emitSubject, which is registered as a
 * sender under PLAY_EVENT. In the main process, the registered handler republishes each received
 * Event on the public source subject. emit only reaches another process when called in the play
 * process, and source only fills in the main process.
 */
package com.tencent.blackkey.backend.playback

import android.os.Parcelable

import com.tencent.blackkey.backend.adapters.ipc.annotations.PlayProcess
import com.tencent.blackkey.backend.usecases.event.EventInterProcessSync
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import kotlinx.android.parcel.Parcelize

class PlayStatisticsSyncer : IManager {

    companion object {
        const val TAG = "AudioPlay#PlayStatisticsSyncer"

        const val PLAY_EVENT = "PLAY_EVENT"
    }

    private val disposable = CompositeDisposable()

    private val emitSubject: PublishSubject<Event> = PublishSubject.create()

    /**
     * A PublishSubject: subscribers receive only the events that arrive after they subscribe, with
     * no replay.
     */
    val source: PublishSubject<Event> = PublishSubject.create()

    @PlayProcess
    fun emit(params: Map<String, String>) {
        emitSubject.onNext(Event(params))
    }

    override fun onCreate(runtimeContext: RuntimeContext) {
        if (runtimeContext.processInfo.isMainProcess()) {
            disposable.addAll(
                    BaseContext.get().getManager(EventInterProcessSync::class.java).registerHandlerDisposable(PlayStatisticsSyncer::class.java) { obj, event, _ ->
                        if (obj is Event && event == PLAY_EVENT) {
                            L.i(TAG, "[onEvent] params: ${obj.params}")
                            source.onNext(obj)
                        }
                    })
        } else if (runtimeContext.processInfo.isPlayProcess()) {
            // The play process only sends; it never listens for PLAY_EVENT.
            disposable.addAll(
                    BaseContext.get().getManager(EventInterProcessSync::class.java).registerSender(PlayStatisticsSyncer::class.java, emitSubject, PLAY_EVENT))
        }
    }

    override fun onDestroy(runtimeContext: RuntimeContext) {
        // After disposal, emitted events are no longer forwarded and source stops receiving new
        // events.
        disposable.dispose()
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    /**
     * Parcelable so the map can cross the process boundary inside EventInterProcessSync.
     */
    @Parcelize
    class Event(val params: Map<String, String>) : Parcelable
}
