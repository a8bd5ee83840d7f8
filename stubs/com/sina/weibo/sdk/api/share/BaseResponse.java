// Stand-in for the microblog SDK: the microblog client's answer to a request.
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
