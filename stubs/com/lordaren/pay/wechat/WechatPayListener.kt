// Stand-in for the pay SDK's listener of WeChat pay results.
package com.lordaren.pay.wechat

interface WechatPayListener {
    fun onWechatPayEvent(event: WechatPayEvent)
}
