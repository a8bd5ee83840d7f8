// Stand-in for Boxing (com.bilibili.boxing.model.entity.BaseMedia): a picked media file.
package com.bilibili.boxing.model.entity;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

/**
 * Serializable here; Boxing's own BaseMedia is Parcelable.
 */
public abstract class BaseMedia implements Serializable {
    protected String mPath;

    public BaseMedia(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    public Uri getUri() {
        return Uri.fromFile(new File(mPath));
    }
}
