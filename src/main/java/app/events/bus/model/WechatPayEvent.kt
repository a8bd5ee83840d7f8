package app.events.bus.model

import com.tencent.mm.opensdk.modelbase.BaseResp

/** The answer WeChat gave to a payment request. */
data class WechatPayEvent(val resp: BaseResp)
