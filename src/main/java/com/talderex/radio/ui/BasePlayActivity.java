/*
 * Base activity for playback screens. It relays playback-service, network, login, channel and
 * storage events to overridable hook methods and to every PlayFragmentInterface in the shared
 * interfaces list. Fragments join and leave that list through onAdd and onRemove, and the media
 * and other receivers walk it on the main thread to fan out each update. The playback service is
 * bound in onStart only if it is already running and is unbound in onStop, with token recording
 * whether a binding is held. onRestartService starts and binds the service on demand, and a
 * one-shot connectedListener fires on the next connection. Network changes are debounced through
 * networkHandler, and back presses and mini-bar visibility are routed through the selected
 * SlidingFragment.
 */
package com.talderex.radio.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.dialogfragment.ProgressDialogFragment;
import com.talderex.radio.dialogfragment.ProgressDialogTask;
import com.talderex.radio.manager.DownloaderManager;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.manager.SnsManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineProgramme;
import com.talderex.radio.model.WeiboUser;
import com.talderex.radio.newview.interfaces.ServiceConnectedListener;
import com.talderex.radio.newview.utils.FMPlayerUtils;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.mediaplay.PlayActivity;
import com.talderex.radio.ui.programme.ProgrammeInfoActivity;
import com.talderex.radio.ui.share.BaseUiListener;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.ShareSuccessUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses customise behaviour by overriding the empty hooks (serviceConnected, onChangeTo*,
 * onLogin, onLogOut, onCacheDir*), which run before fragments are told of the same event.
 */
public abstract class BasePlayActivity extends BaseActivity implements
        PlayActivityListener, ShareInterface, SlidingFragment.BackHandleInterface {

    private static final String TAG = "BasePlayActivity";
    private static final boolean DEBUG = false;

    /**
     * The only message code networkHandler acts on; it is removed and re-sent to debounce
     * connectivity broadcasts.
     */
    private static final int MSG_NETWORK_CHANGED = 0;

    /**
     * Registered in each onStart and unregistered in onStop, so playback updates arrive only while
     * the activity is visible.
     */
    private BroadcastReceiver mediaPlayReceiver;
    /**
     * Created and registered once from onCreate, then unregistered and nulled in onDestroy.
     */
    private BroadcastReceiver unMountReceiver;
    /**
     * Lives from onCreate to onDestroy, so network, login, channel and quit events still arrive
     * while the activity is stopped.
     */
    private BroadcastReceiver otherReceiver;

    protected SnsManager snsManager;
    /**
     * Set by bindWeibo so that onActivityResult hands results with an unmatched request code to
     * the Weibo SSO handler; cleared after forwarding, on failure and on cancel.
     */
    private boolean shareToWeibo = false;

    /**
     * Non-null while this activity holds a binding to the playback service; bindService and
     * onRestartService check it so they never bind twice.
     */
    protected ServiceUtils.ServiceToken token = null;
    protected ServiceConnectedListener connectedListener;
    /**
     * Fragments added through onAdd; every fan-out loop iterates this list with for-each, so
     * adding or removing entries from inside a callback would break that iteration.
     */
    protected List<PlayFragmentInterface> interfaces;

    /**
     * Set by onSelectedFragment and possibly null, in which case back presses go straight to the
     * activity.
     */
    private SlidingFragment slidingFragment;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        snsManager = FMApp.getFMApp().getSnsManager();

        // init must come before the registrations because it creates the receiver objects and the
        // interfaces list they notify.
        init();
        registerOtherReceiver();
        registerExternalStorageListener();
    }

    private void init() {
        // While this activity is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        interfaces = new ArrayList<>();
        // Only builds the receivers; registration happens later in registerOtherReceiver and
        // registerMediaPlayReceiver.
        initReceiver();
    }

    private String getChildActivityNameTag() {
        return (this instanceof PlayActivity)
                ? "PlayActivity--->" : ((this instanceof ProgrammeInfoActivity) ? "ProgrammeInfoActivity--->" : "No Mark Activity--->");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A service that is not running is never bound here; fragments get onServiceQuit instead,
        // and a later onRestartService is what starts it.
        if (!ServiceUtils.isServiceStarted()) {
            for (PlayFragmentInterface h : interfaces) {
                h.onServiceQuit();
            }
        } else {
            bindService();
        }
        // Paired with the unregister in onStop, so each start/stop cycle registers the receiver
        // exactly once.
        registerMediaPlayReceiver();

        // Registration with the FMPlayerUtils singleton happens only here, so a SlidingFragment
        // selected after onStart is registered at the next onStart; it is unregistered in
        // onDestroy.
        FMPlayerUtils.getInstance().register(slidingFragment);

    }

    @Override
    protected void onResume() {
        super.onResume();
        FMPlayerUtils.getInstance().changeCurrentMiniBarVisibility(slidingFragment);
    }

    @Override
    protected void onStop() {
        // Released before super.onStop; unbindService clears token, so the next onStart binds
        // again.
        unbindService();
        if (mediaPlayReceiver != null) {
            unregisterReceiver(mediaPlayReceiver);
        }

        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //必须加上支持官方Q的分享
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Tencent SDK before the request-code dispatch below.
        Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());

        // A successful request-code 1 result chains into a share activity started with request
        // code 2, passing the share_data bundle, or null when no data came back.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = null;
                if (data != null) {
                    extras = data.getBundleExtra("share_data");
                }

                UIUtils.startShareActivity(this, 2, extras);
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful code-2 result is logged as a completed share; any other result code
                // is ignored.
                ShareSuccessUtils.sendSuccessLog();
            }

        } else if (shareToWeibo) {
            // Other request codes reach the SSO handler only while a bind is pending; if the
            // handler is null the flag stays set.
            if (snsManager.getSsoHandler() != null) {
                snsManager.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
                shareToWeibo = false;
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistered without a null check because onCreate always registers it.
        unregisterReceiver(otherReceiver);
        if (unMountReceiver != null) {
            unregisterReceiver(unMountReceiver);
            unMountReceiver = null;
        }

        // Pairs with the register call in onStart.
        FMPlayerUtils.getInstance().unregister(slidingFragment);

        super.onDestroy();
    }

    /**
     * Hook for subclasses; it runs after every fragment has received onServiceConnected and before
     * the one-shot connectedListener.
     */
    protected void serviceConnected() {

    }

    /**
     * The token check keeps repeated onStart calls from stacking bindings.
     */
    protected void bindService() {
        if (token == null) {
            token = ServiceUtils.bindToService(this, serviceConnection);
        }
    }

    protected void unbindService() {
        if (token != null) {
            ServiceUtils.unbindFromService(token);
            token = null;
        }
    }

    /**
     * Shared by bindService and onRestartService, so both paths give the same connection
     * callbacks.
     */
    protected final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Order matters: fragments first, then the subclass hook, then the pending listener.
            for (PlayFragmentInterface h : interfaces) {
                h.onServiceConnected();
            }
            serviceConnected();

            if (connectedListener == null) return;
            connectedListener.call();
            // Cleared after the call so the listener runs for one connection only.
            connectedListener = null;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // When the service goes away unexpectedly, the stale binding is released and token
            // cleared so the next onStart or onRestartService binds afresh.
            if (token != null) {
                ServiceUtils.unbindFromService(token);
                token = null;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button simply finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void bindWeibo(Bundle extras) {
        // The flag must be set before authorization starts so that the SSO result returned through
        // onActivityResult is forwarded.
        shareToWeibo = true;
        snsManager.bindWeibo(this, new WeiboAuthListener());
    }

    /**
     * Receives the outcome of the authorization started by bindWeibo.
     */
    class WeiboAuthListener implements WbAuthListener {

        @Override
        public void onSuccess(Oauth2AccessToken values) {
            // A null or invalid token is ignored silently, with no toast and no profile request.
            if (values != null && values.isSessionValid()) {
                new GetWeiboUserInfo(BasePlayActivity.this,
                        R.string.get_weibo_user_info, values)
                        .start();
            }
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            // Clears the pending-bind flag so later activity results are no longer sent to the SSO
            // handler.
            shareToWeibo = false;
            Toaster.showShort(BasePlayActivity.this, R.string.bind_failed);
        }

        @Override
        public void cancel() {
            shareToWeibo = false;
            Toaster.showShort(BasePlayActivity.this, R.string.cancel_auth);
        }
    }

    /**
     * Requests the Weibo profile for the authorized uid and token, stores the account under the
     * user's name, and reports the outcome with a toast.
     */
    class GetWeiboUserInfo extends ProgressDialogTask<String> {
        private final Oauth2AccessToken accessToken;

        public GetWeiboUserInfo(FragmentActivity context, int msgId, Oauth2AccessToken accessToken) {
            super(context, msgId);
            this.accessToken = accessToken;
        }

        @Override
        protected String run() throws Exception {
            // parse may yield null; the account is then not updated and null is returned, which
            // onSuccess reports as a failure.
            WeiboUser user = WeiboUser.parse(snsManager
                    .getWeiboUserInfoSync(accessToken.getUid(),
                            accessToken.getToken()));
            String userName = null;
            if (user != null) {
                snsManager
                        .updateWeiboAccount(BasePlayActivity.this, accessToken, user.name);
                userName = user.name;
            }

            return userName;
        }

        @Override
        protected void onSuccess(String result) throws Exception {
            super.onSuccess(result);
            LogUtils.e(TAG, "GetWeiboUserInfo->onSuccess():" + result);
            // Only a non-null name, meaning a parsed user whose account was stored, counts as a
            // successful bind.
            if (result != null) {
                Toaster.showShort(BasePlayActivity.this, R.string.bind_sucessful);
            } else {
                Toaster.showShort(BasePlayActivity.this,
                        R.string.get_weibo_user_info_failed);
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // The progress dialog is dismissed here before the failure toast is shown.
            ProgressDialogFragment.dismiss(BasePlayActivity.this);
            LogUtils.e(TAG, "GetWeiboUserInfo->onException():" + e);
            Toaster.showShort(BasePlayActivity.this, R.string.get_weibo_user_info_failed);
        }
    }

    /**
     * Empty hooks for subclasses: the network ones run from networkHandler, the login ones from
     * otherReceiver and the cache-dir ones from unMountReceiver, each before fragments are
     * notified.
     */
    protected void onChangeToOffline() {
    }

    protected void onChangeToWiFi() {

    }

    protected void onChangeToMobile() {
    }

    protected void onLogin() {

    }

    protected void onLogOut() {

    }

    /**
     * path is the volume path from the broadcast's file URI, which isCacheDir has matched as a
     * prefix of the cache directory.
     */
    protected void onCacheDirEject(String path) {

    }

    protected void onCacheDirMounted(String path) {

    }

    @SuppressLint("HandlerLeak")
    private final Handler networkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_NETWORK_CHANGED) {
                boolean isWiffi = (msg.arg1 == 1);
                boolean isMobile = (msg.arg2 == 1);

                // Wi-Fi wins over mobile, and both zero means offline; for example arg1=0 and
                // arg2=1 runs onChangeToMobile and then each fragment's onChangeToMobile.
                if (isWiffi) {
                    onChangeToWiFi();
                    for (PlayFragmentInterface h : interfaces) {
                        h.onChangeToWifi();
                    }
                } else if (isMobile) {
                    onChangeToMobile();
                    for (PlayFragmentInterface h : interfaces) {
                        h.onChangeToMobile();
                    }
                } else {
                    onChangeToOffline();
                    for (PlayFragmentInterface h : interfaces) {
                        h.onChangeToOffline();
                    }
                }
            }
        }
    };

    /**
     * Both receivers are built here but registered elsewhere, so they can be registered and
     * unregistered on different lifecycle schedules.
     */
    private void initReceiver() {
        mediaPlayReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Missing string extras arrive as null and missing booleans as false.
                if (TextUtils.equals(action, "com.talderex.radio.meta_change")) {
                    String title = intent.getStringExtra("title");
                    String artist = intent.getStringExtra("artist");
                    String trackId = intent.getStringExtra("trackId");
                    boolean isLiked = intent.getBooleanExtra("isLiked", false);
                    boolean isAd = intent.getBooleanExtra("isAd", false);

                    for (PlayFragmentInterface h : interfaces) {
                        h.onUpdateMeta(trackId, title, artist, isLiked, isAd);
                    }

                } else if (TextUtils.equals(action, "com.talderex.radio.state_change")) {
                    // state_change and cover_change share the extra_key name, read as a boolean in
                    // one branch and as an int defaulting to 0 in the other.
                    boolean isPlaying = intent.getBooleanExtra(
                            "com.talderex.radio.extra_key", false);
                    for (PlayFragmentInterface h : interfaces) {
                        h.onUpdateState(isPlaying);
                    }
                } else if (TextUtils.equals(action, "com.talderex.radio.cover_change")) {
                    int coverIndex = intent.getIntExtra("com.talderex.radio.extra_key", 0);
                    for (PlayFragmentInterface h : interfaces) {
                        // Cover updates always pass true for downloadCover.
                        h.onUpdateCover(true, coverIndex);
                    }
                } else if (TextUtils.equals(action, "com.talderex.radio.skip.error.song")) {
                    // A skipped broken track carries the same extras as meta_change and triggers
                    // the same fragment update.
                    String title = intent.getStringExtra("title");
                    String artist = intent.getStringExtra("artist");
                    String trackId = intent.getStringExtra("trackId");
                    boolean isLiked = intent.getBooleanExtra("isLiked", false);
                    boolean isAd = intent.getBooleanExtra("isAd", false);

                    for (PlayFragmentInterface h : interfaces) {
                        h.onUpdateMeta(trackId, title, artist, isLiked, isAd);
                    }
                } else if (TextUtils.equals(action, "com.talderex.radio.empty.list")) {
                    // Fragments are told the playback list is empty; the activity itself has no
                    // hook for this.
                    for (PlayFragmentInterface h : interfaces) {
                        h.onUpdateEmptyList();
                    }
                }
            }
        };

        otherReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    boolean noConnectivity =
                            intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    boolean isWiffi = false;
                    boolean isMobile = false;

                    // With connectivity, the active network decides: connected Wi-Fi sets isWiffi,
                    // otherwise connected mobile sets isMobile, and any other type or a
                    // disconnected network leaves both false, which reads as offline.
                    if (!noConnectivity) {
                        ConnectivityManager cm =
                                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo ni = cm.getActiveNetworkInfo();
                        if ((ni != null) && (ni.getType() == ConnectivityManager.TYPE_WIFI) && ni
                                .isConnected()) {
                            isWiffi = true;
                        } else {
                            if ((ni != null) && (ni.getType() == ConnectivityManager.TYPE_MOBILE) && ni
                                    .isConnected()) {
                                isMobile = true;
                            }
                        }
                    }

                    // Any pending change is dropped and replaced, so within a burst of broadcasts
                    // less than 500 ms apart only the last state is delivered, 500 ms after it
                    // arrives.
                    networkHandler.removeMessages(MSG_NETWORK_CHANGED);
                    Message msg = networkHandler.obtainMessage(MSG_NETWORK_CHANGED);
                    msg.arg1 = isWiffi ? 1 : 0;
                    msg.arg2 = isMobile ? 1 : 0;
                    networkHandler.sendMessageDelayed(msg, 500);
                } else if (action.equals("com.talderex.radio.play.mobile")) {
                    // This path notifies fragments only, skips the activity hook, and only when
                    // the device is on mobile data right now.
                    if (NetworkManager.isMobileConnected(BasePlayActivity.this)) {
                        for (PlayFragmentInterface h : interfaces) {
                            h.onChangeToMobile();
                        }
                    }

                } else if (action.equals("com.talderex.radio.login.state.change")) {
                    boolean isLogin = intent.getBooleanExtra("extra_is_login", false);
                    if (isLogin) {
                        // The activity hook runs before the fragments for both login and logout.
                        BasePlayActivity.this.onLogin();
                        for (PlayFragmentInterface h : interfaces) {
                            h.onLogin();
                        }
                    } else {
                        BasePlayActivity.this.onLogOut();
                        for (PlayFragmentInterface h : interfaces) {
                            h.onLogout();
                        }
                    }
                    // Runs on both login and logout.
                    deleteAccountRelateOfflineSongLists();
                } else if (TextUtils.equals(action, "com.talderex.radio.channel_change")) {
                    // Missing ids default to 0 and a missing title to null.
                    int channelType = intent.getIntExtra("type", 0);
                    int channelId = intent.getIntExtra("id", 0);
                    String channelTitle = intent.getStringExtra("title");

                    for (PlayFragmentInterface h : interfaces) {
                        h.onUpdateChannel(channelType, channelId, channelTitle);
                    }
                } else if (TextUtils.equals(action, "com.talderex.radio.action.radio_command") && "quit"
                        .equals(intent.getStringExtra("com.talderex.radio.extra_cmd"))) {
                    // 退出
                    ServiceUtils.unbindFromService(token);
                    // After the binding is released, the playback list is saved, and token is
                    // cleared so onStop does not unbind a second time; fragments are then told the
                    // service is gone before every activity is finished.
                    PlaybackListManager playbackListManager = FMApp.getFMApp().getPlaybackListManager();
                    playbackListManager.save();
                    token = null;
                    for (PlayFragmentInterface h : interfaces) {
                        h.onServiceDisconnected();
                    }
                    UIUtils.finishAllActivity(context);
                }
            }
        };
    }

    /**
     * Collects offline programmes whose type is 1 or 2 and deletes them in one DeleteTask; for
     * types [0, 1, 2, 3] two entries are deleted, and with a null list, an empty list or no such
     * types no task starts.
     */
    private void deleteAccountRelateOfflineSongLists() {
        DownloaderManager downloaderManager = FMApp.getFMApp().getDownloaderManager();
        List<OfflineProgramme> programmes = downloaderManager.getProgrammes();
        List<OfflineProgramme> accountRelateOfflineSongList = new ArrayList<>();
        if (programmes != null && !programmes.isEmpty()) {
            for (int i = 0; i < programmes.size(); i++) {
                int type = programmes.get(i).type;
                if (type == 1 || type == 2) {
                    accountRelateOfflineSongList.add(programmes.get(i));
                }
            }
        }
        if (!accountRelateOfflineSongList.isEmpty()) {
            new DeleteTask(accountRelateOfflineSongList).execute();
        }
    }

    /**
     * Called from every onStart; onStop unregisters it, so it is never registered twice at once.
     */
    private void registerMediaPlayReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.talderex.radio.cover_change");
        iFilter.addAction("com.talderex.radio.meta_change");
        iFilter.addAction("com.talderex.radio.state_change");
        iFilter.addAction("com.talderex.radio.like.state.change");
        iFilter.addAction("com.talderex.radio.skip.error.song");
        iFilter.addAction("com.talderex.radio.empty.list");    //list empty
        iFilter.addAction("com.talderex.radio.action_update_playlist");
        // RECEIVER_NOT_EXPORTED exists from API 33; with it the receiver does not take broadcasts
        // sent by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mediaPlayReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mediaPlayReceiver, iFilter);
        }
    }

    /**
     * Called once, from onCreate; onDestroy unregisters it.
     */
    private void registerOtherReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        iFilter.addAction("com.talderex.radio.login.state.change");
        iFilter.addAction("com.talderex.radio.action.radio_command");
        iFilter.addAction("com.talderex.radio.play.mobile");
        iFilter.addAction("com.talderex.radio.channel_change");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(otherReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(otherReceiver, iFilter);
        }
    }

    private void registerExternalStorageListener() {
        // The null check keeps a second call from registering another receiver.
        if (unMountReceiver == null) {
            unMountReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    Uri data = intent.getData();
                    // Either event is passed on only when the affected volume holds the cache
                    // directory.
                    if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                        if (isCacheDir(data)) {
                            BasePlayActivity.this.onCacheDirEject(data.getPath());
                        }
                    } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                        if (isCacheDir(data)) {
                            BasePlayActivity.this.onCacheDirMounted(data.getPath());
                        }
                    }
                }

            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_EJECT); // sd 卡取出
            iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED); // sd 卡挂载
            // The media broadcasts carry file URIs, so the filter must name the file scheme or
            // these intents would not match.
            iFilter.addDataScheme("file");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(unMountReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(unMountReceiver, iFilter);
            }

        }
    }

    private boolean isCacheDir(Uri data) {
        // True when the volume path is a prefix of the cache directory path; for example
        // /storage/sdcard1 against /storage/sdcard1/app/cache gives true, and a null URI gives
        // false.
        return data != null && OfflineUtils.getCacheDirPath(this).startsWith(data.getPath());
    }

    @Override
    public void onUpdateFragmentPageIndex(int pageIndex) {

    }

    /**
     * The listener runs once, when the playback service is next connected.
     */
    @Override
    public void setConnectedListener(ServiceConnectedListener listener) {
        // A second call before the next connection replaces the earlier listener, which then never
        // runs.
        connectedListener = listener;
    }

    @Override
    public void onRestartService() {
        // Does nothing while a binding is already held.
        if (token == null) {
            PlaybackListManager playbackListManager = FMApp.getFMApp().getPlaybackListManager();
            int playbackListType = playbackListManager.getPlaybackListType();
            // Channel-type playback lists are reset before the service starts; other list types
            // are kept.
            if (playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL || playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_CHANNEL) {
                playbackListManager.resetPlayList();
            }
            ServiceUtils.startService(this);
            token = ServiceUtils.bindToService(this, serviceConnection);
        }
    }

    /**
     * Deletes the given programmes through deleteProgrammes with true as its second argument;
     * every callback is empty, so the caller gets no result and no error.
     */
    private class DeleteTask extends SafeAsyncTask<Void> {

        private List<OfflineProgramme> programmes;
        private DownloaderManager downloaderManager;

        public DeleteTask(List<OfflineProgramme> programmes) {
            this.programmes = programmes;
            // The downloader manager is fetched when the task is built, not when it runs.
            downloaderManager = FMApp.getFMApp().getDownloaderManager();
        }

        @Override
        protected void onPreExecute() throws Exception {
        }

        @Override
        public Void call() throws Exception {
            downloaderManager.deleteProgrammes(programmes, true);
            return null;
        }

        @Override
        protected void onSuccess(Void aVoid) throws Exception {
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
        }

        @Override
        protected void onFinally() throws RuntimeException {
        }
    }

    @Override
    public void onAdd(PlayFragmentInterface playFragmentInterface) {
        // interfaces is created in init after super.onCreate, so a fragment that attaches before
        // init has run is not recorded.
        if (interfaces != null) {
            interfaces.add(playFragmentInterface);
        }
    }

    @Override
    public void onRemove(PlayFragmentInterface playFragmentInterface) {
        if (interfaces != null) {
            // Removes only the first matching entry, so a fragment added twice stays registered
            // once.
            interfaces.remove(playFragmentInterface);
        }
    }

    @Override
    public void onSelectedFragment(SlidingFragment fragment) {
        // The selected fragment receives back presses, drives mini-bar visibility in onResume and
        // is registered with FMPlayerUtils in onStart.
        this.slidingFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        //先让 SlidingFragment 处理返回事件, 如果SlidingFragment没有处理返回事件,再将返回事件交给Activity处理
        boolean backHandled = false;
        if (slidingFragment != null) {
            // Returning true consumes the back press; otherwise the activity's default back
            // handling runs.
            backHandled = slidingFragment.onBackPressed();
        }
        if (backHandled) {
            // SlidingFragment 已处理返回事件
        } else {
            super.onBackPressed();
        }
    }

}
