// Stand-in for Boxing (com.bilibili.boxing.model.config.BoxingCropOption): where a crop is written and its
// shape and size.
package com.bilibili.boxing.model.config;

import android.net.Uri;

import java.io.Serializable;

public class BoxingCropOption implements Serializable {
    private final String mDestination;
    private float mAspectRatioX;
    private float mAspectRatioY;
    private int mMaxWidth; // 0: no limit
    private int mMaxHeight;

    public BoxingCropOption(Uri destination) {
        mDestination = destination.toString();
    }

    public BoxingCropOption aspectRatio(float x, float y) {
        mAspectRatioX = x;
        mAspectRatioY = y;
        return this;
    }

    public Uri getDestination() {
        return Uri.parse(mDestination);
    }

    public float getAspectRatioX() {
        return mAspectRatioX;
    }

    public float getAspectRatioY() {
        return mAspectRatioY;
    }

    /**
     * No method in this stub sets the size limits, so both getters always give 0; Boxing's own
     * option sets them through withMaxResultSize.
     */
    public int getMaxWidth() {
        return mMaxWidth;
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }
}
