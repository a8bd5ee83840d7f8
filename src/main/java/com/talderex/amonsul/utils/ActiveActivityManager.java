/*
 * Counts activity lifecycle callbacks to tell when the app has no started activity, and drives
 * MobileStat's event upload around that. One shared instance comes from getInstance, and nothing
 * is counted until init is called with a context. When a stop brings the count to zero, events are
 * uploaded, the upload loop is stopped and a background flag is set. The next resume clears the
 * flag and restarts the loop.
 */
package com.talderex.amonsul.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.talderex.amonsul.MobileStat;

public class ActiveActivityManager {
    private static final String TAG = "FrodoActiveManager";

    /**
     * Rises on each start and resume and falls on each pause and stop, so one resumed activity
     * counts as 2.
     */
    private int mActivityCount;
    private boolean mEnterBackground = false;

    /**
     * The JVM creates the instance once, when getInstance first loads this holder.
     */
    private static final class InstanceHolder {
        private static final ActiveActivityManager Instance = new ActiveActivityManager();
    }

    public static ActiveActivityManager getInstance(){
        return InstanceHolder.Instance;
    }

    public void init(final Context context) {
        if (context == null) {
            return;
        }
        // Application lifecycle callbacks exist only from API level 14, so older devices count
        // nothing.
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }
        ((Application) context.getApplicationContext())
                .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityStarted(Activity activity) {
                        mActivityCount ++ ;
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        mActivityCount -- ;
                        // Switching from A to B gives A paused 1, B started 2, B resumed 3, A
                        // stopped 2, so no upload fires.
                        if (mActivityCount == 0) {
                            MobileStat.uploadEventInfo(context);
                            MobileStat.stopEventsUploadLoop(context);
                            mEnterBackground = true;
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        mActivityCount ++;
                        // The loop restarts only on the first resume after going to the
                        // background.
                        if (mEnterBackground) {
                            mEnterBackground = false;
                            MobileStat.startEventsUploadLoop(context);
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        mActivityCount -- ;
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                    }
                });
    }
}
