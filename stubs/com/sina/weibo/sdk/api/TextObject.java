// Stand-in for the Weibo SDK: the text of a Weibo share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
