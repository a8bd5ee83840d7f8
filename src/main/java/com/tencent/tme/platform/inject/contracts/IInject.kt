package com.tencent.tme.platform.inject.contracts

import android.content.Context

/**
 * An implementation registered with the inject provider (Hologram). The provider creates a new
 * instance on every lookup; the caller hands it its context before use.
 */
interface IInject {
    fun onInjected(context: Context)
}
