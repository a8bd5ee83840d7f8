/*
 * Drives the splash-screen ad for a splash fragment. start shows a looping Lottie loading
 * animation, arms a timeout on AdHandler and asks DoubanAdManager for an ad. The DoubanAdListener
 * callbacks then either show the ad directly, hand it to GdtListener, MiListener or HwListener, or
 * fall back to a backup ad or the default splash. The current ad, the backup candidate, the
 * timeout flag and the closed flag are shared across these callbacks, and most callbacks first
 * clear pending messages on adHandler so a queued timeout cannot fire after a result. Clicks
 * report tracking URLs and then open a download, a deep link or a web page; release must run at
 * the end to stop the handler and send the recorded events.
 */
package com.talderex.radio.ui.fragment.ad;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.talderex.ad.AdView;
import com.talderex.ad.DoubanAdListener;
import com.talderex.ad.DoubanAdManager;
import com.talderex.ad.model.DoubanAd;
import com.talderex.frodo.utils.DeviceUtils;
import com.talderex.frodo.utils.GsonHelper;
import com.talderex.frodo.utils.UIUtils;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.ui.WelcomeActivity;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.OSUtils;
import com.huawei.hms.ads.splash.SplashView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener passed to DoubanAdManager, so both requestAds and getBackupAd report back
 * into this same instance and its shared state.
 */
public class SplashAdUtils implements DoubanAdListener {

    public static final String EVENT_SKIP_SPLASH = "skip_splash";
    public static final String EVENT_CLICK_SPLASH = "click_splash";
    public static final String KEY_EVENT_SOURCE = "event_source";
    /**
     * Milliseconds: 15 * 100 is 1500 ms, the delay after which start's timeout message reaches
     * onTimeOut unless a callback clears it first.
     */
    public static final int SPLASH_TIMEOUT = 15 * 100;
    /**
     * Starting value of mMiTimeOut, also 1500 ms.
     */
    private static final int DEFAULT_MI_TIMEOUT = 15 * 100;
    /**
     * Timeout armed after the isHwAd request in onRequestAdSuccess, 3000 ms.
     */
    private static final int GDT_TIMEOUT = 3000;

    /**
     * Placeholder in tracking and click URLs, replaced with 0 for a resume and 1 otherwise by
     * replaceBootType and doClickAd.
     */
    private static final String BOOT_TYPE = "__BOOT_TYPE__";

    public static final String TAG = "SplashAdUtils";
    /**
     * Set only by onTimeOut; once true, late non-backup request results are ignored and a
     * third-party ad that still appears is recorded as a timeout.
     */
    private boolean isTimeOut;

    /**
     * Time the ad became visible; doReportAdClick subtracts it to get the click duration.
     */
    private long mAdStartShow;
    /**
     * Start of a third-party SDK request, used to measure load time in showThirdAd,
     * thirdSdkFallback and onTimeOut.
     */
    private long mThirdSdkStartLoadTime;
    /**
     * Last adShowType from the manager; 2 marks a backup ad, as getAdShowType spells out.
     */
    private int mAdShowType;

    /**
     * Delay armed after a Mi request, replacing the general timeout.
     */
    private int mMiTimeOut = DEFAULT_MI_TIMEOUT;

    /**
     * Set by onClickAd so trackDismissPos classifies a later non-skip dismissal as a redirect
     * rather than auto.
     */
    private boolean mIsClickAd = false;

    /**
     * Package-private; release runs each of these if it has been set.
     */
    Runnable mAdClickRunnable;
    Runnable mAdDismissRunnable;

    SplashFragment fragment;
    AdView adView;
    ImageView adClickButton;
    LottieAnimationView adClickLottie;
    LottieAnimationView adLoadingView;
    TextView skip;
    FrameLayout gdtView;
    SplashView hwView;
    /**
     * Guards onAdDismissed so the dismissal is tracked and closeSplash is called once, even though
     * skip, dialog dismissals and redirects can each call it.
     */
    private boolean hasSpalshClosed;
    private SplashEventHandler mEventHandler;
    SplashLottie lottieLoader;
    private MiListener miListener;
    private HwListener hwListener;
    DoubanAd doubanAd;
    /**
     * Backup candidate saved from a non-backup success; getBackUpAd requests a backup when either
     * the id or the info is present, otherwise it falls back to the default splash.
     */
    private String backUpAdId;
    private DoubanAd backUpAdInfo;
    /**
     * True when the source is splash_resume; chooses the request name passed to requestAds and the
     * boot-type value put into URLs.
     */
    boolean isSplashResume;
    private GdtListener gdtListener;

    public SplashAdUtils(SplashFragment fragment, String source, AdView adView,
                         ImageView adClickButton, LottieAnimationView adClickLottie,
                         LottieAnimationView adLoadingView, FrameLayout gdtView, SplashView
                                 hwView, TextView skip) {
        this.fragment = fragment;
        this.adView = adView;
        this.adClickButton = adClickButton;
        this.adClickLottie = adClickLottie;
        this.adLoadingView = adLoadingView;
        this.skip = skip;
        this.isSplashResume = "splash_resume".equals(source);
        this.gdtView = gdtView;
        this.hwView = hwView;
        // Created once here so every later build call records into the same handler whose events
        // release finally sends.
        mEventHandler = new SplashEventHandler(isSplashResume);
    }

    /**
     * Must run before any listener callback, because it creates adHandler and every callback uses
     * it.
     */
    public void start() {
        // The loading animation is only shown on Lollipop and later; older devices go straight to
        // the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adLoadingView.setVisibility(View.VISIBLE);
            FmLottieComposition.fromAssetFileName(getWelcomeActivity(),
                    "splash_ad_loading.json", new
                            OnCompositionLoadedListener() {

                                @Override
                                public void onCompositionLoaded(LottieComposition composition) {
                                    adLoadingView.setComposition(composition);
                                    adLoadingView.playAnimation();
                                }
                            });
            // Loops until hideLoading cancels it when the ad or the fallback appears.
            adLoadingView.setRepeatMode(ValueAnimator.RESTART);
            adLoadingView.setRepeatCount(ValueAnimator.INFINITE);
        }

        // 离开APP大于设置的时间，才去拉新的开屏，否则展示预取的
        long current = System.currentTimeMillis();
        // Example: with a sleep time of 300 s the limit is 300000 ms; a resume 200000 ms after the
        // recorded time sets preload to false, while a resume after 400000 ms or any cold start
        // keeps it true.
        long gap = current - FMApp.getFMApp().getRequestAdPreloadTime();
        boolean preload = true;

        if (isSplashResume && gap <= DoubanAdManager.getInstance().getSleepTime() * 1000) {
            preload = false;
        }

        if (preload) {
            // Recording only when preload is true means quick repeated resumes keep measuring from
            // the same earlier time.
            FMApp.getFMApp().setRequestPreloadTime(current);
        }

        // Created before requestAds so any callback can clear its messages; the weak reference
        // lets handleMessage skip work once the fragment is gone.
        adHandler = new AdHandler(new WeakReference<>(fragment), this);
        adHandler.sendEmptyMessageDelayed(AdHandler.MSG_AD_TIMEOUT, SPLASH_TIMEOUT);

        // Passes the permission check result and the source name matching isSplashResume; results
        // arrive through this object's listener methods.
        DoubanAdManager.getInstance().requestAds(preload, checkGdtPermission
                (getWelcomeActivity()), false, isSplashResume ? "splash_resume" :
                "splash_screen", this);
    }

    /**
     * Below Android 6.0 runtime permissions do not exist, so it returns true; otherwise phone
     * state, storage write and fine location must all be granted, checked in that order and
     * stopping at the first one missing.
     */
    public static boolean checkGdtPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int checkPhone = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        if (checkPhone != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        int checkStorage = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkStorage != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        int checkLocation = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (checkLocation != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }


    /**
     * Used only for log text; values other than 0, 1 and 2 print as their number, so 5 gives "5".
     */
    private String getAdShowType(int type) {
        switch (type) {
            case 0:
                return "TYPE_PRELOAD";
            case 1:
                return "TYPE_SERVER";
            case 2:
                return "TYPE_BACKUP";
            default:
                return String.valueOf(type);
        }
    }

    /**
     * Handles the first request result and also backup results, since getBackUpAd passes this
     * object as the listener. A backup (type 2) is still accepted after a timeout because
     * onTimeOut itself asks for the backup.
     */
    @Override
    public void onRequestAdSuccess(DoubanAd ad, DoubanAd backUpAdInfo, String backUpAdId, int adShowType) {
        mAdShowType = adShowType;

        LogUtils.d(TAG, "onRequestAdSuccess, isTimeOut=" + isTimeOut + ", type=" + getAdShowType
                (adShowType));
        adHandler.removeCallbacksAndMessages(null);

        // With && binding tighter than ||, this reads as: the activity exists and is finishing, or
        // a timeout happened and this is not a backup.
        if (getWelcomeActivity() != null && getWelcomeActivity().isFinishing() || (isTimeOut &&
                mAdShowType != 2)) {
            return;
        }

        this.doubanAd = ad;
        mEventHandler.setDoubanAd(ad);
        // A backup result clears the saved candidate so a failing backup cannot ask for another
        // backup; other results keep the new candidate for later fallback.
        if (mAdShowType != 2) {
            this.backUpAdId = backUpAdId;
            this.backUpAdInfo = backUpAdInfo;
        } else {
            this.backUpAdId = null;
            this.backUpAdInfo = null;
        }

        // A null ad goes to the backup path with a null error string.
        if (ad == null) {
            getBackUpAd(null);
            return;
        }

        LogUtils.d(TAG, "onRequestAdSuccess, adType=" + ad.adtype);

        // Backup ads must be shown directly; a third-party backup is treated as a failure with
        // backup_failed.
        if (mAdShowType == 2 && (ad.isHwAd() || ad.isMiAd() || ad.isGdtAd())) {
            getBackUpAd("backup_failed");
            return;
        }

        // adHandler holds no timeout on this branch after the clear above; the SDK draws into
        // gdtView.
        if (ad.isGdtAd()) {
            skip.setVisibility(View.GONE);
            gdtListener = new GdtListener(fragment, ad, this, isSplashResume, gdtView);
            gdtListener.request();
            mThirdSdkStartLoadTime = System.currentTimeMillis();
        } else if (ad.isMiAd()) {
            LogUtils.d(TAG, "requestMiSplashAd");
            // Mi ads need OSUtils.INSTANCE.isMIUI() to be true; otherwise they go straight to the
            // backup path with mi_failed.
            if (OSUtils.INSTANCE.isMIUI()) {
                miListener = new MiListener(fragment, ad, this, isSplashResume);
                miListener.request();
                // The request is followed by a fresh timeout of mMiTimeOut, which onTimeOut
                // handles by cancelling the Mi listener and recording its elapsed time.
                adHandler.removeCallbacksAndMessages(null);
                adHandler.sendEmptyMessageDelayed(AdHandler.MSG_AD_TIMEOUT, mMiTimeOut);
                LogUtils.d(TAG, "send miTimeout=" + mMiTimeOut);
            } else {
                getBackUpAd("mi_failed");
            }
            // The start time is recorded even when the device check failed and the backup path was
            // already taken.
            mThirdSdkStartLoadTime = System.currentTimeMillis();
        } else if (ad.isHwAd()) {
            LogUtils.d(TAG, "requestHwSplashAd");
            if (DeviceUtils.isHUAWEIiSeries()) {
                skip.setVisibility(View.GONE);
                // HwListener also receives adHandler, and a 3000 ms timeout is armed after its
                // request.
                hwListener = new HwListener(fragment, adHandler, ad, this, isSplashResume,
                        hwView);
                hwListener.request();
                adHandler.removeCallbacksAndMessages(null);
                adHandler.sendEmptyMessageDelayed(AdHandler.MSG_AD_TIMEOUT, GDT_TIMEOUT);
                LogUtils.d(TAG, "send hwTimeout=" + GDT_TIMEOUT);
            } else {
                getBackUpAd("hw_failed");
            }
            mThirdSdkStartLoadTime = System.currentTimeMillis();
        } else {
            // Own ad: the skip label is hidden, success is recorded and the fragment renders the
            // ad; image size and load results then arrive through onResourceLoaded and
            // onLoadAdSuccess.
            skip.setVisibility(View.GONE);
            buildDoubanSuccess();
            fragment.showAd(ad);
            mAdStartShow = System.currentTimeMillis();

            // A dedicated click target is used only when the ad has a click button whose click
            // area is the button and which has an image or Lottie URL; otherwise the whole adView
            // takes the click.
            if (ad.clickButton != null && ad.isClickAreaButton() && hasClickResouceUrl(ad)) {
                adClickButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickAd(ad.redirectUrl);
                    }
                });
                adClickLottie.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops the button animation before leaving the splash.
                        adClickLottie.cancelAnimation();
                        onClickAd(ad.redirectUrl);
                    }
                });
            } else {
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickAd(ad.redirectUrl);
                    }
                });
            }

            // Both targets start hidden; an image URL wins over a Lottie URL, and the chosen view
            // is sized and stays invisible until onLoadAdSuccess shows it.
            if (ad.clickButton != null) {
                adClickLottie.setVisibility(View.GONE);
                adClickButton.setVisibility(View.GONE);
                View clickView = null;
                if (!TextUtils.isEmpty(ad.clickButton.imageUrl)) {
                    ImageUtils.displayImage(fragment.getContext(), ad.clickButton.imageUrl,
                            adClickButton, R.drawable.transparent_icon);
                    clickView = adClickButton;
                } else if (!TextUtils.isEmpty(ad.clickButton.lottieUrl)) {
                    clickView = adClickLottie;
                    lottieLoader = new SplashLottie(getWelcomeActivity(), ad, adClickLottie);
                    lottieLoader.load();
                }

                if (clickView != null) {
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)
                            clickView.getLayoutParams();
                    // The button size comes from the ad in dp and is converted to pixels for this
                    // screen.
                    params.width = UIUtils.dip2px(getWelcomeActivity(), ad.clickButton.width);
                    params.height = UIUtils.dip2px(getWelcomeActivity(), ad.clickButton.height);
                    // Full-screen ads lift the button 50 dp from the bottom.
                    if (ad.isFullScreen) {
                        params.bottomMargin = UIUtils.dip2px(getWelcomeActivity(), 50.0f);
                    }
                    clickView.requestLayout();
                    // INVISIBLE rather than GONE keeps the button's layout space while the
                    // creative loads.
                    clickView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Callers must already have checked that clickButton is not null.
     */
    private boolean hasClickResouceUrl(DoubanAd ad) {
        return !TextUtils.isEmpty(ad.clickButton.imageUrl) || !TextUtils.isEmpty(ad
                .clickButton.lottieUrl);
    }

    /**
     * Uses the same finishing and timeout gate as onRequestAdSuccess, then clears the saved
     * backup, so getBackUpAd always records the failure and shows the default splash.
     */
    @Override
    public void onRequestAdFailed(int errorCode, int adShowType) {
        mAdShowType = adShowType;
        LogUtils.d(TAG, "onRequestAdFailed, isTimeOut=" + isTimeOut + ", errorCode=" + errorCode);
        adHandler.removeCallbacksAndMessages(null);
        if (getWelcomeActivity() != null && getWelcomeActivity().isFinishing() || (isTimeOut &&
                mAdShowType != 2)) {
            return;
        }

        this.backUpAdInfo = null;
        this.backUpAdId = null;

        // Example: errorCode 5 is recorded as error_ad_info_download_timeout.
        getBackUpAd(getDoubanErrorString(errorCode, adShowType));
    }

    /**
     * The own ad's creative has loaded: reveals the click button sized earlier, and for a Lottie
     * button starts playback if a loader was created.
     */
    @Override
    public void onLoadAdSuccess() {
        adHandler.removeCallbacksAndMessages(null);
        if (doubanAd.clickButton != null) {
            if (!TextUtils.isEmpty(doubanAd.clickButton.imageUrl)) {
                adClickButton.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(doubanAd.clickButton.lottieUrl)) {
                adClickLottie.setVisibility(View.VISIBLE);
                if (lottieLoader != null) {
                    lottieLoader.play();
                }
            }
        }
    }

    /**
     * The creative failed to load: the decode failure and a generic failure (code -1 maps to
     * error_unknown) are recorded before falling back to the default splash, without trying a
     * backup.
     */
    @Override
    public void onLoadAdFailed(String url, boolean isCanceled, int errorType, String errorMsg) {

        LogUtils.d(TAG, url + " onLoadAdFailed");
        adHandler.removeCallbacksAndMessages(null);
        if (getWelcomeActivity().isFinishing()) {
            return;
        }
        buildAdDecodeFailed(url, isCanceled, errorType, errorMsg);
        buildDoubanFailed(getDoubanErrorString(-1, - 1));
        fallbackDefault();
    }

    /**
     * Returns false to reject the image. Example: with a display height of 2400 px the limit is
     * 4800, so a 1080 x 5000 creative is rejected as error_bitmap_too_large, while 1080 x 1920
     * passes and the fragment sizes the ad area.
     */
    @Override
    public boolean onResourceLoaded(int width, int height) {
        adHandler.removeCallbacksAndMessages(null);
        if (getWelcomeActivity().isFinishing()) {
            return false;
        }
        if (width >= getMaxGL() || height >= getMaxGL()) {
            buildDoubanFailed(getDoubanErrorString(7, - 1));
            fallbackDefault();
            return false;
        }
        hideLoading();
        fragment.updateAdHeight(width, height, doubanAd.showAdMark);
        return true;
    }


    /**
     * Exposure URLs get the boot-type placeholder replaced before they are reported.
     */
    @Override
    public void onAdExposureMoniter(List<String> exposureMonitors) {
        if (getWelcomeActivity().isFinishing()) {
            return;
        }
        LogUtils.d(TAG, "onAdExposureMoniter");
        AdUtils.reportAdUrls(replaceBootType(exposureMonitors, isSplashResume));
    }

    /**
     * Marks the click, stops the ad view's own handler and reports click tracking, then chooses in
     * order: app download, deep link, or web URL.
     */
    private void onClickAd(final String url) {

        mIsClickAd = true;
        adView.removeHandler();

        LogUtils.d(TAG, "douban onAdClicked=" + url);

        doReportAdClick(url);

        final com.talderex.ad.model.DownloadInfo adDownloadInfo = doubanAd.downloadInfo;
        // A download URL takes priority. With downloadConfirm the splash timeout is cleared and a
        // dialog asks first; the splash closes when that dialog is dismissed.
        if (adDownloadInfo != null && !TextUtils.isEmpty(adDownloadInfo.downloadUrl)) {
            if (adDownloadInfo.downloadConfirm) {
                adHandler.removeCallbacksAndMessages(null);
                FeedAdUtils.showDownloadRedirectDialog(fragment.getContext(),
                        adDownloadInfo.appName, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The ad's download info is copied field by field into a
                                // DownloadInfo, plus the touch info from the fragment.
                                DownloadInfo downloadInfo = new DownloadInfo();
                                downloadInfo.apkSize = adDownloadInfo.apkSize;
                                downloadInfo.installTrackUrls = adDownloadInfo.installTrackUrls;
                                downloadInfo.finishDownloadTrackUrls =
                                        adDownloadInfo.finishDownloadTrackUrls;
                                downloadInfo.startDownloadTrackUrls =
                                        adDownloadInfo.startDownloadTrackUrls;
                                downloadInfo.downloadUrl = adDownloadInfo.downloadUrl;
                                downloadInfo.appName = adDownloadInfo.appName;
                                downloadInfo.packageName = adDownloadInfo.packageName;
                                downloadInfo.startInstallTrackUrls =
                                        adDownloadInfo.startInstallTrackUrls;
                                downloadInfo.clickInfo = fragment.getClickInfo();

                                AdDownloadManager.getInstance().startDownload(fragment
                                        .getContext(), downloadInfo);
                            }
                        }, null, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                onAdDismissed(false);
                            }
                        });
            } else {
                // Without confirmation the download starts at once and the splash closes right
                // after.
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.apkSize = adDownloadInfo.apkSize;
                downloadInfo.installTrackUrls = adDownloadInfo.installTrackUrls;
                downloadInfo.finishDownloadTrackUrls = adDownloadInfo.finishDownloadTrackUrls;
                downloadInfo.startDownloadTrackUrls = adDownloadInfo.startDownloadTrackUrls;
                downloadInfo.downloadUrl = adDownloadInfo.downloadUrl;
                downloadInfo.appName = adDownloadInfo.appName;
                downloadInfo.packageName = adDownloadInfo.packageName;
                downloadInfo.startInstallTrackUrls = adDownloadInfo.startInstallTrackUrls;
                downloadInfo.clickInfo = fragment.getClickInfo();
                AdDownloadManager.getInstance().startDownload(fragment.getContext(),
                        downloadInfo);
                onAdDismissed(false);
            }
        } else if (!TextUtils.isEmpty(doubanAd.deepLinkUrl)) {
            // Deep-link click URLs are reported before any dialog or redirect.
            AdUtils.reportAdUrls(doubanAd.deepLinkClicks);
            if (doubanAd.redirectConfirm) {
                // When this returns true the dialog drives the rest of the flow, so the timeout is
                // cleared and the method returns; otherwise the deep link opens directly.
                if (CustomSchemaHelper.showRedirectDialogIfNeed(getWelcomeActivity(),
                        doubanAd.deepLinkUrl, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doRedirectDeepLink(url);
                            }
                        }, null, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                onAdDismissed(false);
                            }
                        })) {
                    adHandler.removeCallbacksAndMessages(null);
                    return;
                }
                doRedirectDeepLink(url);
            } else {
                doRedirectDeepLink(url);
            }
        } else {
            doClickAd(url);
        }
    }

    /**
     * Closes the splash first, then tries the deep link; on failure it reports the fail URLs and
     * opens the web URL instead, whose own onAdDismissed call does nothing because of the closed
     * flag.
     */
    private void doRedirectDeepLink(String url) {
        onAdDismissed(false);
        if (FeedAdUtils.redirectDeepLink(doubanAd.deepLinkUrl)) {
            AdUtils.reportAdUrls(doubanAd.deepLinkSuccess);
        } else {
            AdUtils.reportAdUrls(doubanAd.deepLinkFails);
            doClickAd(url);
        }
    }

    /**
     * Adds the logging parameters and event_source=splash, substitutes the click info, then the
     * boot type, and opens the result in the in-app web view. Any exception while building or
     * launching is caught, and the splash is already closed by then.
     */
    private void doClickAd(String url) {
        onAdDismissed(false);
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri.Builder builder;
                builder = appendCoordinateAndWidthHeight(url, null, null, Uri
                        .parse(url).getHost(), getDoubanAdId(), "dale_dacp_douban",
                        doubanAd.webviewEvoke);
                builder.appendQueryParameter(KEY_EVENT_SOURCE, "splash");
                url = builder.build().toString();
                url = FeedAdUtils.replaceClickInfo(fragment.getClickInfo(), url);
                if (!TextUtils.isEmpty(url)) {
                    // __BOOT_TYPE__取值为：冷启动 1 、热启动 0
                    url = url.replace("__BOOT_TYPE__", isSplashResume ? ("0") :
                            ("1"));
                }
                com.talderex.radio.utils.UIUtils.startWebViewActivity(getWelcomeActivity(), url);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Card size is appended only when both width and height are given, logging parameters only
     * when adId is non-empty, and webview_evoke as a JSON array when the list is not null; adId
     * "42" adds start_logging_url_host, start_logging_ad_id=42 and start_logging_ad_unit.
     */
    public static Uri.Builder appendCoordinateAndWidthHeight(String url, String
            width, String height, String host, String adId, String adUnit, List<String>
                                                                     webviewEvoke) {
        Uri.Builder builder = Uri.parse(url)
                .buildUpon();
        if (width != null && height != null) {
            builder.appendQueryParameter("card_width", width)
                    .appendQueryParameter("card_height", height);
        }
        if (!TextUtils.isEmpty(adId)) {
            builder.appendQueryParameter("start_logging_url_host", host)
                    .appendQueryParameter("start_logging_ad_id", adId)
                    .appendQueryParameter("start_logging_ad_unit", adUnit);
        }
        if (webviewEvoke != null) {
            builder.appendQueryParameter("webview_evoke", GsonHelper.getGson().toJson
                    (webviewEvoke));
        }
        return builder;
    }


    /**
     * Only the first call tracks the dismissal and closes the splash; later calls do nothing.
     */
    @Override
    public void onAdDismissed(boolean isSkip) {
        if (!hasSpalshClosed) {
            hasSpalshClosed = true;
            trackDismissPos(getDoubanAdId(), isSkip, mIsClickAd);
            getWelcomeActivity().closeSplash();
        }
    }

    @Override
    public void onAdTick(long millisUntilFinished) {
        updateSkip(millisUntilFinished);
    }

    /**
     * Example: 2600 ms left rounds to 3 and the label shows 3 seconds, while 2400 ms shows 2; a
     * hidden skip label is left unchanged.
     */
    public void updateSkip(long millisUntilFinished) {
        if (getWelcomeActivity().isFinishing()) {
            return;
        }
        LogUtils.d(TAG, "onAdTick, f=" + millisUntilFinished);
        if (skip.getVisibility() == View.VISIBLE) {
            long second = Math.round(((float) millisUntilFinished) / 1000);
            skip.setText(fragment.getString(R.string.action_skip_with_second, second));
        }
    }

    private void fallbackDefault() {
        hideLoading();
        fragment.fallbackShowDefaultSplash();
    }

    /**
     * True only once an Hw listener exists and reports a click.
     */
    public boolean isHwClicked() {
        return hwListener != null && hwListener.isHwClicked();
    }

    private void buildAdDecodeFailed(String url, boolean isCanceled, int errorType, String
            errorMsg) {
        mEventHandler.buildAdDecodeFailed(url, isCanceled, errorType, errorMsg);
    }

    private void buildDoubanFailed(String error) {
        mEventHandler.buildDoubanEvent(false, error);
    }

    private void buildDoubanSuccess() {
        mEventHandler.buildDoubanSuccessEvent(mAdShowType);
    }

    private void buildThirdFailed(String error, long thirdSdkUseTime) {
        mEventHandler.buildThirdEvent(false, error, thirdSdkUseTime);
    }

    private void buildThirdSuccess(long thirdSdkUseTime) {
        mEventHandler.buildThirdEvent(true, null, thirdSdkUseTime);
    }

    private void buildMiTimeout(long thirdSdkUseTime) {
        mEventHandler.buildThirdTimeOut(thirdSdkUseTime);
    }

    /**
     * Must run when the splash goes away: it clears pending timeouts, releases the Mi listener,
     * runs any set runnables and sends the events recorded so far.
     */
    public void release() {
        adHandler.removeCallbacksAndMessages(null);
        if (miListener != null) {
            miListener.release();
        }

        if (getAdClickRunnable() != null) {
            getAdClickRunnable().run();
        }
        if (getAdDismissRunnable() != null) {
            getAdDismissRunnable().run();
        }
        mEventHandler.sendEvent();
    }

    private void trackClickPos(String id, long duration) {
        UIUtils.getDisplayWidth(fragment.getContext());
        UIUtils.getDisplayHeight(fragment.getContext());
        fragment.getClickInfo().getReUpX();
        fragment.getClickInfo().getReUpY();
    }

    private void trackDismissPos(String id, boolean isSkip, boolean isJump) {
        // Skip wins over redirect, and redirect (a click happened) wins over auto.
        String type = isSkip ? "skip" : isJump ? "redirect" : "auto";
        UIUtils.getDisplayWidth(fragment.getContext());
        UIUtils.getDisplayHeight(fragment.getContext());
        AdClickInfo clickInfo = fragment.getFirstAdClickInfo();
        if (clickInfo != null) {
            if (TextUtils.equals(type, "auto")) {
                clickInfo.getReUpX();
                clickInfo.getReUpY();
            } else if (!fragment.isFirstTouchInRedirectButton()) {
                clickInfo.getReUpX();
                clickInfo.getReUpY();
            }
        }
    }

    private Runnable getAdClickRunnable() {
        return mAdClickRunnable;
    }

    private Runnable getAdDismissRunnable() {
        return mAdDismissRunnable;
    }

    /**
     * A backup needs a saved id or saved info; with neither, the failure is recorded under
     * errorString and the default splash is shown. Otherwise the backup result returns through
     * this object's request callbacks.
     */
    private void getBackUpAd(String errorString) {
        if (getWelcomeActivity().isFinishing()) {
            return;
        }

        if (TextUtils.isEmpty(backUpAdId) && backUpAdInfo == null) {
            buildDoubanFailed(errorString);
            fallbackDefault();
        } else {
            DoubanAdManager.getInstance().getBackupAd(backUpAdInfo, backUpAdId, this);
        }
    }

    /**
     * Handles a third-party ad that has appeared; load time is now minus mThirdSdkStartLoadTime.
     * After a timeout only that timing is recorded, since onTimeOut already started the backup
     * path.
     */
    public void showThirdAd() {
        mAdStartShow = System.currentTimeMillis();
        long useTime = mAdStartShow - mThirdSdkStartLoadTime;
        if (isTimeOut) {
            mEventHandler.buildThirdTimeOut(useTime);
            return;
        }

        if (isFinished()) {
            return;
        }
        buildDoubanSuccess();
        buildThirdSuccess(useTime);

        if (doubanAd.isGdtAd()) {
            LogUtils.d(TAG, "gdt onADPresent");

        } else if (doubanAd.isHwAd()) {
            LogUtils.d(TAG, "hw onADPresent");

        } else if (doubanAd.isMiAd()) {
            LogUtils.d(TAG, "mi onADPresent");

        }

        fragment.animLogo(0.15f);
        hideLoading();
    }

    /**
     * Runs from AdHandler when an armed delay passes uncleared. Setting isTimeOut makes later
     * non-backup results be ignored; for a Mi ad the Mi request is also cancelled and its elapsed
     * time recorded, and the backup path is tried in every case.
     */
    void onTimeOut() {
        LogUtils.d(TAG, "onTimeOut");
        adHandler.removeCallbacksAndMessages(null);
        isTimeOut = true;

        if (doubanAd != null && doubanAd.isMiAd()) {
            getBackUpAd("mi_timeout");
            if (miListener != null) {
                miListener.cancel();
            }
            long thirdSdkUseTime = System.currentTimeMillis() - mThirdSdkStartLoadTime;
            buildMiTimeout(thirdSdkUseTime);
        } else {
            getBackUpAd("error_request_timeout");
        }
    }

    /**
     * Used to drop late third-party results once the activity is closing or a timeout has
     * happened.
     */
    public boolean isFinished() {
        return getWelcomeActivity().isFinishing() || isTimeOut;
    }

    private void hideLoading() {
        adLoadingView.setVisibility(View.GONE);
        adLoadingView.cancelAnimation();
    }

    /**
     * Twice the display height in pixels; onResourceLoaded compares both image dimensions against
     * it.
     */
    private int getMaxGL() {
        return (UIUtils.getDisplayHeight(fragment.getContext())) * 2;
    }

    /**
     * An empty string when no ad was received, so tracking and URL building do not receive null.
     */
    public String getDoubanAdId() {
        return doubanAd != null ? doubanAd.id : "";
    }

    public DoubanAd getDoubanAd() {
        return doubanAd;
    }

    /**
     * The failure and its time are recorded first; then, unless the activity is finishing or a
     * timeout already started the backup path, a backup is tried under an error named for the ad
     * kind.
     */
    public void thirdSdkFallback(String errorType) {
        adHandler.removeCallbacksAndMessages(null);
        long thirdSdkUseTime = System.currentTimeMillis() - mThirdSdkStartLoadTime;
        buildThirdFailed(errorType, thirdSdkUseTime);

        if (isFinished()) {
            return;
        }

        if (doubanAd.isGdtAd()) {
            getBackUpAd("gdt_failed");
        } else if (doubanAd.isHwAd()) {
            getBackUpAd("hw_failed");
        } else if (doubanAd.isMiAd()) {
            getBackUpAd("mi_failed");
        }
    }

    /**
     * Click tracking URLs get the touch info and boot type substituted before reporting; the
     * duration is measured from mAdStartShow.
     */
    public void doReportAdClick(String clickUrl) {

        List<String> reportUrls = FeedAdUtils.replaceClickInfos(fragment.getClickInfo(),
                doubanAd.clickTrackUrls);
        reportUrls = replaceBootType(reportUrls, isSplashResume);
        AdUtils.reportAdUrls(reportUrls);

        long duration = System.currentTimeMillis() - mAdStartShow;
        trackClickPos(getDoubanAdId(), duration);

        if (!TextUtils.isEmpty(clickUrl)) {
        }
    }

    /**
     * Returns a new list with the placeholder replaced in each URL, or null for null input; on a
     * cold start, ?bt=__BOOT_TYPE__ becomes ?bt=1.
     */
    public static List<String> replaceBootType(List<String> adUrls, boolean
            isSplashResume) {
        String bootType;
        List<String> result = null;
        bootType = isSplashResume ? ("0") : ("1");
        if (adUrls != null) {
            result = new ArrayList<>();
            for (String url : adUrls) {
                result.add(url.replace(BOOT_TYPE, bootType));
            }
        }
        return result;
    }

    /**
     * Callers expect the fragment to be hosted by a WelcomeActivity.
     */
    private WelcomeActivity getWelcomeActivity() {
        return (WelcomeActivity) fragment.getActivity();
    }

    /**
     * Maps manager error codes to event names; type is not consulted. Codes 1 and 4 share
     * error_io, 6 gives null, and any other value, including -1, gives error_unknown.
     */
    private String getDoubanErrorString(int error, int type) {
        switch (error) {
            case 0:
                return "error_empty";
            case 1:
            case 4:
                return "error_io";
            case 2:
                return "error_filter_failed";
            case 3:
                return "error_res_not_download";
            case 6:
                return null;
            case 5:
                return "error_ad_info_download_timeout";
            case 7:
                return "error_bitmap_too_large";
        }
        return "error_unknown";
    }

    /**
     * Created in start; every callback uses it, so none may run before start.
     */
    AdHandler adHandler;

    /**
     * Turns the delayed MSG_AD_TIMEOUT into onTimeOut; the fragment is held weakly, and release
     * clears all of its pending messages.
     */
    public static class AdHandler extends Handler {

        public static final int MSG_AD_TIMEOUT = 1;
        private WeakReference<SplashFragment> activityWeakReference;
        private SplashAdUtils adUtils;

        public AdHandler(WeakReference<SplashFragment> reference, SplashAdUtils utils) {
            this.activityWeakReference = reference;
            this.adUtils = utils;
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message if the fragment has been collected or its activity is finishing,
            // so no backup is started for a closing screen.
            if (activityWeakReference.get() == null || activityWeakReference.get().getActivity()
                    .isFinishing()) {
                return;
            }

            switch (msg.what) {
                case MSG_AD_TIMEOUT:
                    adUtils.onTimeOut();
                    break;
                default:
                    break;
            }
        }
    }
}
