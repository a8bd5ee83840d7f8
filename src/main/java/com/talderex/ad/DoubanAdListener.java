package com.talderex.ad;

import com.talderex.ad.model.DoubanAd;

import java.util.List;

/**
 * Callbacks of a splash ad, from the request (DoubanAdManager.requestAds) to the end of its display (AdView).
 * All run on the main thread.
 */
public interface DoubanAdListener {

    /**
     * @param ad           the ad to show
     * @param backUpAdInfo the backup ad, if the request gave one
     * @param backUpAdId   id of the backup ad
     * @param adShowType   how the ad was found (AdDataManager's current load type)
     */
    void onRequestAdSuccess(DoubanAd ad, DoubanAd backUpAdInfo, String backUpAdId, int adShowType);

    /**
     * @param errorCode 0 no ad, 1 preloaded ad not on disk, 5 timed out with no backup, -1 not initialised or
     *                  failed
     */
    void onRequestAdFailed(int errorCode, int adShowType);

    void onLoadAdSuccess();

    void onLoadAdFailed(String url, boolean isVideo, int errorType, String errorMsg);

    /**
     * The image or video of the ad is ready, with its size in pixels.
     *
     * @return false to stop the display
     */
    boolean onResourceLoaded(int width, int height);

    void onAdExposureMoniter(List<String> exposureMonitors);

    void onAdDismissed(boolean isSkip);

    void onAdTick(long millisUntilFinished);
}
