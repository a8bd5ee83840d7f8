/*
 * Bridges the callbacks of a splash ad SDK to the splash screen. The constructor creates the SDK's
 * SplashAD with a fetch timeout of 3000, and request preloads the ad and fetches it into the given
 * container. The callbacks then route results: a failure calls SplashAdUtils.thirdSdkFallback with
 * a code_message string, and presentation and load show the ad. Ticks update the skip control, and
 * exposure reports the ad's monitor URLs with the boot type applied. gdtClicked links the click
 * and dismiss callbacks.
 */
package com.talderex.radio.ui.fragment.ad;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.talderex.ad.model.DoubanAd;
import com.talderex.radio.utils.LogUtils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

class GdtListener implements SplashADListener {
    private boolean gdtClicked = false;

    private SplashFragment activity;
    private final DoubanAd doubanAd;
    private final SplashAdUtils splashAdUtils;
    private final boolean isSplashResume;
    private final SplashAD gdtAD;
    private final FrameLayout gdtView;
    private final static int GDT_TIMEOUT = 3000;

    public GdtListener(SplashFragment activity, DoubanAd doubanAd,
                       SplashAdUtils splashAdUtils, boolean isSplashResume, FrameLayout gdtView) {
        this.activity = activity;
        this.doubanAd = doubanAd;
        this.splashAdUtils = splashAdUtils;
        this.isSplashResume = isSplashResume;
        gdtAD = new SplashAD(activity.getActivity(), doubanAd.thirdSdkPosId, this, GDT_TIMEOUT);
        this.gdtView = gdtView;
    }

    public void request() {
        gdtAD.preLoad();
        gdtAD.fetchAndShowIn(gdtView);
    }

    @Override
    public void onADDismissed() {
        LogUtils.d("SplashAdUtils", "gdt onADDismissed");
        // A click already closed the splash in onADClicked, so this later dismissal skips a second
        // close.
        if (!gdtClicked) {
            activity.closeSplash();
        }
    }

    @Override
    public void onNoAD(AdError err) {
        final String errMsg = err.getErrorCode() + "_" + err.getErrorMsg();
        // Comparing against the main looper's thread keeps thirdSdkFallback on the main thread.
        // When the SDK calls back from another thread, the call is posted to the main looper
        // instead.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            splashAdUtils.thirdSdkFallback(errMsg);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    splashAdUtils.thirdSdkFallback(errMsg);
                }
            });
        }
    }

    @Override
    public void onADPresent() {
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            splashAdUtils.showThirdAd();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    splashAdUtils.showThirdAd();
                }
            });
        }
    }

    @Override
    public void onADClicked() {
        String adClickedUrl = "";
        if (gdtAD.getExt() != null) {
            Object clickUrl = gdtAD.getExt().get("clickUrl");
            // clickUrl from the SDK's ext map is cast to String. Without an ext map, an empty URL
            // is reported.
            adClickedUrl = (String) clickUrl;
        }

        LogUtils.d("SplashAdUtils", "gdt onAdClicked=" + adClickedUrl);
        splashAdUtils.doReportAdClick(adClickedUrl);
        gdtClicked = true;
        activity.closeSplash();
    }

    @Override
    public void onADTick(long l) {
        splashAdUtils.updateSkip(l);
    }

    @Override
    public void onADExposure() {
        // An exposure that arrives after the host activity has started finishing reports nothing.
        if (activity.getActivity().isFinishing()) {
            return;
        }
        LogUtils.d("SplashAdUtils", "gdt onADExposure");
        List<String> impress = SplashAdUtils.replaceBootType(doubanAd.monitorUrls, isSplashResume);
        AdUtils.reportAdUrls(impress);
    }

    @Override
    public void onADLoaded(long l) {
        LogUtils.d("SplashAdUtils", "gdt onADLoaded l=" + l);
        // Once SplashAdUtils reports the splash as finished, a late load no longer shows the ad
        // view.
        if(splashAdUtils.isFinished()) {
            return;
        }
        activity.showGdt();
    }
}
