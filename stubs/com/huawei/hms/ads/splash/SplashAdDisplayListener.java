// Stand-in for the Huawei HMS ads SDK: told when a splash ad is shown or clicked.
package com.huawei.hms.ads.splash;

public abstract class SplashAdDisplayListener {
    public void onAdShowed() {
    }

    public void onAdClick() {
    }
}
