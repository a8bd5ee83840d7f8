// Stand-in for the pay SDK's WeChat order.
package com.lordaren.pay.wechat

class WechatPayInfo(val orderId: String)
