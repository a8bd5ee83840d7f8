// Stand-in for the pay SDK's chat app pay manager. Billing is not rebuilt: no chat app payment is
// offered on this machine, so every pay request is answered as not supported (unpaid).
package com.lordaren.pay.wechat

import android.content.Context

object WechatPayManager {
    private val listeners = LinkedHashSet<WechatPayListener>()

    /** Listeners get the results of the payments they started. */
    fun register(listener: WechatPayListener) {
        synchronized(listeners) {
            listeners.add(listener)
        }
    }

    /** No chat app payment is available: null, which callers answer as not supported. */
    fun getPayment(context: Context): Payment? = null
}
