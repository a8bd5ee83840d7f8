// Stand-in for the microblog SDK: one part of a microblog share (text, picture or another object).
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
    public static final int MEDIA_TYPE_TEXT = 1;
    public static final int MEDIA_TYPE_IMAGE = 2;

    public abstract int getObjType();

    /** Whether the object holds what a share of it needs. */
    public abstract boolean checkArgs();
}
