/*
 * Hands Boxing crop requests to uCrop and reads back the result. Both onStartCrop overloads build
 * a file-scheme URI for the source image and set the same PNG, size, aspect-ratio, black-bar and
 * reduced-control options. They then start uCrop from the fragment with the caller's request code,
 * and onCropFinish turns the returned Intent into the output Uri or null.
 */
package com.talderex.radio.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.bilibili.boxing.loader.IBoxingCrop;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.talderex.radio.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class BoxingUcrop implements IBoxingCrop {

    @Override
    public void onStartCrop(Context context, Fragment fragment, BoxingCropOption option, String path, int requestCode) {
        String scheme = "file";
        // The source is passed to uCrop as a file-scheme URI built from the raw path.
        Uri uri = new Uri.Builder().scheme(scheme).appendPath(path).build();
        UCrop.Options opt = new UCrop.Options();
        opt.setCompressionFormat(Bitmap.CompressFormat.PNG);
        opt.withMaxResultSize(option.getMaxWidth(), option.getMaxHeight());
        opt.withAspectRatio(option.getAspectRatioX(), option.getAspectRatioY());
        opt.setToolbarColor(context.getResources().getColor(R.color.black));
        opt.setStatusBarColor(ActivityCompat.getColor(context, R.color.black));
        opt.setHideBottomControls(true);
        opt.setShowCropGrid(false);
        // uCrop writes the cropped image to the destination taken from option.
        UCrop ucrop = UCrop.of(uri, option.getDestination()).withOptions(opt);
        ucrop.start(context, fragment, requestCode);
    }

    @Override
    public Uri onCropFinish(int resultCode, Intent data) {
        // A null intent yields null.
        if (data == null) {
            return null;
        }

        // An error in the intent also yields null, so callers cannot tell a failure from an empty
        // result.
        if (UCrop.getError(data) != null) {
            return null;
        } else {
            return UCrop.getOutput(data);
        }
    }

    @Override
    public void onStartCrop(Context context, Fragment fragment, BoxingCropOption option, Uri uri, int requestCode) {
        // The content URI is first copied to a local file by Boxing's helper; if that gives null,
        // the crop is never started and no result arrives for requestCode.
        File file = com.bilibili.boxing.utils.Utils.INSTANCE.saveMediaImageFile(context, uri);
        if (file == null) {
            return;
        }

        String scheme = "file";
        Uri path = new Uri.Builder().scheme(scheme).appendPath(file.getPath()).build();
        // These options repeat those of the path overload, so both must change together to keep
        // crops alike.
        UCrop.Options opt = new UCrop.Options();
        opt.setCompressionFormat(Bitmap.CompressFormat.PNG);
        opt.withMaxResultSize(option.getMaxWidth(), option.getMaxHeight());
        opt.withAspectRatio(option.getAspectRatioX(), option.getAspectRatioY());
        opt.setToolbarColor(context.getResources().getColor(R.color.black));
        opt.setStatusBarColor(ActivityCompat.getColor(context, R.color.black));
        opt.setHideBottomControls(true);
        opt.setShowCropGrid(false);
        UCrop ucrop = UCrop.of(path, option.getDestination()).withOptions(opt);
        ucrop.start(context, fragment, requestCode);
    }
}
