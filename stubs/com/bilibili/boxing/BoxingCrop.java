// Stand-in for Boxing (com.bilibili.boxing.BoxingCrop): holds the app's cropper.
package com.bilibili.boxing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.bilibili.boxing.loader.IBoxingCrop;
import com.bilibili.boxing.model.config.BoxingCropOption;

public class BoxingCrop {
    private static final BoxingCrop INSTANCE = new BoxingCrop();
    private IBoxingCrop mCrop;

    public static BoxingCrop getInstance() {
        return INSTANCE;
    }

    public void init(IBoxingCrop crop) {
        mCrop = crop;
    }

    public void onStartCrop(Context context, Fragment fragment, BoxingCropOption option, Uri uri, int requestCode) {
        if (mCrop == null) {
            throw new IllegalStateException("BoxingCrop.init() first");
        }
        mCrop.onStartCrop(context, fragment, option, uri, requestCode);
    }

    public Uri onCropFinish(int resultCode, Intent data) {
        return mCrop == null ? null : mCrop.onCropFinish(resultCode, data);
    }
}
