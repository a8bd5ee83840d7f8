/*
 * Keeps, per registered provider, its lifecycle-aware classes in the order the provider's graph
 * sorts them, and on each published event loads the matching classes through the loader and
 * forwards the event to every instance the loader holds. addProvider computes a provider's order
 * once, up front. onLifecycle copies the provider list and orders under the lock, then loads and
 * dispatches outside it, so loader and callbacks run unlocked. loadedEvents records each distinct
 * event, compared by equals, for getLoadedEvents.
 */
package app.base.lifecycle.loader.core.impl

import com.tencent.tme.platform.lifecycle.contracts.DefaultLifecycleEvent
import com.tencent.tme.platform.lifecycle.contracts.ILifecycleAware
import com.tencent.tme.platform.lifecycle.contracts.LifecycleAware
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import com.tencent.tme.platform.lifecycle.contracts.LifecycleLoader
import com.tencent.tme.platform.lifecycle.contracts.LifecycleProvider

/**
 * Loads the providers' lifecycle-aware classes when their event is published: on each event the
 * classes whose LifecycleAware event is that event's class are loaded, in the provider's
 * dependency order, and then every loaded class of the provider receives the event.
 */
class LifecycleLoadController(private val loader: LifecycleLoader, private val logPrinter: LogPrinter) {

    interface LogPrinter {
        fun i(tag: String, message: String)
    }

    private val providers = ArrayList<LifecycleProvider>()
    private val loadOrders = HashMap<LifecycleProvider, List<Class<out ILifecycleAware>>>()
    private val loadedEvents = ArrayList<LifecycleEvent>()

    @Synchronized
    fun addProvider(provider: LifecycleProvider) {
        // The unchecked cast relies on sort returning classes taken from allLifecycleAware().
        @Suppress("UNCHECKED_CAST")
        val order = provider.createDag().sort(provider.allLifecycleAware()) as List<Class<out ILifecycleAware>>
        // Adding the same provider twice replaces its order but appends a second list entry, so it
        // is then visited twice per event.
        loadOrders[provider] = order
        providers.add(provider)
        logPrinter.i(TAG, "[addProvider] ${provider.javaClass.name}: ${order.map { it.simpleName }}")
    }

    @Synchronized
    fun getLoadedEvents(): List<LifecycleEvent> = ArrayList(loadedEvents)

    fun onLifecycle(event: LifecycleEvent) {
        val snapshot = synchronized(this) {
            // An event equal to one already recorded is not stored again, yet it is still
            // dispatched below.
            if (!loadedEvents.contains(event)) {
                loadedEvents.add(event)
            }
            // Copying the pairs under the lock lets providers be added while an event is
            // dispatched; a provider added meanwhile only sees later events.
            providers.map { it to loadOrders[it] }
        }
        snapshot.forEach { (provider, providerOrder) ->
            if (provider.allLifecycleEvents().none { it.isInstance(event) }) {
                logPrinter.i(TAG, "[onLifecycle] ${event.javaClass.simpleName} is no event of ${provider.javaClass.name}")
                return@forEach
            }
            val order = providerOrder ?: return@forEach
            // Loads only classes whose annotated event is exactly the event's class, with no
            // subclass match, and that the loader does not already hold, so repeated events do not
            // reload them.
            order.filter { eventOf(it) == event.javaClass && loader.peek(it) == null }.forEach {
                loader.load(it)
                logPrinter.i(TAG, "[onLifecycle] ${event.javaClass.simpleName}: loaded ${it.simpleName}")
            }
            // Every held instance of this provider, including those loaded for earlier events,
            // receives the event in dependency order.
            order.mapNotNull { loader.peek(it) }.forEach { it.onLifeCycle(event) }
        }
    }

    /**
     * Classes without the annotation count as DefaultLifecycleEvent, so they load when an event of
     * exactly that class arrives.
     */
    private fun eventOf(clazz: Class<out ILifecycleAware>): Class<*> =
            clazz.getAnnotation(LifecycleAware::class.java)?.event?.java ?: DefaultLifecycleEvent::class.java

    companion object {
        private const val TAG = "LifecycleLoadController"
    }
}
