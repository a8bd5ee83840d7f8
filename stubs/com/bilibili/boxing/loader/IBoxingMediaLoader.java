// Stand-in for Boxing (com.bilibili.boxing.loader.IBoxingMediaLoader): the image loader the picker draws with,
// handed in by the app (BoxingGlideLoader).
package com.bilibili.boxing.loader;

import android.net.Uri;
import android.widget.ImageView;

public interface IBoxingMediaLoader {
    void displayThumbnail(ImageView img, Uri uri, int width, int height);

    void displayRaw(ImageView img, Uri uri, int width, int height, IBoxingCallback callback);

    void displayUri(ImageView img, Uri uri, int width, int height);
}
