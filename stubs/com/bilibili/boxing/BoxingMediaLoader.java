// Stand-in for Boxing (com.bilibili.boxing.BoxingMediaLoader): holds the app's image loader.
package com.bilibili.boxing;

import android.net.Uri;
import android.widget.ImageView;

import com.bilibili.boxing.loader.IBoxingMediaLoader;

public class BoxingMediaLoader {
    private static final BoxingMediaLoader INSTANCE = new BoxingMediaLoader();
    private IBoxingMediaLoader mLoader;

    public static BoxingMediaLoader getInstance() {
        return INSTANCE;
    }

    public void init(IBoxingMediaLoader loader) {
        mLoader = loader;
    }

    public IBoxingMediaLoader getLoader() {
        return mLoader;
    }

    public void displayThumbnail(ImageView img, Uri uri, int width, int height) {
        if (mLoader == null) {
            throw new IllegalStateException("BoxingMediaLoader.init() first");
        }
        mLoader.displayThumbnail(img, uri, width, height);
    }
}
