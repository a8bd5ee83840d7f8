/*
 * Holds the CGI host type and relays changes between processes. In the process whose
 * processInfo.brain is true, onCreate registers source as a sender with EventInterProcessSync, and
 * each write to hostType stores the value through CgiUtil and emits a SettingHostTypeEvent on
 * source. In the remote process, onCreate registers a handler that applies matching incoming
 * events through the same setter. Both registrations go into one CompositeDisposable that
 * onDestroy disposes, so relaying works only between those two calls.
 */
package com.tencent.blackkey.frontend.usecase.setting.debug

import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.usecases.event.EventInterProcessSync
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.qqmusiccommon.appconfig.CgiUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class DebugHostTypeManager : IManager {
    companion object {
        private const val HOST_TYPE_UPDATE_EVENT: String = "HOST_TYPE_UPDATE"
    }

    private val disposable = CompositeDisposable()

    /**
     * A BehaviorSubject replays its latest event to each new subscriber; it stays empty until the
     * first write in the brain process.
     */
    val source = BehaviorSubject.create<SettingHostTypeEvent>()

    override fun onCreate(runtime: RuntimeContext) {
        // The main process sends host type changes; the other process applies them.
        when {
            // A process that is neither brain nor remote registers nothing, so its host type
            // changes stay local.
            runtime.processInfo.brain -> {
                disposable.addAll(
                    BaseContext.get().getManager(EventInterProcessSync::class.java).registerSender(
                        DebugHostTypeManager::class.java, source,
                        HOST_TYPE_UPDATE_EVENT
                    )
                )
            }
            runtime.processInfo.remote -> {
                disposable.addAll(
                    BaseContext.get().getManager(EventInterProcessSync::class.java).registerHandlerDisposable(
                        DebugHostTypeManager::class.java
                    ) { t, name, _ ->
                        if (name == HOST_TYPE_UPDATE_EVENT && t is SettingHostTypeEvent) {
                            // Uses the setter, so the value reaches CgiUtil; it is emitted again
                            // only if this process also reports brain.
                            hostType = t.hostType
                        }
                    }
                )
            }
        }
    }

    override fun onDestroy(runtime: RuntimeContext) {
        disposable.dispose()
    }

    var hostType: Int
        get() {
            // Read from CgiUtil on every access; nothing is cached here.
            return CgiUtil.getHostType()
        }
        set(value) {
            CgiUtil.setHostType(value)
            // Only the brain process publishes, which keeps events from the remote process from
            // being sent back.
            if (DoubanFMContext.get().processInfo.brain) {
                source.onNext(SettingHostTypeEvent(value))
            }
        }
}
