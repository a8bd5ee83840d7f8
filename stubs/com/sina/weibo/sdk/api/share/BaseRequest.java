// Stand-in for the Weibo SDK: a request sent to the Weibo client.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;

    /** The text of the share, as the client is handed it. */
    abstract String text();
}
