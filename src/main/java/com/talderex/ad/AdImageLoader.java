/*
 * Checks, reads and downloads ad images by URL through a file cache and an HTTP client. A download
 * sends a GET for the URL and passes the response body stream to the cache, which stores it under
 * that URL. Lookups and bitmap loads go straight to the cache.
 */
package com.talderex.ad;

import android.graphics.Bitmap;

import com.talderex.ad.okapi.OkApi;
import com.talderex.ad.utils.FileCache;
import com.talderex.ad.utils.L;

import java.io.FileInputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

class AdImageLoader {
    private static final String TAG = "AdImageLoader";
    private final FileCache fileCache;
    private final OkApi api;

    public AdImageLoader(FileCache fileCache, AdConfig adConfig) {
        this.fileCache = fileCache;
        api = new OkApi(adConfig);
    }

    public boolean hasImageDownloaded(String url) {
        return fileCache.hasResourceDownload(url);
    }

    public Bitmap loadBitmap(String url) {
        return loadBitmapFromPath(url);
    }

    private Bitmap loadBitmapFromPath(String url) {
        return fileCache.loadBitmap(url);
    }


    public FileInputStream loadFilePath(String url) {
        return fileCache.loadFile(url);
    }

    /**
     * Same cache check as hasImageDownloaded.
     */
    public boolean hasFile(String url) {
        return fileCache.hasResourceDownload(url);
    }

    public void downloadFile(String url) {
        downloadImage(url);
    }

    /**
     * Returns nothing, and any failure, including a null body, is only logged, so the outcome
     * shows only in a later hasImageDownloaded check.
     */
    public void downloadImage(String url) {
        ResponseBody responseBody = null;
        try {
            responseBody = api.get(url, null).body();
            if (responseBody != null) {
                saveImage(url, responseBody.byteStream());
            } else {
                L.e(TAG, "download image failed, url=" + url);
            }
        } catch (Exception ex) {
            L.e(TAG, ex, "download image failed, url=" + url);
        } finally {
            // Once a body is obtained it is closed on every path, after the cache has read its
            // stream; errors on close are ignored.
            if (responseBody != null) {
                try {
                    responseBody.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * downloadImage ignores the cache's boolean result.
     */
    private boolean saveImage(String url, InputStream inputStream) {
        return fileCache.saveResource(url, inputStream);
    }

    public void clear() {
    }

}
