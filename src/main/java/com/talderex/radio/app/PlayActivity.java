/*
 * Runs the main player screen as a sliding-menu activity that controls a background radio service
 * by sending it numeric commands, then redraws itself from the states the service broadcasts back.
 * Broadcasts reach the receiver registered in onCreate and become handler messages, so updateUI,
 * the time label and the lyric position all change in handler order. mLastRadioState holds the
 * last accepted state, and the buttons, menu, NFC push and share dialog all read it. The cover
 * image, the rotating placeholder and the control buttons share the flags mIsDisplayLoading,
 * mPicLoading, mSongLoading and mIsPause, which decide when the controls come back. Background
 * work fetches lyrics, the user's Pro status, the ad list and the WoFM subscription state, and
 * posts each result back into these same fields.
 */
package com.talderex.radio.app;

import com.talderex.radio.model.UserProType;
import com.talderex.radio.model.QualityType;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talderex.api.ApiError;
import com.talderex.fm.model.Channels.Channel;
import com.talderex.radio.apimodel.FmAds;
import com.talderex.radio.apimodel.Lyric;
import com.talderex.fm.model.User;
import com.talderex.radio.Consts;
import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.talderex.radio.controller.AdManager;
import com.talderex.radio.controller.ChannelManager;
import com.talderex.radio.controller.QualityManager;
import com.talderex.radio.controller.RadioManager;
import com.talderex.radio.fragment.BubblerFragment;
import com.talderex.radio.fragment.ChannelListFragment;
import com.talderex.radio.fragment.ShareDialogFragment;
import com.talderex.radio.model.FMSharedPreferences;
import com.talderex.radio.offline.OfflineManager;
import com.talderex.radio.offline.OfflineStateCallback;
import com.talderex.radio.offline.task.AsyncTaskBase;
import com.talderex.radio.offline.test.DownloadTestActivity;
import com.talderex.radio.offline.test.OfflineTestActivity;
import com.talderex.radio.service.Radio;
import com.talderex.radio.service.RadioService;
import com.talderex.radio.service.RadioState;
import com.talderex.radio.util.DownloadReceiver;
import com.talderex.radio.util.StatisticsUtils;
import com.talderex.radio.util.StringUtils;
import com.talderex.radio.util.Utils;
import com.talderex.radio.view.FMTheme;
import com.talderex.lib.view.ScrollTextView;
import com.talderex.radio.view.lyric.LyricParser;
import com.talderex.radio.view.lyric.LyricView;
import com.talderex.radio.view.lyric.PlayListItem;
import com.google.gson.stream.JsonReader;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.IOException;
import java.io.StringReader;
import java.util.concurrent.atomic.AtomicInteger;

import priberix.io.FileCache;
import priberix.log.NLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being a SlidingFragmentActivity lets the channel list, and optionally a second menu, live behind
 * the player and slide in over it. The lifecycle callbacks below start the service, restore the
 * controls and save the last channel.
 */
public class PlayActivity extends SlidingFragmentActivity {

    private final String TAG = PlayActivity.class.getSimpleName();

    /**
     * 已经歌词时间，用于控制暂停时歌词的停顿
     */
    private long mLyricSleepTimeMillis = 0;
    /**
     * Works together with mLyricSleepTimeMillis in the pause button handler. The pause offset is
     * only computed when both values are non-zero.
     */
    private long mLyricSleepTime = 0;
    /**
     * Holds the result of that computation, |(mLyricSleepTime - elapsed) - 1000|. For example, a
     * sleep of 5000 with 1200 elapsed gives |3800 - 1000| = 2800.
     */
    private long mLyricPauseSleepTime = 0;

    private FmApp mApp;
    private QualityManager mQualityManager;
    private RadioManager mRadioManager;
    private BubblerFragment mBubblerFragement;
    /**
     * Set by displayLoadingImg and cleared by hideLoadingImg and setDefaultCover. While it is
     * true, the pause button ignores taps, and updateUI may request the cover picture again.
     */
    private boolean mIsDisplayLoading = false;

    private ImageView mAdView;
    private RelativeLayout mAdLay;
    private ImageView mCoverLoadingImg;

    /**
     * Kept so that checkWoFMStatus can cancel a query that is still running before it starts a new
     * one.
     */
    private QueryWoFMStatusTask mQueryWoFMStatusTask;
    /**
     * Holds the current lyric load. cancelUpdateLyric cancels it and drops the reference when the
     * song or channel changes.
     */
    private LoadLyricAsyncTask mLoadLyricAsyncTask;

    /**
     * Message codes for mHandler (time, UI and ads) and mSwitchHandler (channel and song
     * switches). Each handler dispatches on these values, so the values must stay distinct.
     */
    private final int MSG_UPDATE_SONG_TIME = 4001;
    private final int MSG_UPDATE_SONG_TIME_START = 4002;
    private final int MSG_UPDATE_SONG_TIME_END = 4003;
    private final int MSG_UPDATE_UI = 4005;
    private final int MSG_SWITCH_CHANNEL = 4007;
    private final int MSG_SWITCH_SONG = 4008;
    private final int MSG_UPDATE_AD = 4009;
    /**
     * 10 s (1000 × 10 ms): how long CheckUserInfoAsyncTask waits after finishing before it posts
     * MSG_UPDATE_AD, which runs checkAds.
     */
    private static final int UPDATE_AD_DELAY = 1000 * 10;
    /**
     * Cubic ease-out used only by the sliding menu's canvas transformer. The output rises quickly
     * at first and levels off at 1.
     */
    private static Interpolator interp = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // Shifting t down by one gives f(t) = (t - 1)^3 + 1, so f(0) = 0, f(0.5) = 0.875 and
            // f(1) = 1.
            t -= 1.0f;
            return t * t * t + 1.0f;
        }
    };

    private FMSharedPreferences mFmsp;
    /**
     * Watches for the queued update APK download to finish. It is replaced on each new enqueue and
     * unregistered in onDestroy.
     */
    private DownloadReceiver mDownloadReceiver;
    /**
     * Listens to the service's radio broadcasts. It is created once in initReceiver, registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;

    /**
     * The last state that updateUI accepted. It stays null until a broadcast carries both a
     * channel and a song, and each new state is compared with it to detect a song change.
     */
    private RadioState mLastRadioState;

    private ImageButton mPlayerFavBtn;
    private ImageButton mPlayerBanBtn;
    private ImageButton mPlayerNextBtn;
    private Button mPlayerPauseBtn;
    private ScrollTextView mPlayerArtistTv;
    private ScrollTextView mPlayerSongNameTv;

    /**
     * True until switchToNewSong first runs. While it is true, displayLoadingImg starts the
     * spinner without first fading out the cover, and switchToNewSong leaves mPlayPosition as it
     * is.
     */
    private boolean mFirstLoadingUI = true;
    /**
     * True from switchToNewSong until the cover load completes, fails or is cancelled, or
     * CoverDisplyer shows the bitmap. While it is set, hideLoadingImg falls back to the default
     * cover instead of showing mCoverImg.
     */
    private boolean mPicLoading = false;
    private ImageView mCoverImg;
    private LyricView mLyricView;

    /**
     * The cover URL after replaceImgUrl rewrites it. The share dialog receives this value as the
     * picture to share.
     */
    private String mCoverPath;
    /**
     * The channel of the latest accepted state. onPause saves it as the last channel, and
     * switchChannel uses it to ignore a switch to the same id.
     */
    private Channel mChannel;
    /**
     * Set by MSG_UPDATE_SONG_TIME_START and cleared by MSG_UPDATE_SONG_TIME_END. The
     * remaining-time label only counts down while this is set.
     */
    private boolean mUpdateCurtimeStarted;
    /**
     * Set by clearUI when the user bans, skips or switches channel, and cleared in updateUI once a
     * playing, operable state arrives. While it is set, updateUI does not call resumeUI and the
     * time label stops changing.
     */
    private boolean mSongLoading;
    /**
     * Filled from each RADIO_UPDATE_TIME_POSITION broadcast. The handler divides it by 1000 before
     * formatting it, and enableControlButton only re-enables the pause button once it is above 0.
     */
    private int mPlayPosition;
    private int mPlayDuration;
    /**
     * True while the controls are in their paused, greyed look. While it is set, time broadcasts
     * do not re-enable the pause button.
     */
    private boolean mIsPause = false;
    private boolean mOfflineInitialized;
    /**
     * Set when a launch or new intent has not yet gone through handleStartIntent. That method
     * clears it, so one intent's start value is used only once.
     */
    private boolean mHasPendingIntent;


    /**
     * Item ids added in onCreateOptionsMenu and dispatched by onOptionsItemSelected.
     */
    private final int MENU_SHARE = 1;
    private final int MENU_SEARCH = 3;
    private final int MENU_SETTING = 7;
    private final int MENU_TEST_LOGOUT = 13;
    private final int MENU_TEST_DOWNLOAD = 21;
    private final int MENU_TEST_OFFLINE = 31;
    private final int MENU_CHANNEL_INFO = 43;
    private final int MENU_LOGOUT = 57;
    private final int MENU_SECOND_SETTING = 73;
    private final int MENU_QUIT = 91;
    /**
     * Kept so the sliding menu's open and close listeners can swap which action items are visible.
     * They are null until the options menu has been created.
     */
    private MenuItem mShareItem = null;
    private MenuItem mSettingItem = null;
    private MenuItem mSearchItem = null;
    private MenuItem mChannelInfoItem = null;

    /**
     * Built by buildTheme, which onCreate calls before initView, because initView reads its
     * colours and drawables.
     */
    private FMTheme mFMTheme;
    /**
     * Preference keys for one-time hints. Each one reads true by default and is set to false after
     * its hint or dialog is shown.
     */
    private static final String SETTING_USER_LIKE = "user_like";
    private static final String SETTING_USER_HATE = "user_hate";
    private static final String SETTING_ANONYMOUS_LIKE = "anonymous_like";
    private static final String SHOW_SHUTDOWN_WOFM_TIPS = "shutdown_tips";

    private ChannelListFragment mChannelListFragment;

    private ActionBar mActionBar;

    private AdManager mAdManager;

    private ChannelManager mChannelManager;

    /**
     * The order of calls matters here. Preferences and managers are fetched first because
     * checkOfflineInit, initActionBar and checkUmengUpdate read them. buildTheme runs before
     * initView uses mFMTheme, and initReceiver creates mReceiver before it is registered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsUtils.recordOnCreate(this);


        mApp = FmApp.getInstance();
        FmApp.register(this);
        mQualityManager = FmApp.getQualityManager(mApp);
        mRadioManager = mApp.getRadioManager();
        mFmsp = mRadioManager.getSharedPreferences();
        mChannelManager = mApp.getRadioManager().getChannelManager();
        mAdManager = mApp.getAdManager();

        // NFC push callbacks only exist from API 14, so older devices skip this setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            buildNFCAdapter();
        }

        checkOfflineInit();

        this.setContentView(R.layout.act_play);
        initActionBar();

        initReceiver();
        buildTheme();
        initView();
        checkUmengUpdate();
        // Only these actions are delivered to mReceiver while the activity is alive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talderex.radio.intent.RADIO_STATE");
        filter.addAction("com.talderex.radio.intent.RADIO_PROGRESS");
        filter.addAction("com.talderex.radio.intent.RADIO_UPDATE_TIME_POSITION");
        filter.addAction("com.talderex.radio.intent.RADIO_SWITCH_CHANNEL");
        filter.addAction("com.talderex.radio.intent.STATUS_WOFM_SHOW_DIALOG");
        this.registerReceiver(mReceiver, filter);

        this.checkWoFMStatus();
        // Clears the quit flag so that onResume starts the service again.
        mApp.setReadyQuit(false);
        // Marks the launch intent as pending so that onResume passes it through handleStartIntent
        // once.
        if (this.getIntent() != null) {
            mHasPendingIntent = true;
        }
    }

    /**
     * Sends command 8, and restores the controls from the last state if the service is already
     * running. It checks offline sync when online with auto sync on. Then, unless the app is
     * quitting, it starts the service with any start value from a pending intent and sends command
     * 8 again.
     */
    @Override
    public void onResume() {
        super.onResume();
        NLog.e(TAG, "onResume");
        StatisticsUtils.recordOnResume(this);
        this.sendCommand(8);

        if (Utils.isServiceRunning(this)) {
            resumeUI(mLastRadioState);
        }

        if (!mApp.isOffline() && OfflineManager.getInstance().getSetting().isAutoSync()) {
            OfflineManager.getInstance().checkSync();
        }

        if (!mApp.isReadyQuit()) {
            NLog.d(TAG, "start serveice");
            String uri = this.handleStartIntent(this.getIntent());
            RadioService.start(this, uri);
            this.sendCommand(8);
        }
    }

    /**
     * Replaces the stored intent so the next onResume reads the new data. Setting the flag makes
     * handleStartIntent process it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NLog.d(TAG, "onNewIntent " + intent.getData());
        this.setIntent(intent);
        mHasPendingIntent = true;
    }


    /**
     * Saves the current channel as the last one each time the screen leaves the foreground, if a
     * channel is known.
     */
    @Override
    public void onPause() {
        super.onPause();
        NLog.d(TAG, "onPause");
        StatisticsUtils.recordOnPause(this);
        if (mChannel != null) {
            mChannelManager.saveLastChannel(mChannel.id);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        StatisticsUtils.recordOnStart(this);
    }

    protected void onStop() {
        super.onStop();
        NLog.d(TAG, "onStop");
    }

    /**
     * Posts MSG_UPDATE_SONG_TIME_END, which sets the label to the elapsed time and stops the
     * countdown. It then unregisters both receivers, which were registered on this activity's
     * context.
     */
    @Override
    public void onDestroy() {
        NLog.e(TAG, "onDestroy");
        mHandler.sendEmptyMessage(MSG_UPDATE_SONG_TIME_END);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        mReceiver = null;
        if (mDownloadReceiver != null) {
            unregisterReceiver(mDownloadReceiver);
            mDownloadReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * When the offline manager is already initialised, this only records that fact. Otherwise it
     * registers a callback that sets the flag and runs the cache-directory check and sync once
     * initialisation completes.
     */
    private void checkOfflineInit() {
        mOfflineInitialized = OfflineManager.getInstance().isInitialized();
        if (!mOfflineInitialized) {
            OfflineManager.getInstance().addInitCallback(new OfflineStateCallback() {
                @Override
                public void onInitComplete(OfflineManager manager) {
                    mOfflineInitialized = true;
                    startOfflineSync();
                }
            });
        }
    }

    private void startOfflineSync() {
        OfflineManager.getInstance().checkCacheDir();
        OfflineManager.getInstance().checkSync();
    }

    /**
     * Asks the update agent for an update only while has_show_umeng_update is false. Automatic
     * popups are turned off so the listener below decides what to show. Because
     * showUmengUpdateDialog sets the flag, the check stops after the dialog has appeared once.
     */
    private void checkUmengUpdate() {
        boolean hasShowUmengUpdate = mFmsp.getBoolean("has_show_umeng_update", false);

        if (!hasShowUmengUpdate) {
            UmengUpdateAgent.update(this);
            UmengUpdateAgent.setUpdateAutoPopup(false);
            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                    // Only status 0 leads to the dialog; every other status is only logged.
                    if (updateStatus == 0) {
                        showUmengUpdateDialog(updateInfo);
                    }
                    NLog.d(TAG, "checkUmeng:" + updateStatus);
                }
            });
        }

    }

    /**
     * Does nothing if the activity is finishing, since the dialog needs a live window. The
     * positive button, labelled cancel, dismisses. The neutral button downloads the update. The
     * negative button opens the store page.
     */
    private void showUmengUpdateDialog(final UpdateResponse updateResponse) {
        if (!PlayActivity.this.isFinishing()) {
            mFmsp.putBoolean("has_show_umeng_update", true);
            final AlertDialog dialog = new AlertDialog.Builder(PlayActivity.this).setTitle(R.string.has_update).setMessage(
                    updateResponse.updateLog).setPositiveButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).setNeutralButton(R.string.download, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // On API levels above 8 the system DownloadManager fetches the APK. On API 8
                    // or lower, or if building or enqueueing the request throws, the update URL is
                    // opened with ACTION_VIEW instead.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                        DownloadManager mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

                        try {
                            Uri downloadUri = Uri.parse(updateResponse.path);
                            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                            // Allows mobile and Wi-Fi networks and roaming, and shows the download
                            // in the Downloads UI. The file is saved to the public Downloads
                            // folder as com.talderex.fm.<version>.apk.
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                            request.setTitle(getString(R.string.update_download_title, updateResponse.version));
                            request.setAllowedOverRoaming(true);
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                    String.format("com.talderex.fm.%1$s.apk", updateResponse.version));
                            long id = mDownloadManager.enqueue(request);
                            // Only one DownloadReceiver is kept. An earlier one is unregistered
                            // before the new download id gets its own receiver for
                            // ACTION_DOWNLOAD_COMPLETE.
                            if (mDownloadReceiver != null) {
                                unregisterReceiver(mDownloadReceiver);
                            }
                            mDownloadReceiver = new DownloadReceiver(id);
                            registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                        } catch (Exception e) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateResponse.path)));
                            } catch (Exception ea) {
                                ea.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateResponse.path)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }).setNegativeButton(R.string.play_store, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        // If no app handles market: URIs, startActivity throws, and the catch
                        // opens the update path with ACTION_VIEW instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.talderex.radio"));
                        PlayActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        PlayActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateResponse.path)));
                    }
                }
            }).create();
            dialog.show();
        }

    }

    /**
     * Registers a callback that builds an NDEF message when a beam is started. A device without
     * NFC gets a null adapter and skips registration, and any exception during setup is only
     * logged.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void buildNFCAdapter() {
        try {
            NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            NfcAdapter.CreateNdefMessageCallback createNdefMessageCallback = new NfcAdapter.CreateNdefMessageCallback() {

                public NdefMessage createNdefMessage(NfcEvent nfcEvent) {
                    NdefMessage msg = null;


                    // No message is built until a state with a channel has arrived. The payload
                    // joins sid, ssid and channel id with "g", so sid 123, ssid ab and channel 5
                    // give "123gabg5".
                    if (mLastRadioState != null && mLastRadioState.channel != null) {

                        String start = mLastRadioState.song.sid + "g" + mLastRadioState.song.ssid + "g" + mLastRadioState.channel.id;
                        NLog.d(TAG, "share_ssid:" + mLastRadioState.song.ssid + "|sid:" + mLastRadioState.song.sid + "|start:" + start);

                        // When the user is not logged in, name and avatar are empty strings, so
                        // those two records are still added with empty payloads.
                        String uname = (mApp.isLogin() ? mApp.getAccountManager().getUserName() : "");
                        String avatar = (mApp.isLogin() ? mApp.getAccountManager().getAvatar() : "");

                        // createMime and createExternal need API 16. Below that, msg stays null
                        // and the callback returns null.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            msg = new NdefMessage(new NdefRecord[]{
                                    NdefRecord.createMime("application/com.talderex.radio.app.nfcreceiveractivity", start.getBytes()),
                                    NdefRecord.createExternal("douban", "external", mLastRadioState.song.title.getBytes()),
                                    NdefRecord.createExternal("douban", "external", uname.getBytes()),
                                    NdefRecord.createExternal("douban", "external", avatar.getBytes())
                            });
                        }
                    }


                    return msg;
                }
            };
            if (mNfcAdapter != null) {
                mNfcAdapter.setNdefPushMessageCallback(createNdefMessageCallback, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the sliding menus as well as the action bar. The channel list becomes the left menu,
     * and when pref_key_open_egg is true the mode becomes LEFT_RIGHT with a BubblerFragment in the
     * second frame.
     */
    private void initActionBar() {
        mActionBar = this.getSupportActionBar();
        mActionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.actionbarBg)));
        mActionBar.setIcon(R.drawable.ic_actionbar_logo);
        mActionBar.setDisplayHomeAsUpEnabled(true);

        mChannelListFragment = new ChannelListFragment();

        boolean openEgg = mFmsp.getBoolean("pref_key_open_egg", false);

        if (openEgg) {
            NLog.d(TAG, "open log success");

            getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
            getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_second);

            mBubblerFragement = new BubblerFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_secnod, mBubblerFragement).commit();

        }


        // setBehindContentView supplies the menu_frame container, which the fragment transaction
        // on the next line fills.
        setBehindContentView(R.layout.menu_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mChannelListFragment).commit();

        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // With fade 0.2, full-screen swipes open the menu. A behind scroll scale of 0 stops the
        // menu moving sideways with the content, and the transformer below moves it vertically
        // instead.
        sm.setFadeDegree(0.20f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setBehindScrollScale(0.0f);

        sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float v) {
                // Maps how open the menu is (v, from 0 to 1) to a downward shift of height × (1 -
                // interp(v)). Closed (v = 0) sits a full height lower, half open (v = 0.5) is
                // 12.5% of the height lower, and fully open is not shifted.
                canvas.translate(0, canvas.getHeight() * (1 - interp.getInterpolation(v)));
            }
        });
        // The colour resource is read as a string and then parsed. Color.parseColor throws
        // IllegalArgumentException if that string is not a valid colour.
        sm.setBackgroundColor(Color.parseColor(
                PlayActivity.this.getString(R.color.channel_list_background)));
        // Closing the channel list brings the up arrow back, shows share, and hides settings and
        // search. mShareItem is null until onCreateOptionsMenu runs, and the other two items are
        // created at the same time as it.
        sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {

            /**
             * 关闭频道列表的时候
             */
            @Override
            public void onClosed() {
                NLog.d(TAG, "onClose");
                mActionBar.setDisplayHomeAsUpEnabled(true);
                if (mShareItem != null) {
                    mShareItem.setVisible(true);
                    mSettingItem.setVisible(false);
                    mSearchItem.setVisible(false);
                }

            }
        });
        // Opening the list swaps the action items the other way, refreshes the channel list, and,
        // if the second menu exists, rebuilds it from mLastRadioState, which may still be null.
        sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            /**
             * 打开频道列表的时候
             */
            @Override
            public void onOpened() {
                NLog.d(TAG, "onOpen");
                mActionBar.setDisplayHomeAsUpEnabled(false);
                if (mShareItem != null) {
                    mShareItem.setVisible(false);
                    mSettingItem.setVisible(true);
                    mSearchItem.setVisible(true);
                }
                mChannelListFragment.update();

                if (mBubblerFragement != null) {
                    mBubblerFragement.build(mLastRadioState);
                }

            }
        });

        // Keeps the action bar fixed while the content slides.
        setSlidingActionBarEnabled(false);
    }

    /**
     * Must run after buildTheme, because every colour and drawable set here comes from mFMTheme.
     * It wires all the player buttons, starts either the user-info task (logged in) or checkAds
     * (not logged in), and shows the loading spinner until the first song arrives.
     */
    private void initView() {
        mPlayerPauseBtn = (Button) findViewById(R.id.player_pause_btn);
        mPlayerPauseBtn.setTextColor(mFMTheme.getPlayerTimeTextNormalColor());


        mPlayerArtistTv = (ScrollTextView) findViewById(R.id.player_artist_tv);
        mPlayerArtistTv.setRndDuration(20000);
        mPlayerSongNameTv = (ScrollTextView) findViewById(R.id.player_song_name_tv);
        mPlayerSongNameTv.setRndDuration(20000);

        mPlayerFavBtn = (ImageButton) findViewById(R.id.player_fav_btn);
        mPlayerBanBtn = (ImageButton) findViewById(R.id.player_ban_btn);
        mPlayerNextBtn = (ImageButton) findViewById(R.id.player_next_btn);
        mCoverImg = (ImageView) findViewById(R.id.player_cover_img);
        mLyricView = (LyricView) findViewById(R.id.player_lyric_view);

        mAdView = (ImageView) findViewById(R.id.player_ad_img);
        mAdLay = (RelativeLayout) findViewById(R.id.player_pause_ad_lay);
        mCoverLoadingImg = (ImageView) findViewById(R.id.player_loading_img);


        Utils.setCompatibleBackground(this.findViewById(R.id.player_main_lay), mFMTheme.getPlayerBg());
        Utils.setCompatibleBackground(mPlayerPauseBtn, mFMTheme.getPlayerPauseOnBg());
        mPlayerArtistTv.setTextColor(mFMTheme.getPlayerArtistTextColor());
        mPlayerSongNameTv.setTextColor(mFMTheme.getPlayerSongNameTextColor());
        mPlayerFavBtn.setImageDrawable(mFMTheme.getPlayerFavBg());
        mPlayerBanBtn.setImageDrawable(mFMTheme.getPlayerBanBg());
        mPlayerNextBtn.setImageDrawable(mFMTheme.getPlayerNextBg());

        // The first-like hint is shown at most once for logged-in use and once for anonymous use,
        // using separate keys, and only when the current song is not already liked. Command 4 is
        // sent on every tap.
        mPlayerFavBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                NLog.d(TAG, "likeButton click");
                boolean showTipFlag = false;
                if (mLastRadioState != null && mLastRadioState.song != null
                        &&!mLastRadioState.song.isLike()) {
                    showTipFlag = true;
                }
                if (FmApp.isLogin(PlayActivity.this)) {
                    if (showTipFlag && mFmsp.getBoolean(SETTING_USER_LIKE, true)) {
                        mFmsp.putBoolean(SETTING_USER_LIKE, false);
                        Utils.showToast(PlayActivity.this, R.string.first_user_like);
                    }
                } else {
                    if (showTipFlag && mFmsp.getBoolean(SETTING_ANONYMOUS_LIKE, true)) {
                        mFmsp.putBoolean(SETTING_ANONYMOUS_LIKE, false);
                        Utils.showToast(PlayActivity.this, R.string.first_anonymous_like);
                    }
                }

                sendCommand(4);
            }
        });

        // Marks a song change as loading and clears the lyrics first. SETTING_USER_HATE is a
        // single key, so only the very first ban shows a hint; an anonymous user is also sent to
        // LoginActivity. Command 5 is then sent while the spinner shows.
        mPlayerBanBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                clearUI();
                cancelUpdateLyric();

                if (mFmsp.getBoolean(SETTING_USER_HATE, true)) {
                    mFmsp.putBoolean(SETTING_USER_HATE, false);
                    if (!FmApp.isLogin(PlayActivity.this)) {
                        Intent intent = new Intent(PlayActivity.this, LoginActivity.class);
                        PlayActivity.this.startActivity(intent);
                        Utils.showToast(PlayActivity.this, R.string.not_login_user_hate);
                    } else {
                        Utils.showToast(PlayActivity.this, R.string.first_user_hate);
                    }
                }

                displayLoadingImg();
                sendCommand(5);

            }
        });

        // Skipping goes through mSwitchHandler's MSG_SWITCH_SONG, which cancels the cover load,
        // ends the time display and sends command 6. The lyric view stays hidden until the cover
        // is tapped again.
        mPlayerNextBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                clearUI();
                NLog.d(TAG, "skipButton onClick");
                mSwitchHandler.sendEmptyMessage(MSG_SWITCH_SONG);
                cancelUpdateLyric();
                displayLoadingImg();
                mLyricView.setVisibility(View.GONE);
            }
        });
        // Ignored while the loading spinner is up. If the last state exists and is playing, it
        // shows the pause ad, sends 2, marks mIsPause and greys the controls. Otherwise, including
        // when there is no state yet, it sends 1 and re-enables the controls from the last state.
        mPlayerPauseBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mIsDisplayLoading) {
                    return;
                }

                if (mLastRadioState != null && !mLastRadioState.isPaused) {
                    displayAd();
                    sendCommand(2);
                    mIsPause = true;

                    Utils.setCompatibleBackground(PlayActivity.this.mPlayerPauseBtn, mFMTheme.getPlayerPauseOffBg());
                    mPlayerPauseBtn.setTextColor(PlayActivity.this.getResources().getColor(R.color.white));

                    disableControlButton();
                } else {
                    sendCommand(1);
                    mIsPause = false;
                    Utils.setCompatibleBackground(PlayActivity.this.mPlayerPauseBtn, mFMTheme.getPlayerPauseOnBg());
                    mPlayerPauseBtn.setTextColor(mFMTheme.getPlayerTimeTextNormalColor());

                    enableControlButton(mLastRadioState);
                }

                // Derives mLyricPauseSleepTime from how long has passed since
                // mLyricSleepTimeMillis. Both the elapsed time and the remaining sleep are
                // truncated to int before the absolute value is taken.
                if (mLyricSleepTimeMillis != 0 && mLyricSleepTime != 0 && !mLastRadioState.isPaused) {
                    long diff = (int) (System.currentTimeMillis() - mLyricSleepTimeMillis);
                    mLyricPauseSleepTime = Math.abs((int) (mLyricSleepTime - diff) - 1000);
                    NLog.d(TAG, "m:" + mLyricSleepTimeMillis + "|l:" + mLyricSleepTime + "|diff:" + diff + "|mLyricPauseSleepTime:" + mLyricPauseSleepTime);
                }

            }
        });
        // Tapping the cover brings the lyric view back, wakes it and records a show_lyric event.
        // Tapping the loading image below only makes the lyric view visible.
        mCoverImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLyricView.setVisibility(View.VISIBLE);
                mLyricView.wakeUp();
                StatisticsUtils.recordEvent(PlayActivity.this, "show_lyric");
            }
        });
        mCoverLoadingImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLyricView.setVisibility(View.VISIBLE);
            }
        });

        // Logged-in users reach checkAds later, through the MSG_UPDATE_AD that
        // CheckUserInfoAsyncTask posts 10 s after it finishes.
        if (FmApp.isLogin(this)) {
            CheckUserInfoAsyncTask checkUserInfoThread = new CheckUserInfoAsyncTask();
            FmApp.executeCompat(checkUserInfoThread);
        } else {
            checkAds();
        }
        this.displayLoadingImg();

    }


    /**
     * Shown to users who are not Pro, or to Pro users who turned on pref_key_display_ad, and only
     * once a channel is known and AdManager accepts the pause ad for that channel. mAdLay only
     * becomes visible when the image load completes, so a failed or cancelled load leaves it
     * hidden.
     */
    public void displayAd() {
        boolean isDisplayAd = mFmsp.getBoolean("pref_key_display_ad", false);
        if (!mQualityManager.isPro() || isDisplayAd) {
            if (mChannel != null) {
                final FmAds.FmAd fmAd = mAdManager.loadAd(Consts.AdCategory.SPLASH_PAUSE);
                if (fmAd != null && mAdManager.needDisplayAd(fmAd, mChannel)) {
                    ImageLoader.getInstance().displayImage(mApp.getWoFMManager().replaceImgUrl(fmAd.contentUrl, this), mAdView, FmApp.getDefaultImageOption(),
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                    mAdLay.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                    // An unparseable background colour is only logged, and the ad image is still
                    // shown.
                    try {
                        mAdView.setBackgroundColor(Color.parseColor(fmAd.background));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Tapping the ad opens WebViewActivity at the ad's redirect URL, titled with
                    // the app name. The display is then recorded as an event and as an ad access
                    // by id.
                    mAdView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("webview_url", fmAd.redirectUrl);
                            intent.putExtra("webview_title", getString(R.string.app_name));
                            intent.setClass(PlayActivity.this, WebViewActivity.class);
                            startActivity(intent);
                        }
                    });
                    StatisticsUtils.recordEvent(PlayActivity.this, "display_ad"+fmAd.id);
                    mAdManager.recordAdAccess(Utils.parseInt(fmAd.id, 0));
                }
            }
        }

    }

    /**
     * INVISIBLE rather than GONE keeps the ad layout's space in the layout.
     */
    public void hideAd() {
        mAdLay.setVisibility(View.INVISIBLE);
    }


    /**
     * Pressing back while the last state is paused sends command 3 and finishes. In any other
     * case, including before any state exists, nothing extra happens, and super.onKeyDown runs
     * either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLastRadioState != null && mLastRadioState.isPaused) {
                this.sendCommand(3);
                this.finish();
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empties the lyric view and cancels the lyric load in flight, so a newly loaded song starts
     * from a blank lyric.
     */
    public void cancelUpdateLyric() {
        if (mLyricView != null) {
            mLyricView.clear();
        }

        if (mLoadLyricAsyncTask != null) {
            mLoadLyricAsyncTask.cancel(true);
            mLoadLyricAsyncTask = null;
        }
    }

    /**
     * Rebuilds the whole menu on every call. Settings and search start hidden while share is
     * visible, matching a closed channel list, and the slide listeners flip them later. Debug
     * builds add three test entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.clear();
        mShareItem = menu.add(0, MENU_SHARE, 1, "");
        mShareItem.setIcon(getResources().getDrawable(R.drawable.ic_actionbar_share));
        mSettingItem = menu.add(0, MENU_SETTING, 1, "");
        mSettingItem.setIcon(getResources().getDrawable(R.drawable.ic_actionbar_settings));
        mSettingItem.setVisible(false);
        mSearchItem = menu.add(0, MENU_SEARCH, 1, "");
        mSearchItem.setIcon(getResources().getDrawable(R.drawable.ic_actionbar_search));
        mSearchItem.setVisible(false);
        mChannelInfoItem = menu.add(0, MENU_CHANNEL_INFO, 1, getString(R.string.channel_info_desc));

        // setShowAsAction(0) is SHOW_AS_ACTION_NEVER, so these entries and the settings and quit
        // items below appear only in the overflow menu.
        if (mApp.getDebug()) {
            MenuItem logoutMenuItem = menu.add(0, MENU_TEST_LOGOUT, 1, "注销登录");
            logoutMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_actionbar_logo));
            logoutMenuItem.setShowAsAction(0);
            MenuItem testMenuItem = menu.add(0, MENU_TEST_DOWNLOAD, 1, "下载测试");
            testMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_actionbar_settings));
            testMenuItem.setShowAsAction(0);
            MenuItem offlineItem = menu.add(0, MENU_TEST_OFFLINE, 1, "离线测试");
            offlineItem.setIcon(getResources().getDrawable(R.drawable.ic_actionbar_settings));
            offlineItem.setShowAsAction(0);
        }

        MenuItem settingItem = menu.add(0, MENU_SECOND_SETTING, 1, getString(R.string.setting_button));
        settingItem.setShowAsAction(0);
        MenuItem offlineItem = menu.add(0, MENU_QUIT, 1, getString(R.string.quit_button));
        offlineItem.setShowAsAction(0);

        // Returning false lets normal menu dispatch continue to onOptionsItemSelected. That method
        // has no case for MENU_SETTING, so only this listener opens SettingActivity.
        mSettingItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                PlayActivity.this.startActivity(new Intent(PlayActivity.this, SettingActivity.class));
                return false;
            }
        });
        // Does nothing until a song is known. The share URL comes from the channel id, sid and
        // ssid, and the tail text adds the Pro label for Pro users along with the channel name.
        // The stored cover path goes to the dialog as the picture.
        mShareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (mLastRadioState != null && mLastRadioState.song != null) {
                    StatisticsUtils.recordEvent(PlayActivity.this, "share");
                    String url = Radio.getShareSongHref(mLastRadioState.channel.id, mLastRadioState.song.sid, mLastRadioState.song.ssid);
                    String title = mLastRadioState.song.title;
                    String description = String.format(PlayActivity.this.getString(R.string.share_song), mLastRadioState.song.title);
                    String proTag = mQualityManager.isPro() ? PlayActivity.this.getString(R.string.pro) : "";
                    String tail = String.format(PlayActivity.this.getString(R.string.share_song_tail), proTag, mLastRadioState.channel.name);
                    ShareDialogFragment shareDialogFragment = new ShareDialogFragment(PlayActivity.this, mCoverPath, url, title, description);

                    shareDialogFragment.setDoubanTail(tail);
                    shareDialogFragment.setShareSong(true);
                    shareDialogFragment.show();
                }
                return false;
            }
        });

        mShareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mSettingItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mSearchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Search also tells the channel list fragment to showContent. Quit sends command 3 and
     * finishes, and the home button toggles the sliding menu. Every selection is then passed to
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_LOGOUT:
                FmApp.logout(this);
                break;
            case MENU_SECOND_SETTING:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case MENU_SEARCH:
                startActivity(new Intent(this, SearchActivity.class));
                mChannelListFragment.showContent();
                break;
            case MENU_TEST_LOGOUT:
                FmApp.getAccountManager(this).logout();
                sendCommand(3);
                break;
            case MENU_TEST_DOWNLOAD:
                startActivity(new Intent(this, DownloadTestActivity.class));
                break;
            case MENU_TEST_OFFLINE:
                startActivity(new Intent(this, OfflineTestActivity.class));
                break;
            case MENU_CHANNEL_INFO:
                if (mLastRadioState != null && mLastRadioState.channel != null) {
                    mChannelListFragment.getAdapter().showPlayingChannel();
                }
                break;
            case MENU_QUIT:
                sendCommand(3);
                finish();
                break;
            case android.R.id.home:
                toggle();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the receiver only once. A state with isStoped set closes the activity; any other
     * RADIO_STATE, including a null one, goes through mHandler as MSG_UPDATE_UI, and updateUI
     * ignores null. Progress and time broadcasts are handled here directly, and a channel switch
     * needs a non-null channel extra.
     */
    private void initReceiver() {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();


                    if (action != null) {
                        if (action.equals("com.talderex.radio.intent.RADIO_STATE")) {
                            RadioState state = intent.getParcelableExtra("state");
                            if (state != null && state.isStoped) {
                                PlayActivity.this.finish();
                            } else {
                                Message msg = Message.obtain();
                                msg.what = MSG_UPDATE_UI;
                                msg.obj = state;
                                mHandler.sendMessage(msg);
                            }

                        } else if (action.equals("com.talderex.radio.intent.RADIO_PROGRESS")) {
                            updatePlayStatistics(intent);
                        } else if (action.equals("com.talderex.radio.intent.RADIO_UPDATE_TIME_POSITION")) {
                            updateSongTimePosition(intent);
                        } else if (action.equals("com.talderex.radio.intent.RADIO_SWITCH_CHANNEL")) {
                            Channel channel = intent.getParcelableExtra("channel");
                            NLog.d(TAG, "receive channel:" + channel);
                            if (channel != null) {
                                switchChannel(channel);
                            }
                        }
                    }
                }
            };
        }
    }


    /**
     * Moves the lyric highlight to the new position. Unless the controls are paused, it re-enables
     * the pause button once the position is above 0 and asks the handler to refresh the remaining
     * time. A position of 0 leaves the button in its loading look.
     */
    private void updateSongTimePosition(Intent intent) {
        Bundle bundle = intent.getBundleExtra("time_position");

        mPlayPosition = bundle.getInt("song_time_position", 0);
        mPlayDuration = bundle.getInt("song_time_duration", 0);

        mLyricView.updateIndex(mPlayPosition);
        if (!mIsPause) {
            if (mPlayPosition > 0) {
                mPlayerPauseBtn.setEnabled(true);
                Utils.setCompatibleBackground(mPlayerPauseBtn, mFMTheme.getPlayerPauseOnBg());
                mPlayerPauseBtn.setTextColor(mFMTheme.getPlayerTimeTextNormalColor());
                mHandler.sendEmptyMessage(MSG_UPDATE_SONG_TIME);
            }
        }
    }

    /**
     * Passes the service's download percent, position, total size and URL to the quality manager.
     * The manager may call qualityControllerCallback to lower or raise the stream quality.
     */
    private void updatePlayStatistics(Intent intent) {
        Bundle bundle = intent.getBundleExtra("radio_progress");
        int download_percent = bundle.getInt("radio_percent");
        int position = bundle.getInt("radio_position");
        int duration = bundle.getInt("radio_total_size");
        String url = bundle.getString("radio_url");
        mQualityManager.playStatistics(position, download_percent, url, duration, qualityControllerCallback);
    }


    /**
     * The action bar and player backgrounds come from colour resources. initView reads every other
     * themed colour and drawable from the resulting FMTheme.
     */
    private void buildTheme() {
        Resources res = getResources();
        Drawable actionBarBg = new ColorDrawable(res.getColor(R.color.actionbarBg));
        Drawable playerBg = new ColorDrawable(res.getColor(R.color.playerBg));
        mFMTheme = new FMTheme.Builder(actionBarBg, playerBg, this).build();
    }

    /**
     * Returns a start value only for an intent not yet handled. A "start" extra wins, then a
     * "start" query parameter on the data URI. A "cid" parameter instead triggers a channel switch
     * and returns null, so data ending in ?cid=12 calls switchChannel("12"). Clearing the flag
     * makes a later resume with the same intent return null.
     */
    private String handleStartIntent(Intent intent) {
        String externalUri = null;

        if (intent != null && mHasPendingIntent) {
            Uri uri = intent.getData();


            if (intent.getStringExtra("start") != null) {
                externalUri = intent.getStringExtra("start");
                NLog.d(TAG, "handleStartIntent, get KEY_START extra uri:" + externalUri);
            } else if (uri != null) {
                if (uri.getQueryParameter("start") != null) {
                    externalUri = intent.getData().getQueryParameter("start");
                    NLog.d(TAG, "handleStartIntent, get intent data uri:" + externalUri);

                } else if (uri.getQueryParameter("cid") != null) {
                    String channelId = uri.getQueryParameter("cid");
                    NLog.d(TAG, "handleStartIntent, get intent channeldId:" + channelId);
                    if (channelId != null) {
                        this.switchChannel(channelId);
                    }
                }
            }

            // The share event is only recorded when a non-empty start value was found.
            if (!TextUtils.isEmpty(externalUri)) {
                StatisticsUtils.recordEvent(this, "receive_douban_timeline_app_share");
            }
            mHasPendingIntent = false;

        }
        return externalUri;
    }

    /**
     * Ignores any state that is missing its channel or song. Otherwise it saves the channel,
     * applies the pause or resume look, hides the spinner once a playing and operable song
     * arrives, and calls switchToNewSong when the sid changes or the title view is still empty.
     * mLastRadioState is assigned last, so every check above compares against the previous state.
     */
    private synchronized void updateUI(RadioState newState) {
        if (newState == null || newState.channel == null || newState.song == null) {
            return;
        }
        mChannel = newState.channel;
        mChannelManager.saveLastChannel(newState.channel.id);

        if (newState.isPaused) {
            pauseUI();
        } else {
            // resumeUI is skipped while a user-triggered change is still loading, and before any
            // earlier state exists.
            if (!mSongLoading && (mLastRadioState != null)) {
                resumeUI(newState);
            }
        }

        if (newState.hasSong) {
            NLog.d(TAG, "canOp:" + newState.canOp);
            if (!newState.isPaused && newState.canOp) {
                NLog.d(TAG, "updateUI:hideLoadingImg");
                hideLoadingImg();
                mSongLoading = false;
                // Posts the start message only once; later states do not send it again while
                // counting is running.
                if (!mUpdateCurtimeStarted) {
                    mHandler.sendEmptyMessage(MSG_UPDATE_SONG_TIME_START);
                }
            }

            if (mLastRadioState != null) {
                NLog.d(TAG, "mSongLoading:" + mSongLoading + "|mLastRadioState.song.sid:" + mLastRadioState.song.sid + "|newState.song.sid:" + newState.song.sid
                        + "|state:" + newState);
            }
            if (mLastRadioState == null || !mLastRadioState.song.sid.equals(newState.song.sid)) {
                switchToNewSong(newState);
            }

            // When the song is the same but the title view is still empty and nothing is loading,
            // the song info is filled in again.
            if (mLastRadioState != null && mLastRadioState.song.sid.equals(newState.song.sid)) {
                if (mPlayerSongNameTv.getText().toString().trim().equals("") && !mSongLoading) {
                    switchToNewSong(newState);
                }

            }

            // If the cover is still loading while the spinner shows, pictureUrl(2) is requested
            // again. loadPicture cancels the earlier request first.
            if (mPicLoading && mIsDisplayLoading) {
                loadPicture(newState.song.pictureUrl(2));
            }

        }

        this.setActionBarTitle(newState.channel.name);
        showBrandAdInfo(newState.channel.proDesc, newState.channel.brandIcon);
        mLastRadioState = newState;

    }

    /**
     * Builds the title as the channel name, then the MHz text, then a mode suffix. Offline takes
     * priority over the WoFM free-traffic mode, and neither adds anything, so an online channel
     * without WoFM shows just the name followed by the MHz text.
     */
    private void setActionBarTitle(String title) {
        String mode = "";
        if (mApp.isOffline()) {
            mode = getString(R.string.offline);
        } else if (mApp.getWoFMManager().isActive(this)) {
            mode = getString(R.string.free_network_traffic);
        }
        this.setTitle(title + this.getString(R.string.MHz) + mode);
    }

    /**
     * Cancels any pending icon load first, so an earlier channel's icon cannot arrive late into
     * this view. Empty text or an empty URL hides that view, and switchChannel passes two nulls to
     * hide both.
     */
    private void showBrandAdInfo(String descText, String iconUrl) {
        TextView desc = (TextView) this.findViewById(R.id.brand_mh_desc);
        ImageView imageView = (ImageView) this.findViewById(R.id.brand_mh_icon);

        ImageLoader.getInstance().cancelDisplayTask(imageView);

        if (TextUtils.isEmpty(descText)) {
            desc.setVisibility(View.INVISIBLE);
        } else {
            desc.setVisibility(View.VISIBLE);
            desc.setText(descText);
        }

        if (TextUtils.isEmpty(iconUrl)) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(iconUrl, imageView, mBrandImageOptions);
        }


    }

    /**
     * Resets the lyrics and the song info for a new state. The spinner is shown unless this is the
     * first song or it is already visible. The first call keeps mPlayPosition, and every later
     * call resets it to 0.
     */
    private void switchToNewSong(RadioState state) {
        NLog.d(TAG, "switchToNewSong");
        this.cancelUpdateLyric();

        if (!mFirstLoadingUI && !mIsDisplayLoading) {
            this.displayLoadingImg();
        }
        if (mFirstLoadingUI) {
            mFirstLoadingUI = false;
        } else {
            mPlayPosition = 0;
        }
        mPicLoading = true;
        NLog.d(TAG, String.format("Song[id:%s, offline:%b]", state.song.sid, state.song.isOffline()));
        mPlayerSongNameTv.setText(state.song.title);
        mPlayerSongNameTv.reset();
        mPlayerSongNameTv.startScroll();
        mPlayerArtistTv.setText(state.song.artist);
        mPlayerArtistTv.reset();
        mPlayerArtistTv.startScroll();

        // The label reads 0: 00 until the next time broadcast updates it.
        mPlayerPauseBtn.setText("0: 00");
        loadPicture(state.song.pictureUrl(2));
        this.hideAd();
        // When called from updateUI's empty-title branch the sid is unchanged, so this block is
        // skipped. A sid starting with "d" clears the lyrics, and a null ssid skips the lyric
        // load.
        if (mLastRadioState == null || (mLastRadioState != null && mLastRadioState.song == null) || !state.song.sid.equals(mLastRadioState.song.sid)) {
            boolean isAd = state.song.sid.startsWith("d");
            if (isAd) {
                mLyricView.clear();
            } else {
                if (state.song.ssid != null) {
                    mLoadLyricAsyncTask = new LoadLyricAsyncTask(state.song.sid, state.song.ssid);
                    FmApp.executeCompat(mLoadLyricAsyncTask);

                }


            }
        }


    }

    /**
     * Brand icons keep ARGB_8888 so their alpha is preserved, and are cached both in memory and on
     * disc.
     */
    DisplayImageOptions mBrandImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

    /**
     * Covers use RGB_565 to halve the memory per pixel. CoverDisplyer clears mPicLoading as soon
     * as the bitmap is set.
     */
    DisplayImageOptions mDisplayImageOption = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .displayer(new CoverDisplyer())
            .build();

    /**
     * Rewrites the URL through the WoFM manager and keeps it for sharing. It blanks the cover and
     * cancels any earlier request before starting the new one. A null or empty URL, or any
     * exception, shows the default cover instead.
     */
    private void loadPicture(String url) {
        try {

            if (url != null && url.length() > 0) {
                String imageUrl = mApp.getWoFMManager().replaceImgUrl(url, this);
                mCoverPath = imageUrl;

                NLog.d(TAG, "load picture");
                mCoverImg.setImageBitmap(null);
                ImageLoader.getInstance().cancelDisplayTask(mCoverImg);
                ImageLoader.getInstance().displayImage(imageUrl, mCoverImg, mDisplayImageOption, mImageLoadListener);
            } else {
                this.setDefaultCover();
            }
        } catch (Exception e) {
            NLog.e(TAG, e.toString());
            this.setDefaultCover();
        }
    }

    /**
     * Every outcome clears mPicLoading. A failure shows the default cover. Success passes the URL
     * to the service's notification, fades the cover in and hides the spinner.
     */
    ImageLoadingListener mImageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            NLog.d(TAG, "onLoadingFailed");
            mPicLoading = false;
            PlayActivity.this.setDefaultCover();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            mPicLoading = false;
            NLog.d(TAG, "onLoadingComplete:" + "hideLoadingImg s:" + imageUri);
            sendUpdateNotificationCoverCommand(imageUri);
            mCoverImg.startAnimation(AnimationUtils.loadAnimation(PlayActivity.this, R.anim.fade_in));
            PlayActivity.this.hideLoadingImg();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            NLog.d(TAG, "onLoadingCancelled");
            mPicLoading = false;
        }
    };

    /**
     * Pause shows the pause ad and greys the controls; resumeUI below does the reverse.
     */
    private void pauseUI() {
        NLog.d(TAG, "pauseUI");
        this.displayAd();
        this.disableControlButton();
    }

    private void resumeUI(RadioState state) {
        NLog.d(TAG, "resumeUI");
        this.enableControlButton(state);
        this.hideAd();
    }

    /**
     * Greys the like, ban and next buttons and the song text, switches the pause button to its off
     * background, and sets mIsPause.
     */
    private void disableControlButton() {
        NLog.d(TAG, "disableControlButton");
        mPlayerFavBtn.setEnabled(false);
        mPlayerBanBtn.setEnabled(false);
        mPlayerNextBtn.setEnabled(false);

        mPlayerFavBtn.setImageResource(R.drawable.ic_player_fav_disable);
        mPlayerBanBtn.setImageResource(R.drawable.ic_player_ban_disable);
        mPlayerNextBtn.setImageResource(R.drawable.ic_player_next_disable);

        Utils.setCompatibleBackground(mPlayerPauseBtn, mFMTheme.getPlayerPauseOffBg());
        mPlayerPauseBtn.setTextColor(getResources().getColor(R.color.white));

        mPlayerSongNameTv.setTextColor(this.getResources().getColor(R.color.player_song_disable_text_color));
        mPlayerArtistTv.setTextColor(this.getResources().getColor(R.color.player_song_disable_text_color));
        mIsPause = true;
    }

    /**
     * Uses mLastRadioState when passed null, and does nothing only when there is no state and the
     * service is not running. Like and ban stay disabled for a sid starting with "d". The pause
     * button only comes back once the position is above 0. A liked song swaps in the liked icon
     * after the default icon has been set.
     */
    private void enableControlButton(RadioState s) {
        NLog.d(TAG, "enableControlButton");
        RadioState state = (s == null) ? (mLastRadioState) : s;
        if (state != null || Utils.isServiceRunning(this)) {
            boolean isAd = false;
            if (state != null) {
                isAd = ((state.song != null) && state.song.sid.startsWith("d"));
            }
            if (isAd) {
                mPlayerFavBtn.setEnabled(false);
                mPlayerBanBtn.setEnabled(false);

                mPlayerFavBtn.setImageResource(R.drawable.ic_player_fav_disable);
                mPlayerBanBtn.setImageResource(R.drawable.ic_player_ban_disable);
            } else {
                mPlayerFavBtn.setImageResource(R.drawable.ic_player_fav);
                mPlayerFavBtn.setEnabled(true);
                mPlayerBanBtn.setEnabled(true);
                mPlayerBanBtn.setImageDrawable(mFMTheme.getPlayerBanBg());
            }
            if (mPlayPosition > 0) {
                mPlayerPauseBtn.setEnabled(true);
                Utils.setCompatibleBackground(mPlayerPauseBtn, mFMTheme.getPlayerPauseOnBg());
                mPlayerPauseBtn.setTextColor(mFMTheme.getPlayerTimeTextNormalColor());
            }
            mPlayerNextBtn.setEnabled(true);
            mPlayerNextBtn.setImageDrawable(mFMTheme.getPlayerNextBg());

            if (state != null && state.isLike) {
                mPlayerFavBtn.setImageResource(R.drawable.bg_player_liked);
            }
            mIsPause = false;
            mPlayerSongNameTv.setTextColor(mFMTheme.getPlayerSongNameTextColor());
            mPlayerArtistTv.setTextColor(mFMTheme.getPlayerArtistTextColor());

        }
    }

    /**
     * Marks a user-triggered change as loading and resets the time label before the new state
     * arrives.
     */
    private void clearUI() {
        mSongLoading = true;
        mPlayerPauseBtn.setText("0: 00");
    }

    /**
     * Returns straight away if the target has the same id as the current channel. Otherwise it
     * hides the lyrics, resets the song UI, shows the spinner, hides the brand info, sends command
     * 7 with the id as a string, and saves the channel as the last one.
     */
    public void switchChannel(Channel channel) {
        NLog.v(TAG, "switch channel channel=" + channel + " current channel=" + mChannel);
        if (mChannel != null && mChannel.id == channel.id) {
            return;
        }
        mLyricView.setVisibility(View.GONE);
        NLog.d(TAG, "switchChannel: " + channel);
        this.cancelUpdateLyric();
        this.clearUI();
        this.displayLoadingImg();
        this.showBrandAdInfo(null, null);
        this.sendCommand(7, String.valueOf(channel.id));
        StatisticsUtils.recordEvent(this, "switch_channel");
        mChannelManager.saveLastChannel(channel.id);
        this.hideAd();
    }

    /**
     * Parses the id, looks the channel up, and broadcasts RADIO_SWITCH_CHANNEL, so the switch
     * arrives through mReceiver like any other switch. A non-numeric id or an unknown channel does
     * nothing.
     */
    private void switchChannel(String cid) {
        try {
            int channelId = Integer.parseInt(cid);
            Channel channel = mChannelManager.getChannel(channelId);
            if (channel != null) {
                Intent intent = new Intent("com.talderex.radio.intent.RADIO_SWITCH_CHANNEL");
                intent.putExtra("channel", channel);
                this.sendBroadcast(intent);
            }
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Runs only for subscribed users. The shutdown tip keeps appearing until it is dismissed with
     * the button or cancelled, and either action clears its flag. Each call starts a new status
     * query, cancelling any earlier one.
     */
    private void checkWoFMStatus() {
        if (mApp.getWoFMManager().isSubscribe()) {
            boolean hasTips = mFmsp.getBoolean(SHOW_SHUTDOWN_WOFM_TIPS, true);
            if (hasTips) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(this.getString(R.string.wofm_shutdown_tips)).setPositiveButton(R.string.know_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mFmsp.putBoolean(SHOW_SHUTDOWN_WOFM_TIPS, false);
                    }
                }).setCancelable(true).setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mFmsp.putBoolean(SHOW_SHUTDOWN_WOFM_TIPS, false);
                    }
                }).show();
            }
            if (mQueryWoFMStatusTask != null) {
                mQueryWoFMStatusTask.cancel(true);
            }
            mQueryWoFMStatusTask = new QueryWoFMStatusTask();
            FmApp.executeCompat(mQueryWoFMStatusTask);
        }
    }

    /**
     * ad_check_time stores the last check time in milliseconds as a string. A stored time more
     * than 5 whole minutes old starts a fetch thread; integer division makes 5 min 59 s count as
     * 5, which does not trigger it. A time 10 minutes old gives interval 10, so the thread starts.
     */
    public void checkAds() {
        String lastUpdate = FileCache.getString(this, "ad_check_time");
        try {
            if (Utils.isNotEmpty(lastUpdate)) {
                if (lastUpdate.length() > 0 && Utils.isNumeric(lastUpdate)) {
                    final long diff = System.currentTimeMillis() - Long.valueOf(lastUpdate);
                    final long interval = diff / 1000 / 60;
                    NLog.d(TAG, "diff:" + diff + "|interval:" + interval);
                    if (interval > 5) {
                        CheckFmAdThread thread = new CheckFmAdThread();
                        thread.start();
                        FileCache.set(this, "ad_check_time", String.valueOf(System.currentTimeMillis()));
                    }
                }
            }


            // With a stored time and a pause ad already loaded, only the time is refreshed. On the
            // first run, or when no ad is loaded, the time is stamped and a fetch thread starts.
            if (!Utils.isNullOrEmpty(lastUpdate) && mAdManager.loadAd(Consts.AdCategory.SPLASH_PAUSE) != null) {
                FileCache.set(this, "ad_check_time", String.valueOf(System.currentTimeMillis()));
            } else {
                FileCache.set(this, "ad_check_time", String.valueOf(System.currentTimeMillis()));
                CheckFmAdThread thread = new CheckFmAdThread();
                thread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Re-enables the controls. If the cover is still loading, the default cover replaces the
     * spinner; otherwise the spinner stops and the cover is shown. The final check also shows the
     * default cover when the cover has no drawable while loading.
     */
    private void hideLoadingImg() {
        mIsDisplayLoading = false;
        NLog.d(TAG, "hideLoadingImg");
        this.enableControlButton(null);
        if (mPicLoading) {
            this.setDefaultCover();
        } else {
            mCoverLoadingImg.clearAnimation();
            mCoverLoadingImg.setVisibility(View.GONE);
            mCoverImg.setVisibility(View.VISIBLE);
        }

        if (mCoverImg.getDrawable() == null && mPicLoading) {
            this.setDefaultCover();
        }
    }

    /**
     * After the first song, the cover fades out and the rotating placeholder starts when the fade
     * ends; on the first song it starts at once. The pause button is greyed and disabled, and a
     * null URL is sent to clear the notification's cover.
     */
    private void displayLoadingImg() {
        mIsDisplayLoading = true;
        this.disableControlButton();
        if (!mFirstLoadingUI) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    startCoverLoadingAnim();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mCoverImg.startAnimation(animation);
        } else {
            startCoverLoadingAnim();
        }

        mPlayerPauseBtn.setBackgroundResource(R.drawable.ic_player_pause_on_disable);
        mPlayerPauseBtn.setEnabled(false);
        mPlayerPauseBtn.setTextColor(this.getResources().getColor(R.color.player_pause_disalbe_text_color));
        NLog.d(TAG, "displayLoadingImg");

        sendUpdateNotificationCoverCommand(null);
    }

    /**
     * Hides the cover and spins the loading drawable. The linear interpolator keeps the spin at a
     * constant speed.
     */
    private void startCoverLoadingAnim() {
        mCoverImg.setVisibility(View.GONE);
        mCoverLoadingImg.setImageResource(R.drawable.bg_player_cover_loading);
        mCoverLoadingImg.setVisibility(View.VISIBLE);
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.player_loading_rotate);
        LinearInterpolator lir = new LinearInterpolator();
        rotateAnimation.setInterpolator(lir);
        mCoverLoadingImg.startAnimation(rotateAnimation);
    }

    /**
     * Ends the loading state, re-enables the controls, and shows the default cover drawable in
     * place of the cover view.
     */
    public void setDefaultCover() {
        NLog.d(TAG, "setDefaultCover");
        this.enableControlButton(null);
        mIsDisplayLoading = false;
        mCoverImg.setVisibility(View.GONE);
        mCoverLoadingImg.setImageResource(R.drawable.bg_player_cover_default);
        mCoverLoadingImg.setVisibility(View.VISIBLE);
    }

    private void sendUpdateNotificationCoverCommand(String url) {
        RadioService.sendUpdateNotificationCommand(this, url);
    }

    private void sendCommand(int cmd, String cid) {
        this.command(cmd, cid);
    }

    private void sendCommand(int cmd) {
        this.command(cmd, null);
    }

    /**
     * A null or blank channel id uses the plain command form, so sendCommand(7, " ") sends 7
     * without an id.
     */
    private void command(int cmd, String cid) {
        if (null == cid || cid.trim().equals("")) {
            RadioService.sendCommand(this, cmd);
        } else {
            RadioService.sendCommand(this, cmd, cid);
        }
    }

    /**
     * 处理播放进度、界面和广告更新消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This handler is built during activity construction with no Looper argument, so it
            // runs on the main thread's looper and calls updateUI from there.
            switch (msg.what) {
                case MSG_UPDATE_AD:
                    checkAds();
                    break;
                case MSG_UPDATE_UI:
                    updateUI((RadioState) msg.obj);
                    break;
                case MSG_UPDATE_SONG_TIME_START:
                    NLog.d(TAG, "Update song time started, time is: " + mPlayPosition);
                    mUpdateCurtimeStarted = true;
                    break;
                case MSG_UPDATE_SONG_TIME:
                    // Shows the remaining time (duration minus position) only while counting has
                    // started, nothing is loading, the position is above 0 and the last state is
                    // playing. For example, 215000 - 65000 = 150000, which becomes 150 for
                    // makeTimeString. A remainder of 0 or less leaves the label unchanged.
                    if (mUpdateCurtimeStarted && !mSongLoading && mPlayPosition > 0 && !mLastRadioState.isPaused) {
                        int duration = mPlayDuration;
                        int t = duration - mPlayPosition;
                        if (t > 0) {
                            mPlayerPauseBtn.setText(Utils.makeTimeString(t / 1000));
                        }
                    }
                    break;
                // Shows the elapsed position instead of the remaining time and stops counting
                // until the next START message.
                case MSG_UPDATE_SONG_TIME_END:
                    String time = Utils.makeTimeString(mPlayPosition / 1000).toString();
                    mPlayerPauseBtn.setText(time);
                    mUpdateCurtimeStarted = false;
                    break;
            }
        }
    };

    /**
     * MSG_SWITCH_CHANNEL expects a Channel in msg.obj. MSG_SWITCH_SONG cancels the cover load,
     * ends the time display and sends command 6.
     */
    private Handler mSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SWITCH_CHANNEL) {
                Channel toChannel = (Channel) msg.obj;
                switchChannel(toChannel);
            } else if (msg.what == MSG_SWITCH_SONG) {
                ImageLoader.getInstance().cancelDisplayTask(mCoverImg);
                mHandler.sendEmptyMessage(MSG_UPDATE_SONG_TIME_END);
                sendCommand(6);
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Reads a lyric from FileCache under a key derived from the sid. On a cache miss it downloads
     * only when online or when pref_key_online_3g is true, then caches the lyric's JSON. Errors
     * are logged and the result is null.
     */
    class LoadLyricAsyncTask extends AsyncTaskBase<Void, Void, Lyric> {

        private String songId;
        private String ssid;

        LoadLyricAsyncTask(String sid, String ssid) {
            songId = sid;
            this.ssid = ssid;
        }

        @Override
        protected Lyric doInBackground(Void... params) {
            Lyric lyric = null;
            try {
                String jsonStr = FileCache.getString(PlayActivity.this, Utils.getLyricKey(this.songId));
                if (StringUtils.isEmpty(jsonStr)) {

                    if (!mApp.isOffline() || mFmsp.getBoolean("pref_key_online_3g", false)) {
                        lyric = mApp.getFmApi().getLyric(songId, ssid);
                        NLog.d(TAG, "songId:" + songId + "|ssid:" + ssid);
                        FileCache.set(PlayActivity.this, Utils.getLyricKey(this.songId), lyric.jsonString());
                    }

                } else {
                    // Cached JSON is read leniently through Gson's JsonReader, so minor format
                    // deviations are accepted.
                    JsonReader jsonReader = new JsonReader(new StringReader(jsonStr));
                    jsonReader.setLenient(true);
                    lyric = mApp.getDoubanApi().getGson().fromJson(jsonReader, Lyric.class);
                }
            } catch (ApiError apiError) {
                apiError.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return lyric;
        }

        @Override
        protected void onPostExecute(Lyric lyric) {
            super.onPostExecute(lyric);
            if ((lyric != null) && !StringUtils.isEmpty(lyric.lyric)) {
                mLyricView.clear();
                PlayListItem playListItem = new PlayListItem(PlayActivity.this.mLastRadioState.song.title, PlayActivity.this.mLastRadioState.song.length, false);
                LyricParser lyricParser = new LyricParser(lyric.lyric, playListItem);
                mLyricView.setLyric(lyricParser);
                mLyricView.invalidate();
            } else {
                mLyricView.setLyric(null);
                mLyricView.clear();
                mLyricView.invalidate();
            }
        }
    }

    /**
     * Fetches user info only when logged in, and stores the avatar. proStatus "s" means serving,
     * with an expiry date. "e" means expired and shows one dialog until the status changes;
     * report_pro_expired tracks that. Any other value means not paid. MSG_UPDATE_AD is posted 10 s
     * later whatever the result.
     */
    public class CheckUserInfoAsyncTask extends AsyncTaskBase<Void, Void, User> {
        @Override
        protected User doInBackground(Void... params) {
            super.doInBackground(params);
            User user = null;
            try {
                if (mApp.isLogin()) {
                    user = mApp.getFmApi().getUserInfo();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ApiError apiError) {
                apiError.printStackTrace();

            }
            return user;
        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);
            if (user != null) {
                String icon = user.icon;
                String pro = user.proStatus;
                String expired = user.proExpireDate;
                FmApp.setUserIcon(icon);
                mFmsp.putString("avatar", icon);
                if ("s".equalsIgnoreCase(pro)) {
                    mQualityManager.setUserProType(UserProType.PRO_SERVING);
                    mQualityManager.setExpiredTime(expired);
                    mFmsp.putBoolean("report_pro_expired", false);
                } else if ("e".equalsIgnoreCase(pro)) {
                    mQualityManager.setUserProType(UserProType.PRO_EXPIRED);
                    boolean isExpired = mFmsp.getBoolean("report_pro_expired", false);
                    if (!isExpired) {
                        Utils.showDialog(PlayActivity.this, R.string.pro_expired);
                    }
                    mFmsp.putBoolean("report_pro_expired", true);
                } else {
                    mQualityManager.setUserProType(UserProType.PRO_NOTPAY);
                    mFmsp.putBoolean("report_pro_expired", false);
                }
            }
            Message message = new Message();
            message.what = MSG_UPDATE_AD;
            mHandler.sendMessageDelayed(message, UPDATE_AD_DELAY);
        }
    }

    /**
     * Fetches the ad list on its own thread and prepares a Looper before loading the images.
     * Looper.loop then blocks until every image has finished, failed or been cancelled. On an
     * error, a null result or an empty list it returns before looping.
     */
    public class CheckFmAdThread extends Thread {

        /**
         * Set to the number of ads before any load starts, and decremented by each image callback.
         */
        private final AtomicInteger mPendingAds = new AtomicInteger();
        private Looper mLooper;

        private void finishAdImage() {
            // Quits the loop once the count reaches zero or below, so with 3 ads it quits after
            // the third callback.
            if (mPendingAds.decrementAndGet() <= 0 && mLooper != null) {
                mLooper.quit();
            }
        }

        @Override
        public void run() {
            Looper.prepare();
            NLog.d(TAG, "CheckFmAdThread start");
            FmAds fmAds = null;
            try {
                int h = Utils.getAppDisplayHeight(PlayActivity.this);
                int w = Utils.getAppDisplayWidth(PlayActivity.this);
                fmAds = mApp.getFmApi().getFmAds(h, w);
            } catch (ApiError apiError) {
                apiError.printStackTrace();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (fmAds == null) {
                return;
            }

            if ((fmAds.fmAds == null) || (fmAds.fmAds.size() == 0)) {

                return;
            }
            // Stores the whole ad list as JSON under fm_ads before loading images, so the list is
            // saved even if some images fail.
            FileCache.set(PlayActivity.this, "fm_ads", fmAds.jsonString());

            mLooper = Looper.myLooper();
            mPendingAds.set(fmAds.fmAds.size());
            for (FmAds.FmAd ad : fmAds.fmAds) {
                ImageLoader.getInstance().loadImage(mApp.getWoFMManager().replaceImgUrl(ad.contentUrl, PlayActivity.this), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        finishAdImage();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        NLog.d(TAG, "loading_ad_image:" + imageUri);
                        finishAdImage();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        finishAdImage();
                    }
                });
            }
            mAdManager.uploadAdReport();

            Looper.loop();
        }
    }

    /**
     * Queries the status using the phone number and pid. The JSON inside an ApiError is parsed and
     * returned as the result, so error bodies also reach onPostExecute.
     */
    class QueryWoFMStatusTask extends AsyncTask<Boolean, Void, JSONObject> {

        public QueryWoFMStatusTask() {
        }

        @Override
        protected JSONObject doInBackground(Boolean... params) {
            String apiErrorJson = null;
            try {
                return mApp.getWoFMApi().queryStatus(mApp.getWoFMManager().getPhoneNumber(), mApp.getWoFMManager().getPid());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ApiError apiError) {
                apiErrorJson = apiError.getJson();
                apiError.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(apiErrorJson)) {
                try {
                    return new JSONObject(apiErrorJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Code 200 with state logout or unsubscribe ends the WoFM session and turns off
            // pref_key_online_3g. subscribe is only logged, and other codes change nothing.
            if (result != null) {
                if (result.optInt("code") == 200) {
                    if (result.optString("state").equals("logout")) {
                        mApp.getWoFMManager().logout();
                        mApp.getRadioManager().getSharedPreferences().putBoolean("pref_key_online_3g", false);
                    } else if (result.optString("state").equals("unsubscribe")) {
                        mApp.getWoFMManager().unscribe();
                        mApp.getRadioManager().getSharedPreferences().putBoolean("pref_key_online_3g", false);
                    } else if (result.optString("state").equals("subscribe")) {
                        NLog.d(TAG, "wofm subscribe check ok");
                    }
                }

                NLog.d(TAG, "wofm status" + result.toString());
            } else {
                NLog.d(TAG, "wofm status:error");
            }
        }
    }

    /**
     * Sets the bitmap directly, without any display animation, and clears mPicLoading as soon as
     * the cover appears.
     */
    private final class CoverDisplyer implements BitmapDisplayer {
        public CoverDisplyer() {

        }

        @Override
        public Bitmap display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            imageAware.setImageBitmap(bitmap);
            mPicLoading = false;
            NLog.e(TAG, "update song pic done ");
            return bitmap;
        }
    }

    /**
     * Only acts for Pro users. Lowering in auto mode, unless auto is already low, drops the
     * quality and sends command 6. A fixed quality other than low gets a dialog that can open
     * SettingActivity with the last state. A fixed low quality is left alone.
     */
    private QualityManager.QualityControllerCallback qualityControllerCallback = new QualityManager.QualityControllerCallback() {
        public void updateLowerQuality(QualityType qualityType, QualityType autoType) {
            if (mQualityManager.isPro()) {
                if (qualityType == QualityType.QUALITY_AUTO && autoType != QualityType.QUALITY_LOW) {
                    mQualityManager.setLowerQuality();
                    PlayActivity.this.sendCommand(6);

                } else if (qualityType != QualityType.QUALITY_AUTO && qualityType != QualityType.QUALITY_LOW) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlayActivity.this);
                    builder.setMessage(PlayActivity.this.getString(R.string.pro_low_quality_tips))
                            .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(PlayActivity.this, SettingActivity.class);
                                    intent.putExtra("com.talderex.radio.intent.RADIO_STATE", mLastRadioState);
                                    PlayActivity.this.startActivity(intent);
                                }
                            }).setNegativeButton(R.string.pro_keep_low, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setCancelable(true).show();

                }
            }
        }

        ;

        // Raising happens only in auto mode when auto is below high, and no command is sent.
        public void updateHigherQuality(QualityType qualityType, QualityType autoType) {
            if (mQualityManager.isPro()) {
                if (qualityType == QualityType.QUALITY_AUTO && autoType != QualityType.QUALITY_HIGH) {
                    mQualityManager.setHigherQuality();
                }
            }
        }

        ;
    };
}
