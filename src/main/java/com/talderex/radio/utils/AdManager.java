/*
 * Detects when the app returns from the background and then, after a one-second delay, offers a
 * resume ad if the ad interval has passed. A lifecycle callback registered on the Application
 * counts started and resumed activities up and paused and stopped ones down. When the count drops
 * to zero, the next resume is treated as a return from the background. The delayed check runs on
 * mHandler and compares the activity name seen at resume with the latest one, so moving to another
 * activity within that second means no ad.
 */
package com.talderex.radio.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.talderex.ad.DoubanAdManager;
import com.talderex.radio.FMApp;
import com.talderex.radio.ui.WelcomeActivity;

public class AdManager {
    private static final String TAG = "AdManager";
    private static final String[] CLASS_NAME = new String[]{
            WelcomeActivity.class.getName()
    };
    private boolean mIsEnterFromBackground = true;
    private String mActiveActivityName;
    /**
     * Both start and resume are counted, so one visible activity adds 2. Going from A to B runs A
     * paused 1, B started 2, B resumed 3, A stopped 2, so the count never reaches 0.
     */
    private int mActiveReferenceCount = 0;
    private Handler mHandler;

    public AdManager() {
        // Handler() binds to the Looper of the constructing thread, and the delayed foreground
        // check later runs there.
        mHandler = new Handler();
    }

    public static AdManager getInstance() {
        return InstanceHolder.Instance;
    }

    private static final class InstanceHolder {
        private static final AdManager Instance = new AdManager();
    }

    public void registerActivityLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                mActiveActivityName = activity.getClass().getName();
                ++mActiveReferenceCount;
            }

            @Override
            public void onActivityResumed(final Activity activity) {
                mActiveActivityName = activity.getClass().getName();
                ++mActiveReferenceCount;
                if (mIsEnterFromBackground) {
                    // The flag is cleared before the class check, so resuming into an excluded
                    // screen uses up the return without showing an ad.
                    mIsEnterFromBackground = false;
                    // 判断接下来要进入的页面是否需要拉取广告
                    if (!checkActivityValid(activity)) {
                        return;
                    }
                    checkForeground(activity, mActiveActivityName);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                --mActiveReferenceCount;
                checkBackground(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                --mActiveReferenceCount;
                checkBackground(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void checkBackground(Activity activity) {
        if (mActiveReferenceCount == 0) {
            mIsEnterFromBackground = true;
        } else {
            mIsEnterFromBackground = false;
        }
    }

    private void checkForeground(final Activity activity, final String activityName) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(activityName, mActiveActivityName)) {
                    long currentTime = System.currentTimeMillis();
                    long requestAdTime = FMApp.getFMApp().getRequestAdPreloadTime();
                    // getInterval is multiplied by 1000, as seconds to milliseconds: an interval
                    // of 300 needs 300,000 ms since the last preload request.
                    if (currentTime - requestAdTime >= DoubanAdManager.getInstance().getInterval() * 1000) {
                        //距上次请求已达到广告间隔，显示广告
                        showAd(activity, "splash_resume");
                    }
                }
            }
        }, 1000);
    }

    private boolean checkActivityValid(Activity activity) {
        for (String s : CLASS_NAME) {
            // This is an exact class-name match, so subclasses of a listed activity are not
            // excluded.
            if (activity.getClass().getName().equals(s)) {
                return false;
            }
        }
        return true;
    }

    private void showAd(Activity activity, String adPage) {
    }


}
