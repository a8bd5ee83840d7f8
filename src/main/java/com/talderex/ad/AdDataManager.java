/*
 * Fetches splash ads from the ad API, picks which ad to show, and keeps a disk-cached list of
 * preloaded ads whose image, video and lottie files are downloaded ahead of time. The public entry
 * points run their work through TaskExecutor, and results reach the caller's DoubanAdListener
 * through posts to a main-thread Handler. The list is stored as JSON under "douban_ads" via
 * FileCache; each request re-reads it, merges it with the server's answer and rewrites it, and
 * exposure marks written into it tell later requests which ads were shown. Image and video ads
 * count as available when diskCacheHit finds their files, while third-party SDK ads pass through
 * without files.
 */
package com.talderex.ad;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talderex.ad.api.JsonUtils;
import com.talderex.ad.model.DoubanAd;
import com.talderex.ad.model.DoubanAdLists;
import com.talderex.ad.model.DoubanAds;
import com.talderex.ad.model.PreloadAd;
import com.talderex.ad.utils.ApiUtils;
import com.talderex.ad.utils.FileCache;
import com.talderex.ad.utils.L;
import com.talderex.ad.utils.Utils;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

class AdDataManager {
    private final AdImageLoader mImageLoader;
    private final AdVideoLoader mVideoLoader;
    private Handler mUiHandler;
    private final AdConfig mConfig;
    private final FileCache mFileCache;
    /**
     * The ad most recently passed to postSuccess, unless it is a GDT ad; requestAd clears it at
     * the start and uses it at the end to mark that ad exposed in the cached list.
     */
    private DoubanAd mExposeAd;
    /**
     * List read from disk by the latest requestAd; getBackupAd searches it for backup ads, so it
     * stays null until requestAd has run.
     */
    private List<DoubanAd> cacheAds;
    /**
     * Written from worker threads and read when a callback is posted, so a callback sees the
     * value at post time, not at delivery time.
     */
    private volatile int mCurrentLoadAdType = -1; // 当前返回广告类型 0 - 预加载 1 - 有填充 2 - 降级

    private static final String TAG = AdDataManager.class.getSimpleName();

    /**
     * 100 MiB limit passed to the FileCache that both loaders share.
     */
    private static final int DEFAULT_CACHE_SIZE = 100 * 1024 * 1024;
    /**
     * Starting values for mIntervalTime and mSleepTime, kept until getValidAd receives a response
     * with a positive interval or sleepTime.
     */
    private final int DEFAULT_INTERVAL = 1800;
    private final int DEFAULT_SLEEP_TIME = 3600;

    private int mIntervalTime = DEFAULT_INTERVAL;
    private int mSleepTime = DEFAULT_SLEEP_TIME;

    public AdDataManager(AdConfig config) {
        mConfig = config;
        mFileCache = new FileCache(config.context, DEFAULT_CACHE_SIZE);
        mImageLoader = new AdImageLoader(mFileCache, config);
        mVideoLoader = new AdVideoLoader(mFileCache, config);
        // Bound to the main looper, so every listener callback posted by postSuccess and
        // postFailed runs on the UI thread.
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 请求新补充广告
     *
     * @param requestPreload 是否请求预加载广告
     */
    private DoubanAds requestAd(boolean requestPreload,
                                boolean hasGdtPermission,
                                boolean blockFullScreen,
                                long timeout,
                                String adType,
                                DoubanAdListener listener,
                                OnRequesAdDurationListener l) throws Exception {
        // Cleared first so the exposure update at the end can only mark an ad delivered by this
        // request.
        mExposeAd = null;
        long mRequestApiBegin = System.currentTimeMillis();
        // Replaces the field with fresh disk data; getBackupAd later searches this same list.
        cacheAds = loadAdFromCache();
        // Only cached ads that are ready to show (third-party SDK ads, or ads with all files on
        // disk) are reported to the server as preload ids.
        List<DoubanAd> mShowAd = getShowedAd(cacheAds);
        String preloadIds = getPreloadIds(mShowAd);
        long apiBegin = System.currentTimeMillis();
        DoubanAds ads = DoubanAdManager.getInstance().getAdApi()
                .requestSplashShow(preloadIds, hasGdtPermission, blockFullScreen, adType);
        long apiDuration = System.currentTimeMillis() - apiBegin;
        // Code 0 means the API returned nothing usable; the exposure update and optional preload
        // below still run.
        if (ads == null || ads.isEmpty()) {
            postFailed(0, listener);
        } else {
            // Case one: the server chose an already preloaded ad, which must be among the ready
            // cached ads or the request fails with code 1; no download happens, so the resource
            // time is recorded as 0.
            if (!TextUtils.isEmpty(ads.preLoadAdId)) {
                L.d(TAG, "load preload_ad, " + ads.preLoadAdId);
                mCurrentLoadAdType = 0;
                DoubanAd ad = loadLocalAdId(ads.preLoadAdId, mShowAd);
                if (ad == null) {
                    postFailed(1, listener);
                } else {
                    loadLocalAd(ad, listener);
                }
                long duration = System.currentTimeMillis() - mRequestApiBegin;
                recordDuration(duration, apiDuration, 0, ads.preLoadAdId, l);
            } else if (ads.adInfo != null && !TextUtils.isEmpty(ads.adInfo.id)) {
                // The backup ad is fetched in a thread that is never joined, so its files may
                // already be on disk if getBackupAd is called later; a null thread means they
                // already are.
                if (ads.backupAdInfo != null) {
                    Thread backupAdThread = downloadAdContentInThread(ads.backupAdInfo, false, -1, -1, -1, null);
                    if (backupAdThread != null)
                        backupAdThread.start();
                }

                // Third-party SDK ads need no local files and go straight to the listener together
                // with the backup ad and backup id.
                if (ads.adInfo.isThirdSdkAd()) {
                    L.d(TAG, "load " + ads.adInfo.adtype + " ad");
                    mCurrentLoadAdType = 1;
                    postSuccess(ads.adInfo, ads.backupAdInfo, ads.backupAdId, listener);
                    long duration = System.currentTimeMillis() - mRequestApiBegin;
                    recordDuration(duration, apiDuration, 0, ads.adInfo.id, l);
                } else {
                    long resBegin = System.currentTimeMillis();
                    // Case three: download the new ad's files and wait at most timeout ms
                    // (mConfig.requestTimeout, 1000 by default) for the thread to finish.
                    Thread downloadAdThread = downloadAdContentInThread(ads.adInfo, true,
                            mRequestApiBegin, resBegin, apiDuration, l);
                    if (downloadAdThread != null) {
                        downloadAdThread.start();
                        downloadAdThread.join(timeout);
                    }
                    // The disk check decides, whether or not the thread finished: with a 1000 ms
                    // timeout and a 1500 ms download the check fails, so the backup id is tried as
                    // type 2 while the download thread keeps running and still records its
                    // duration when it ends.
                    if (diskCacheHit(ads.adInfo)) {
                        L.d(TAG, "load new ad success, " + ads.adInfo.id);
                        mCurrentLoadAdType = 1;
                        loadLocalAd(ads.adInfo, listener);
                    } else {
                        L.w(TAG, "load new ad timeout, load backup ad, " + ads.backupAdId);
                        mCurrentLoadAdType = 2;
                        DoubanAd ad = loadLocalAdId(ads.backupAdId, mShowAd);
                        if (ad != null) {
                            loadLocalAd(ad, listener);
                        } else {
                            // Code 5 when neither the new ad nor the backup ad is ready on disk.
                            postFailed(5, listener);
                        }
                    }
                }
            }
        }
        // needSave is true only if mExposeAd's id was found in the freshly loaded cacheAds.
        boolean needSave = updatePreloads(mExposeAd, cacheAds);
        // The ids sent for preloading are rebuilt from cacheAds after the exposure update, so they
        // carry the new isExposed and exposedTime values; without a preload, the list is saved
        // only when something was marked.
        if (requestPreload) {
            String ids = getPreloadIds(getShowedAd(cacheAds));
            doRequestPreload(ids, hasGdtPermission, adType);
        } else if (needSave) {
            savePreloadAds(cacheAds);
        }
        // Handed to getValidAd's success callback, which reads interval and sleepTime from it.
        return ads;
    }

    /**
     * 在子线程中下载广告内容，已缓存时不创建线程
     */
    private Thread downloadAdContentInThread(final DoubanAd adInfo,
                                             final boolean withRecordDuration,
                                             final long start,
                                             final long resStart,
                                             final long apiDuration,
                                             final OnRequesAdDurationListener l) {

        // Returns null when the ad is already on disk; in that case the ad is flagged isFromLocal
        // and the duration is recorded at once with a near-zero resource time, so callers must
        // null-check before start().
        Thread downloadAdThread = null;
        if (!diskCacheHit(adInfo)) {
            // Set when the thread is created, also for the backup-ad download started by
            // requestAd.
            mCurrentLoadAdType = 1;
            downloadAdThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadLatestAd(adInfo);
                        if (withRecordDuration) {
                            long resDuration = System.currentTimeMillis() - resStart;
                            long duration = System.currentTimeMillis() - start;
                            recordDuration(duration, apiDuration, resDuration, adInfo.id, l);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            adInfo.isFromLocal = true;
            if (withRecordDuration) {
                long resDuration = System.currentTimeMillis() - resStart;
                long duration = System.currentTimeMillis() - start;
                recordDuration(duration, apiDuration, resDuration, adInfo.id, l);
            }
        }
        return downloadAdThread;
    }

    /**
     * 得到广告请求参数
     *
     * @param ads 当前展示的广告
     * @return 请求参数
     */
    private String getPreloadIds(List<DoubanAd> ads) {
        // A null input gives a null result, passed on unchanged to the API call. Otherwise each ad
        // is reduced to a PreloadAd with id, timeSpan, exposure fields and type, duplicates are
        // dropped through PreloadAd's equals, and the list is serialized to JSON.
        String preloadIds = null;
        if (ads != null) {
            List<PreloadAd> result = new ArrayList<PreloadAd>();
            int size = ads.size();
            for (int i = 0; i < size; i++) {
                PreloadAd ad = new PreloadAd();
                DoubanAd doubanAd = ads.get(i);
                ad.id = doubanAd.id;
                ad.timeSpan = doubanAd.timeSpan;
                ad.isExposed = doubanAd.isExposed;
                ad.exposedTime = doubanAd.exposedTime;
                ad.adType = doubanAd.adtype;
                if (!result.contains(ad)) {
                    result.add(ad);
                }
            }
            // The TypeToken supplies the generic element type that Gson's toJson needs for the
            // list.
            Type type = new TypeToken<List<PreloadAd>>() {

            }.getType();
            preloadIds = JsonUtils.getGson().toJson(result, type);
            L.d(TAG, "preloadIds=" + preloadIds);
        }
        return preloadIds;
    }

    /**
     * 更新广告曝出信息
     */
    public void updateExposeAd(final DoubanAd doubanAd) {
        // On a worker thread: load the cached list, add the ad if no equal entry exists, mark
        // every entry with its id as exposed and save only if a mark was made; when the ad is
        // newly added, the caller's own object is marked too.
        TaskExecutor.getInstance().execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                List<DoubanAd> ads = loadAdFromCache();
                if (ads == null) {
                    ads = new ArrayList<DoubanAd>();
                }
                if (!ads.contains(doubanAd)) {
                    ads.add(doubanAd);
                }
                if (updatePreloads(doubanAd, ads)) {
                    savePreloadAds(ads);
                }
                return null;
            }
        }, new TaskExecutor.TaskCallback<Void>() {
            @Override
            public void onTaskSuccess(Void data, Bundle args, Object tag) {

            }

            @Override
            public void onTaskFailure(Throwable e, Bundle args) {
            }
        }, this);
    }

    /**
     * 根据广告曝出列表更新广告信息
     */
    private boolean updatePreloads(DoubanAd success, List<DoubanAd> preloads) {
        // Every entry with a matching id is marked, not just the first; exposedTime is Unix
        // seconds as a string, so 1234567 ms becomes "1234". A null or empty id marks nothing and
        // returns false.
        boolean exposed = false;
        if (success != null && !TextUtils.isEmpty(success.id)) {
            if (preloads != null) {
                for (DoubanAd ad : preloads) {
                    if (TextUtils.equals(ad.id, success.id)) {
                        ad.isExposed = 1;
                        ad.exposedTime = String.valueOf(System.currentTimeMillis() / 1000);
                        exposed = true;
                    }
                }
            }
        }
        return exposed;
    }

    /**
     * 保存预加载广告
     */
    private void savePreloadAds(List<DoubanAd> preloads) {
        // Replaces the whole "douban_ads" entry with the given list; a null list leaves the stored
        // entry unchanged.
        if (preloads != null) {
            DoubanAdLists lists = new DoubanAdLists();
            lists.ads = preloads;
            FileCache.set(mConfig.context, "douban_ads",
                    JsonUtils.getGson().toJson(lists));
        }
    }

    /**
     * 记录请求广告耗时
     */
    private void recordDuration(long duration,
                                long apiDuration,
                                long resDuration,
                                String adId,
                                OnRequesAdDurationListener l) {
        // Durations are milliseconds from System.currentTimeMillis; the listener runs on the
        // calling thread, which may be a download thread rather than the UI thread.
        if (l != null) {
            l.onRequestDuration(duration, apiDuration, resDuration, adId);
        }
        L.d(TAG, "request duration, duration=" + duration
                + ", api duration=" + apiDuration
                + ", res duration=" + resDuration
                + ", ad id=" + adId);
    }

    /**
     * 请求预加载广告
     *
     * @param hasGdtPermission 是否有gdt权限
     */
    private List<DoubanAd> doRequestPreload(String preloadIds, boolean hasGdtPermission, String adType) {
        // Builds the new cache in order: cached ads named in the server's preloadIds, in the
        // server's order, followed by new ads from the response that are not already present.
        // Cached entries named by neither are dropped. The merged list is saved, its downloads are
        // started, and it is returned; any exception yields null.
        try {
            DoubanAdLists lists = DoubanAdManager.getInstance().getAdApi()
                    .requestSplashPreload(preloadIds, hasGdtPermission, false, adType);
            if (lists != null) {
                List<DoubanAd> preload = new ArrayList<DoubanAd>();
                List<DoubanAd> localAd = loadAdFromCache();
                if (localAd != null && lists.preloadIds != null) {
                    for (String id : lists.preloadIds) {
                        for (DoubanAd ad : localAd) {
                            if (TextUtils.equals(ad.id, id) && !preload.contains(ad)) {
                                preload.add(ad);
                                // Stops at the first cached ad with this id, so duplicate cached
                                // entries are not all carried over.
                                break;
                            }
                        }
                    }
                }
                if (lists.ads != null) {
                    for (DoubanAd ad : lists.ads) {
                        if (!preload.contains(ad)) {
                            preload.add(ad);
                        }
                    }
                }
                // The rest of the response object is kept, so the saved JSON is the server's
                // answer with its ads replaced by the merged list.
                lists.ads = preload;
                FileCache.set(mConfig.context, "douban_ads",
                        JsonUtils.getGson().toJson(lists));
                downloadImageAndVideo(lists.ads);
                return lists.ads;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 下载最新广告
     */
    private void downloadLatestAd(DoubanAd adInfo) {
        // Wraps the single ad in a list so it goes through the same download rules, including the
        // Wi-Fi check for video.
        L.d(TAG, "load new ad, " + adInfo.id);
        List<DoubanAd> ads = new ArrayList<DoubanAd>();
        ads.add(adInfo);
        downloadImageAndVideo(ads);
    }

    /**
     * 从本地缓存中加载广告
     */
    DoubanAd loadLocalAdId(final String id, List<DoubanAd> lists) {
        // Linear search by id; the first match is flagged isFromLocal, which changes the shared
        // cached object. A null id matches an entry whose id is also null, since TextUtils.equals
        // treats two nulls as equal.
        if (lists != null) {
            for (DoubanAd ad : lists) {
                if (TextUtils.equals(ad.id, id)) {
                    ad.isFromLocal = true;
                    return ad;
                }
            }
        }
        return null;
    }

    /**
     * 从本地缓存加载广告
     *
     * @param adInfo 广告信息
     */
    private void loadLocalAd(final DoubanAd adInfo,
                             final DoubanAdListener listener) {
        // Video and SDK ads succeed without loading anything here; an image ad succeeds only if
        // its first content URL decodes to a Bitmap, and otherwise fails with code 4.
        if (isVideoAd(adInfo)) {
            Utils.dumpDoubanAd(TAG, "video ad is matched", adInfo);
            postSuccess(adInfo, null, null, listener);
        } else if (adInfo.isThirdSdkAd()) {
            postSuccess(adInfo, null, null, listener);
        } else {
            String source = adInfo.contentUrls.get(0);
            Bitmap bitmap = loadBitmap(source);
            if (bitmap != null) {
                Utils.dumpDoubanAd(TAG, "image ad is matched", adInfo);
                postSuccess(adInfo, null, null, listener);
            } else {
                postFailed(4, listener);
            }
        }
    }

    /**
     * 从缓存中加载广告列表
     */
    private List<DoubanAd> loadAdFromCache() {
        // Returns null when the entry is missing or empty or its JSON cannot be parsed; callers
        // treat null as having no cache.
        List<DoubanAd> ads = null;
        try {
            String splash_preload_split = FileCache.getString(mConfig.context,
                    "douban_ads");
            if (!TextUtils.isEmpty(splash_preload_split)) {
                DoubanAdLists lists = JsonUtils.getGson().fromJson(new StringReader(splash_preload_split), DoubanAdLists.class);
                if (lists != null) {
                    ads = lists.ads;
                }
            }
        } catch (JsonIOException e) {
        } catch (JsonSyntaxException e) {
        }
        return ads;
    }

    /**
     * 得到当前展示的广告列表
     *
     * @param cacheAds 缓存的广告列表
     * @return 展示的广告列表
     */
    private List<DoubanAd> getShowedAd(List<DoubanAd> cacheAds) {
        // Returns null rather than an empty list when nothing qualifies, e.g. a cache of two image
        // ads with missing files gives null, and getPreloadIds then yields null as well.
        List<DoubanAd> result = null;
        if (cacheAds != null) {
            if (cacheAds != null) {
                for (DoubanAd ad : cacheAds) {
                    if (ad.isThirdSdkAd() || diskCacheHit(ad)) {
                        if (result == null) {
                            result = new ArrayList<DoubanAd>();
                        }
                        result.add(ad);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取有效广告成功，回调给上游
     */
    private void postSuccess(final DoubanAd validAd, final DoubanAd backUpAdInfo,
                             final String backUpdAdId, final DoubanAdListener listener) {
        L.d(TAG, "get valid ad success, Ad{id=%1$s}",
                validAd.id);
        // GDT ads are not recorded in mExposeAd, so requestAd never marks them exposed.
        if (!validAd.isGdtAd()) {
            mExposeAd = validAd;
        }
        final int loadAdType = mCurrentLoadAdType;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null listener is allowed and checked only at delivery.
                if (listener != null) {
                    listener.onRequestAdSuccess(validAd, backUpAdInfo, backUpdAdId, loadAdType);
                }
            }
        });
    }

    /**
     * 获取有效广告失败，回调给上游
     */
    private void postFailed(final int errorCode, final DoubanAdListener listener) {
        // Codes used in this class: 0 empty response, 1 preload or backup ad not found, 4 image
        // not decodable, 5 new ad not ready, -1 any other failure.
        Utils.dumpErrorCode(TAG, "get valid Ad Failed", errorCode);
        final int loadAdType = mCurrentLoadAdType;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRequestAdFailed(errorCode, loadAdType);
                }
            }
        });
    }

    /**
     * 预请求有效广告
     *
     * @param requestPreload   请求新补充广告
     * @param hasGdtPermission 是否有gdt权限
     */
    public void getValidAd(final boolean requestPreload,
                           final boolean hasGdtPermission,
                           final boolean blockFullScreen,
                           final String adType,
                           final DoubanAdListener listener,
                           final OnRequesAdDurationListener l) {
        // requestAd reports its outcome itself through postSuccess or postFailed; these callbacks
        // only store interval and sleep time, or report an exception that requestAd threw.
        TaskExecutor.getInstance().execute(new Callable<DoubanAds>() {
            @Override
            public DoubanAds call() throws Exception {
                return requestAd(requestPreload, hasGdtPermission, blockFullScreen,
                        mConfig.requestTimeout, adType, listener, l);
            }
        }, new TaskExecutor.TaskCallback<DoubanAds>() {
            @Override
            public void onTaskSuccess(DoubanAds doubanAds, Bundle args, Object tag) {
                if (doubanAds != null) {
                    L.d(TAG, "ad interval=" + doubanAds.interval + ", sleep_time=" + doubanAds.sleepTime);
                    // Zero or negative values keep the previous interval and sleep time.
                    if (doubanAds.interval > 0) {
                        mIntervalTime = doubanAds.interval;
                    }
                    if (doubanAds.sleepTime > 0) {
                        mSleepTime = doubanAds.sleepTime;
                    }
                }
            }

            @Override
            public void onTaskFailure(Throwable e, Bundle args) {
                L.e(TAG, e);
                int error = -1;
                // A TimeoutException gets code 5, the same code as a download that did not finish
                // in time; any other error gives -1.
                if (e instanceof TimeoutException) {
                    error = 5;
                }
                postFailed(error, listener);
            }
        }, this);
    }

    /**
     * 获取降级广告
     *
     * @param adInfo 兜底广告
     * @param backUpAdId 降级广告id
     * @param listener 降级广告加载回调
     */
    public void getBackupAd(final DoubanAd adInfo, final String backUpAdId, final DoubanAdListener listener){
        // Set before the task starts, so any callback from this task reports type 2.
        mCurrentLoadAdType = 2;
        TaskExecutor.getInstance().execute(new Callable<DoubanAd>() {
            @Override
            public DoubanAd call() throws Exception {
                DoubanAd ad = null;
                // Prefers the given backup ad when its files are on disk; otherwise looks up
                // backUpAdId among the ready ads in cacheAds from the last requestAd.
                if (adInfo != null && diskCacheHit(adInfo)) {
                    ad = adInfo;
                }else {
                    ad = loadLocalAdId(backUpAdId, getShowedAd(cacheAds));
                }
                if (ad == null) {
                    postFailed(1, listener);
                } else {
                    loadLocalAd(ad, listener);
                }
                return ad;
            }
        }, new TaskExecutor.TaskCallback<DoubanAd>() {
            @Override
            public void onTaskSuccess(DoubanAd ad, Bundle args, Object tag) {

            }

            @Override
            public void onTaskFailure(Throwable e, Bundle args) {
                postFailed(-1, listener);
            }
        }, this);
    }

    /**
     * 请求预加载广告
     *
     * @param hasGdtPermission 是否有gdt权限
     * @param adType           广告类型
     */
    public void getPreloadAd(final boolean hasGdtPermission, final String adType) {
        TaskExecutor.getInstance().execute(new Callable<List<DoubanAd>>() {
            @Override
            public List<DoubanAd> call() throws Exception {
                // This local list shadows the field, so a preload started here leaves cacheAds
                // unchanged for getBackupAd.
                List<DoubanAd> cacheAds = loadAdFromCache();
                List<DoubanAd> mShowAd = getShowedAd(cacheAds);
                String preloadIds = getPreloadIds(mShowAd);
                return doRequestPreload(preloadIds, hasGdtPermission, adType);
            }
        }, new TaskExecutor.TaskCallback<List<DoubanAd>>() {
            @Override
            public void onTaskSuccess(List<DoubanAd> data, Bundle args, Object tag) {

            }

            @Override
            public void onTaskFailure(Throwable e, Bundle args) {
                L.e(TAG, e);
            }
        }, this);

    }

    /**
     * Removing the Handler's pending posts drops queued listener callbacks; tasks still running
     * may post again afterwards.
     */
    public void clear() {
        mImageLoader.clear();
        mVideoLoader.clear();
        mUiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * An ad with a video URL is judged by the video alone, even if it also has images. An image ad
     * needs every content URL on disk plus its lottie file when it has one; an ad with neither
     * video nor images returns false.
     */
    private boolean diskCacheHit(DoubanAd ad) {
        if (isVideoAd(ad)) {
            return mVideoLoader.hasVideoLoaded(ad.videoUrl);
        }
        if (isImageAd(ad)) {
            for (String source : ad.contentUrls) {
                if (!mImageLoader.hasImageDownloaded(source)) {
                    return false;
                }
                if (ad.hasLottie() && !mImageLoader.hasFile(ad.clickButton.lottieUrl)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Video is downloaded only on Wi-Fi, so on mobile data a video ad stays missing and adds 0 to
     * count; lottie downloads are never counted.
     */
    private void downloadImageAndVideo(List<DoubanAd> adList) {
        L.d(TAG, "downloadImageAndVideo");
        if (adList != null) {
            int count = 0;
            for (DoubanAd ad : adList) {
                int createCount = 0;
                if (!diskCacheHit(ad)) {
                    if (!TextUtils.isEmpty(ad.videoUrl)) {
                        createCount = downloadVideo(ad.videoUrl);
                        if (createCount > 0) {
                            L.d(TAG, "download res, ad id=" + ad.id + ", url=" + ad.videoUrl);
                        }
                    } else if (ad.contentUrls != null) {
                        createCount = downloadAdImages(ad.contentUrls);
                        if (createCount > 0) {
                            L.d(TAG, "download res, ad id=" + ad.id + ", url=" + ad.contentUrls.get(0));
                        }
                        if (ad.hasLottie() && !mImageLoader.hasFile(ad.clickButton.lottieUrl)) {
                            L.d(TAG, "download lottie, url=" + ad.clickButton.lottieUrl);
                            mImageLoader.downloadFile(ad.clickButton.lottieUrl);
                        }
                    }
                }
                count += createCount;
            }
            if (count > 0) {
                L.d(TAG, "refresh images and video, count=" + count);
            }
        }
    }

    /**
     * Counts only URLs that were not yet on disk, e.g. three URLs with one already downloaded
     * gives 2.
     */
    private int downloadAdImages(List<String> urls) {
        int count = 0;
        for (String source : urls) {
            if (!mImageLoader.hasImageDownloaded(source)) {
                mImageLoader.downloadImage(source);
                count++;
            }
        }
        return count;
    }

    private int downloadVideo(String videoUrl) {
        // Requires ApiUtils.getNetworkDetailType to return exactly "wifi"; any other value skips
        // the download and returns 0.
        if (!mVideoLoader.hasVideoLoaded(videoUrl) &&
                TextUtils.equals(ApiUtils.getNetworkDetailType(mConfig.context), "wifi")) {
            mVideoLoader.downloadVideo(videoUrl);
            return 1;
        }
        return 0;
    }

    private boolean isImageAd(DoubanAd ad) {
        return ad.contentUrls != null && ad.contentUrls.size() > 0;
    }

    private boolean isVideoAd(DoubanAd ad) {
        return !TextUtils.isEmpty(ad.videoUrl);
    }

    public Bitmap loadBitmap(String source) {
        return mImageLoader.loadBitmap(source);
    }

    public FileInputStream getVideoPath(String videoUrl) {
        return mVideoLoader.getVideoPath(videoUrl);
    }

    public FileInputStream getLottieFile(DoubanAd ad) {
        // Returns null for ads without a lottie button.
        if (ad.hasLottie()) {
            return mImageLoader.loadFilePath(ad.clickButton.lottieUrl);
        }
        return null;
    }

    /**
     * 1800 until getValidAd stores a positive interval from the server.
     */
    public int getInterval() {
        return mIntervalTime;
    }

    /**
     * 3600 until getValidAd stores a positive sleepTime from the server.
     */
    public int getSleepTime() {
        return mSleepTime;
    }
}
