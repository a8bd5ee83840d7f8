/*
 * Builds the settings screen. iniComponent binds the rows, fills them from the app-wide managers
 * and shared preferences, and wires the switch and click listeners. The activity is the click
 * listener for most rows and the result listener for the confirmation and choice dialogs. Dialog
 * answers come back through onDialogResult, keyed by the REQUEST_ and SHOW_ codes, while the login
 * screen answers through onActivityResult. A Handler loop refreshes the shut-off countdown once a
 * second while a timer runs. Background work runs in small task classes: CacheTask and
 * DeleteCacheTask recompute the shared FileUtils.CACHE_SIZE, and logout runs as
 * UnregisterDeviceTask followed by LogoutTask.
 */
package com.talderex.radio.ui.setting;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talderex.amonsul.MobileStat;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.component.settingsitem.CommonSettingItem;
import com.talderex.radio.component.settingsitem.SwitchSettingItem;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.dialogfragment.ListItemDialogFragment;
import com.talderex.radio.dialogfragment.ProgressDialogTask;
import com.talderex.radio.manager.AccountManager;
import com.talderex.radio.manager.DownloaderManager;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.QualityManager;
import com.talderex.radio.manager.SnsManager;
import com.talderex.radio.manager.TimingManager;
import com.talderex.radio.model.QualityType;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.fragment.guide.GuideArtistManager;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartSongsManager;
import com.talderex.radio.ui.share.WeiboAuthorListener;
import com.talderex.radio.utils.AccountDataUtils;
import com.talderex.radio.utils.AccountUtils;
import com.talderex.radio.utils.ApiUrlDialogUtils;
import com.talderex.radio.utils.ConfigParamsUtils;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.SharedPreferenceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.TestNotificationUtils;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One OnClickListener serves many views, so onClick tells them apart by comparing the clicked view
 * with the fields by reference. Each field must therefore hold the same instance that the listener
 * was set on.
 */
public class SettingActivity extends BasePlayActivity implements DialogResultListener,
        View.OnClickListener {

    private String TAG = getClass().getName();

    /**
     * These codes tell onDialogResult and onActivityResult which dialog or screen is answering, so
     * they must stay distinct. REQUEST_LOGIN returns through onActivityResult; the others are
     * given to dialogs and return through onDialogResult.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_LOGOUT = 2;
    private static final int REQUEST_UNBIND_WEIBO = 3;
    private static final int REQUEST_PLAY_ON_3G = 4;
    private static final int REQUEST_CLEAR_CACHE = 5;
    private static final int SHOW_ONLINE_BITRATE_SETTING = 6;
    private static final int SHOW_OFFLINE_BITRATE_SETTING = 7;
    private static final int SHOW_OFFLINE_ON_3G = 8;
    private RelativeLayout rlHeader,rlBack;
    private CircleImageView ivAvatar;
    private TextView tvName,tvLogout;
    private ImageView ivPro;


    private View viewLineOnline;
    private View viewLineOffline;

    private CommonSettingItem commonSettingItemOnline;
    private CommonSettingItem commonSettingItemOffline;
    private CommonSettingItem commonSettingItemBindWeibo;
    private CommonSettingItem commonSettingItemFaq;
    private CommonSettingItem commonSettingItemFeedback;
    private CommonSettingItem commonSettingItemGapExchange;
    private CommonSettingItem commonSettingItemClearCache;
    private CommonSettingItem commonSettingItemRecommendApp;
    private CommonSettingItem commonSettingItemQQPower;
    private CommonSettingItem commonSettingItemAbout;
    private CommonSettingItem commonSettingItemUnregister;
    private SwitchSettingItem ssiHardware;
    private SwitchSettingItem ssiAutoPlay;
    private SwitchSettingItem ssiVibrate;
    private SwitchSettingItem switchSettingItemPlayOnMobile;
    private SwitchSettingItem switchSettingItemOfflineOnMobile;
    private SwitchSettingItem switchSettingItemSetTime;
    /**
     * Parent that the PRO expiry tooltip is added to, removed from and positioned within.
     */
    private RelativeLayout rlContainer;
    /**
     * Inflated lazily on first use and then reused, so later calls only reposition it and fade it
     * in again.
     */
    private View proExpireDateView;
    private QualityManager qualityManager;
    private AccountManager accountManager;
    private NetworkManager networkManager;
    private TimingManager timingManager;
    /**
     * Set to true when a bind authorization starts from onClick. onActivityResult forwards a
     * result to the SSO handler only while this is true, then clears it, so at most one later
     * result is routed there.
     */
    private boolean bindWeibo;
    private DownloaderManager downloaderManager;
    private SnsManager snsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);

        // Views and managers must be bound before anything below reads them. startGetCache then
        // recomputes the cache size in the background and replaces the summary that iniComponent
        // first filled from the previous value of FileUtils.CACHE_SIZE.
        iniComponent();
        /*add for debug*/
        showDebugModel();
        startGetCache();
        // Registered only after the rows exist, because onEvent writes to
        // commonSettingItemUnregister and commonSettingItemQQPower.
        FMBus.getInstance().register(this);
    }

    /**
     * Delivered on the main thread, so the handlers may update views directly. Event ids other
     * than the two below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FMBus.BusEvent busEvent) {
        switch (busEvent.eventId) {
            case FMBus.BUS_ID_ACCOUNT_CHANGE:
                updateUnregisterVisibility();
                break;
            case FMBus.BUS_KEY_QQ_AUTH:
                changeQQAuthText();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the account deletion row only while someone is logged in. It runs once during setup
     * and again on each account-change event.
     */
    private void updateUnregisterVisibility() {
        if(FMApp.getFMApp().getAccountManager().isLogin()) {
            commonSettingItemUnregister.setVisibility(View.VISIBLE);
        } else {
            commonSettingItemUnregister.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown Handler re-posts itself every second, so its messages must be removed here
        // or the loop would keep running after the screen closes. The bus registration from
        // onCreate is released in the same place.
        handler.removeCallbacksAndMessages(null);
        FMBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the bind state on every return to the screen, so the summary follows changes
        // made elsewhere.
        updateBind();
        StaticsUtils.recordEvent(this, "My_set_view");
    }

    private void iniComponent() {

        rlBack = (RelativeLayout)findViewById(R.id.rl_back_arrow);
        TextView toolTitle = (TextView) findViewById(R.id.tv_title);
        toolTitle.setText(getText(R.string.main_action_bar_title_me));
        rlHeader = (RelativeLayout)findViewById(R.id.rlHeader);
        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar);
        tvName = (TextView) findViewById(R.id.tvName);
        ivPro = (ImageView) findViewById(R.id.ivPro);
        tvLogout = (TextView) findViewById(R.id.tvLogout);

        viewLineOnline = findViewById(R.id.viewLineOnline);
        viewLineOffline = findViewById(R.id.viewLineOffline);

        rlContainer = (RelativeLayout) findViewById(R.id.rl_container);
        commonSettingItemOnline = (CommonSettingItem)findViewById(R.id.commonSettingItemOnline);
        commonSettingItemOffline = (CommonSettingItem)findViewById(R.id.commonSettingItemOffline);
        commonSettingItemBindWeibo = (CommonSettingItem)findViewById(R.id.commonSettingItemBindWeibo);
        commonSettingItemFaq = (CommonSettingItem)findViewById(R.id.commonSettingItemFaq);
        commonSettingItemFeedback = (CommonSettingItem)findViewById(R.id.commonSettingItemFeedback);
        commonSettingItemGapExchange = (CommonSettingItem)findViewById(R.id.commonSettingItemGapExchange);
        commonSettingItemClearCache = (CommonSettingItem)findViewById(R.id.commonSettingItemClearCache);
        commonSettingItemRecommendApp = (CommonSettingItem)findViewById(R.id.commonSettingItemRecommendApp);
        commonSettingItemQQPower = (CommonSettingItem)findViewById(R.id.commonSettingItemQQPower);
        commonSettingItemAbout = (CommonSettingItem)findViewById(R.id.commonSettingItemAbout);
        switchSettingItemPlayOnMobile = (SwitchSettingItem)findViewById(R.id.switchSettingItemPlayOnMobile);
        switchSettingItemOfflineOnMobile = (SwitchSettingItem)findViewById(R.id.switchSettingItemOfflineOnMobile);
        switchSettingItemSetTime = (SwitchSettingItem)findViewById(R.id.switchSettingItemSetTime);
        ssiHardware = (SwitchSettingItem) findViewById(R.id.ssi_use_hardware);
        ssiAutoPlay = (SwitchSettingItem) findViewById(R.id.ssi_auto_play);
        ssiVibrate = (SwitchSettingItem) findViewById(R.id.ssi_vibrate);
        commonSettingItemUnregister = (CommonSettingItem)findViewById(R.id.csi_unregister);

        rlBack.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        tvName.setOnClickListener(this);
        ivPro.setOnClickListener(this);
        commonSettingItemGapExchange.setVisibility(View.GONE);
        commonSettingItemAbout.setOnClickListener(this);
        commonSettingItemQQPower.setOnClickListener(this);
        commonSettingItemFaq.setOnClickListener(this);
        commonSettingItemFeedback.setOnClickListener(this);
        commonSettingItemGapExchange.setOnClickListener(this);
        commonSettingItemClearCache.setOnClickListener(this);
        commonSettingItemRecommendApp.setOnClickListener(this);
        switchSettingItemSetTime.setOnClickListener(this);
        commonSettingItemOnline.setOnClickListener(this);
        commonSettingItemOffline.setOnClickListener(this);
        commonSettingItemBindWeibo.setOnClickListener(this);
        commonSettingItemUnregister.setOnClickListener(this);

        commonSettingItemRecommendApp.setVisibility(View.GONE);

        tvLogout.setOnClickListener(this);

        // The managers are read once from the application object and kept in fields for the
        // listeners and dialog handlers below.
        FMApp app = FMApp.getFMApp();
        qualityManager = app.getQualityManager();
        accountManager = app.getAccountManager();
        networkManager = app.getNetworkManager();
        downloaderManager = app.getDownloaderManager();
        snsManager = app.getSnsManager();
        timingManager = FMApp.getFMApp().getTimingManager();

        toolTitle.setText(getResources().getString(R.string.setting));
        // The switch starts at the stored value. Turning it on does not store anything yet:
        // showPlayOnMobileWarning asks first, and onDialogResult with REQUEST_PLAY_ON_3G either
        // stores true or turns the switch back off. Turning it off stores false at once.
        switchSettingItemPlayOnMobile.setChecked(networkManager.getPlayOnMobile());
        switchSettingItemPlayOnMobile.setOnCheckChangeListener(new SwitchSettingItem.OnCheckChangeListener() {
            @Override
            public void onChanged(boolean isOpen) {
                if(isOpen) {
                    showPlayOnMobileWarning();
                } else {
                    networkManager.setPlayOnMobile(false);
                }

                // The statistics event is recorded for both directions with the same type value of
                // 1.
                JsonObject object = new JsonObject();
                object.addProperty("type", 1);
                StaticsUtils.recordEvent(SettingActivity.this, "My_set_use_data_listen_click", object);
            }
        });

        // Same confirm-before-enable pattern as above; the answer comes back under
        // SHOW_OFFLINE_ON_3G.
        switchSettingItemOfflineOnMobile.setChecked(networkManager.getOfflineOnMobile());
        switchSettingItemOfflineOnMobile.setOnCheckChangeListener(new SwitchSettingItem.OnCheckChangeListener() {
            @Override
            public void onChanged(boolean isOpen) {
                if (isOpen) {
                    showOfflineOnMobileWarning();
                } else {
                    networkManager.setOfflineOnMobile(false);
                }
            }
        });

        // Turning the switch on only opens the duration picker; the timer starts when a duration
        // is confirmed. Turning it off stops any running timer.
        switchSettingItemSetTime.setOnCheckChangeListener(new SwitchSettingItem.OnCheckChangeListener() {
            @Override
            public void onChanged(boolean isOpen) {
                if(isOpen) {
                    showTimeSettingDialog();
                } else {
                    cancelTimeSetting();
                }
            }
        });
        switchSettingItemPlayOnMobile.setTitle("使用流量收听");
        switchSettingItemOfflineOnMobile.setTitle("使用流量离线");
        switchSettingItemSetTime.setTitle("定时关闭");
        commonSettingItemOnline.setTitle("收听音质");
        commonSettingItemOffline.setTitle("离线音质");
        commonSettingItemFaq.setTitle("常见问题");
        commonSettingItemFeedback.setTitle("问题反馈");
        commonSettingItemGapExchange.setTitle("PRO兑换");
        commonSettingItemBindWeibo.setTitle("绑定微博");
        commonSettingItemClearCache.setTitle("清除缓存");
        commonSettingItemRecommendApp.setTitle("应用推荐");
        commonSettingItemUnregister.setTitle("注销账号");
        commonSettingItemQQPower.setTitle(getString(R.string.qq_music_vip_power));
        // Fills the summary of the QQ power row from the current authorization state; the
        // BUS_KEY_QQ_AUTH event and logout refresh it later.
        changeQQAuthText();

        commonSettingItemAbout.setTitle("关于");

        // Each preference switch writes straight to shared preferences on change, with no
        // confirmation step.
        ssiHardware.setTitle(getResources().getString(R.string.settings_use_hardware));
        ssiHardware.setOnCheckChangeListener(new SwitchSettingItem.OnCheckChangeListener() {
            @Override
            public void onChanged(boolean isOpen) {
                setHardware(isOpen);
            }
        });
        ssiHardware.setChecked(getHardware());
        ssiAutoPlay.setTitle(getResources().getString(R.string.settings_auto_play));
        ssiAutoPlay.setOnCheckChangeListener(new SwitchSettingItem.OnCheckChangeListener() {
            @Override
            public void onChanged(boolean isOpen) {
                setAutoPlay(isOpen);
                // The event carries one of two fixed strings, depending on the new state.
                String type = isOpen ? "开" : "关";

                JsonObject object = new JsonObject();
                object.addProperty("type", type);
                StaticsUtils.recordEvent(SettingActivity.this, "My_set_autoplay_click", object);
            }
        });
        ssiAutoPlay.setChecked(getAutoPlay());

        ssiVibrate.setTitle(getResources().getString(R.string.settings_vibrate));
        ssiVibrate.setOnCheckChangeListener(new SwitchSettingItem.OnCheckChangeListener() {
            @Override
            public void onChanged(boolean isOpen) {
                setVibrate(isOpen);
            }
        });
        ssiVibrate.setChecked(getVibrate());

        // Initial fill of the summaries and visibilities from current state. The bit-rate rows
        // depend on whether the account is PRO.
        updateCacheSize();
        updateBitRateSetting(accountManager.isPro());
        updateLoginState();
        // A positive start time means a shut-off timer is already running. In that case the
        // countdown loop restarts and the switch shows as checked.
        updateTimeSetting(timingManager.getStartMilliSecond() > 0);

        // The QQ power row appears only when the remote config flag allows it.
        commonSettingItemQQPower.setVisibility(
                ConfigParamsUtils.getInstance().getDisplayQQMusic() ? View.VISIBLE : View.GONE);

        updateUnregisterVisibility();
    }

    /**
     * The getter and setter in each pair below must use the same key string, or a saved value
     * would never be read back.
     */
    private void setHardware(boolean isOpen) {
        SharedPreferenceUtils.putBoolean(FMApp.getFMApp(),
                "PREFERENCE_KEY_HARDWARE", isOpen);
    }

    /**
     * Defaults to true when nothing has been stored yet.
     */
    private boolean getHardware() {
        return SharedPreferenceUtils.getBoolean(FMApp.getFMApp(),
                "PREFERENCE_KEY_HARDWARE", true);
    }

    /**
     * Defaults to false when nothing has been stored yet.
     */
    private boolean getAutoPlay() {
        return SharedPreferenceUtils.getBoolean(FMApp.getFMApp(),
                "preference_key_auto_play", false);
    }

    private void setAutoPlay(boolean isOpen) {
        SharedPreferenceUtils.putBoolean(FMApp.getFMApp(),
                "preference_key_auto_play", isOpen);
    }

    /**
     * Defaults to true when nothing has been stored yet.
     */
    private boolean getVibrate() {
        return SharedPreferenceUtils.getBoolean(FMApp.getFMApp(),
                "preference_key_vibrate", true);
    }

    private void setVibrate(boolean isOpen) {
        SharedPreferenceUtils.putBoolean(FMApp.getFMApp(),
                "preference_key_vibrate", isOpen);
    }

    /**
     * Every button found here is hidden first. Their listeners are still attached, so a button
     * only acts if something makes it visible.
     */
    private void showDebugModel() {

        Button btnGuide = (Button) findViewById(R.id.btnGuide);
        Button btnQQPower = (Button) findViewById(R.id.btnQQPower);
        Button btnQQConfirm = (Button) findViewById(R.id.btnQQConfirm);
        Button btnApiBaseUrl = (Button) findViewById(R.id.btn_api_base_url);
        Button btnTestPush = (Button) findViewById(R.id.btn_test_push);
        Button btnDebugPlayer = (Button) findViewById(R.id.btn_debug_player);
        Button btnCreateSonglist = (Button) findViewById(R.id.btn_create_songlist);

        btnGuide.setVisibility(View.GONE);
        btnQQPower.setVisibility(View.GONE);
        btnQQConfirm.setVisibility(View.GONE);
        btnApiBaseUrl.setVisibility(View.GONE);
        btnTestPush.setVisibility(View.GONE);
        btnDebugPlayer.setVisibility(View.GONE);
        btnCreateSonglist.setVisibility(View.GONE);

        btnGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.startGuideActivity(SettingActivity.this, false);
            }
        });

        btnQQPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.startQQMusicPowerResActivity(SettingActivity.this, 1);
            }
        });

        btnQQConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.startImportSongListActivity(SettingActivity.this);
            }
        });

        btnApiBaseUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiUrlDialogUtils.showDialog(SettingActivity.this);
            }
        });

        btnTestPush.setOnClickListener(view -> {
            TestNotificationUtils utils = new TestNotificationUtils();
            utils.testNotification(SettingActivity.this);
        });
        btnDebugPlayer.setOnClickListener(view -> {
            ServiceUtils.getPlaybackService().debugPlayer();
        });

        btnCreateSonglist.setOnClickListener(view -> {
            UIUtils.startMakeProgrammertActivity(SettingActivity.this, false, null);
        });
    }

    private void unregister() {
        UIUtils.startUnregisterActivity(SettingActivity.this);
    }

    /**
     * Routes each click by the identity of the clicked view. Several rows record a statistics
     * event after starting the target screen.
     */
    @Override
    public void onClick(View v) {
        if (v == commonSettingItemAbout) {
            UIUtils.startAboutActivity(this);
            StaticsUtils.recordEvent(SettingActivity.this, "My_set_about");
        } else if (v == commonSettingItemFaq) {
            UIUtils.startFaqActivity(this);
            StaticsUtils.recordEvent(SettingActivity.this, "My_set_problem_view");
        } else if (v == commonSettingItemFeedback) {
            UIUtils.startFeedbackActivity(this);
            StaticsUtils.recordEvent(SettingActivity.this, "My_set_problem_feedback");
        } else if (v == commonSettingItemGapExchange) {
            // Exchange needs an account, so a logged-out user is sent to login instead.
            if (accountManager.isLogin()) {
                UIUtils.startGapCodeExchangeActivity(this);
            } else {
                doLogin();
            }
        } else if (v == commonSettingItemRecommendApp) {
            UIUtils.startRecommendAppActivity(this);
            StaticsUtils.recordEvent(this, "request_recommand_app");
        } else if (v == commonSettingItemOnline) {
            showOnLineBitRateSetting();
        } else if (v == commonSettingItemOffline) {
            showOfflineBitRateSetting();
        } else if (v == commonSettingItemBindWeibo) {
            StaticsUtils.recordEvent(this, "weibo_click");
            // When not bound, starts authorization and raises bindWeibo so that onActivityResult
            // hands the result to the SSO handler. When bound, asks to confirm unbinding; the
            // answer arrives as REQUEST_UNBIND_WEIBO.
            if (!snsManager.isWeiboBind()) {
                bindWeibo = true;
                WeiboAuthorListener listener = new WeiboAuthorListener(this);
                listener.setOnBindStateListener(new WeiboAuthorListener.OnBindStateListener() {
                    @Override
                    public void onSuccess(String username) {
                        // On success, the row summary shows the bound user name right away,
                        // without waiting for onResume.
                        commonSettingItemBindWeibo.setSummary(username);
                        StaticsUtils.recordEvent(SettingActivity.this,
                                "My_set_wbc_click", "未绑定/绑定成功");
                    }

                    @Override
                    public void onFail() {
                        StaticsUtils.recordEvent(SettingActivity.this,
                                "My_set_wbc_click",  "未绑定/绑定失败");
                    }
                });
                snsManager.bindWeibo(this, listener);

            } else {
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
                builder.setMessage(R.string.cancel_bind).setRequestCode(REQUEST_UNBIND_WEIBO);
                AlertDialogFragment dialog = builder.create();
                dialog.setDialogResultListener(this);
                dialog.show(this);
            }
        } else if (v == commonSettingItemClearCache) {
            showClearCacheWarning();
        } else if (v == tvLogout) {
            showLogoutDialog();
        } else if (v == rlBack) {
            finish();
        } else if (v == rlHeader) {
            doLogin();
        } else if (v == ivAvatar) {
            doLogin();
        } else if (v == tvName) {
            doLogin();
        } else if (v == ivPro) {
            // clicking the pro badge does nothing
        } else if (v == commonSettingItemQQPower) {
            // Opens the description screen when QQMusicUtil.isSuperGreenVip() is true, and the
            // confirm screen otherwise.
            if (QQMusicUtil.isSuperGreenVip()) {
                UIUtils.startQQMusicPowerDescActivity(SettingActivity.this);
            } else {
                UIUtils.startQQMusicPowerConfirmActivity(SettingActivity.this);
            }
        } else if (v == commonSettingItemUnregister) {
            unregister();
        }
    }

    /**
     * For the confirmation dialogs, resultCode is compared with Activity.RESULT_OK. For the list
     * choices it holds the chosen item's view id, such as R.id.bit_rate_128. A request code that
     * matches no branch is ignored.
     */
    @Override
    public void onDialogResult(int requestCode, int resultCode,
            Bundle datas) {
        if(requestCode == REQUEST_LOGOUT) {
            if(resultCode == Activity.RESULT_OK) {
                // Logout is a chain: the device is unregistered first, and LogoutTask is started
                // from that task's onFinally.
                new UnregisterDeviceTask().execute();
                StaticsUtils.recordEvent(this, "My_set_logout_click");
            }
        } else if(requestCode == SHOW_ONLINE_BITRATE_SETTING) {
            // Example: choosing the item with id R.id.bit_rate_128 stores QUALITY_NORMAL. An id
            // that matches no branch leaves the setting unchanged.
            if(resultCode == R.id.bit_rate_auto) {
                qualityManager.setOnlineType(QualityType.QUALITY_AUTO);
            } else if(resultCode == R.id.bit_rate_64) {
                qualityManager.setOnlineType(QualityType.QUALITY_LOW);
            } else if(resultCode == R.id.bit_rate_128) {
                qualityManager.setOnlineType(QualityType.QUALITY_NORMAL);
            } else if(resultCode == R.id.bit_rate_192) {
                qualityManager.setOnlineType(QualityType.QUALITY_HIGH);
            }
            // The summary is rebuilt even when no branch matched, so it always reflects the stored
            // value.
            commonSettingItemOnline.setSummary(qualityManager.getCurrentQuality());
        } else if(requestCode == SHOW_OFFLINE_BITRATE_SETTING) {
            // The offline list has no auto entry, so only three ids are handled here.
            if(resultCode == R.id.bit_rate_64) {
                qualityManager.setOfflineType(QualityType.QUALITY_LOW);
            } else if(resultCode == R.id.bit_rate_128) {
                qualityManager.setOfflineType(QualityType.QUALITY_NORMAL);
            } else if(resultCode == R.id.bit_rate_192) {
                qualityManager.setOfflineType(QualityType.QUALITY_HIGH);
            }
            commonSettingItemOffline.setSummary(buildBitRateString(qualityManager.getOfflineType()));
        } else if(requestCode == REQUEST_UNBIND_WEIBO) {
            if(resultCode == Activity.RESULT_OK) {
                // After unbinding, updateBind finds no binding and clears the row summary.
                snsManager.unbindWeibo(SettingActivity.this);
                updateBind();
                StaticsUtils.recordEvent(this, "My_set_wbc_click", "已绑定/取消绑定");
            }
        } else if(requestCode == REQUEST_PLAY_ON_3G) {
            if(resultCode == Activity.RESULT_OK) {
                // The switch was already flipped on by the user before the warning appeared. A
                // non-OK answer flips it back, and nothing is stored.
                switchSettingItemPlayOnMobile.setChecked(true);
                networkManager.setPlayOnMobile(true);
                StaticsUtils.recordEvent(this, "play_on_mobile");
            } else {
                switchSettingItemPlayOnMobile.setChecked(false);
            }
        } else if(requestCode == REQUEST_CLEAR_CACHE) {
            if(resultCode == Activity.RESULT_OK) {
                deleteCache();
            }
        } else if(requestCode == SHOW_OFFLINE_ON_3G) {
            if (resultCode == Activity.RESULT_OK) {
                switchSettingItemOfflineOnMobile.setChecked(true);
                networkManager.setOfflineOnMobile(true);
            } else {
                switchSettingItemOfflineOnMobile.setChecked(false);
            }
        }
    }

    /**
     * The login result refreshes the header and the bit-rate rows, since PRO status may have
     * changed with the account. Any other request code is treated as a possible authorization
     * result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_LOGIN) {
            if(resultCode == Activity.RESULT_OK) {
                updateLoginState();
                updateBitRateSetting(accountManager.isPro());
            }
        } else {
            // Forwarded only while a bind started from this screen is pending and the SSO handler
            // exists; the flag is then cleared.
            if (bindWeibo && snsManager.getSsoHandler() != null) {
                snsManager.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
                bindWeibo = false;
            }
        }
    }

    /**
     * Opening starts the once-a-second tick loop. Closing drops all pending ticks, which ends the
     * loop.
     */
    private void updateTimeSetting(boolean isOpen) {
        if(isOpen) {
            handler.sendEmptyMessage(0);
            switchSettingItemSetTime.setChecked(true);
        } else {
            handler.removeCallbacksAndMessages(null);
            switchSettingItemSetTime.setChecked(false);
        }
    }

    /**
     * Both the cancel button and cancelling the dialog uncheck the switch, because it was turned
     * on before any duration was chosen.
     */
    private void showTimeSettingDialog() {
        final TimeSettingDialog dialog = new TimeSettingDialog(this);
        dialog.setOnButtonClicked(new TimeSettingDialog.OnButtonClicked() {
            @Override
            public void clicked(int id, int minute) {
                // 0: cancel button, 1: confirm button
                switch(id) {
                    case 0:
                        switchSettingItemSetTime.setChecked(false);
                        break;
                    case 1:
                        startTime(minute);
                        break;
                }
                // The dialog is dismissed after either button, once the switch or the timer has
                // been updated.
                dialog.dismissWithAnimation();
            }
        });

        dialog.setOnDialogCanceledListener(new TimeSettingDialog.OnDialogCanceled() {
            @Override
            public void onCancel() {
                switchSettingItemSetTime.setChecked(false);
            }
        });
        dialog.show();
    }

    /**
     * A value of zero or less does nothing. Pending ticks are removed before the new tick is sent,
     * so only one self-reposting chain runs; otherwise the old loop and the new one would both
     * refresh the summary.
     */
    private void startTime(int ms) {
        if(ms > 0) {
            handler.removeCallbacksAndMessages(null);
            timingManager.start(this, System.currentTimeMillis(), ms);
            handler.sendEmptyMessage(0);

            // Integer division to whole minutes for the statistics events: 1,800,000 gives 30, and
            // 90,000 gives 1.
            int minute = ms/60000;
            StaticsUtils.recordEvent(this, "quit_on_time", String.valueOf(minute));

            JsonObject object = new JsonObject();
            object.addProperty("type", String.valueOf(minute));
            StaticsUtils.recordEvent(this, "My_set_time_off_click", object);
        }
    }


    /**
     * Order matters: the tick loop stops first, so no later tick can write a countdown over the
     * cleared summary.
     */
    private void cancelTimeSetting() {
        handler.removeCallbacksAndMessages(null);
        timingManager.stop(this);
        switchSettingItemSetTime.setSummary("");
        StaticsUtils.recordEvent(this, "My_set_time_off_click");
    }

    /**
     * Created on the main thread during construction, so its messages run on the main thread. Each
     * message recomputes the remaining time from the timer's start and duration. For example,
     * start 1,000,000, duration 1,800,000 and now 1,600,000 give 1,200,000 ms, which is passed on
     * as 1200 seconds.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long startTime = timingManager.getStartMilliSecond();
            long duration = timingManager.getDuration();
            long remainTime = startTime + duration - System.currentTimeMillis();
            String title = MiscUtils.makeTimeString(SettingActivity.this, remainTime / 1000);
            switchSettingItemSetTime.setSummary(title);
            // Re-posts itself, so the summary updates every second until
            // removeCallbacksAndMessages(null) is called.
            handler.sendEmptyMessageDelayed(0, 1000);
        };
    };

    /**
     * A kbps of 0 means automatic quality and gets its own label. Otherwise the number is
     * formatted into the label string, for example 192.
     */
    private String buildBitRateString(QualityType type) {
        if(type.kbps() == 0) {
            return getString(R.string.bit_rate_auto);
        }
        return getString(R.string.pro_current_quality, type.kbps());
    }

    /**
     * Turns the stored kbps into the preselected position of the list: 0 for auto, 64 for position
     * 1, 128 for 2 and 192 for 3. Any other value falls back to position 0.
     */
    private void showOnLineBitRateSetting() {
        QualityType type = qualityManager.getOnlineType();
        int currentIndex = 0;
        if (type.kbps() == 0) {
            currentIndex = 0;
        } else if (type.kbps() == 64) {
            currentIndex = 1;
        } else if (type.kbps() == 128) {
            currentIndex = 2;
        } else if (type.kbps() == 192) {
            currentIndex = 3;
        }
        ListItemDialogFragment dialogFragment = ListItemDialogFragment.showSingleChoice(SettingActivity.this,
                R.string.pro_online_bit_rate_setting, currentIndex,
                R.array.online_bit_rate_id, R.array.online_bit_rate, SHOW_ONLINE_BITRATE_SETTING);
        dialogFragment.setDialogResultListener(SettingActivity.this);
    }

    /**
     * The offline list starts at 64 kbps, so 64, 128 and 192 map to positions 0, 1 and 2. Any
     * other value falls back to position 0.
     */
    private void showOfflineBitRateSetting() {
        QualityType type = qualityManager.getOfflineType();
        int currentIndex = 0;
        if (type.kbps() == 64) {
            currentIndex = 0;
        } else if (type.kbps() == 128) {
            currentIndex = 1;
        } else if (type.kbps() == 192) {
            currentIndex = 2;
        }
        ListItemDialogFragment dialogFragment = ListItemDialogFragment.showSingleChoice(SettingActivity.this,
                R.string.pro_offline_bit_rate_setting, currentIndex,
                R.array.offline_bit_rate_id, R.array.offline_bit_rate, SHOW_OFFLINE_BITRATE_SETTING);
        dialogFragment.setDialogResultListener(SettingActivity.this);
    }

    /**
     * The warning dialogs can be dismissed, and their answer reaches onDialogResult under their
     * request code. A non-OK answer is what unchecks the switch again.
     */
    private void showPlayOnMobileWarning() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setMessage(R.string.play_on_3g_warning).setCancelable(true).setRequestCode(REQUEST_PLAY_ON_3G).setListener(this);
        AlertDialogFragment dialog = builder.create();
        dialog.show(this);
    }

    private void showOfflineOnMobileWarning() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setMessage(R.string.offline_on_3g_warning).setCancelable(true).setRequestCode(SHOW_OFFLINE_ON_3G).setListener(this);
        AlertDialogFragment dialog = builder.create();
        dialog.show(this);
    }

    private void showClearCacheWarning() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setMessage(R.string.clear_cache_warning).setCancelable(true).setRequestCode(REQUEST_CLEAR_CACHE).setListener(this);
        AlertDialogFragment dialog = builder.create();
        dialog.show(this);
    }

    /**
     * Rebuilds the header from the account state. It is also called after login and after logout,
     * so both branches must fully overwrite what the other one set.
     */
    private void updateLoginState() {
        boolean isLogined = accountManager.isLogin();
        if(isLogined) {
            String name = accountManager.getUserName();
            tvName.setText(name);
            ivPro.setVisibility(accountManager.isPro() ? View.VISIBLE : View.GONE);
            String avatar = accountManager.getAvatar();
            // With no avatar URL, the image view keeps whatever it already shows.
            if(avatar != null) {
                ImageUtils.displayAvatar(avatar, ivAvatar);
            }

            tvLogout.setVisibility(View.VISIBLE);

        } else {
            ivAvatar.setImageResource(R.drawable.user_avatar);
            tvName.setText("点击登录");
            ivPro.setVisibility(View.GONE);
            tvLogout.setVisibility(View.GONE);
        }
        // The QQ authorization summary depends on the account, so it is refreshed together with
        // the header.
        changeQQAuthText();
    }

    /**
     * A null summary clears the row when no account is bound.
     */
    private void updateBind() {
        if(snsManager.isWeiboBind()) {
            commonSettingItemBindWeibo.setSummary(snsManager.getWeiboAccount().userName);
        } else {
            commonSettingItemBindWeibo.setSummary(null);
        }
    }

    /**
     * Only reads the shared FileUtils.CACHE_SIZE and does not measure anything. A fresh number
     * needs CacheTask or DeleteCacheTask to run first.
     */
    private void updateCacheSize() {
        String size = FileUtils.getCacheSize(
                SettingActivity.this, FileUtils.CACHE_SIZE);
        commonSettingItemClearCache.setSummary(size);
    }

    /**
     * For PRO users, both summaries are filled and only the online quality row is shown. For other
     * users, all the quality rows and their divider lines are hidden.
     */
    private void updateBitRateSetting(boolean isPro) {
        if(isPro) {
            qualityManager.getOnlineType();
            commonSettingItemOnline.setSummary(qualityManager.getCurrentQuality());
            QualityType offlineqQalityType = qualityManager.getOfflineType();
            commonSettingItemOffline.setSummary(buildBitRateString(offlineqQalityType));

            commonSettingItemOnline.setVisibility(View.VISIBLE);
            viewLineOnline.setVisibility(View.GONE);
            commonSettingItemOffline.setVisibility(View.GONE);
            viewLineOffline.setVisibility(View.GONE);
        } else {

            commonSettingItemOnline.setVisibility(View.GONE);
            commonSettingItemOffline.setVisibility(View.GONE);
            viewLineOnline.setVisibility(View.GONE);
            viewLineOffline.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when already logged in. The login screen's answer returns under REQUEST_LOGIN
     * to onActivityResult.
     */
    private void doLogin() {
        if (!accountManager.isLogin()) {
            UIUtils.startLoginActivity(this, REQUEST_LOGIN, false, null);
            StaticsUtils.recordEvent(this, "My_set_logout_click");
        }
    }

    /**
     * Confirming returns REQUEST_LOGOUT with RESULT_OK to onDialogResult, which starts the logout
     * chain.
     */
    private void showLogoutDialog() {
        accountManager.getUserName();
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setMessage(getString(R.string.logout_msg)).setShowTitle(false).setHasCancelOk(true)
                .setListener(this).setRequestCode(REQUEST_LOGOUT).create().show(this);
    }

    /**
     * Unregisters this device with the server as the first step of logout. Its exceptions are
     * reported through ErrorHandler.
     */
    private class UnregisterDeviceTask extends SafeAsyncTask<Boolean> {

        @Override
        public Boolean call() throws Exception {
            // The device is identified by the id from MobileStat.
            return FMApp.getFMApp().getFmApi().unregisterDevice(MobileStat.getDeviceId(SettingActivity.this));
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException(SettingActivity.this, e);
        };

        @Override
        protected void onSuccess(Boolean isSuccess) throws Exception {
            super.onSuccess(isSuccess);
        };

        @Override
        protected void onFinally() throws RuntimeException {
            super.onFinally();
            // Started from onFinally rather than onSuccess, so logout does not depend on the
            // Boolean the unregister call returns.
            new LogoutTask().execute();
        };
    }

    /**
     * call does the server logout and clears the local account state. onSuccess then updates the
     * screen and clears the per-account data.
     */
    private class LogoutTask extends SafeAsyncTask<Void> {

        @Override
        public Void call() throws Exception {
            FMApp.getFMApp().getFmApi().logout();
            // The account is cleared before the quality settings are switched and the cached
            // discover data is deleted.
            accountManager.clearAccount();
            qualityManager.switchLogout();
            clearData();
            RedHeartSongsManager.Companion.getInstance().clear();
            return null;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException(SettingActivity.this, e);
        };

        @Override
        protected void onSuccess(Void t) throws Exception {
            super.onSuccess(t);
            // The account is already cleared at this point, so updateLoginState takes the
            // logged-out branch. The bit-rate rows are hidden by passing false explicitly.
            updateLoginState();
            changeQQAuthText(); // 清除账号后表示没有授权了
            updateBitRateSetting(false);
            AccountUtils.broadLogout(SettingActivity.this);

            // Removes the stored personal data, song lists, shared songs and liked-song data of
            // the previous account.
            AccountDataUtils accountData = new AccountDataUtils();
            accountData.ClearPersonalMHz();
            accountData.ClearPersonalSongList();
            accountData.ClearSharedSongs();
            accountData.ClearRedHeartData();

            // Asks for fresh user info once the old account is gone; the guide artists are cleared
            // and ServiceUtils.layout is called.
            FMApp.getFMApp().getAccountManager().requestAndUpdateUserInfo();
            GuideArtistManager.getInstance().clear();
            ServiceUtils.layout();
        };
    }

    /**
     * Picks one of two summary strings from QQMusicUtil.isSuperGreenVip().
     */
    private void changeQQAuthText() {
        if (QQMusicUtil.isSuperGreenVip()) {
            commonSettingItemQQPower.setSummary(getString(R.string.qq_music_powered));
        } else {
            commonSettingItemQQPower.setSummary(getString(R.string.qq_music_no_power));
        }
    }

    /**
     * Deletes the two cached discover entries by key, so the next account does not see the
     * previous account's results.
     */
    private void clearData() {
        FileUtils.deleteFromFileCache(this, "discover_hz");
        FileUtils.deleteFromFileCache(this, "discover_programme");
    }

    private void startGetCache() {
        new CacheTask().execute();
    }

    /**
     * Runs only after the clear-cache warning is confirmed in onDialogResult.
     */
    private void deleteCache() {
        DeleteCacheTask task = new DeleteCacheTask(this, R.string.clear_cache);
        task.start();
    }

    /**
     * Shows a progress dialog with the clear_cache message while the cache is cleared in run. The
     * summary is updated in onSuccess.
     */
    private class DeleteCacheTask extends ProgressDialogTask<Void> {

        public DeleteCacheTask(FragmentActivity activity, int msgResId) {
            super(activity, msgResId);
        }

        @Override
        protected Void run() throws Exception {
            FileUtils.clearCache(SettingActivity.this);
            // Recomputes the size after clearing, so the summary shows what remains rather than
            // the old value.
            FileUtils.CACHE_SIZE = FileUtils.calCacheSize(SettingActivity.this);
            return null;
        }

        @Override
        protected void onSuccess(Void temp) throws Exception {
            super.onSuccess(temp);
            updateCacheSize();
        }

    }

    /**
     * Measures the cache size in call and writes it to the shared static field; onSuccess then
     * shows it.
     */
    private class CacheTask extends SafeAsyncTask<Void> {

        @Override
        public Void call() throws Exception {
            FileUtils.CACHE_SIZE = FileUtils.calCacheSize(SettingActivity.this);
            return null;
        }

        @Override
        protected void onSuccess(Void t) throws Exception {
            updateCacheSize();
        }
    }

    /**
     * Positions the expiry tooltip centered over the PRO badge inside rlContainer and fades it in
     * if it is not already showing. The date text is set only on first inflation.
     */
    private void iniExpireDateViewAndShow() {
        if (proExpireDateView == null) {
            proExpireDateView = getLayoutInflater().inflate(R.layout.layout_pro_expire_tip, null, false);
            TextView tvExpireDate = (TextView) proExpireDateView.findViewById(R.id.tvExpireDate);
            tvExpireDate.setText(accountManager.getProExpireDate() + "到期");
            proExpireDateView.setVisibility(View.GONE);
        }
        float x = ivPro.getX();
        float y = ivPro.getY();

        // A zero spec is MeasureSpec UNSPECIFIED, so the tooltip measures at its natural size
        // before its width and height are used below.
        proExpireDateView.measure(0, 0);

        // Centers the tooltip on the badge. For example, badge x 300, badge width 40 and tooltip
        // width 200 give 300 - 100 + 20 = 220, so both centers sit at 320.
        proExpireDateView.setX(x - proExpireDateView.getMeasuredWidth() / 2 + ivPro.getMeasuredWidth() / 2);
        // Puts the tooltip's bottom at the badge's top, shifted down by the action bar height and
        // the header's top margin.
        proExpireDateView.setY(y - proExpireDateView.getMeasuredHeight()
                + getResources().getDimension(R.dimen.action_bar_height)
                + getResources().getDimension(R.dimen.margin_top_setting_header));
        // A view that still has a parent cannot be added again, so it is detached before each
        // addView.
        if (proExpireDateView.getParent() != null) {
            rlContainer.removeView(proExpireDateView);
        }
        rlContainer.addView(proExpireDateView);
        // The fade-in is skipped while the tooltip is visible, so the running show and hide
        // sequence is not restarted.
        if (proExpireDateView.getVisibility() != View.VISIBLE) {
            showExpireDateView();
        }
    }
    /**
     * Fades in over 500 ms and becomes visible when the animation starts. After the fade ends, it
     * waits 2 seconds and then starts hideExpireDateView.
     */
    private void showExpireDateView() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(proExpireDateView, View.ALPHA, 0f, 1f);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                proExpireDateView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                proExpireDateView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hideExpireDateView();
                    }
                }, 2 * 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Fades out over 500 ms, then sets the view to GONE. The visibility check in
     * iniExpireDateViewAndShow then lets the next call fade it in again.
     */
    private void hideExpireDateView() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(proExpireDateView, View.ALPHA, 1f, 0f);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                proExpireDateView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animator.start();
    }

}
