/*
 * Runs the mySPIN playback screen. onCreate puts a MySpinPlayFragment over the content view,
 * starts and binds the media playback service, registers on FMBus for error and offline events,
 * and binds AnnouncementService. Night mode is read from vehicle data key 3 when the window
 * attaches, then updated by a listener that lives between onResume and onPause. Each change sets
 * the static currentIsNightModel and is pushed to the registered listeners. Bus events and offline
 * checks lead to one SDK-registered tip dialog at a time, and a lost connection pauses playback
 * and finishes the activity.
 */
package com.talderex.radio.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;

import com.bosch.myspin.serversdk.AudioFocusListener;
import com.bosch.myspin.serversdk.MySpinException;
import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.bosch.myspin.serversdk.VehicleDataListener;
import com.bosch.myspin.serversdk.audiomanagement.AudioRequestResult;
import com.bosch.myspin.serversdk.audiomanagement.AudioStatus;
import com.bosch.myspin.serversdk.audiomanagement.AudioType;
import com.bosch.myspin.serversdk.vehicledata.MySpinVehicleData;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.ui.fragment.myspin.AnnouncementService;
import com.talderex.radio.ui.fragment.myspin.MySpinPlayFragment;
import com.talderex.radio.ui.mediaplay.PlayActivity;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.ProgrammeSwitchUtils;
import com.talderex.radio.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.List;

public class MySpinActivity extends BasePlayActivity
        implements VehicleDataListener, AudioFocusListener {

    private static final String TAG = "MySpinActivity";

    /**
     * The tip dialog currently shown, or null; it is cleared by the dialog's dismiss listener and
     * when the connection is lost.
     */
    private AlertDialog alertdialog;
    private boolean isFromWelcomeActivity;
    /**
     * Non-null only while AnnouncementService is bound: it is null before onServiceConnected and
     * reset to null on disconnect.
     */
    private AnnouncementService.AnnouncementsBinder announcementsBinder;
    private ServiceConnection conn = new ServiceConnection() {
        /**
         * 旨在获取Binder,实现MySpinActivity与房车服务的通信
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            announcementsBinder = ((AnnouncementService.AnnouncementsBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            announcementsBinder = null;
        }
    };

    private MySpinPlayFragment mySpinPlayFragment;
    /**
     * Static and public, so it keeps the last value given to setNightMode independent of any one
     * instance.
     */
    public static boolean currentIsNightModel;
    /**
     * Created in onCreate; the null checks in the listener methods cover calls that arrive before
     * that.
     */
    private List<OnNightModelChangeListener> onNightModelChangeListenerList;
    /**
     * Works together with alertdialog so that a second tip dialog does not open while one is
     * visible.
     */
    private boolean dialogIsShowing = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            isFromWelcomeActivity = intent.getBooleanExtra("com.talderex.radio.extra_key", false);
        }
        onNightModelChangeListenerList = new ArrayList<>();
        if (mySpinPlayFragment == null) {
            mySpinPlayFragment = new MySpinPlayFragment();
        }
        // replace rather than add: after recreation, whatever sits in android.R.id.content is
        // swapped for this new fragment instead of having another stacked on it.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mySpinPlayFragment).commitAllowingStateLoss();
        // 启动并绑定播放服务
        startMediaPlayService();
        // From here until onDestroy unregisters, onEventMainThread receives bus events.
        FMBus.getInstance().register(this);
        startBackgroundService();

        // Removed again in onDestroy; onAudioFocusChanged ignores every change it gets.
        MySpinServerSDK.sharedInstance().addAudioFocusListener(this);

    }

    /**
     * 启动后台房车服务
     */
    private void startBackgroundService() {
        Intent intent = new Intent(this, AnnouncementService.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * A network error shows a tip; no playable song shows a tip and pauses playback; a switch to
     * offline runs checkHasSongCanPlay. Other ids are ignored.
     */
    public void onEventMainThread(
            FMBus.BusEvent event) {
        if (event.eventId == FMBus.BUS_ID_MY_SPIN_NET_ERROR) {
            showNetErrorDialog();

        } else if (event.eventId == FMBus.BUS_ID_NO_SONG_CAN_PLAY) {
            showNoSongCanPlayDialog();
            ServiceUtils.pause();

        } else if (event.eventId == FMBus.BUS_ID_CHANGE_TO_OFFLINE) {
            checkHasSongCanPlay();

        }
    }

    private void showNetErrorDialog() {
        showTipDialog(R.string.error_dialog_error_tip);
    }

    private void showNoSongCanPlayDialog() {
        showTipDialog(R.string.error_dialog_no_song_can_play_tip);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pushes the current night state to any listeners already registered; later changes arrive
        // through onVehicleDataUpdate.
        setNightMode(getCurrentIsNight());
    }

    /**
     * Returns false in each of these cases: access to key 3 is refused, the data or its "value" is
     * missing or empty, the SDK throws, or the text is anything other than "true" in any letter
     * case. For example, "TRUE" gives true and "1" gives false.
     */
    private boolean getCurrentIsNight() {
        boolean isNight = false;
        try {
            // 3 为车机夜间模式的数据键
            if (MySpinServerSDK.sharedInstance().canAccessVehicleData(
                    3L)) {
                MySpinVehicleData vehicleData = MySpinServerSDK.sharedInstance().getVehicleData(3L);
                if (vehicleData != null) {
                    Object value = vehicleData.get("value");
                    if (value != null) {
                        String valueStr = value.toString();
                        if (valueStr != null && !valueStr.isEmpty()) {
                            isNight = Boolean.parseBoolean(valueStr);
                        }
                    }
                }

            }
        } catch (MySpinException e) {
            LogUtils.e("MySpinException:" + e);
        }
        return isNight;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so vehicle data updates are received only between
        // resume and pause.
        MySpinServerSDK.sharedInstance().registerVehicleDataListenerForKey(this, 3L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MySpinServerSDK.sharedInstance().unregisterVehicleDataListenerForKey(this, 3L);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FMBus.getInstance().unregister(this);
        // Unbinds the same conn that startBackgroundService bound.
        unbindService(conn);
        MySpinServerSDK.sharedInstance().removeAudioFocusListener(this);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so it cannot close this screen; all other keys get the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //如果播放服务未开启
        startMediaPlayService();
    }

    /**
     * Acts only when the playback service is not running, and binds only when no token is held, so
     * repeated calls do not bind twice.
     */
    private void startMediaPlayService() {
        if (!ServiceUtils.isServiceStarted()) {
            // 开启服务
            ServiceUtils.startService(this);

            // 连接
            if (null == token) {
                token = ServiceUtils.bindToService(this, serviceConnection);
            }
        }
    }

    private boolean playActivityExist() {
        return PlayActivity.isPlayActivityRunning;
    }


    @Override
    protected void updateConnectionStateChanged(boolean connected) {
        //如果连接断开，暂停播放并关闭界面
        LogUtils.d(TAG, "updateConnectionStateChanged, connect:" + connected + ", isFromWelcomActivity:" + isFromWelcomeActivity);
        // A connected value of true does nothing here.
        if (!connected) {
            ServiceUtils.pause();
            // The dialog is dismissed before finish so that no dialog stays attached to the
            // finishing activity.
            if (alertdialog != null) {
                alertdialog.dismiss();
                alertdialog = null;
            }
            finish();
        }

    }

    /**
     * Does nothing unless playback is active. Online with online play allowed, it switches to the
     * personal channel unless channel playback is already running. Online but not allowed, it
     * prompts only when the play list is null or empty. Offline, it switches to the offline
     * personal list if that option is on and has songs; otherwise it resets the fragment and shows
     * a tip.
     */
    private void checkHasSongCanPlay() {
        LogUtils.d(TAG, "is connected, change to 私人兆赫");

        NetworkManager networkManager = FMApp.getFMApp().getNetworkManager();
        if (ServiceUtils.isPlaying()) {
            if (NetworkManager.isConnected(this)) {
                if (networkManager.canPlayOnline(this)) {
                    //如果没有在播放频道，切换到私人兆赫
                    if (!isChannel()) {
                        FMApp.getFMApp().getPlaybackListManager().switchToPersonalChannel(null, this);
                    }
                } else {
                    if (ServiceUtils.getPlayList() == null
                            || ServiceUtils.getPlayList().length == 0) {
                        showNetOpenTipDialog();
                    }
                    LogUtils.d(TAG, "showNetOpenTipDialog()");
                }
            } else {
                //无网络时，判断是否有离线的私人兆赫歌曲可以播放
                List<OfflineSong> personalMHzSongs = FMApp.getFMApp().getDownloaderManagerMHz().getPersonalHMzOfflineSongs();
                if (FMApp.getFMApp().getDownloaderManagerMHz().isOpenOfflinePersonalMhz()
                        && personalMHzSongs != null
                        && personalMHzSongs.size() > 0) {
                    ProgrammeSwitchUtils.switchPersonalMHz(null);
                } else {
                    LogUtils.d(TAG, "showNothingCanPlayDialog()");
                    if (mySpinPlayFragment != null){
                        mySpinPlayFragment.reset();
                    }
                    showNothingCanPlayDialog();
                }
            }
        }
    }

    private void showNetOpenTipDialog() {
        showTipDialog(R.string.my_spin_dialog_nothing_can_play_open_net);
    }

    private void showNothingCanPlayDialog() {
        showTipDialog(R.string.my_spin_dialog_nothing_can_play_offline);
    }

    private void showTipDialog(int msgId) {
        // A new dialog opens only when none is flagged as showing or the reference has been
        // dropped; otherwise the message is discarded.
        if (!dialogIsShowing || alertdialog == null) {
            dialogIsShowing = true;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提醒");
            builder.setMessage(msgId);
            builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertdialog = builder.create();

            // The dialog is shown through the SDK's registerDialog, and its dismiss listener
            // resets both fields so the next tip can open.
            MySpinServerSDK.sharedInstance().registerDialog(alertdialog, new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogIsShowing = false;
                    alertdialog = null;
                }
            });
            alertdialog.show();
        }

    }

    private boolean isChannel() {
        int currentListType = ServiceUtils.getPlaybackListType();
        // Both the online channel type and the offline personal type count as channel playback, so
        // checkHasSongCanPlay leaves either one playing.
        if (currentListType == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL
                || currentListType == MediaPlaybackService.PLAYBACKLIST_TYPE_PERSONAL_MHZ_OFFLINE) {
            return true;
        }

        return false;
    }


    @Override
    public void onVehicleDataUpdate(long key, MySpinVehicleData vehicleData) {
        // Other keys are ignored; null data or a null value is logged and leaves the mode
        // unchanged.
        if (key == 3L) {
            if (vehicleData != null && vehicleData.get("value") != null) {
                setNightMode(Boolean.parseBoolean(vehicleData.get("value").toString()));
            } else {
                LogUtils.e("***********:", "MySpinVehicleData is NULL!");
            }
        }
    }

    @Override
    public void onAudioFocusChanged(AudioType audioType, AudioStatus audioStatus, AudioRequestResult audioRequestResult) {

    }

    /**
     * Stores the value, then notifies each listener in the order it was added, on the calling
     * thread.
     */
    private void setNightMode(boolean isNight) {
        LogUtils.d(TAG, "***isNight:" + isNight);
        currentIsNightModel = isNight;
        if (onNightModelChangeListenerList != null) {
            for (OnNightModelChangeListener listener : onNightModelChangeListenerList) {
                listener.onNightModelChange(isNight);
            }
        }
    }


    /**
     * There is no duplicate check, so a listener added twice is notified twice.
     */
    public void setOnNightModelChangeListener(OnNightModelChangeListener listener) {
        if (onNightModelChangeListenerList != null) {
            onNightModelChangeListenerList.add(listener);
        }
    }

    public void unRegisterNightModelListener(OnNightModelChangeListener listener) {
        if (onNightModelChangeListenerList != null && !onNightModelChangeListenerList.isEmpty()) {
            // List.remove drops only the first matching entry, so a listener added twice needs two
            // removals.
            onNightModelChangeListenerList.remove(listener);
        }
    }

    public interface OnNightModelChangeListener {
        void onNightModelChange(boolean isNight);
    }

}
