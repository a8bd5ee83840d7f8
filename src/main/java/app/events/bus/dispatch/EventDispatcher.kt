package app.events.bus.dispatch

import org.greenrobot.eventbus.EventBus

/** Posts app events on the app's event bus, to whoever subscribed to their type. */
object EventDispatcher {
    @JvmStatic
    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }
}
