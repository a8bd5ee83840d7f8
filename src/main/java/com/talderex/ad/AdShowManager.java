/*
 * Starts the ad screen for a calling activity. The listener is stored in DoubanAdManager under the
 * caller's class name, then AdActivity is started from the config's context with that name so it
 * can fetch the listener back. A failure to start is logged and reported through onFailed.
 */
package com.talderex.ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import com.talderex.ad.model.DoubanAd;
import com.talderex.ad.utils.L;

class AdShowManager {

    private static final String TAG = "AdShowManager";

    private final AdConfig mDoubanAdConfig;

    public AdShowManager(AdConfig config) {
        this.mDoubanAdConfig = config;
    }

    public void showAd(Activity activity, DoubanAd doubanAd, String adShowType,
                       OnShowAdListener onShowAdListener, int marketLogo) {
        // Passing 0 for all four animations turns off both custom transitions.
        showAd(activity, doubanAd, adShowType, onShowAdListener, marketLogo, 0, 0, 0, 0);
    }

    public void showAd(Activity activity, DoubanAd doubanAd, String adShowType,
                       OnShowAdListener onShowAdListener, int marketLogo,
                       int activityEnterAnim, int adExitAnim, int adEnterAnim, int activityExitAnim) {
        try {
            // The listener is stored before the start so that AdActivity finds it in onCreate. Two
            // callers of the same class share one key.
            DoubanAdManager.getInstance().putRelativeAdListener(activity.getClass().getName(), onShowAdListener);
            AdActivity.startActivity(mDoubanAdConfig.context, activity.getClass().getName(),
                    doubanAd, adShowType, marketLogo, adEnterAnim, adExitAnim);

            // The caller's transition needs both of its ids positive, while adEnterAnim and
            // adExitAnim go to AdActivity for its finish transition.
            if (activityEnterAnim > 0 && activityExitAnim > 0) {
                activity.overridePendingTransition(activityEnterAnim, activityExitAnim);
            }

        } catch (ActivityNotFoundException e) {
            // Reached when AdActivity is not declared in the manifest; the listener is told the ad
            // failed.
            L.e(TAG, "show ad failed, should add " + AdActivity.class.getName() + " in yuour manifest");
            if (onShowAdListener != null) {
                onShowAdListener.onFailed();
            }
        } catch (Exception e) {
            L.e(TAG, "show ad failed", e);
            if (onShowAdListener != null) {
                onShowAdListener.onFailed();
            }
        }
    }
}
