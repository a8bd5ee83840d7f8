// Stand-in for FlutterBoost's container manager (see com.idlefish.flutterboost.FlutterBoost): the open
// Flutter containers by unique id.
package com.idlefish.flutterboost.containers

class FlutterContainerManager private constructor() {
    private val containers = LinkedHashMap<String, Any>()

    @Synchronized
    fun addContainer(uniqueId: String, container: Any) {
        containers[uniqueId] = container
    }

    @Synchronized
    fun removeContainer(uniqueId: String) {
        containers.remove(uniqueId)
    }

    companion object {
        private val INSTANCE = FlutterContainerManager()

        @JvmStatic
        fun instance(): FlutterContainerManager = INSTANCE
    }
}
