// Stand-in for the pay SDK's listener of chat app pay results.
package com.lordaren.pay.wechat

interface WechatPayListener {
    fun onWechatPayEvent(event: WechatPayEvent)
}
