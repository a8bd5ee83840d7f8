/*
 * Loads a splash ad into the given SplashView and routes its load, dismiss, show and click
 * callbacks to SplashFragment and SplashAdUtils. request() starts the load. Each load-listener
 * callback first clears the shared handler, then does nothing if SplashAdUtils reports the splash
 * as finished. The display listener is attached only after a successful load. A failed load sets a
 * flag so that a later dismiss does not close the splash, which leaves thirdSdkFallback in charge.
 */
package com.talderex.radio.ui.fragment.ad;

import android.os.Handler;

import com.talderex.ad.model.DoubanAd;
import com.talderex.radio.R;
import com.talderex.radio.utils.LogUtils;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.splash.SplashAdDisplayListener;
import com.huawei.hms.ads.splash.SplashView;

class HwListener {
    /**
     * Set on the first click and never reset; read through isHwClicked().
     */
    private boolean mHwClicked = false;
    private final Handler adHandler;

    private SplashFragment activity;
    private final SplashView hwView;
    private final DoubanAd doubanAd;
    private final SplashAdUtils splashAdUtils;
    private final boolean isSplashResume;

    /**
     * Once true, onAdDismissed no longer closes the splash.
     */
    private boolean mIsHwFailed = false;

    public HwListener(SplashFragment fragment, Handler handler, DoubanAd dad,
                      SplashAdUtils utils, boolean mark, SplashView view) {
        activity = fragment;
        adHandler = handler;
        doubanAd = dad;
        splashAdUtils = utils;
        isSplashResume = mark;
        hwView = view;
    }

    public void request() {
        hwView.setLogoResId(R.drawable.ic_logo);
        hwView.setAudioFocusType(2);
        AdParam adParam = new AdParam.Builder().build();
        hwView.load(doubanAd.thirdSdkPosId, 1, adParam, hwAdLoadListener);
    }

    private SplashView.SplashAdLoadListener hwAdLoadListener = new SplashView.SplashAdLoadListener() {
        @Override
        public void onAdLoaded() {
            // A null token removes every pending callback and message on the shared handler,
            // including work posted there by other code.
            adHandler.removeCallbacksAndMessages(null);
            if (splashAdUtils.isFinished()) {
                return;
            }

            LogUtils.d("SplashAdUtils", "hw onAdLoaded");
            activity.showHW();
            // Registered only here, so show and click reporting happen only for an ad that
            // actually loaded.
            hwView.setAdDisplayListener(hwDisplayListener);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            adHandler.removeCallbacksAndMessages(null);
            if (splashAdUtils.isFinished()) {
                return;
            }

            LogUtils.d("SplashAdUtils", "hw onAdFailedToLoad, error code=" + errorCode);
            mIsHwFailed = true;
            // The numeric error code is passed as text; for example, code 3 becomes "3".
            splashAdUtils.thirdSdkFallback(String.valueOf(errorCode));
        }

        @Override
        public void onAdDismissed() {
            adHandler.removeCallbacksAndMessages(null);
            if (splashAdUtils.isFinished()) {
                return;
            }

            LogUtils.d("SplashAdUtils", "hw onAdDismissed, isFailed=" + mIsHwFailed);
            if (!mIsHwFailed) {
                activity.closeSplash();
            }
        }
    };

    private SplashAdDisplayListener hwDisplayListener = new SplashAdDisplayListener() {
        @Override
        public void onAdShowed() {
            AdUtils.reportAdUrls(SplashAdUtils.replaceBootType(doubanAd.monitorUrls, isSplashResume));
            splashAdUtils.showThirdAd();
        }

        @Override
        public void onAdClick() {
            mHwClicked = true;
            LogUtils.d("SplashAdUtils", "hw onAdClick");
            splashAdUtils.doReportAdClick(null);
        }
    };

    public boolean isHwClicked() {
        return mHwClicked;
    }
}
