/*
 * Holds the older screens' managers as per-process fields, each built on the first call to its
 * getter. It also holds a shared cached thread pool, a list of open activities and a few flags
 * (offline mode, heart count, ready to quit). The static accessors reach the instance through
 * getApplicationContext() and a cast, while getInstance returns the reference onCreate stores.
 * terminate finishes every registered activity and drops the radio manager, so the next
 * getRadioManager call builds a fresh one.
 */
package com.talderex.radio;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.talderex.radio.api.BubblerApi;
import com.talderex.radio.controller.AccountManager;
import com.talderex.radio.controller.AdManager;
import com.talderex.radio.controller.QualityManager;
import com.talderex.radio.controller.RadioManager;
import com.talderex.radio.controller.WoFmManager;
import com.talderex.radio.util.DBLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Application of the older player screens (app/, service/, controller/, offline/, fragment/).
 * It sits between the program's {@link FMApp} and the oldest generation's {@code fm.douban.FmApp},
 * so the casts of every generation hold and FMApp's start still runs. The managers of that
 * generation (controller/*) are made on first use.
 */
public class FmApp extends FMApp {

    public static final String PACKAGE_NAME = "com.talderex.radio";

    /** Shared by the background jobs of the older screens (downloads, playlists). */
    public static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();

    /** Avatar url of the logged-in user, set once the user info has been fetched. */
    public static String user_icon;

    /**
     * Assigned only after super.onCreate() returns, so code that runs inside the superclass's
     * onCreate sees null from getInstance.
     */
    private static FmApp sInstance;
    /**
     * Every read and write synchronizes on this list itself.
     */
    private static final List<Activity> sActivities = new ArrayList<Activity>();
    private static DisplayImageOptions sDefaultImageOption;

    /**
     * These stay null until their getter first runs. terminate resets only mRadioManager; the
     * others live as long as the process.
     */
    private RadioManager mRadioManager;
    private QualityManager mQualityManager;
    private AccountManager mAccountManager;
    private WoFmManager mWoFmManager;
    private AdManager mAdManager;
    private BubblerApi mBubblerApi;

    private boolean mOffline;
    private int mHeartCount;
    private boolean mReadyQuit;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static FmApp getInstance() {
        return sInstance;
    }

    /**
     * The cast throws ClassCastException if the application context is not an FmApp.
     */
    private static FmApp from(Context context) {
        return (FmApp) context.getApplicationContext();
    }

    /** Runs the task on {@link #THREAD_POOL}, so tasks run side by side on every API level. */
    public static <P> void executeCompat(AsyncTask<P, ?, ?> task, P... params) {
        // From Honeycomb on, plain execute runs tasks one at a time on a single serial executor,
        // so the cached pool is named here. Older levels use execute as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(THREAD_POOL, params);
        } else {
            task.execute(params);
        }
    }

    public static RadioManager getRadioManager(Context context) {
        return from(context).getRadioManager();
    }

    public static QualityManager getQualityManager(Context context) {
        FmApp app = from(context);
        if (app.mQualityManager == null) {
            app.mQualityManager = new QualityManager(app);
        }
        return app.mQualityManager;
    }

    public static AccountManager getAccountManager(Context context) {
        FmApp app = from(context);
        if (app.mAccountManager == null) {
            app.mAccountManager = new AccountManager(app);
        }
        return app.mAccountManager;
    }

    public static boolean isLogin(Context context) {
        // The static form goes through getAccountManager, so asking whether the user is logged in
        // also creates the AccountManager.
        return getAccountManager(context).isLogin();
    }

    public static void logout(Context context) {
        getAccountManager(context).logout();
        // The avatar url belongs to the user who just logged out, so it is cleared along with the
        // session.
        user_icon = null;
    }

    public static com.talderex.radio.api.FMApi getFmApi(Context context) {
        return from(context).getFmApi();
    }

    public static void register(Activity activity) {
        synchronized (sActivities) {
            // The contains check means registering the same activity twice leaves a single entry.
            if (!sActivities.contains(activity)) {
                sActivities.add(activity);
            }
        }
    }

    public static void unregister(Activity activity) {
        synchronized (sActivities) {
            sActivities.remove(activity);
        }
    }

    /** Finishes every registered screen and lets the managers go, when the player quits. */
    public static void terminate(Context context) {
        List<Activity> activities;
        synchronized (sActivities) {
            // The list is copied and cleared under the lock, and the activities are finished
            // outside it. An unregister call made while an activity finishes then neither waits on
            // the lock nor changes a list being iterated.
            activities = new ArrayList<Activity>(sActivities);
            sActivities.clear();
        }
        for (Activity activity : activities) {
            // Activities that are already finishing are left alone.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        FmApp app = from(context);
        if (app.mRadioManager != null) {
            app.mRadioManager.terminate();
            app.mRadioManager = null;
        }
        // The ready-to-quit flag is reset, so the next session starts without a pending quit.
        app.mReadyQuit = false;
    }

    public static DisplayImageOptions getDefaultImageOption() {
        // The image options are built once, with both memory and disk caching, and the same object
        // is returned after that.
        if (sDefaultImageOption == null) {
            sDefaultImageOption = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return sDefaultImageOption;
    }

    public static void setUserIcon(String icon) {
        user_icon = icon;
    }

    public RadioManager getRadioManager() {
        if (mRadioManager == null) {
            mRadioManager = new RadioManager(this);
        }
        return mRadioManager;
    }

    public WoFmManager getWoFMManager() {
        if (mWoFmManager == null) {
            // The WoFM manager and the Bubbler API below are both built on the API object the
            // superclass's getDoubanApi gives.
            mWoFmManager = new WoFmManager(this, getDoubanApi());
        }
        return mWoFmManager;
    }

    public AdManager getAdManager() {
        if (mAdManager == null) {
            mAdManager = new AdManager(this);
        }
        return mAdManager;
    }

    public BubblerApi getBubberApi() {
        if (mBubblerApi == null) {
            mBubblerApi = new BubblerApi(getDoubanApi());
        }
        return mBubblerApi;
    }

    public boolean isLogin() {
        // Goes through the static isLogin(Context) with this instance as the context.
        return isLogin(this);
    }

    public boolean isOffline() {
        return mOffline;
    }

    public void openOffline() {
        mOffline = true;
    }

    public void closeOffline() {
        mOffline = false;
    }

    public int getHeartCount() {
        return mHeartCount;
    }

    public void setHeartCount(int count) {
        mHeartCount = count;
    }

    public void increaseHeart() {
        mHeartCount++;
    }

    public void decreaseHeart() {
        // The count never drops below zero. Decreasing at 0 leaves 0, and increaseHeart has no
        // upper bound.
        if (mHeartCount > 0) {
            mHeartCount--;
        }
    }

    public boolean isReadyQuit() {
        return mReadyQuit;
    }

    public void setReadyQuit(boolean readyQuit) {
        mReadyQuit = readyQuit;
    }

    public boolean getDebug() {
        // Reports the static DBLog.DEBUG flag, the same value for every instance.
        return DBLog.DEBUG;
    }
}
