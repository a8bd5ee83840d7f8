// Stand-in for the microblog SDK: the picture of a microblog share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    public Bitmap bitmap;
    public String imagePath;
    public byte[] imageData;

    /**
     * Stores the bitmap; the SDK instead compresses it into imageData.
     */
    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getObjType() {
        return MEDIA_TYPE_IMAGE;
    }

    @Override
    public boolean checkArgs() {
        return bitmap != null || (imageData != null && imageData.length > 0) || (imagePath != null && imagePath.length() > 0);
    }
}
