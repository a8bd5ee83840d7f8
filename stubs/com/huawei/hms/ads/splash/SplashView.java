// Stand-in for the Huawei HMS ads SDK's splash view (an ad service, not rebuilt): there is no HMS ad
// service here, so every load fails with ERROR_CODE_NO_AD and nothing is shown.
package com.huawei.hms.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.huawei.hms.ads.AdParam;

public class SplashView extends RelativeLayout {
    public static final int ERROR_CODE_NO_AD = 204;

    public abstract static class SplashAdLoadListener {
        public void onAdLoaded() {
        }

        public void onAdFailedToLoad(int errorCode) {
        }

        public void onAdDismissed() {
        }
    }

    private int logoResId;
    private int audioFocusType;
    private SplashAdDisplayListener displayListener;

    public SplashView(Context context) {
        super(context);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLogoResId(int resId) {
        logoResId = resId;
    }

    public void setAudioFocusType(int type) {
        audioFocusType = type;
    }

    public void setAdDisplayListener(SplashAdDisplayListener listener) {
        displayListener = listener;
    }

    public void load(String adId, int orientation, AdParam param, final SplashAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(ERROR_CODE_NO_AD);
            }
        });
    }

    public void destroyView() {
        displayListener = null;
    }
}
