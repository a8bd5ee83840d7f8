/*
 * Process-wide singleton that holds the ad configuration and fronts the data manager and API
 * client built from it. init must run first: it stores the config once, derives the bitmap size
 * from the real screen size, and creates the AdApi and then the AdDataManager, while later calls
 * with another config are only logged. Until then, each request method either reports
 * onRequestAdFailed(-1, -1) to the listener, does nothing, returns null, or falls back to 1800
 * seconds. It also keeps a lock-guarded listener map and a volatile timestamp of the last
 * full-screen ad shown.
 */
package com.talderex.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.talderex.ad.api.AdApi;
import com.talderex.ad.model.DoubanAd;
import com.talderex.ad.utils.ApiUtils;
import com.talderex.ad.utils.L;
import com.talderex.ad.utils.Utils;

import com.talderex.ad.utils.ImageUtils;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

public class DoubanAdManager {

    private static final String TAG = "DoubanAdManager";

    private AdApi mAdApi;

    private AdDataManager mDataManager;

    private AdConfig mConfig;

    private int mBitmapWidth;
    private int mBitmapHeight;

    private final Map<String, OnShowAdListener> mRelativeAdListeners = new HashMap<String, OnShowAdListener>();

    /**
     * volatile so a time written by updateShowAdTime on one thread is seen by getShowAdTime on
     * another without locking; it reads 0 until the first update.
     */
    private volatile long mShowAdTime;

    private DoubanAdManager() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class lazily and only once, on the first
     * getInstance call, so the singleton is created without explicit locking.
     */
    private static class InstanceHolder {
        private static final DoubanAdManager instance = new DoubanAdManager();
    }

    public static DoubanAdManager getInstance() {
        return InstanceHolder.instance;
    }

    public void init(AdConfig config) {
        L.d(TAG, "init douban ad manager");
        if (config == null) {
            throw new IllegalArgumentException("DoubanAdManager cannot be iniitialized with null config");
        }

        // A second call keeps the first config, so the API client and data manager built from it
        // stay in place.
        if (mConfig == null) {
            // initialize everything only when mConfig is not initialized
            L.d(TAG, "Initialized DoubanAdManager with configuration");
            mConfig = config;
            // initApi runs before the data manager is assigned, so the request methods below can
            // treat a non-null mDataManager as the sign that init has completed.
            initApi(config);
            mDataManager = new AdDataManager(mConfig);
            TaskExecutor.getInstance().setDebug(mConfig.writeLogs);
        } else {
            L.w(TAG, "Try to initalize DoubanAdManager which had already been initialized");
        }
    }

    private void initApi(AdConfig config) {
        Context context = config.context;
        final Point size = Utils.getRealSize(context);
        mBitmapWidth = size.x;
        final int screenHeight = size.y;
        // 图片高度：屏幕高度 得到适合的图片高度
        mBitmapHeight = Math.round(screenHeight * 0.82f);
        mAdApi = new AdApi(config);
        // AdApi takes height first, and it gets the full screen height rather than the 82% bitmap
        // height.
        mAdApi.setHeightWidth(screenHeight, mBitmapWidth);
        mAdApi.setDensityDpi(Utils.getDisplayDensity(context));
        ApiUtils.init(context, config.webviewUa);
    }

    protected AdApi getAdApi() {
        return mAdApi;
    }

    /**
     * @param requestPreload 是否需要请求预加载广告
     * @param requestActualAd 是否需要请求当前广告
     * @param needAdSetting 是否需要请求 app_ads/settings 内容
     * @param adPositions
     * @param listener 未初始化时回调 onRequestAdFailed(-1, -1)
     */
    public void requestAds(boolean requestPreload, boolean requestActualAd, boolean needAdSetting,
                           String adPositions, DoubanAdListener listener) {
        // mDataManager stays null until init, so this check separates the uninitialized path;
        // mConfig.listener is passed along with the caller's listener.
        if (mDataManager != null) {
            mDataManager.getValidAd(requestPreload, requestActualAd, needAdSetting,
                    adPositions, listener, mConfig.listener);
        } else {
            if (listener != null) {
                listener.onRequestAdFailed(-1, -1);
            }
        }
    }

    public void requestPreLoadAd(boolean requestExposeAd, String adPositions) {
        if (mDataManager != null) {
            mDataManager.getPreloadAd(requestExposeAd, adPositions);
        }
    }

    /**
     * Only the data manager is cleared; mConfig stays set, so a later init call is still ignored.
     */
    public void release() {
        if (mDataManager != null) {
            mDataManager.clear();
        }
    }

    public void getBackupAd(DoubanAd backupAd, String currentPosition, DoubanAdListener listener) {
        if (mDataManager != null) {
            mDataManager.getBackupAd(backupAd, currentPosition, listener);
        } else {
            if (listener != null) {
                listener.onRequestAdFailed(-1, -1);
            }
        }
    }

    public void updateExposeAd(DoubanAd backupAd) {
        if (mDataManager != null) {
            mDataManager.updateExposeAd(backupAd);
        }
    }

    public AdConfig getConfig() {
        return mConfig;
    }

    protected int getBitmapWidth() {
        return mBitmapWidth;
    }

    protected int getBitmapHeight() {
        return mBitmapHeight;
    }

    /**
     * 返回 settings 中的 interval，单位：秒
     */
    public int getInterval() {
        if (mDataManager != null) {
            return mDataManager.getInterval();
        } else {
            // 未初始化时取默认值 30 分钟
            return 1800;
        }
    }

    /**
     * 返回 settings 中的 sleep_time，单位：秒
     */
    public int getSleepTime() {
        if (mDataManager != null) {
            return mDataManager.getSleepTime();
        } else {
            // 未初始化时取默认值 30 分钟
            return 1800;
        }
    }

    /**
     * Package-private; returns null before init, which loadScaleBitmap uses to skip scaling.
     */
    Bitmap loadBitmap(String url) {
        if (mDataManager != null) {
            return mDataManager.loadBitmap(url);
        } else {
            return null;
        }
    }

    /**
     * Yields a FileInputStream for the video at url from the data manager, or null before init.
     */
    FileInputStream getVideoPath(String url) {
        if (mDataManager != null) {
            return mDataManager.getVideoPath(url);
        } else {
            return null;
        }
    }

    /**
     * 获取广告的动画文件
     * @param ad 广告对象
     * @return FileInputStream对象，未初始化或读取失败返回null
     */
    public FileInputStream getLottieFile(DoubanAd ad) {
        if (mDataManager != null) {
            return mDataManager.getLottieFile(ad);
        } else {
            return null;
        }
    }

    /**
     * Keeps the listener of the full-screen ad that the activity named parentName shows; AdActivity looks it
     * up by that name, and removes it when it closes.
     */
    synchronized void putRelativeAdListener(String parentName, OnShowAdListener listener) {
        // put replaces any listener already stored under the same parentName; all three map
        // methods synchronize on this manager because HashMap is not thread-safe.
        mRelativeAdListeners.put(parentName, listener);
    }

    public synchronized OnShowAdListener getRelativeAdListener(String parentName) {
        return mRelativeAdListeners.get(parentName);
    }

    public synchronized void removeRelativeAdListener(String parentName) {
        mRelativeAdListeners.remove(parentName);
    }

    /**
     * The ad's bitmap scaled to fit maxWidth x maxHeight; null before init or when it can't be loaded.
     */
    Bitmap loadScaleBitmap(String url, int maxWidth, int maxHeight) {
        Bitmap bitmap = loadBitmap(url);
        if (bitmap == null) {
            return null;
        }
        return ImageUtils.scaleBitmap(bitmap, maxWidth, maxHeight);
    }

    /**
     * When a full-screen ad was last shown, in milliseconds.
     */
    void updateShowAdTime(long time) {
        mShowAdTime = time;
    }

    public long getShowAdTime() {
        return mShowAdTime;
    }
}
