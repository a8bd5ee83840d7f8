// Stand-in for the microblog SDK: a share of a single object.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;

    @Override
    String text() {
        return message != null && message.mediaObject instanceof TextObject ? ((TextObject) message.mediaObject).text : "";
    }
}
