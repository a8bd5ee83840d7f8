package library.base.common.utils.privacy

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Whether the user agreed to the privacy policy in this process; PrivacyManager sets it.
 */
object PrivacyConsent {
    private val granted = AtomicBoolean(false)

    @JvmStatic
    fun set(granted: Boolean) {
        this.granted.set(granted)
    }

    @JvmStatic
    fun get(): Boolean = granted.get()
}
