/*
 * Checks, downloads and opens cached ad videos by URL. Opened FileInputStreams are kept in a map,
 * so repeated requests for one URL return the same open stream until clear closes them all. A
 * download sends a GET for the URL and hands the body stream to the cache, which stores it under
 * the URL.
 */
package com.talderex.ad;

import com.talderex.ad.okapi.OkApi;
import com.talderex.ad.utils.FileCache;
import com.talderex.ad.utils.L;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

class AdVideoLoader {
    private static final String TAG = "AdVideoLoader";
    private FileCache fileCache;
    private final OkApi api;
    /**
     * Open streams by URL; each entry holds a file handle until clear runs.
     */
    private Map<String, FileInputStream> map;

    public AdVideoLoader(FileCache fileCache, AdConfig adConfig) {
        this.fileCache = fileCache;
        map = new HashMap<>();
        api = new OkApi(adConfig);
    }

    public boolean hasVideoLoaded(String url) {
        return fileCache.hasResourceDownload(url);
    }

    /**
     * Only non-null streams are remembered, so for a URL with no cached video every call asks the
     * file cache again.
     */
    public FileInputStream getVideoPath(String url) {
        FileInputStream fileInputStream = map.get(url);
        if (fileInputStream != null) {
            return fileInputStream;
        }
        fileInputStream = fileCache.loadVideo(url);
        if (fileInputStream != null) {
            map.put(url, fileInputStream);
        }
        return fileInputStream;
    }


    /**
     * Failures are only logged, so success shows only in a later hasVideoLoaded check.
     */
    public void downloadVideo(String url) {
        ResponseBody responseBody = null;
        try {
            responseBody = api.get(url, null).body();
            if (responseBody != null) {
                saveVideo(url, responseBody.byteStream());
            } else {
                L.e(TAG, "download video failed, url=" + url);
            }
        } catch (Exception ex) {
            L.d(TAG, "download video failed, url=" + url);
        } finally {
            // Once a body is obtained it is closed on every path, after the cache has read its
            // stream.
            if (responseBody != null) {
                try {
                    responseBody.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private boolean saveVideo(String url, InputStream inputStream) {
        return fileCache.saveResource(url, inputStream);
    }

    /**
     * Errors on close are ignored so that every stream gets a close attempt. Emptying the map
     * makes later getVideoPath calls reopen the file from the cache.
     */
    public void clear() {
        for (Map.Entry<String, FileInputStream> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                try {
                    entry.getValue().close();
                } catch (IOException e) {
                }
            }
        }
        map.clear();
    }

}
