// Stand-in for the microblog SDK: a request sent to the microblog client.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;

    /** The text of the share, as the client is handed it. */
    abstract String text();
}
