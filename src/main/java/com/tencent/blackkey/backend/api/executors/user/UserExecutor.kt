package com.tencent.blackkey.backend.api.executors.user

/**
 * The user side of the API: the scan command waits here for the code the scan screen reads.
 */
object UserExecutor {
    /** Called once with the scanned text; the scan screen clears it after the call. */
    @JvmStatic
    var scanResultCallback: ((String) -> Unit)? = null
}
