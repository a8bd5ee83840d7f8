// Stand-in for the microblog SDK: a microblog share of text, picture and at most one other object.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;

    /** Valid when it holds at least one part and every part it holds is valid. */
    public boolean checkArgs() {
        BaseMediaObject[] parts = {textObject, imageObject, mediaObject};
        boolean any = false;
        for (BaseMediaObject part : parts) {
            if (part != null) {
                if (!part.checkArgs()) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }
}
