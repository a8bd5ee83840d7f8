// Stand-in for the pay SDK's chat app pay result.
package com.lordaren.pay.wechat

data class WechatPayEvent(val isSuccess: Boolean, val code: Int, val message: String?, val orderId: String)
