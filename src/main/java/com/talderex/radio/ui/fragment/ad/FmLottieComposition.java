/*
 * Thin wrappers over Lottie's LottieComposition.Factory. The two asset-name loaders swap in a
 * night-mode variant of the animation file when the device is in night mode and such an asset
 * exists. The stream, JSON string, reader and raw-resource loaders pass straight through with no
 * theme handling. getThemeFileName caches the root asset listing in a static field on first use,
 * and every later call shares it.
 */
package com.talderex.radio.ui.fragment.ad;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.airbnb.lottie.Cancellable;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/*如果有night assets资源则返回night资源*/
public class FmLottieComposition {
    /**
     * Holds the root asset names once they are listed. The field is set only while it is still
     * null, so it is not refreshed later in the process.
     */
    private static List sAssetsFiles;
    private static String NIGHT_FILE_NAME_SUFFIX = "night";

    public static Cancellable fromAssetFileName(Context context, String fileName, OnCompositionLoadedListener onCompositionLoadedListener) {
        fileName = getThemeFileName(context, fileName);
        return LottieComposition.Factory.fromAssetFileName(context, fileName, onCompositionLoadedListener);
    }
    public static Cancellable fromRawFile(Context context, int resId, OnCompositionLoadedListener onCompositionLoadedListener) {
        return LottieComposition.Factory.fromRawFile(context, resId, onCompositionLoadedListener);
    }
    public static Cancellable fromInputStream(InputStream inputStream, OnCompositionLoadedListener onCompositionLoadedListener) {
        return LottieComposition.Factory.fromInputStream(inputStream, onCompositionLoadedListener);
    }
    public static Cancellable fromJsonString(String jsonString, OnCompositionLoadedListener onCompositionLoadedListener) {
        return LottieComposition.Factory.fromJsonString(jsonString, onCompositionLoadedListener);
    }
    public static Cancellable fromJsonReader(JsonReader reader, OnCompositionLoadedListener onCompositionLoadedListener) {
        return LottieComposition.Factory.fromJsonReader(reader, onCompositionLoadedListener);
    }
    public static LottieComposition fromFileSync(Context context, String fileName) {
        fileName = getThemeFileName(context, fileName);
        return LottieComposition.Factory.fromFileSync(context, fileName);
    }
    public static LottieComposition fromInputStreamSync(InputStream inputStream) {
        return LottieComposition.Factory.fromInputStreamSync(inputStream);
    }
    public static LottieComposition fromJsonSync(JsonReader jsonReader) throws IOException {
        return LottieComposition.Factory.fromJsonSync(jsonReader);
    }

    public static String getThemeFileName(Context context, String fileName) {
        if (isNight(context) && !TextUtils.isEmpty(fileName)) {
            // The candidate name is built from the text before the first dot and the text between
            // the first and second dots. So splash.json becomes splash_night.json, and anything
            // after a second dot is dropped.
            final String[] split = fileName.split("\\.");
            String nightFileName = split[0] +"_" + NIGHT_FILE_NAME_SUFFIX + "." + split[1];
            try {
                if (sAssetsFiles == null) {
                    sAssetsFiles = Arrays.asList(context.getAssets().list(""));
                }
                // The original name is kept when no night asset exists or when listing the assets
                // throws.
                if (sAssetsFiles.contains(nightFileName)) {
                    fileName = nightFileName;
                }
            } catch (Exception e) {
                //ignore
            }
        }
        return fileName;
    }

    public static boolean isNight(Context context) {
        // uiMode is masked with UI_MODE_NIGHT_MASK so only the night bits are compared. A null
        // context counts as day.
        return context != null && (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
