// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not published): a request to the WeChat client.
// The stand-in IWXAPI hands each request on to the served WeChat open SDK.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
