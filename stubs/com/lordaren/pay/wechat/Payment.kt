// Stand-in for the pay SDK's payment and its result codes (billing is not rebuilt).
package com.lordaren.pay.wechat

import android.content.Context
import org.json.JSONObject

interface Payment {
    /** Gets the payment ready; answers a [ResultCode]. */
    fun init(context: Context?): Int

    /** Starts paying the order in params; answers whether it was sent, and the order sent. */
    fun pay(params: String): Pair<Boolean, Any?>

    object ResultCode {
        const val OK = 0
        const val PAY_PAY_NOT_SUPPORT = -1

        /** The answer handed to the web page for a code. */
        fun toResponse(code: Int): JSONObject {
            val message = if (code == OK) "ok" else "payment not supported"
            return JSONObject().put("code", code).put("message", message)
        }
    }
}
