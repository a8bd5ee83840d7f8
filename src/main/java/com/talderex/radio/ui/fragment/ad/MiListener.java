/*
 * Requests a splash ad from a system ad service, reached by binding with an explicit action and
 * package, and reports the outcome to SplashAdUtils. request() binds to the service. Once
 * connected, the binder is wrapped as ISystemSplashAdService and asked for an ad, passing a fixed
 * package name and the IAdListener stub below. Each stub callback is ignored if the splash has
 * already finished; otherwise it posts its work to the UI thread. A load shows the third-party ad,
 * reports monitor URLs and closes the splash. An error, a RemoteException or a disconnect goes to
 * thirdSdkFallback(null). cancel() and release() swallow any exception.
 */
package com.talderex.radio.ui.fragment.ad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.talderex.ad.model.DoubanAd;
import com.talderex.radio.ui.WelcomeActivity;
import com.talderex.radio.utils.LogUtils;
import com.miui.systemAdSolution.splashAd.IAdListener;
import com.miui.systemAdSolution.splashAd.ISystemSplashAdService;

class MiListener {
    /**
     * Cast from the fragment's host activity in the constructor, so the fragment must be attached
     * to a WelcomeActivity when this object is built.
     */
    private WelcomeActivity activity;
    /**
     * Stays null until request(); release() skips unbinding while it is null.
     */
    private ServiceConnection mConnection = null;
    private static final String PACKAGE_NAME = "com.talderex.frodo";

    private final DoubanAd doubanAd;
    private final SplashAdUtils splashAdUtils;
    private final boolean isSplashResume;

    /**
     * Null until onServiceConnected runs; cancel() does nothing before then.
     */
    private ISystemSplashAdService splashAdService;

    public MiListener(SplashFragment fragment, DoubanAd dad, SplashAdUtils utils, boolean mark) {
        activity = (WelcomeActivity) fragment.getActivity();
        doubanAd = dad;
        splashAdUtils = utils;
        isSplashResume = mark;
    }

    public void request() {
        Intent intent = new Intent();
        intent.setAction("miui.intent.action.ad.SYSTEM_SPLASH_AD_SERVICE");
        intent.setPackage("com.miui.systemAdSolution");
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    splashAdService = ISystemSplashAdService.Stub.asInterface(service);
                    // The return value of requestSplashAd is only logged; the real outcome arrives
                    // later through xiaomiListener.
                    LogUtils.d("SplashAdUtils", "xiaomi service requestSplashAd, result="
                            + splashAdService.requestSplashAd(PACKAGE_NAME, xiaomiListener));
                } catch (RemoteException e) {
                    LogUtils.d("SplashAdUtils", "xiaomi service bind failed");
                    e.printStackTrace();
                    miFailed();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtils.d("SplashAdUtils", "xiaomi service onServiceDisconnected");
                // Triggers the fallback whether or not an ad had already loaded.
                miFailed();
            }
        };
        // BIND_AUTO_CREATE lets the system start the service if it is not running. The same
        // connection object is kept so that release() unbinds exactly this binding.
        activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void cancel() {
        try {
            if (splashAdService != null) {
                splashAdService.cancelSplashAd(PACKAGE_NAME);
            }
        } catch (Exception e) {}
    }

    public void release() {
        try {
            if (mConnection != null) {
                activity.unbindService(mConnection);
            }
        } catch (Exception e) {}
    }

    private void miFailed() {
        splashAdUtils.thirdSdkFallback(null);
    }

    private void miSuccess() {
        splashAdUtils.showThirdAd();
    }

    private final IAdListener.Stub xiaomiListener = new IAdListener.Stub() {
        @Override
        public void onAdError() {
            // This check runs on the calling thread before posting, so callbacks that arrive after
            // the splash has finished never reach the UI thread.
            if (splashAdUtils.isFinished()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("SplashAdUtils", "onRequestMiAdError");
                    miFailed();
                }
            });
        }

        @Override
        public void onAdLoaded() {
            if (splashAdUtils.isFinished()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("SplashAdUtils", "onRequestMiAdSuccess");
                    miSuccess();
                    // Monitor URLs get their boot type rewritten from isSplashResume before they
                    // are reported, in the same way as in HwListener.
                    AdUtils.reportAdUrls(SplashAdUtils.replaceBootType(doubanAd.monitorUrls, isSplashResume));
                    activity.closeSplash();
                }
            });
        }
    };
}
