/*
 * Runs a background Android service that owns the `Radio` instance and turns outside events into
 * calls on it. App commands arrive as `INTENT_RADIO_COMMAND` broadcasts, and connectivity,
 * outgoing-call and headset-plug broadcasts come through the same receiver; a phone state listener
 * and a shake monitor also drive the radio. Commands and network changes are posted to
 * `broadReceiverHandler` and handled there, with network changes debounced by one second. Quitting
 * goes through `CMD_QUIT`, which sets `isFinishing` and leaves the final destroy and `stopSelf` to
 * `stophandler`. Static helpers build the command, state, progress, share and error broadcasts
 * that other components exchange with this service.
 */
package fm.douban.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.talderex.radio.R;
import com.mobclick.android.MobclickAgent;

import fm.douban.Consts;
import fm.douban.FmApp;
import fm.douban.controller.ChannelManager;
import fm.douban.controller.RadioManager;
import fm.douban.controller.SongTaskManager;
import com.talderex.radio.model.FMSharedPreferences;
import com.talderex.radio.util.DBLog;
import com.talderex.radio.util.NetworkHelper;
import fm.douban.util.ShakeMonitor;
import com.talderex.radio.util.Utils;

import java.util.Calendar;

public class RadioService extends Service implements ShakeMonitor.ShakeHandler {
    private static final String TAG = "RadioService";

    /**
     * Command codes carried in the "cmd" extra of command broadcasts and matched in `command()`;
     * an unknown code, or the default 0, falls through the switch with no effect.
     */
    public static final int CMD_PLAY = 1;
    public static final int CMD_PAUSE = 2;
    public static final int CMD_QUIT = 3;
    public static final int CMD_LIKE = 4;
    public static final int CMD_HATE = 5;
    public static final int CMD_SKIP = 6;
    public static final int CMD_CHANNEL = 7;
    public static final int CMD_STATE = 8;
    public static final int CMD_LOGOUT = 9;
	public static final int CMD_PICTURE = 10;
    public static final int CMD_SWITCH_ONLINE = 12;
    public static final int CMD_SWITCH_OFFLINE = 13;
    public static final int CMD_SHARE = 14;
    public static final int CMD_PLAY_BY_START = 15;
    /**
     * Message codes for `broadReceiverHandler`; they are handled by that handler only, separate
     * from the `CMD_` values used by `stophandler`.
     */
    private static final int MSG_NET_HANDLE = 1111;
    private static final int MSG_COMMAND_HANDLE = 2222;
    protected static final int MSG_TRY_OFFLINE = 3333;

    private SongTaskManager taskManager;

    private TelephonyManager telephonyManager;
    
    private Radio radio;
    /**
     * `ACTION_HEADSET_PLUG` is sticky, so a delivery arrives as soon as the receiver is
     * registered; this flag makes the receiver skip that first one rather than treat it as a plug
     * or unplug.
     */
    private boolean startPlugFlag = true;
    /**
     * True from `CMD_QUIT` until `stophandler` stops the service; while set, the receiver drops
     * every broadcast and `handleNetworkChanged` returns at once.
     */
    private boolean isFinishing = false;
    /**
     * When true, the next mobile-network change takes the remembered-choice or offline path
     * instead of the warning path, and is then cleared.
     */
    private boolean fromAlarm = false;

    /**
     * Set in `onCreate` and used in `onDestroy` to work out how many minutes the service ran.
     */
    private long startTime;

    /**
     * Acquired on the first Wi-Fi change and kept for the service's lifetime, released only in
     * `onDestroy`; null until Wi-Fi is first seen.
     */
    private WifiManager.WifiLock wifiLock;
    
    private ChannelManager cm;
    private FMSharedPreferences fmsp;
    private RadioManager rm;

    /**
     * Minute bounds for the `QuitTime` event; `onDestroy` reports the pair of neighbouring bounds
     * that contains the run time.
     */
    private final static int[] QUIT_MINUTE = { 0, 5, 10, 15, 20, 30, 45, 60, 120, 180 };
    private ShakeMonitor shakeMonitor;
    public static final int NOTIFICATION_PLAY = 1;
	/**
	 * Recomputed at each handled network change: true only when playback was paused by the app and
	 * the active network is mobile.
	 */
	protected static boolean netChangeWhenPause = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Forwards playback progress from the radio to other components as a progress broadcast.
     */
    private RadioReceiveListener radioReceiveListener = new RadioReceiveListener() {

        @Override
        public void receive(int percent, int currentPosition, int totalSize, String songUrl) {
            sendRadioProgress(percent, currentPosition, totalSize, songUrl);
        }
    };

    /**
     * Handles queued work: `MSG_NET_HANDLE` runs the network logic, `MSG_COMMAND_HANDLE` runs
     * `command()` on the carried intent, and `MSG_TRY_OFFLINE` asks the radio to play offline.
     */
    private Handler broadReceiverHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_NET_HANDLE){
                Intent intent = (Intent) msg.obj;
                if(intent != null){
                    intent.getStringExtra("start");
                }
                handleNetworkChanged();
            } else if (msg.what == MSG_COMMAND_HANDLE) {
                Intent in = (Intent) msg.obj;
                command(in);
            } else if (msg.what == MSG_TRY_OFFLINE) {
                if (radio != null) {
                    radio.tryPlayOffline();
                }
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Call states map to pause or resume tagged `PAUSEFROM_CALL`; ringing and off-hook both pause,
     * and idle resumes with the same tag.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if (radio == null) {
                return;
            }
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                DBLog.d(TAG, "CALL_STATE_IDLE");
                radio.resume(Radio.PAUSEFROM_CALL);
                MobclickAgent.onEvent(RadioService.this, "Resume", "CallIdle");
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                DBLog.d(TAG, "CALL_STATE_RINGING");
                radio.pause(Radio.PAUSEFROM_CALL);
                MobclickAgent.onEvent(RadioService.this, "Pause", "CallRing");
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                DBLog.d(TAG, "CALL_STATE_OFFHOOK");
                radio.pause(Radio.PAUSEFROM_CALL);
                MobclickAgent.onEvent(RadioService.this, "Pause", "CallOffhook");
                break;
            }
        }
    };

    /**
     * Picks what to do after a network change. It first cancels any pending offline attempt, then
     * leaves alone a radio paused for a call, a headset, a manual pause or a logout warning.
     * Otherwise Wi-Fi and other networks switch online, mobile either uses the remembered
     * permission, falls back to offline or pauses with a warning, and no network schedules offline
     * play after three seconds.
     */
    private void handleNetworkChanged() {
        // cancel the network messages
        broadReceiverHandler.removeMessages(MSG_TRY_OFFLINE);

        // Nothing to do while quitting or before the radio has state.
        if(radio == null || radio.state == null || isFinishing){
            return;
        }
        
        // remember whether the network changed while manually paused on a mobile network
        if(radio.state.isPaused && radio.pauseFrom == Radio.PAUSEFROM_APP && NetworkHelper.isActiveNetworkMobile(this.getApplicationContext())){
            netChangeWhenPause = true;
        }else{
            netChangeWhenPause = false;
        }
        
        // `PAUSEFROM_WARNING` is not in this list, so a radio paused by the mobile-data warning is
        // re-evaluated on the next network change, for example when Wi-Fi returns.
        if (radio.state.isPaused && (radio.pauseFrom == Radio.PAUSEFROM_CALL || radio.pauseFrom == Radio.PAUSEFROM_HEADSET
        		|| radio.pauseFrom == Radio.PAUSEFROM_APP || radio.pauseFrom == Radio.PAUSEFROM_WARNING_LOGOUT)) {
            return;
        }
        
        // Clears any earlier error so it does not carry into the path chosen below.
        radio.state.errorState = 0;
        
        if (NetworkHelper.isNetworkAvailable(this.getApplicationContext())) {
            DBLog.d(TAG, "Network available.");

            if (NetworkHelper.isActiveNetWorkWifi(this.getApplicationContext())) {
                DBLog.d(TAG, "Network type is WIFI.");

                MobclickAgent.onEvent(this, "NetworkChanged", "Wifi");

                if (wifiLock == null) {
                    DBLog.d(TAG, "Acquire wifilock.");
                    wifiLock = NetworkHelper.acquireWifiLock(this, "radio_android");
                }

                DBLog.v(TAG, "switch radio online");
                updateChannelList();
                radio.switchOnline();

                // Starts playback only when nothing is loaded and the radio isn't paused;
                // otherwise it just sets `canOp` to the opposite of `isPaused` and refreshes
                // state.
                if ((radio.state.song == null) && (!radio.state.isPaused)) {
                    radio.play();
                } else {
                    radio.state.canOp = (radio.state.isPaused) ? false : true;
                    radio.updateState();
                }

            } else if (NetworkHelper.isActiveNetworkMobile(this.getApplicationContext())) {
                DBLog.d(TAG, "Network type is MOBILE.");

                MobclickAgent.onEvent(this, "NetworkChanged", "Mobile");

                // The toast is only a notice; the mobile logic below still runs.
                if (NetworkHelper.isUsingWap(this)) {
                    Utils.showToastLonger(this, R.string.error_using_wap);
                }
                
                // Already offline, or just after an alarm: mobile data is used only if the user
                // chose to allow it, otherwise offline play is tried.
                if (radio.state.isOffline || fromAlarm) {
                    if (fromAlarm) {
                        fromAlarm = false;
                    }
                    
                    if(fmsp.getBoolean("setting_can_use_mobile_net", false)){
                        // 用户已选中记住本次选择
                        updateChannelList();
                        radio.switchOnline();
                        radio.play();
                        // The permission is one-shot: it is cleared after use here and also reset
                        // in `onCreate`.
                        fmsp.putBoolean("setting_can_use_mobile_net", false);
                    } else {
                        // Delayed so that a further network change within three seconds cancels it
                        // through the `removeMessages` call at the top.
                        Message msg = Message.obtain();
                        msg.what = MSG_TRY_OFFLINE;
                        broadReceiverHandler.sendMessageDelayed(msg, 3000);
                    }
                } else {
                    // Playing online when the network turns mobile: pause with the warning tag and
                    // let the radio show the warning.
                    DBLog.d(TAG, "show warning ***");
                    radio.pause(Radio.PAUSEFROM_WARNING);
                    radio.showWarning(Radio.PAUSEFROM_WARNING, "");
                }

            } else {
                DBLog.d(TAG, "Network type is Other.");

                MobclickAgent.onEvent(this, "NetworkChanged", "Other");

                DBLog.v(TAG, "switch radio online");
                radio.switchOnline();
                radio.play();
            }
        } else {
            DBLog.v(TAG, "No network available");

            MobclickAgent.onEvent(this, "NetworkChanged", "NA");

            Message msg = Message.obtain();
            msg.what = MSG_TRY_OFFLINE;
            broadReceiverHandler.sendMessageDelayed(msg, 3000);
        }
    }

    /**
     * Checks the channel list at most once per day of the year; a stored 0 means never checked.
     * For example, a stored 45 skips the check on day 45 and runs it on day 46. Failures are
     * caught so they never stop the caller from going online.
     */
    private void updateChannelList() {
        int lastCheck = fmsp.getInt("channel_last_check", 0);
        int cur = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (lastCheck == 0 || cur != lastCheck) {
            try {
                cm.checkChannels(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs one command from a broadcast intent on the handler. It reads "cmd" (default 0) plus any
     * extras that command needs, then calls the matching radio method.
     */
    private void command(Intent intent) {
        int command = intent.getIntExtra("cmd", 0);

        DBLog.d(TAG, "command = " + command);
        switch (command) {
        case CMD_PLAY:
            DBLog.d(TAG, "CMD_PLAY");
            String channelId = intent.getStringExtra("channel");
            radio.play(channelId);
            radio.updateState();
            break;
        case CMD_PAUSE:
            DBLog.d(TAG, "CMD_PAUSE");
            radio.pause(Radio.PAUSEFROM_APP);
            MobclickAgent.onEvent(this, "Pause", "Manual");
            radio.updateState();
            break;
        case CMD_QUIT:
            DBLog.d(TAG, "CMD_QUIT");
            // Guards against a second quit while one is under way.
            if (radio != null && !isFinishing) {
            	taskManager.stop();
            	isFinishing = true;
                radio.destroy();
                radio.updateState();
                rm.getSongTaskManager().stop();
                // The final destroy, the null reset and `stopSelf` happen in a later message,
                // after this dispatch has returned.
                stophandler.sendEmptyMessage(CMD_QUIT);
            }

            // The sleep setting is reset even when a quit is already in progress.
            fmsp.putInt("sleep_clock", 0);

            FmApp.terminate(this);

            return;
        case CMD_LIKE:
            DBLog.d(TAG, "CMD_LIKE");
            radio.like();
            radio.updateState();
            break;
        case CMD_HATE:
            DBLog.d(TAG, "CMD_HATE");
            radio.hate();
            radio.updateState();
            break;
        case CMD_SKIP:
            DBLog.d(TAG, "CMD_SKIP");
            radio.skip();
            radio.updateState();

            MobclickAgent.onEvent(this, "Skip", "Manual");
            break;
        case CMD_CHANNEL:
            DBLog.d(TAG, "CMD_CHANNEL");
            String newChannelId = intent.getStringExtra("channel");
            DBLog.d(TAG, "CMD_CHANNEL:" + newChannelId);
            // Clears the error state before switching so the new channel starts without the old
            // error.
            radio.state.errorState = 0;
            radio.switchChannel(newChannelId);
            radio.updateState();
            break;
        case CMD_STATE:
            radio.updateState();
            break;
        case CMD_SWITCH_ONLINE:
            updateChannelList();
            radio.switchOnline();
            radio.play();
            break;
        case CMD_SWITCH_OFFLINE:
            // Allows operations before the offline attempt.
            radio.state.canOp = true;
            radio.tryPlayOffline();
            break;
        case CMD_LOGOUT:
            radio.logout();
            radio.updateState();
            break;
        case CMD_PICTURE:
        	DBLog.d(TAG, "CMD_PICTURE");
            break;
        case CMD_SHARE:
            int shareSource = intent.getIntExtra("share_source",-1);
            String content = intent.getStringExtra("share_content");
            RadioState rs = (RadioState)intent.getParcelableExtra("state");
            // A `share_source` of -1 means the extra was missing, so nothing is shared.
            if(shareSource!=-1){
            	DBLog.d(TAG, "share: share source:"+shareSource+";content:"+content);
            	radio.shareTo(shareSource,content,rs);
            }
            break;
        case CMD_PLAY_BY_START:
            String start = intent.getStringExtra("start");
            // A missing or empty start value is ignored.
            if(start != null && !start.equals("")){
                radio.playByUrl(start);
                radio.updateState();
            }
            break;
        }

    }

    /**
     * Finishes `CMD_QUIT`: it destroys and drops the radio, clears `isFinishing` so later checks
     * pass again, and calls `stopSelf`, which leads to `onDestroy`.
     */
    private Handler stophandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CMD_QUIT){
            	radio.state.isStoped = false;
            	radio.destroy();
            	radio = null;
            	isFinishing = false;
                stopSelf();
            }
          
        }
        
    };
    
    /**
     * Drops every broadcast while quitting or without a radio. Commands are queued at once,
     * connectivity changes are debounced, and call and headset events act on the radio directly.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DBLog.d(TAG, "onReceive, action: " + intent.getAction());
            String action = intent.getAction();
            if (!isFinishing && radio != null) {
                if (action.equals(Consts.INTENT_RADIO_COMMAND)) {
                    Message msg = Message.obtain();
                    msg.what = MSG_COMMAND_HANDLE;
                    msg.obj = intent;
                    broadReceiverHandler.sendMessage(msg);
                } else if (action.equals(Consts.INTENT_RADIO_ERROR)) {
                } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                        || action.equals(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED)) {
                    Message msg = Message.obtain();
                    msg.what = MSG_NET_HANDLE;
                    msg.obj = intent;
                    // Replaces any pending network message, so three changes 200 ms apart lead to
                    // a single handling, one second after the last.
                    broadReceiverHandler.removeMessages(MSG_NET_HANDLE);
                    broadReceiverHandler.sendMessageDelayed(msg, 1000);
                } else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                    DBLog.v(TAG, "New outgoing call performed.");
                    radio.pause(Radio.PAUSEFROM_CALL);
                    MobclickAgent.onEvent(context, "Pause", "CallOutgoing");
                } else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                    DBLog.v(TAG, "Headset plugged. Type: " + intent.getStringExtra("name"));

                    if (startPlugFlag) {
                        DBLog.d(TAG, "start plug");
                        startPlugFlag = false;
                    } else {
                        int st = intent.getIntExtra("state", 0);
                        DBLog.d(TAG, "headset state:" + st);
                        // A state extra of 0 means unplugged, which pauses; any other value
                        // resumes with the headset tag.
                        if(st==0){
                            radio.pause(Radio.PAUSEFROM_HEADSET);
                            MobclickAgent.onEvent(context, "Pause", "Headset");
                        } else {
                            radio.resume(Radio.PAUSEFROM_HEADSET);
                            MobclickAgent.onEvent(context, "Resume", "Headset");
                        }
                        radio.updateState();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        DBLog.d(TAG, "onCreate start");
        
        // The radio is created before the receiver is registered because the receiver and
        // listeners read it.
        radio = new Radio(this, radioReceiveListener);

        IntentFilter filter = new IntentFilter();
        

        // Phone State Changes
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);

        // Headset plugd is now broadcasted only via
        // sticky broadcast, so it can't be registered into
        // the AndroidManifest xml.
        filter.addAction(Intent.ACTION_HEADSET_PLUG);

        filter.addAction(Consts.INTENT_RADIO_COMMAND);

        // Priority only affects ordered broadcasts.
        filter.setPriority(2);
        // Not exported: only this app sends the commands; the system's broadcasts above still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        startTime = System.currentTimeMillis();
        shakeMonitor = new ShakeMonitor(this, this);
        shakeMonitor.enable();

        FmApp app = (FmApp) getApplicationContext();
        taskManager = app.getRadioManager().getSongTaskManager();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        this.rm = app.getRadioManager();
        this.cm = this.rm.getChannelManager();
        this.fmsp = this.rm.getSharedPreferences();

        // Clears any mobile-data permission left from an earlier run.
        fmsp.putBoolean("setting_can_use_mobile_net", false);
        
        DBLog.d(TAG, "onCreate done");
        
        radio.updateState();
        
        app.isServiceRunning = true;
    }

    /**
     * Releases the Wi-Fi lock, database, receiver, call listener and shake monitor, reports the
     * run time and terminates the app.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        DBLog.d(TAG, "onDestroy start");
        
        if (wifiLock != null) {
            wifiLock.release();
        }

        rm.getDB().close();

        unregisterReceiver(receiver);

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        shakeMonitor.disable();

        // Whole minutes, rounded down.
        long time = (System.currentTimeMillis() - startTime) / 1000 / 60;

        // Stops at the first bound that is not below the run time. For 12 minutes, 0, 5 and 10 are
        // passed and 15 stops it at index 3, so the event reports "10" and "15". For 0 minutes or
        // more than 180 minutes, no event is sent.
        int index = 0;
        for (; index < QUIT_MINUTE.length; index++) {
            if (time > QUIT_MINUTE[index]) {
            } else {
                break;
            }
        }
        if (index > 0 && index < QUIT_MINUTE.length) {
            String minutesStr = this.getString(R.string.minutes, QUIT_MINUTE[index - 1], QUIT_MINUTE[index]);
            DBLog.d(TAG, "quit time " + minutesStr);
            MobclickAgent.onEvent(this, "QuitTime", minutesStr);
        }
        
        ((FmApp)getApplication()).isServiceRunning = false;
        
        FmApp.terminate(this);
        
        DBLog.d(TAG, "onDestroy done");
    }

    /**
     * Broadcasts a share result with the error code under "err" and the share target under
     * "resource_id".
     */
    public static void sendShareDone(Context ctx,int result,int thirdparty){
    	DBLog.d("share", "share done**"+result+"****"+thirdparty);
    	Intent i = new Intent("fm.douban.action_share_done");
    	i.putExtra("err", result);
    	i.putExtra("resource_id", thirdparty);
    	ctx.sendBroadcast(i);
    }
    
    /**
     * Broadcasts a `RadioState` snapshot, parcelled under "state".
     */
    public static void sendState(Context ctx, RadioState radio) {
        Intent i = new Intent(Consts.INTENT_RADIO_STATE);
        i.putExtra("state", radio);
        ctx.sendBroadcast(i);
    }

    /**
     * Progress values travel in a `Bundle` under "radio_progress" rather than as separate extras.
     */
    public void sendRadioProgress(int percent, int currentPosition, int totalSize, String url) {
        Intent i = new Intent(Consts.INTENT_RADIO_PROGRESS);
        Bundle b = new Bundle();
        b.putInt("radio_position", currentPosition);
        b.putInt("radio_percent", percent);
        b.putInt("radio_total_size", totalSize);
        b.putString("radio_url", url);
        i.putExtra("radio_progress", b );
        sendBroadcast(i);
    }
    
	/**
	 * Command broadcasts reach only the receiver registered in `onCreate`, so they have no effect
	 * while the service isn't running or is quitting.
	 */
	public static void sendCommand(Context context, int cmd) {
        Intent i = new Intent(Consts.INTENT_RADIO_COMMAND);
        i.putExtra("cmd", cmd);
        context.sendBroadcast(i);
    }

    /**
     * Used for `CMD_PLAY` and `CMD_CHANNEL`, which read the "channel" extra.
     */
    public static void sendCommand(Context context, int cmd, String channel_id) {
        Intent i = new Intent(Consts.INTENT_RADIO_COMMAND);
        i.putExtra("cmd", cmd);
        i.putExtra("channel", channel_id);
        context.sendBroadcast(i);
    }
    
    /**
     * For `CMD_SHARE`; the service shares only when `shareSource` is not -1.
     */
    public static void sendShareCommand(Context context, int cmd, int shareSource,String content,RadioState rs){
    	Intent i = new Intent(Consts.INTENT_RADIO_COMMAND);
        i.putExtra("cmd", cmd);
        i.putExtra("share_source", shareSource);
        i.putExtra("share_content", content);
        i.putExtra("state", rs);
        context.sendBroadcast(i);
    }

    /**
     * For `CMD_PLAY_BY_START`; a null or empty start value is ignored by the service.
     */
    public static void sendPlayStartCommand(Context context, int cmd, String start) {
        Intent i = new Intent(Consts.INTENT_RADIO_COMMAND);
        i.putExtra("cmd", cmd);
        i.putExtra("start", start);
        context.sendBroadcast(i);
    }

    public static void sendError(Context context, int err) {
        Intent i = new Intent(Consts.INTENT_RADIO_ERROR);
        i.putExtra("err", err);
        context.sendBroadcast(i);
    }

    /**
     * Starts the service and adds "start_url" only when a URL is given.
     */
    public static void start(Context context, String startUrl) {
        DBLog.d(TAG, "start service");
        Intent intent = new Intent(context, RadioService.class);
        if (startUrl != null) {
            intent.putExtra("start_url", startUrl);
        }
        context.startService(intent);   
    }

    @Override
    public void onShake() {

        RadioManager manager = FmApp.getRadioManager(this);
        // Shake-to-skip is off unless the "shake2" preference is true.
        if (manager.getSharedPreferences().getBoolean("shake2", false) == true) {
            radio.skip();
            MobclickAgent.onEvent(this, "Skip", "Shake");
        }

    }
}
