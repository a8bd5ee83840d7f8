package app.events.bus.model

import com.tencent.mm.opensdk.modelbase.BaseResp

/** The answer the chat app gave to a payment request. */
data class WechatPayEvent(val resp: BaseResp)
