// Stand-in for Boxing (com.bilibili.boxing.loader.IBoxingCrop): the cropper the picker hands a picked image to,
// handed in by the app (BoxingUcrop).
package com.bilibili.boxing.loader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.bilibili.boxing.model.config.BoxingCropOption;

public interface IBoxingCrop {
    void onStartCrop(Context context, Fragment fragment, BoxingCropOption option, String path, int requestCode);

    void onStartCrop(Context context, Fragment fragment, BoxingCropOption option, Uri uri, int requestCode);

    Uri onCropFinish(int resultCode, Intent data);
}
