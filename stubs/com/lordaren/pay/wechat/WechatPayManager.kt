// Stand-in for the pay SDK's WeChat pay manager. Billing is not rebuilt: no WeChat payment is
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

    /** No WeChat payment is available: null, which callers answer as not supported. */
    fun getPayment(context: Context): Payment? = null
}
