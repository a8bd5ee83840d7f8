// Stand-in for the microblog SDK: a share of text, picture and one other object.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;

    @Override
    String text() {
        return multiMessage != null && multiMessage.textObject != null ? multiMessage.textObject.text : "";
    }
}
