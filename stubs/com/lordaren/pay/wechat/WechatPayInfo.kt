// Stand-in for the pay SDK's chat app order.
package com.lordaren.pay.wechat

class WechatPayInfo(val orderId: String)
