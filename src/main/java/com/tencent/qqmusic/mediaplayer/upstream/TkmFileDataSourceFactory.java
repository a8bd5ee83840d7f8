/*
 * Builds an M4A native data source for one file path. A static block loads the native libraries
 * once per class load and records the outcome in loaded. createDataSource checks the path and that
 * flag, asks native code for a handle, and wraps the handle in a NativeDataSource. Each failure
 * becomes a DataSourceException with its own code.
 */
package com.tencent.qqmusic.mediaplayer.upstream;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TkmFileDataSourceFactory implements IDataSourceFactory {

    private String filePath;

    private IDataSource dataSource;
    /**
     * False until the static block's load succeeds; it stays false if loading throws, which
     * createDataSource then reports as code -3.
     */
    private static boolean loaded;

    static {
        try {
            loaded = com.tencent.qqmusic.mediaplayer.NativeLibs.loadAll(com.tencent.qqmusic.mediaplayer.NativeLibs.audioCommon,
                    com.tencent.qqmusic.mediaplayer.NativeLibs.QmNativeDataSource);
        } catch (Throwable e) {
            Log.e("TkmFileDataSource", "failed to load QmNativeDataSource!", e);
        }
    }

    public TkmFileDataSourceFactory(String filePath) {
        this.filePath = filePath;
    }

    public static native long createNativeDataSource(String filePath);

    @NonNull
    @Override
    public IDataSource getDataSource() {
        return dataSource;
    }

    @Nullable
    @Override
    public INativeDataSource createDataSource() throws DataSourceException {
        // Checks run in a fixed order: empty path (-5), libraries not loaded (-3), native call
        // throwing (-2), then a zero handle (-4).
        if (TextUtils.isEmpty(this.filePath)) {
            throw new DataSourceException(-5, "filePath is empty!", null);
        }
        if (!loaded) {
            throw new DataSourceException(-3, "so load failed!", null);
        }

        long nativeDataSource;
        try {
            nativeDataSource = createNativeDataSource(this.filePath);
        } catch (Throwable e) {
            throw new DataSourceException(-2, e.getMessage(), e);
        }

        // A handle of 0 is the native side's failure result and is never wrapped.
        if (nativeDataSource == 0) {
            throw new DataSourceException(-4, "failed to create nativeDataSource!", null);
        }

        return new NativeDataSource(nativeDataSource,
                com.tencent.qqmusic.mediaplayer.AudioFormat.AudioType.M4A);
    }
}
