/*
 * Sets up and holds the process-wide objects of the radio app: the shared API clients, managers,
 * database, caches and image loader, all reached through the static instance from getFMApp. The
 * platform only calls attachBaseContext and onCreate, and both just record that instance. The
 * other callers must run the public entry points in order: init for logging, web views, image
 * loading and caches; initManagerAndApi for the database, managers and API; then initTWSReceiver,
 * which relies on a manager that initManagerAndApi builds. Several getters build their object
 * lazily on first use and then keep it for the life of the process.
 */
package com.talderex.radio;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.bilibili.boxing.BoxingCrop;
import com.bilibili.boxing.BoxingMediaLoader;
import com.talderex.ad.AdConfig;
import com.talderex.ad.DoubanAdManager;
import com.talderex.amonsul.MobileStat;
import com.talderex.api.Api;
import com.talderex.api.http.HttpRequest;
import com.talderex.push.PushClient;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.api.TestFMApi;
import com.talderex.radio.apimodel.APPTextConfiguration;
import com.talderex.radio.database.RadioDB;
import com.talderex.radio.manager.AccountManager;
import com.talderex.radio.manager.DownloaderManager;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.manager.QualityManager;
import com.talderex.radio.manager.SnsManager;
import com.talderex.radio.manager.TimingManager;
import com.talderex.radio.newdb.DownloaderManagerMHz;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.utils.PermissionUtils;
import com.talderex.radio.newview.utils.PlayListManager;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.utils.AccessTokenExpiredUtil;
import com.talderex.radio.utils.ApiUtils;
import com.talderex.radio.utils.AppLaunchTimeUtil;
import com.talderex.radio.utils.AppMarketHelper;
import com.talderex.radio.utils.AudioPatchUtil;
import com.talderex.radio.utils.BoxingGlideLoader;
import com.talderex.radio.utils.BoxingUcrop;
import com.talderex.radio.utils.ConfigParamsUtils;
import com.talderex.radio.utils.Downloader;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.NetworkCheckManager;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.SharedPreferenceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.StringDiskCache;
import com.talderex.radio.utils.TWSPassThroughTool;
import com.talderex.rexxar.Rexxar;
import com.talderex.rexxar.resourceproxy.ResourceProxy;
import com.talderex.rexxar.route.RouteManager;
import com.talderex.frodo.utils.AppContext;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

public class FMApp extends MultiDexApplication {

    private static final String META_DOUBAN_CHANNEL = "Douban_Channel";
    private static final String TAG = "FMApp";

    /**
     * Ten seconds in milliseconds (10 * 1000 = 10000), used for both the connect and the read
     * timeout of the shared Api in getDoubanApi.
     */
    private final int TIME_OUT_NET = 10 * 1000;

    private Api doubanApi;
    private AccountManager accountManager;
    private NetworkManager networkManager;
    private QualityManager qualityManager;

    private PlaybackListManager playbackListManager;
    private DownloaderManager downloaderManager;
    private DownloaderManagerNew downloaderManagerNew;
    private DownloaderManagerMHz downloaderManagerMHz;
    private TimingManager timingManager;
    private SnsManager snsManager;
    private RadioDB radioDB;
    private FMApi fmApi;
    private ImageLoaderConfiguration configuration;
    private StringDiskCache lyricCache;

    private String doubanChannel; // 渠道：google、xiaomi...
    private Gson gson;

    /**
     * Set first in attachBaseContext and again in onCreate, so getFMApp returns null only before
     * attachBaseContext has run.
     */
    private static FMApp fmApp;

    /**
     * Hosts handed to the ResourceProxy in initRexxar; the static block fills the list once, when
     * the class loads.
     */
    static final List<String> REXXAR_PROXY_HOSTS = new ArrayList<String>();
    static {
        REXXAR_PROXY_HOSTS.add("douban.fm");
    }
    
    /**
     * Cache for getDeviceId_2; it stays null or empty until that method gets a non-empty id.
     */
    private String deviceId;
    /**
     * db_mhz版本号
     */
    private final int DB_UPDATE_VERSION = 483;

    private Downloader externalDownloader;
    /**
     * Only stored and returned here, and defaults to 0 until setRequestPreloadTime is called.
     */
    private long mRequestAdPreloadTime;

    private NetworkCheckManager networkCheckManager;
    private AudioPatchUtil audioPatchUtil;

    @Override
    public void onCreate() {
        super.onCreate();
        // don't call init here !!!
        fmApp = this;
    }

    private void openStrictMode() {
    }

    /**
     * Returns at once when the push helper says this process should not be initialised. The Rexxar
     * setup runs first because it calls AppContext.init. The managers and the API are not built
     * here; initManagerAndApi does that.
     */
    public void init() {
        if (!PushClient.Helper.shouldInitApp(this)) {
            return;
        }
        initRexxar();
        initLog();
        initImageLoader();
        initOthers();
        initExternalDownloader();
        AppLaunchTimeUtil.getInstance().recordAppLaunch();
        PlayListManager.getInstance().start();
        StaticsUtils.recordEvent(this, "applaunch");
    }

    public String getDeviceId_2() {
        // A null or empty cached id makes each call ask MobileStat again, so an empty answer is
        // not kept for good.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = MobileStat.getDeviceId(this);
        }
        return deviceId;
    }

    /**
     * Must follow initManagerAndApi, because startOfflinePersonalMHz dereferences
     * downloaderManagerMHz and would throw a NullPointerException if it were still null.
     */
    public void initTWSReceiver() {
        TWSPassThroughTool.getInstance(getApplicationContext()).init();
        startOfflinePersonalMHz(); //启动离线personal数据
        AccessTokenExpiredUtil.checkExpiredAndReLogin(this); // 检查token时效性
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only the image loader's memory cache is freed; its disk cache stays.
        ImageLoader.getInstance().clearMemoryCache();
    }

    private void initLog() {
        // Both logcat output and file logging drop anything below Log.ERROR.
        LogUtils.setLoggingLevel(Log.ERROR);
        LogUtils.setFileLoggingLevel(this, Log.ERROR);
    }

    private void initRexxar() {
        AppContext.init(this);
        Rexxar.setDebug(false);
        RouteManager.getInstance().refreshRoute(null);
        ResourceProxy.getInstance().addProxyHosts(REXXAR_PROXY_HOSTS);
    }

    private void initExternalDownloader() {
        // The guard lets init run more than once and still keep the same Downloader.
        if (externalDownloader == null) {
            externalDownloader = new Downloader(this);
        }
    }

    private void initImageLoader() {
        // Five loader threads, MD5-hashed cache file names, first-in-first-out tasks, and a disk
        // cache of 100 * 1024 * 1024 = 104857600 bytes. The built configuration is kept for
        // getImageLoaderConfiguration.
        configuration = new ImageLoaderConfiguration.Builder(
                FMApp.this).threadPoolSize(5)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .discCacheSize(100 * 1024 * 1024)
                .build();
        ImageLoader.getInstance().init(configuration);
    }

    /**
     * The order matters. radioDB is built before DownloaderManager, which receives it.
     * accountManager is built before qualityManager, which reads isPro, and before initFmApi,
     * whose getDoubanApi call reads isLogin and getSession.
     */
    public void initManagerAndApi() {
        radioDB = new RadioDB(this);

        downloaderManager = new DownloaderManager(this, radioDB);
        downloaderManagerNew = new DownloaderManagerNew(this);
        downloaderManagerMHz = new DownloaderManagerMHz(this);

        networkManager = new NetworkManager(this);
        timingManager = new TimingManager();

        snsManager = new SnsManager(this);
        OfflineUtils.init(this);
        accountManager = new AccountManager(this);
        qualityManager = new QualityManager(this, accountManager.isPro());

        playbackListManager = new PlaybackListManager(this);

        initFmApi();
    }

    /**
     * The client info string is built from the market, source and version. The getDoubanApi call
     * here is usually the one that creates the shared Api.
     */
    private void initFmApi() {
        String market = ApiUtils.getMarket(this);
        String source = ApiUtils.getSource(this);
        String version = ApiUtils.getVersion(this);
        String ua = ApiUtils.buildClientInfo(this, source, version, market);
        fmApi = new FMApi(getDoubanApi(), ua, "674");
        // The ad manager is set up only if the account is not pro at this moment. A later change
        // of account state is not acted on here.
        if (!accountManager.isPro()) {
            initAdManager();
        }
        StaticsUtils.init();
        //初始化应用动态字符串配置信息
        new GetAPPTextConfigurationTask().execute();
        ConfigParamsUtils.getInstance().start();

        networkCheckManager = NetworkCheckManager.getInstance();
    }

    public void iniXiaoMiPushService() {
        // Registration happens only in the main process, as decided by shouldInit.
        if (shouldInit()) {
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID",
                    "YOUR_MIPUSH_APP_KEY");
        }
    }

    private boolean shouldInit() {
        // Finds the running-process entry whose pid is ours. It returns true only when that
        // entry's name equals the package name, so any other process of the app, with its own
        // different process name, gets false.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void initOthers() {
        // The lyric disk cache is capped at 2L * 1024 * 1024 = 2097152 bytes. The L keeps the
        // product a long.
        lyricCache = new StringDiskCache(this, "lyric",
                2L * 1024 * 1024);
        BoxingMediaLoader.getInstance().init(new BoxingGlideLoader());
        BoxingCrop.getInstance().init(new BoxingUcrop());

        // Building the song-cache search table runs off the main thread.
        new InitSongCacheSearchTask().execute();
    }

    private class InitSongCacheSearchTask extends SafeAsyncTask {
        /**
         * The result is always null; the task only runs the table setup.
         */
        @Override
        public Object call() throws Exception {
            SongCacheHelper.initSongCacheSearchTable();
            return null;
        }
    }

    private void initAdManager() {
        // Ad logging and debug ads are turned off, and the device id comes from ApiUtils.getUDID.
        AdConfig.Builder builder = new AdConfig.Builder(this).version("6.0.16")
                .logo(R.drawable.ic_launcher)
                .label(R.drawable.ic_splash_douban_logo)
                .slogan(getString(R.string.app_slogan))
                .writeLogs(false)
                .apiKey("YOUR_API_KEY")
                .udid(ApiUtils.getUDID())
                .requestDebugAd(false);
        DoubanAdManager.getInstance().init(builder.build());
    }

    /**
     * The Api is built once and then cached. A debug flag in shared preferences picks the
     * TestFMApi, with its host read from preferences (default empty), instead of the plain Api.
     * The udid and the session are applied only if the permission is granted and the user is
     * logged in at build time; later changes are not reapplied here. accountManager must already
     * exist.
     */
    public Api getDoubanApi() {
        if (doubanApi == null) {
            // 调试用的 API host 开关
            if (SharedPreferenceUtils.getBoolean(this, "key_debug_apihost_is_open", false)) {
                doubanApi = new TestFMApi(this, "YOUR_API_KEY",
                        "YOUR_API_SECRET", "http://douban.fm");
                String apiHost = SharedPreferenceUtils.getString(this, "key_debug_apihost", "");
                doubanApi.setApiHost(apiHost);
                // Both hooks are overridden: trustAll returns false and config leaves the request
                // as it is.
                doubanApi.setOnConfigHttpRequest(new Api.OnConfigHttpRequest() {

                    @Override
                    public boolean trustAll(HttpRequest req) {
                        return false;
                    }

                    @Override
                    public void config(HttpRequest req) {
                    }
                });
            } else {
                doubanApi = new Api(this, "YOUR_API_KEY",
                        "YOUR_API_SECRET", "http://douban.fm");
            }
            if (PermissionUtils.onlyCheckPerission(this, PermissionUtils.phoneStatePermissions)) {
                doubanApi.setUdid(ApiUtils.getUDID());
            }
            doubanApi.setDebug(false);
            doubanApi.setConnectTimeout(TIME_OUT_NET);
            doubanApi.setReadTimeout(TIME_OUT_NET);
            if (accountManager.isLogin()) {
                doubanApi.setSession(accountManager.getSession());
            }
        }
        return doubanApi;
    }

    public FMApi getFmApi() {
        return fmApi;
    }

    public Gson getGson() {
        // Writes null fields, leaves HTML characters unescaped, and only handles fields marked
        // @Expose. A model with no @Expose fields therefore serialises to an empty object.
        if (gson == null) {
            gson = new GsonBuilder()
                    .serializeNulls()
                    .disableHtmlEscaping()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
        }
        return gson;
    }

    public PlaybackListManager getPlaybackListManager() {
        return playbackListManager;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    public DownloaderManager getDownloaderManager() {
        return downloaderManager;
    }

    public DownloaderManagerNew getDownloaderManagerNew() {
        return downloaderManagerNew;
    }

    public DownloaderManagerMHz getDownloaderManagerMHz() {
        return downloaderManagerMHz;
    }

    public TimingManager getTimingManager() {
        return timingManager;
    }

    public QualityManager getQualityManager() {
        // A fallback for calls made before initManagerAndApi. It still reads
        // getAccountManager().isPro(), so accountManager must not be null.
        if (qualityManager == null) {
            qualityManager = new QualityManager(this, getAccountManager().isPro());
        }
        return qualityManager;
    }

    public AudioPatchUtil getAudioPatchUtil() {
        // Created on first use and then reused.
        if (audioPatchUtil == null) {
            audioPatchUtil = new AudioPatchUtil(this);
        }
        return audioPatchUtil;
    }

    public SnsManager getSnsManager() {
        return snsManager;
    }

    public RadioDB getRadioDB() {
        return radioDB;
    }

    public ImageLoaderConfiguration getImageLoaderConfiguration() {
        return configuration;
    }

    public StringDiskCache getLyricCache() {
        return lyricCache;
    }

    public String getDoubanChannel() {
        // Only a non-null market is cached; a null result makes the next call ask AppMarketHelper
        // again.
        if (doubanChannel == null) {
            doubanChannel = AppMarketHelper.getInstance().getMarket();
            Log.d(TAG, "doubanChannel:" + doubanChannel);
        }
        return doubanChannel;
    }

    public Downloader getExternalDownloader() {
        return externalDownloader;
    }

    public static FMApp getFMApp() {
        return fmApp;
    }

    public long getRequestAdPreloadTime() {
        return mRequestAdPreloadTime;
    }

    public void setRequestPreloadTime(long mRequestAdPreloadTime) {
        this.mRequestAdPreloadTime = mRequestAdPreloadTime;
    }

    /**
     * MHz个性化列表下载
     */
    private void startOfflinePersonalMHz() {
        downloaderManagerMHz.checkAndUpdate();
    }

    /**
     * Static, so it reaches the app through getFMApp. It depends on fmApi, which initFmApi sets
     * before starting this task.
     */
    private static class GetAPPTextConfigurationTask extends SafeAsyncTask<APPTextConfiguration> {

        @Override
        public APPTextConfiguration call() throws Exception {
            return FMApp.getFMApp().getFmApi().getAPPTextConfig();
        }

        @Override
        protected void onSuccess(APPTextConfiguration appTextConfiguration) throws Exception {
            super.onSuccess(appTextConfiguration);
            // Any non-null answer updates the in-memory config.
            if (appTextConfiguration != null) {
                ConfigParamsUtils.getInstance().update(appTextConfiguration);
            }
            // Values are saved to preferences only when both strings are non-empty. A partial
            // answer changes memory but keeps the earlier stored values.
            if (appTextConfiguration != null && !TextUtils.isEmpty(appTextConfiguration.copyrightExplainInfo) && !TextUtils.isEmpty(appTextConfiguration.reportMismatchPartnerSource)) {
                LogUtils.d(TAG, "GetAPPTextConfigurationTask->save to local.");
                //保存到本地
                SharedPreferenceUtils.putString(getFMApp().getApplicationContext(), "copyrightExplainInfo", appTextConfiguration.copyrightExplainInfo);
                SharedPreferenceUtils.putString(getFMApp().getApplicationContext(), "reportMismatchPartnerSource", appTextConfiguration.reportMismatchPartnerSource);
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            // A failure is only logged at debug level and is not retried.
            LogUtils.d(TAG, "GetAPPTextConfigurationTask onException ->" + e.toString());
        }
    }

    /**
     * The app is known from the moment it has its context: the manifest's receivers may be made
     * before onCreate runs (the Robolectric host does so), and they read it in their fields.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        fmApp = this;
        // MultiDex.install needs the base context, which super.attachBaseContext sets just above,
        // so the order of these calls must stay.
        MultiDex.install(this);
    }
}
