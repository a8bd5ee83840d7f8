/*
 * Hosts the main playback screen and routes what should play when it starts or receives a new
 * intent. onCreate sets up the sliding player panel and an optional guide fragment, registers for
 * FMBus events and connectivity broadcasts, and resumes downloads on Wi-Fi. Each intent goes
 * through handleIntent. It passes link URIs to SchemaHandler or, with no URI, may auto-play a
 * channel through playMhz and GetPlayListTask. When the account's guide state is still unknown,
 * GetUserInfoTask fetches the user and then runs the channel choice again. The logout flag carries
 * a deferred logout across bindService, serviceConnected and onResume.
 */
package com.talderex.radio.ui.mediaplay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.ChannelInfos;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.apimodel.User;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.manager.DownloaderManager;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.PlaySourceManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.mediaplayer.SongPartPlayer;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newview.utils.NetStatusReceiver;
import com.talderex.radio.newview.utils.PermissionUtils;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.PlayFragmentInterface;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.SlidingInterface;
import com.talderex.radio.ui.fragment.CardGuideFragment;
import com.talderex.radio.ui.fragment.main.FragmentContainer;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartSongsManager;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.MySpinSdkUtils;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.SharedPreferenceUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implementing SlidingInterface lets the base activity get its panel fragment from buildUpFragment
 * and receive panel events here. The EasyPermissions callbacks route permission results and
 * rationale answers into requestPermission.
 */
public class PlayActivity extends BasePlayActivity implements SlidingInterface,
                                                              EasyPermissions.PermissionCallbacks,
                                                              EasyPermissions.RationaleCallbacks {
    private FrameLayout flSlidingFragment;
    private SlidingFragment slidingFragment;
    private DownloaderManager downloaderManager;
    private LinearLayout llContainer;
    private PlaybackListManager playbackListManager;
    private boolean ignoreNetworkChangeWhenCreate = false;
    /**
     * Holds at most one pending user-info request. startGetUserInfoTask cancels the previous one
     * before replacing it, and onDestroy cancels it.
     */
    private GetUserInfoTask getUserInfoTask;
    /**
     * Set when a logout arrives while no playback service is available. serviceConnected reads it
     * to leave the red-heart playlist, and onResume clears it and notifies the play fragments.
     */
    private boolean logout;
    private BroadcastReceiver networkReceiver;
    private FragmentContainer fragmentContainer;
    /**
     * Same object as fragmentContainer, assigned in buildUpFragment. Panel collapse and expand
     * events are forwarded to it and are dropped while it is still null.
     */
    private PanelListener panelListener;
    private CardGuideFragment guideFragment;
    /**
     * Latest camera result string, set either by the camera bus event or by onActivityResult for
     * REQUEST_CODE.
     */
    private String cameraResult;
    private boolean isCameraLink;
    private boolean isFromCameraResult;
    private String TAG = getClass().getName();
    /**
     * Read once from the launch intent in onCreate. It decides whether the content panel starts
     * hidden, whether the guide fragment is added, and whether permissions are checked.
     */
    private boolean isSHowGuide;
    private NetStatusReceiver netStatusReceiver;

    /**
     * Public static flag set in init and cleared in onDestroy. If more than one instance exists,
     * the first onDestroy clears it.
     */
    public static boolean isPlayActivityRunning = false;
    /**
     * Request code matched in onActivityResult to pick up the camera result.
     */
    public static final int REQUEST_CODE = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The app is initialised before any FMApp manager is used, the layout
        // is set before iniComponent and init look up views, and the guide flag is computed before
        // the steps that depend on it.
        super.onCreate(savedInstanceState);
        FMApp.getFMApp().init();
        overridePendingTransition(R.anim.activity_hold, R.anim.activity_hold);
        setContentView(R.layout.act_play);
        isSHowGuide = isShowGuide();
        iniComponent(isSHowGuide);
        init();
        showGuide(isSHowGuide);
        FMApp fmApp = FMApp.getFMApp();
        this.downloaderManager = fmApp.getDownloaderManager();
        this.playbackListManager = fmApp.getPlaybackListManager();
        // Delivers bus events to onEventMainThread; the matching unregister is in onDestroy.
        FMBus.getInstance().register(this);
        handleIntent(getIntent());
        initDownloaderTask();
        registerNetStatusReceiver();
        RedHeartSongsManager.Companion.getInstance().initSongs(this);
        PlaySourceManager.Companion.getInstance().initSongsPlaySource();
        checkPermissions(isSHowGuide);
    }

    /**
     * Delegates to PermissionUtils unless the guide is on screen. Any result comes back through
     * onRequestPermissionsResult.
     */
    private void checkPermissions(boolean showGuide) {
        if (showGuide) {//引导页不申请权限
            return;
        }
        PermissionUtils.checkPermission(this);
    }

    private void registerNetStatusReceiver() {
        // Kept in a field so onDestroy can unregister it; it listens for connectivity change
        // broadcasts.
        netStatusReceiver = new NetStatusReceiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(netStatusReceiver, intentFilter);
    }

    private void initDownloaderTask() {
        // Pending downloads resume only on Wi-Fi; on mobile data or with no connection they are
        // left as they were.
        if (NetworkManager.isWifiConnected(this)) {
            FMApp.getFMApp().getDownloaderManagerNew().resumeDownloadTask();
        }
    }

    private void showGuide(boolean showGuide) {
        if (!showGuide) {//不需要显示
            return;
        }
        // The guide container is made visible before the fragment is committed into it. The
        // sliding panel stays hidden (see iniComponent) until showContent is called.
        findViewById(R.id.fl_guide).setVisibility(View.VISIBLE);
        guideFragment = new CardGuideFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_guide, guideFragment).commit();
    }

    /**
     * Reads the boolean extra from the launching intent; a missing intent or extra means no guide.
     * canShowGuide repeats the same check later for buildUpFragment.
     */
    private boolean isShowGuide() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra("key_bundle_is_show_guide", false);
    }

    /**
     * Called on the main thread for FMBus events. A camera-success event turns the scanned text
     * into an intent with it as the data URI plus the is_camera extra, then routes it through
     * handleIntent like an external link. An empty result is ignored, and other event ids are
     * ignored too.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        switch (event.eventId) {
            case FMBus.BUS_ID_CAMERA_SUCCESS:
                isFromCameraResult = true;
                cameraResult = event.data.getString("camera_result");
                if (isFromCameraResult && !TextUtils.isEmpty(cameraResult)) {
                    Intent intent = new Intent(this, PlayActivity.class);
                    intent.setData(Uri.parse(cameraResult));
                    intent.putExtra("is_camera", true);
                    handleIntent(intent);
                }
                break;
            case FMBus.BUS_ID_OPEN_PLAYING_INFO:
                openPlayingInfo();
                break;
        }
    }

    /**
     * Expands the player panel only when the sliding fragment exists and the container shows page
     * 1. On any other page the request is dropped.
     */
    private void openPlayingInfo() {
        if (slidingFragment == null) {
            return;
        }
        if (fragmentContainer.getCurrentPageSelected() != 1) {
            return;
        }
        slidingFragment.expandPanel();
    }

    /**
     * Looks up the sliding panel frame and shows it unless the guide is due; in that case
     * showContent reveals it later.
     */
    private void iniComponent(boolean showGuide) {
        FMApp app = FMApp.getFMApp();
        downloaderManager = app.getDownloaderManager();
        playbackListManager = app.getPlaybackListManager();
        flSlidingFragment = (FrameLayout) findViewById(R.id.sliding_fragment);
        if (!showGuide) {
            flSlidingFragment.setVisibility(View.VISIBLE);
        }
    }

    public SlidingFragment getSlidingFragment() {
        return slidingFragment;
    }

    /**
     * Commits the sliding fragment into its frame, prepares the downloader, registers the sns
     * manager from the base class and marks the activity as running.
     */
    private void init() {
        slidingFragment = SlidingFragment.newInstance("PlayActivity", false);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.sliding_fragment, slidingFragment).commit();
        downloaderManager.initDownloader();
        // snsManager comes from BasePlayActivity and is unregistered in onDestroy.
        snsManager.register(this);

        // 初始化MySpin SDK
        MySpinSdkUtils.registerApplication(getApplication());

        isPlayActivityRunning = true;
    }

    /**
     * Shared entry point for the launch intent and onNewIntent. Privacy consent is checked first:
     * without it the welcome screen opens and this activity finishes. A data URI is sorted by
     * SchemaHandler. Channel links stop here, user-daily links go through the guide-state check,
     * and anything else goes to handleUri with the is_camera extra. With no URI, auto-play is
     * tried only if the playback service has not started.
     */
    private void handleIntent(Intent data) {

        boolean isAcceptPrivacyProtection = SharedPreferenceUtils.getBoolean(this, "privacy_protection", false);
        if (!isAcceptPrivacyProtection) {
            UIUtils.startWelcomeActivity(this);
            finish();
            return;
        }

        if (data == null) {
            return;
        }

        Uri uri = data.getData();
        LogUtils.d(TAG, "handleIntent()-> intent:" + data);
        if (uri != null) {
            LogUtils.d(TAG,
                       "handleIntent()->  getLastPathSegment()：" + uri.getLastPathSegment() + " getPath()：" + uri.getPath() + " getPathSegments():" + uri.getPathSegments() + " getQuery():" + uri.getQuery() + " getEncodedPath():"
                               + uri.getEncodedPath() + " getEncodedQuery():" + uri.getEncodedQuery());
            LogUtils.d(TAG,
                       "handleIntent()-> uri:" + uri + " :" + uri.toString().contains("cid"));

            if (SchemaHandler.getInstance().isChannel(uri)) {
                // channel links are not handled here
            } else if (SchemaHandler.getInstance().isUserDaily(uri)) {
                // Kept in a field because handleUserDailySongList may run later from
                // GetUserInfoTask, after this intent is no longer at hand.
                isCameraLink = data.getBooleanExtra("is_camera", false);
                handleUserDailySongList(uri);
            } else {
                SchemaHandler.getInstance().handleUri(this,
                                                      uri,
                                                      data.getBooleanExtra("is_camera", false));
            }
        } else if (!ServiceUtils.isServiceStarted()) {
            autoPlay();
        }
    }

    /**
     * Auto-play is opt-in through this preference and is off by default.
     */
    private void autoPlay() {
        boolean auto = SharedPreferenceUtils.getBoolean(this, "preference_key_auto_play", false);
        if (auto) {
            handlePersonalMhz();
        }
    }

    /**
     * With a network, the account's guide state picks the id passed to playMhz, or fetches user
     * info first when the state is unknown; any other value does nothing. Offline, it only starts
     * the playback service and binds to it if no token exists yet.
     */
    private void handlePersonalMhz() {
        if (NetworkManager.isConnected(this)) {
            int guideValue = FMApp.getFMApp().getAccountManager().getGuideStateValue();
            switch (guideValue) {
                case 1: // GUIDE_NEED: no permission to access personal songs
                    LogUtils.e(TAG, "handlePersonalMhz()-> has no permission to open personal_mhz songlist, play DOUBAN_SELECT_PLAYLIST");
                    playMhz(String.valueOf(-10));
                    break;
                case 2: // GUIDE_NO_NEED
                    LogUtils.e(TAG, "handlePersonalMhz()-> open personal_mhz songlist");
                    playMhz("0");
                    break;
                case 0: // GUIDE_NO_VALUE
                    LogUtils.e(TAG, "handlePersonalMhz()-> no value,need to startGetUserInfoTask()");
                    startGetUserInfoTask(null);
                    break;
            }
        } else {
            ServiceUtils.startService(this);
            if (token == null) {
                LogUtils.d(TAG, "token is null, bind to service");
                token = ServiceUtils.bindToService(this, serviceConnection);
            }
        }
    }

    /**
     * Opens a user-daily link only when the guide state allows it. When the state is unknown, the
     * URI travels in GetUserInfoTask so its onSuccess can call this method again after the account
     * is updated. Other values are ignored.
     */
    private void handleUserDailySongList(Uri uri) {
        int guideValue = FMApp.getFMApp().getAccountManager().getGuideStateValue();
        switch (guideValue) {
            case 1: // GUIDE_NEED: no permission to access user_daily songs
                LogUtils.e(TAG, "handleUserDailySongList()-> has no permission to open USER_DAILY songlist, do nothing");
                break;
            case 2: // GUIDE_NO_NEED
                LogUtils.e(TAG, "handleUserDailySongList()-> open USER_DAILY songlist");
                SchemaHandler.getInstance().handleUri(this,
                                                      uri,
                                                      isCameraLink);
                break;
            case 0: // GUIDE_NO_VALUE
                LogUtils.e(TAG, "handleUserDailySongList()-> no value,need to startGetUserInfoTask()");
                startGetUserInfoTask(uri);
                break;
        }
    }

    /**
     * Parses the id and starts GetPlayListTask; null, empty or non-numeric ids are only logged.
     * For example "0" gives cid 0, which the task treats as the personal channel without a network
     * call.
     */
    private void playMhz(String channelId) {
        if (channelId != null && !channelId.isEmpty()) {
            try {
                int cid = Integer.parseInt(channelId);
                GetPlayListTask task = new GetPlayListTask(cid);
                task.execute();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                LogUtils.e(TAG, "playMhz()-> channel id parse fail:" + channelId);
            }
        }
    }

    /**
     * Background task that resolves a channel id to a channel and switches playback to it. call()
     * runs off the main thread and its boolean reaches onSuccess. cid 0 goes straight to the
     * personal channel; any other id must yield at least one channel from the API.
     */
    private class GetPlayListTask extends SafeAsyncTask<Boolean> {

        private final int cid;
        /**
         * Filled by call() with the first channel returned, then read in onSuccess on the main
         * thread.
         */
        private Channels.Channel channel;

        public GetPlayListTask(int cid) {
            this.cid = cid;
        }

        @Override
        protected void onPreExecute() throws Exception {
            super.onPreExecute();
            LogUtils.d(TAG, getString(R.string.switch_external_url));
        }

        @Override
        public Boolean call() throws Exception {
            // No lookup is needed for 0; onSuccess switches to the personal channel.
            if (cid == 0) {
                return true;
            }

            ChannelInfos channelInfos = FMApp.getFMApp().getFmApi()
                    .getChannelInfos(cid);
            // A null response, null data or an empty list all count as failure, which makes
            // onSuccess show the failure toast.
            if (channelInfos != null && channelInfos.data != null) {
                List<Channels.Channel> channels = channelInfos.data.channels;
                if (channels != null && channels.size() > 0) {
                    // When several channels come back, only the first is used.
                    channel = channels.get(0);
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Exceptions from the task are only printed here.
            e.printStackTrace();
        }

        @Override
        protected void onSuccess(Boolean success) throws Exception {
            if (success) {
                if (cid == 0) {
                    playbackListManager
                            .switchToPersonalChannel(null, PlayActivity.this);
                } else {
                    playbackListManager.switchToExternalChannel(channel, null,
                                                                PlayActivity.this);
                }
            } else {
                Toaster.showShort(PlayActivity.this,
                                  R.string.switch_external_url_failed);
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {
            super.onFinally();
        }
    }

    /**
     * Keeps one request in flight: an earlier task is cancelled and dropped before the new one
     * starts, so only the latest URI is carried forward.
     */
    private void startGetUserInfoTask(Uri uri) {
        if (getUserInfoTask != null) {
            getUserInfoTask.cancel(true);
            getUserInfoTask = null;
        }
        getUserInfoTask = new GetUserInfoTask(uri);
        getUserInfoTask.execute();
    }

    /**
     * Chooses what plays at start from the guide state and the guide_has_shown preference. For
     * state 1, the guide activity opens only the first time, with the flag saved before it starts;
     * later calls pass -10 to playMhz. State 0 fetches user info, and its success path calls back
     * into this method.
     */
    private void checkNeedOpenGuideActivity() {// 根据用户是否是新用户处理跳转事件
        boolean showGuide = SharedPreferenceUtils.getBoolean(this, "guide_has_shown", false);
        final int guideStateValue = FMApp.getFMApp().getAccountManager().getGuideStateValue();
        switch (guideStateValue) {
            case 1: // GUIDE_NEED
                if (!showGuide) {//1、条件成立进入新手引导；
                    LogUtils.d(TAG, "checkNeedOpenGuideActivity()->GUIDE_NEED:开启新手引导GuideActivity");
                    SharedPreferenceUtils.putBoolean(this, "guide_has_shown", true);
                    UIUtils.startGuideActivity(this, false);
                } else {//2、条件不成立：直接打开精选兆赫
                    LogUtils.d(TAG, "checkNeedOpenGuideActivity()->GUIDE_NEED:开启精选兆赫");
                    playMhz(String.valueOf(-10));
                }
                break;
            case 2: // GUIDE_NO_NEED: 打开私人兆赫
                LogUtils.d(TAG, "checkNeedOpenGuideActivity()->GUIDE_NO_NEED:打开私人兆赫");
                playMhz("0");
                break;
            case 0: // GUIDE_NO_VALUE: 请求成功后会继续调用checkNeedOpenGuideActivity()
                LogUtils.d(TAG, "checkNeedOpenGuideActivity()->GUIDE_NO_VALUE:请求user_info");
                startGetUserInfoTask(null);
                break;
        }
    }

    /**
     * Fetches the user from the API in the background and stores the result in the account
     * manager. The guide-state checks then run again with the updated account.
     */
    private class GetUserInfoTask extends SafeAsyncTask<User> {
        /**
         * Non-null only when the request was started for a user-daily link.
         */
        private Uri uri;

        public GetUserInfoTask(Uri uri) {
            this.uri = uri;
        }

        @Override
        public User call() throws Exception {
            return FMApp.getFMApp().getFmApi().getUserInfo();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            // A failure shows the personal-channel failure toast, even when the request came from
            // a user-daily link.
            Toaster.show("播放私人兆赫失败");
        }

        @Override
        protected void onSuccess(User result) throws Exception {
            // A null user is ignored: nothing is stored and nothing plays.
            if (result != null) {
                FMApp.getFMApp().getAccountManager().updateUser(result);
                // Runs the start-up channel choice and then, if this task carries a link, the
                // user-daily handling, both against the updated account.
                checkNeedOpenGuideActivity();
                if (uri != null) {
                    handleUserDailySongList(uri);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        handleIntent(data);
    }

    @Override
    protected void onDestroy() {
        snsManager.unregister();
        playbackListManager.resetPlayList();
        isPlayActivityRunning = false;
        FMBus.getInstance().unregister(this);
        if (getUserInfoTask != null) {
            getUserInfoTask.cancel(true);
            getUserInfoTask = null;
        }
        SongPartPlayer.getInstance().onDestroy();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (netStatusReceiver != null) {
            unregisterReceiver(netStatusReceiver);
        }
        RedHeartSongsManager.Companion.getInstance().destroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    isFromCameraResult = true;
                    cameraResult = data.getStringExtra("result");
                }
                break;
        }
    }

    @Override
    public Fragment buildUpFragment() {
        int page;
        if (canShowGuide()) {
            page = 0;
        } else {
            page = 1;
        }
        fragmentContainer = FragmentContainer.newInstance(page);
        panelListener = fragmentContainer;
        return fragmentContainer;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelCollapsed(View view) {
        if (panelListener != null) {
            panelListener.onPanelCollapsed();
        }
    }

    @Override
    public void onPanelExpanded(View view) {
        if (panelListener != null) {
            panelListener.onPanelExpanded();
        }
    }

    @Override
    protected void onLogin() {
        if (NetworkManager.isWifiConnected(this)) {
            switchToPersonalMHz();
        }
    }

    @Override
    protected void onLogOut() {
        boolean isServiceReady = ServiceUtils.getPlaybackService() != null;
        if (!isServiceReady) {
            logout = true;
            LogUtils.d(TAG, "onLogOut, token:" + token);
            bindService();
        } else {
            switchToPersonalMHz();
        }
    }

    /**
     * Moves to the personal channel only while something plays from one of the listed list types:
     * offline personal, or red-heart, share and user-daily, online or offline. Any other type, or
     * nothing playing, is left alone.
     */
    private void switchToPersonalMHz() {
        int playbackListType = ServiceUtils.getPlaybackListType();
        boolean isPlaying = ServiceUtils.isPlaying();
        if (isPlaying
                && (playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_PERSONAL_MHZ_OFFLINE
                || playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART
                || playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE
                || playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE
                || playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE
                || playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY || playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE)) {
            playbackListManager.switchToPersonalChannel(null, this);
        }
    }

    @Override
    protected void serviceConnected() {
        int id = ServiceUtils.getPlayListId();
        boolean isPlaying = ServiceUtils.isPlaying();
        if (logout && id == PlaybackListManager.HEART_PLAYLIST_ID
                && isPlaying) {
            playbackListManager.switchToPersonalChannel(null, this);
        }
    }

    @Override
    protected void onChangeToMobile() {
        pauseDownload();
    }

    @Override
    protected void onChangeToWiFi() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (logout) {
            logout = false;
            if (token != null) {
                for (PlayFragmentInterface fragment : interfaces) {
                    fragment.onServiceConnected();
                }
            }
        }

        // While MySpinSdkUtils reports a connection, its activity is opened on every resume.
        if (MySpinSdkUtils.isConnected()) {
            UIUtils.startMySpinSdkActivity(this, false);
        }

    }

    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    if (noConnectivity && ignoreNetworkChangeWhenCreate) {
                        // wait 3s, then check again
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                boolean isNetConnected = NetworkManager.isConnected(context);
                                if (!isNetConnected) {
                                    if (!MySpinSdkUtils.isConnected()) {
                                        UIUtils.startMyOfflineActivity(PlayActivity.this, false, true);
                                    }
                                    pauseDownload();
                                }
                            }
                        },
                                            3000);
                    }
                    ignoreNetworkChangeWhenCreate = true;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Pauses all downloads, but only when one is running.
     */
    private void pauseDownload() {
        LogUtils.e(TAG, "no net conn, pause download");
        DownloaderManagerNew downloaderManagerNew = FMApp.getFMApp().getDownloaderManagerNew();
        if (downloaderManagerNew.isDownloading()) {
            downloaderManagerNew.pauseAll();
        }
    }

    @Override
    protected void onCacheDirEject(String cacheDir) {
        downloaderManager.shutDownDownloader();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showExitAppDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a cancelable confirmation dialog. Only the positive button quits the app; any other
     * result just closes it.
     */
    private void showExitAppDialog() {

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setMessage(R.string.quit_dialog_tip)
                .setCancelable(true)
                .setListener(new DialogResultListener() {

                    @Override
                    public void onDialogResult(int requestCode,
                                               int resultCode, Bundle data) {
                        if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                            UIUtils.quitApp(PlayActivity.this);
                        }

                    }
                });
        AlertDialogFragment dialog = builder.create();
        dialog.show(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        requestPermission(requestCode);
    }

    /**
     * Records permission state by request code. 8196 marks the request as done only if storage
     * permission is held. 8195 always marks the location request and, when the phone-state
     * permission is held, checks storage next. 8194 marks the request unconditionally, and other
     * codes do nothing.
     */
    private void requestPermission(int request) {
        switch (request) {
            case 8196:
                if (PermissionUtils.isHasStoragePermission(this)) {
                    updateRequestPermissionState(true);
                }
                break;
            case 8195:
                updateLocationPermissionState(true);
                boolean isHasStatePermission = PermissionUtils.isHasStatePermission(this);
                if (isHasStatePermission) {
                    //获得了读取手机的权限，再检查存储权限
                    PermissionUtils.isHasStoragePermission(this);
                }
                break;
            case 8194:
                updateRequestPermissionState(true);
                break;
        }
    }

    private void updateRequestPermissionState(boolean grant) {
        SharedPreferenceUtils.putBoolean(getApplicationContext(), "key_is_request_permission", grant);
    }

    private void updateLocationPermissionState(boolean grant) {
        SharedPreferenceUtils.putBoolean(getApplicationContext(), "key_is_request_location_permission", grant);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        PermissionUtils.somePermissionPermanentlyDenied(this, requestCode, perms);
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        requestPermission(requestCode);
    }

    /**
     * Reveals the sliding panel that iniComponent left hidden while the guide was shown.
     */
    public void showContent() {
        flSlidingFragment.setVisibility(View.VISIBLE);
    }

    /**
     * Same check as isShowGuide, read again from the current intent when buildUpFragment runs.
     */
    private boolean canShowGuide() {
        if (getIntent() == null) {
            return false;
        }
        return getIntent().getBooleanExtra("key_bundle_is_show_guide", false);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        if (PermissionUtils.isRequestedPermission()) {
            return super.shouldShowRequestPermissionRationale(permission);
        }
        return true;
    }

    /**
     * Returns -1 until buildUpFragment has created the container.
     */
    public int getCurrentPage() {
        if (fragmentContainer == null) {
            return -1;
        }
        return fragmentContainer.getCurrentPageSelected();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
