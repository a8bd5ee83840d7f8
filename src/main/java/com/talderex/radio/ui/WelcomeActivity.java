/*
 * Runs the launch screen. On first use it shows a privacy agreement, then sets up the app's
 * managers and picks one path: a one-time feature guide, a cache wipe after a version increase, a
 * splash ad for non-pro accounts, or going straight to the player. A single Handler drives
 * navigation, with messages that carry an optional path or URL. Showing home or following an ad
 * click first clears all pending messages, so only that target fires. A SplashFragment in the
 * container sees touches before the activity does, and closeSplash ends the screen by finishing or
 * by opening the player.
 */
package com.talderex.radio.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.talderex.push.PushClient;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.apimodel.User;
import com.talderex.radio.manager.AccountManager;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.QualityManager;
import com.talderex.radio.newdb.DownloaderManagerMHz;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.fragment.ad.SplashFragment;
import com.talderex.radio.utils.AgreementDialogUtil;
import com.talderex.radio.utils.AppLaunchTimeUtil;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.SharedPreferenceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.mcxiaoke.packer.helper.PackerNg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

import jodd.datetime.JDateTime;

public class WelcomeActivity extends BaseActivity {
    private static final boolean DEBUG = false;
    private static final String TAG = "WelcomeActivity";
    /**
     * Message codes for mHandler. MSG_SHOW_HOME_ACTIVITY is 0, which onCreate also passes as a
     * delay, so that send is immediate.
     */
    private static final int MSG_SHOW_HOME_ACTIVITY = 0;
    private static final int MSG_SHOW_AD = 1;
    private static final int MSG_AUTO_CLOSE = 2;
    private static final int MSG_IMAGE_CLICKED = 3;
    private static final int MSG_SHOW_GUIDE = 4;

    /**
     * Prefixes for song-list links, one with a custom scheme and one over HTTP.
     */
    public static final String SONG_LIST_URL_1 = "doubanradio://douban.fm/songlist/";
    public static final String SONG_LIST_URL_2 = "http://douban.fm/songlist/";

    /**
     * Intent extra that sets mJustOverlay; when true, closeSplash only finishes instead of opening
     * the player.
     */
    static final String KEY_OVERLAY = "just_overlay";
    boolean mJustOverlay;

    /**
     * Set in onResume and cleared in onPause and onDestroy; showAd drops the ad request while this
     * is false.
     */
    private boolean mIsVisibleToUser = false;
    private FMApi fmApi;
    private AccountManager accountManager;
    private QualityManager qualityManager;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the previous screen still during entry; finish turns off the exit animation
        // separately.
        overridePendingTransition(R.anim.activity_hold, R.anim.activity_hold);

        mJustOverlay = getIntent().getBooleanExtra(KEY_OVERLAY, false);
        boolean loadByAgreement = SharedPreferenceUtils.getBoolean(this, "privacy_protection", false);

        //if the playing service is already alive and the privacy agreement has been accepted,
        //go straight to the player
        if (ServiceUtils.isServiceStarted() && loadByAgreement) {
            // The delay argument is MSG_SHOW_HOME_ACTIVITY, which is 0; since 0 is not greater
            // than 0, sendShowHome posts without delay and the player opens with no URI.
            sendShowHome(MSG_SHOW_HOME_ACTIVITY, null);
            return;
        }

        setContentView(R.layout.act_welcome);
        flContainer = (FrameLayout) findViewById(R.id.container);
        // Posting defers the read until after layout, when the container has a real height rather
        // than 0.
        flContainer.post(new Runnable() {
            @Override
            public void run() {
                MiscUtils.setContentHeight(flContainer.getHeight());
            }
        });

        // After recreation the FragmentManager restores the old fragment, so adding another would
        // stack two splash fragments in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(
                    R.id.container, SplashFragment.newInstance()).commit();
        }

        if (loadByAgreement) {
            init();
        } else {
            // The dialog opens 400 ms later. Agreeing stores the flag, so later launches call init
            // directly; cancelling closes the screen without calling init.
            flContainer.postDelayed(() ->
                    new AgreementDialogUtil(this, new AgreementDialogUtil.DialogClickListener() {
                        @Override
                        public void onAgree() {
                            SharedPreferenceUtils.putBoolean(WelcomeActivity.this, "privacy_protection", true);
                            init();
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }

                    }).showDialog(), 400);
        }
    }

    // called once the privacy agreement has been accepted
    final void init() {
        FMApp fmApp = FMApp.getFMApp();
        fmApp.initManagerAndApi();
        fmApp.initTWSReceiver();
        initBugly();

        accountManager = fmApp.getAccountManager();
        qualityManager = fmApp.getQualityManager();
        fmApi = fmApp.getFmApi();
        // An upgrade outranks the guide and the ad; UpgradeToNewFM opens home itself once it
        // completes.
        if (isUpgradeApp()) {
            new UpgradeToNewFM().execute();
        } else {
            // The guide goes first on any launch where the stored guide version differs from
            // "6.0", including a fresh install where the default is empty.
            if (canShowGuide()) {
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_GUIDE, 1000);
                return;
            } else if (!accountManager.isPro()) {
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_AD, 1000);
            } else {
                sendShowHome(1500, null);
            }
        }
        if (NetworkManager.isWifiConnected(this)) {
            new UpdateUserTask().execute();
        }
        QQMusicUtil.refreshQQMusicInfo(this);
    }

    /**
     * Builds a crash-report strategy tagged with the packaging channel and a version string, then
     * starts crash reporting once, with debug off.
     */
    private void initBugly() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        //set channel
        String channel = PackerNg.getChannel(this);
        // A null channel becomes an empty string rather than null.
        strategy.setAppChannel(channel != null ? channel : "");
        //set version name
        strategy.setAppVersion("6.0.16_500");
        // set your bugly api key here
        String buglyId = "YOUR_BUGLY_APP_ID";
        //only initCrashReport here with a strategy
        CrashReport.initCrashReport(getApplicationContext(), buglyId, false, strategy);
    }

    private FrameLayout flContainer;

    /**
     * Push client failures are printed and swallowed, so a start error cannot break the launch
     * screen.
     */
    private void startDoubanPushService() {
        try {
            PushClient.getInstance(FMApp.getFMApp().getApplicationContext()).setDebug(DEBUG);
            PushClient.getInstance(FMApp.getFMApp().getApplicationContext()).start();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsVisibleToUser = true;
        AppLaunchTimeUtil.getInstance().recordFirstActivityVisible();
        StaticsUtils.recordEvent(this, "bootpage_view");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsVisibleToUser = false;
    }

    /**
     * Both guards drop the request silently; nothing here schedules home instead, so leaving the
     * screen is left to the fragment or to closeSplash.
     */
    private void showAd() {
        if (isFinishing()) {
            return;
        }
        if (!mIsVisibleToUser) {
            return;
        }
        SplashFragment f = getSplashFragment();
        if (f != null) {
            f.requestAd();
        }
    }

    /**
     * Below Android 6.0 permissions are granted at install time, so this returns true. Otherwise
     * all three permissions must be granted, and it returns false at the first one missing.
     */
    public static boolean checkGdtPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending guide, ad or home messages so none starts an activity after this one is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mIsVisibleToUser = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void setTheme(int id) {
        // While the playing service runs, the requested theme id is ignored and AppTheme is used
        // instead.
        if (ServiceUtils.isServiceStarted()) {
            super.setTheme(R.style.AppTheme);
        } else {
            super.setTheme(id);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The fragment gets first refusal; when it returns true the event never reaches the
        // activity's views.
        SplashFragment f = getSplashFragment();
        if (f != null && f.dispatchTouchEvent(ev)) return true;
        return super.dispatchTouchEvent(ev);
    }

    private SplashFragment getSplashFragment() {
        // Casts whatever fragment sits in the container, which is null when onCreate returned
        // early.
        return (SplashFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void handleExternalUrl(String url) {
        // Unescapes HTML ampersands before matching. URLs that match the download pattern go to
        // the external downloader; all others open in the web view, which finishes this screen.
        url = url.replace("&amp;", "&");
        if (url.matches("https?://(.*)douban.com/doubanapp(.*)")) {
            FMApp.getFMApp().getExternalDownloader().download(url);
        } else {
            gotoWebViewActivity(url);
        }
    }


    private void gotoWebViewActivity(String url) {
        UIUtils.startWebViewActivity(this, url);
        finish();
    }

    /**
     * A path that fails to parse is ignored, and a null path skips parsing, so the player starts
     * with a null URI either way.
     */
    public void gotoHomeActivity(String path) {
        Uri uri = null;
        try {
            if (path != null) uri = Uri.parse(path);
        } catch (Exception e) {
        }

        UIUtils.startPlayActivity(this, uri);

        finish();
    }

    private void sendShowHome(long delay, String path) {
        // Removes pending ad and guide messages so they cannot fire after home has been chosen;
        // the removal happens before the new message is queued.
        mHandler.removeCallbacksAndMessages(null);
        Message m = mHandler.obtainMessage(MSG_SHOW_HOME_ACTIVITY);
        m.obj = path;
        if (delay > 0) mHandler.sendMessageDelayed(m, delay);
        else {
            mHandler.sendMessage(m);
        }
    }

    /**
     * Logs the click, cancels every pending message and posts the URL at once; the handler calls
     * toString on it, so the URL must not be null.
     */
    private void sendImageClicked(String url) {
        StaticsUtils.recordEvent(this, "advertising_page_click");
        mHandler.removeCallbacksAndMessages(null);
        Message m = mHandler.obtainMessage(MSG_IMAGE_CLICKED);
        m.obj = url;
        mHandler.sendMessage(m);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_HOME_ACTIVITY:
                    gotoHomeActivity((String) msg.obj);
                    break;
                case MSG_SHOW_AD:
                    showAd();
                    break;
                case MSG_AUTO_CLOSE:
                    finish();
                    break;
                case MSG_IMAGE_CLICKED:
                    gotoWebViewActivity(msg.obj.toString());
                    break;
                case MSG_SHOW_GUIDE:
                    showGuide();
                    break;
            }
        }
    };

    /**
     * Stores "6.0" as the seen guide version, so canShowGuide returns false on later launches
     * until that stored value changes.
     */
    private void showGuide() {
        UIUtils.startFeatureGuide(this);
        SharedPreferenceUtils.putString(this, "key_pre_guid_version", "6.0");
        StaticsUtils.recordEvent(this, "guide_page_view");
        finish();

    }

    private boolean canShowGuide() {
        return !"6.0".equals(SharedPreferenceUtils.getString(this, "key_pre_guid_version", ""));
    }

    private class UpdateUserTask extends SafeAsyncTask<User> {
        @Override
        public User call() throws Exception {
            // Its result reaches onSuccess, which updates the account, switches quality to match
            // pro status and then sets the personal channel state, in that order, since the last
            // two read the updated account.
            return fmApi.getUserInfo();
        }

        @Override
        protected void onSuccess(User user) throws Exception {
            accountManager.updateUser(user);
            qualityManager.switchPro(accountManager.isPro());
            updatePersonalMhzState();
        }

    }

    private class UpgradeToNewFM extends SafeAsyncTask<Void> {
        @Override
        public Void call() throws Exception {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.getDiscCache().clear();
            clearOldCache();
            clearOldMusic();
            return null;

        }

        @Override
        protected void onFinally() throws RuntimeException {
            super.onFinally();
            sendShowHome(1500, null);
        }

        /**
         * For each non-null cache root it clears that cache, then empties the "images" folder so
         * File.delete, which fails on a non-empty directory, can remove it.
         */
        private void clearOldCache() {

            String externalCachePath = FileUtils
                    .getExternalCachePath(WelcomeActivity.this);
            String internalCachePath = FileUtils
                    .getInternalCachePath(WelcomeActivity.this);
            if (externalCachePath != null) {
                FileUtils
                        .clearPriberixCache(WelcomeActivity.this, externalCachePath);
                File file = new File(externalCachePath + File.separator
                        + "images");
                FileUtils.clearDir(file);
                file.delete();

            }
            if (internalCachePath != null) {
                FileUtils
                        .clearPriberixCache(WelcomeActivity.this, internalCachePath);
                File file = new File(internalCachePath + File.separator
                        + "images");
                FileUtils.clearDir(file);
                file.delete();
            }

        }

        /**
         * Removes the "cache" folder under both the external and internal file roots, skipping any
         * root that is null.
         */
        private void clearOldMusic() {
            String externalCachePath = FileUtils
                    .getExternalFilePath(WelcomeActivity.this);
            String internalCachePath = FileUtils
                    .getInternalFilePath(WelcomeActivity.this);
            if (externalCachePath != null) {
                File file = new File(externalCachePath + File.separator
                        + "cache");
                FileUtils.clearDir(file);
                file.delete();
            }
            if (internalCachePath != null) {
                File file = new File(internalCachePath + File.separator
                        + "cache");
                FileUtils.clearDir(file);
                file.delete();
            }
        }

    }

    private void updatePersonalMhzState() {
        DownloaderManagerMHz downloader = FMApp.getFMApp().getDownloaderManagerMHz();
        if (downloader != null) {
            // A guide state of exactly 2 enables the personal channel, and any other value
            // disables it. A null downloader leaves the state unchanged.
            if (accountManager.getGuideStateValue() == 2) {
                downloader.enablePersonalMhz(true);
            } else {
                downloader.enablePersonalMhz(false);
            }
        }
    }

    /**
     * On the first run the current versionCode is stored and false is returned. Later runs return
     * true only when the code has grown: stored 490 and current 500 writes 500 and returns true,
     * and the next launch at 500 returns false. Any lookup failure returns false.
     */
    private boolean isUpgradeApp() {
        try {
            int curVersion = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionCode;;
            if (SharedPreferenceUtils.contains(this, "version_code")) {
                int preVsersion = SharedPreferenceUtils.getInt(this, "version_code", 0);
                if (curVersion > preVsersion) {
                    SharedPreferenceUtils.putInt(this, "version_code", curVersion);
                    return true;
                }
            } else {
                SharedPreferenceUtils.putInt(this, "version_code", curVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps the reported channel name, ignoring case, to a logo drawable. It returns -1 when no
     * name matches or once the current date is past a fixed cutoff.
     */
    private int getLogoByMarket() {
        if (new JDateTime().isAfterDate(new JDateTime(2014, 9, 28))) {
            return -1;
        }
        int resId = -1;
        String extraStr = FMApp.getFMApp().getDoubanChannel();
        if ("360_Market".equalsIgnoreCase(extraStr)) {
            resId = R.drawable.ic_ad_360;
        } else if ("91_market".equalsIgnoreCase(extraStr)
                || "Baidu_Market".equalsIgnoreCase(extraStr)
                || "Hiapk_Market".equalsIgnoreCase(extraStr)) {
            resId = R.drawable.ic_ad_baidu;
        } else if ("Meizu_Market".equalsIgnoreCase(extraStr)) {
            resId = R.drawable.ic_ad_meizu;
        }
        return resId;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so finishing this screen plays no exit animation.
        overridePendingTransition(0, 0);
    }

    public void closeSplash() {
        if (mJustOverlay) {
            finish();
        } else {
            gotoHomeActivity(null);
        }
    }

    /**
     * Back and Home key presses are consumed here and never reach the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
