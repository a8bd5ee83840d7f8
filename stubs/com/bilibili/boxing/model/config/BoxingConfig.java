// Stand-in for Boxing (com.bilibili.boxing.model.config.BoxingConfig): what the picker is asked for.
package com.bilibili.boxing.model.config;

import java.io.Serializable;

public class BoxingConfig implements Serializable {
    public enum Mode {
        SINGLE_IMG, MULTI_IMG, VIDEO
    }

    private final Mode mMode;
    private BoxingCropOption mCropOption;
    private int mCameraRes;

    public BoxingConfig(Mode mode) {
        mMode = mode;
    }

    public BoxingConfig withCropOption(BoxingCropOption cropOption) {
        mCropOption = cropOption;
        return this;
    }

    /** Offers taking a photo too; the drawable is the camera entry's icon. */
    public BoxingConfig needCamera(int cameraRes) {
        mCameraRes = cameraRes;
        return this;
    }

    public BoxingCropOption getCropOption() {
        return mCropOption;
    }
}
