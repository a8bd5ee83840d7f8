// Stand-in for the microblog SDK: the text of a microblog share.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;

    @Override
    public int getObjType() {
        return MEDIA_TYPE_TEXT;
    }

    @Override
    public boolean checkArgs() {
        return text != null && text.length() > 0;
    }
}
