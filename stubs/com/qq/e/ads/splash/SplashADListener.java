/* Stand-in for the GDT ad SDK (proprietary; the tree holds its mock): splash ad callbacks. */
package com.qq.e.ads.splash;

import com.qq.e.ads.AbstractAD;

public interface SplashADListener extends AbstractAD.BasicADListener {
    void onADDismissed();

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();

    void onADLoaded(long expireTimestamp);
}
