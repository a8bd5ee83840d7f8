// Stand-in for the Weibo SDK: a Weibo share of a single object (for older Weibo clients).
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;

    public boolean checkArgs() {
        return mediaObject != null && mediaObject.checkArgs();
    }
}
