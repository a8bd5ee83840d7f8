package lib.common.portal

import android.content.Context

/**
 * The app's name and the portals it offers, built once at start and handed to PortalManager.init.
 */
class PortalConfig private constructor(
    val context: Context,
    val appName: String,
    val portals: List<Portal>
) {
    class PortalBuilder internal constructor(private val context: Context) {
        var appName: String = ""

        private val portals = ArrayList<Portal>()

        /**
         * A portal of a name already added replaces the earlier one.
         */
        fun addPortal(portal: Portal): PortalBuilder {
            portals.removeAll { it.name == portal.name }
            portals.add(portal)
            return this
        }

        fun build(): PortalConfig = PortalConfig(context.applicationContext ?: context, appName, portals.toList())
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context): PortalBuilder = PortalBuilder(context)
    }
}
