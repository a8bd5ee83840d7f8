// Stand-in for the old chat app SDK (com.tencent.mm.sdk, not published): a request to the chat app.
// The stand-in IWXAPI hands each request on to the served open SDK of the chat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
