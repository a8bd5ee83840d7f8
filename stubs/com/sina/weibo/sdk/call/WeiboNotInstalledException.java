// Stand-in for the microblog SDK: no microblog client (or none that takes the call) is installed.
package com.sina.weibo.sdk.call;

public class WeiboNotInstalledException extends Exception {
    public WeiboNotInstalledException(String message) {
        super(message);
    }
}
