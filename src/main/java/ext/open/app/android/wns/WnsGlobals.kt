package ext.open.app.android.wns

import java.util.concurrent.atomic.AtomicReference

/**
 * Values of the WNS channel shared by the whole process.
 */
object WnsGlobals {
    /** The device's WNS id (wid) as the WNS service handed it out; "0" while it has given none. */
    @JvmStatic
    val wnsId = AtomicReference("0")
}
