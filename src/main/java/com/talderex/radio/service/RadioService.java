/*
 * Runs radio playback as a started, unbound service: it owns one Radio, turns broadcasts,
 * call-state changes, shake events and start intents into calls on it, and sends the radio's
 * state, progress and notification back out. The receiver does not act on RADIO_COMMAND or
 * connectivity broadcasts itself; it posts them to broadReceiverHandler, which then calls
 * command() or handleNetworkChanged(). onCreate registers the receiver, the media-button
 * responder, the call listener, the shake monitor and a Wi-Fi lock, and onDestroy undoes each of
 * them. The static send* helpers build the broadcasts, so their action strings and extra keys must
 * match the filters here and in the other components that listen.
 */
package com.talderex.radio.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.talderex.radio.controller.ChannelManager;
import com.talderex.radio.controller.RadioManager;
import com.talderex.radio.model.FMSharedPreferences;
import com.talderex.radio.offline.OfflineManager;
import com.talderex.radio.receiver.DeviceEventReceiver;
import com.talderex.radio.util.AlarmSet;
import com.talderex.radio.util.NetworkHelper;
import com.talderex.radio.util.NetworkUtils;
import com.talderex.radio.util.NetworkUtils.NetworkType;
import com.talderex.radio.util.ShakeMonitor;
import com.talderex.radio.util.StatisticsUtils;
import com.talderex.radio.util.Utils;

import priberix.log.NLog;

/**
 * Implements ShakeMonitor.ShakeHandler so that the monitor created in onCreate can call onShake on
 * this service.
 */
public class RadioService extends Service implements ShakeMonitor.ShakeHandler {
	
	static final private String TAG = RadioService.class.getSimpleName();
	
	/**
	 * Codes carried in the "cmd" extra of RADIO_COMMAND broadcasts and dispatched by command().
	 * 11, 18 and 19 are not assigned, and CMD_QUIT is also the message code that stophandler
	 * checks.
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
	public static final int CMD_CHECK_NETWORK = 16;
	public static final int CMD_UPDATE_NOTIFICATION_COVER = 17;
	public static final int CMD_TOGGLE = 20;
	/**
	 * Id passed to startForeground, so each new notification replaces the previous one instead of
	 * stacking.
	 */
	public static final int NOTIFICATION_PLAY = 1000;
	
	private boolean startPlugFlag = true;
	/**
	 * Set by CMD_QUIT before radio is released; while it is true, the receiver ignores every
	 * broadcast and handleNetworkChanged returns early.
	 */
	private boolean isFinishing = false;
	private boolean fromAlarm = false;
	
	private ComponentName mRemoteControlResponder;
	private long startTime;
	private FmApp mFmApp;
	private ChannelManager cm;
	private FMSharedPreferences fmsp;
	private RadioManager rm;
	private Radio radio;
	private FMNotification fmNotification;
	private TelephonyManager telephonyManager;
	private AudioManager mAudioManager;
	private WifiManager.WifiLock wifiLock;
	/**
	 * Holds the last "start" value from CMD_PLAY_BY_START. On the next Wi-Fi change with no
	 * current song, handleNetworkChanged clears it instead of calling radio.play(), so the
	 * playback started by that URL is not replaced by a default play.
	 */
	private String mShareStartId = null;

	/**
	 * Turns the radio's progress callbacks into RADIO_PROGRESS broadcasts through
	 * sendRadioProgress.
	 */
	private RadioReceiveListener radioReceiveListener = new RadioReceiveListener() {
		@Override
		public void receive(int percent,int position,int otalSize,String currentUrl) {
			sendRadioProgress(percent,position,otalSize,currentUrl);
		}
		
	};
	
	private static final int MSG_NET_HANDLE = 1111;
	private static final int MSG_COMMAND_HANDLE = 2222;
	protected static final int MSG_TRY_OFFLINE = 3333;
	private static final int MSG_WHETHER_PLAY_IN_NETWORK = 3334;
	private static final int MSG_SHOW_WOFM_DIALOG = 3335;
	/**
	 * Runs work posted by the receiver and by handleNetworkChanged. Delayed messages here let a
	 * later network change cancel an earlier pending action with removeMessages.
	 */
	private Handler broadReceiverHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_NET_HANDLE) {
				NLog.v(TAG, "receiver handler, MSG_NET_HANDLE");
				handleNetworkChanged();
			} else if(msg.what == MSG_COMMAND_HANDLE) {
				NLog.v(TAG, "receiver handler, MSG_COMMAND_HANDLE");
				Intent in = (Intent) msg.obj;
				command(in);
			} else if(msg.what == MSG_TRY_OFFLINE) {
				NLog.v(TAG, "receiver handler, MSG_TRY_OFFLINE");
				if(radio!=null){
					// Falls back offline only when the active network is not mobile, or mobile
					// playback is switched off in the preferences. A mobile network with the
					// preference on leaves playback online.
					boolean isPlayingInMobileNetWork = fmsp.getBoolean("pref_key_online_3g", false);
					if(NetworkHelper.isActiveNetworkMobile(getBaseContext())==false||isPlayingInMobileNetWork==false){
						// -3 is passed when no channel is selected, the same value that
						// CMD_SWITCH_OFFLINE uses.
						if(radio.canSwitchOffline())
							radio.switchOffline(radio.mRadioState.channel != null ? radio.mRadioState.channel.id : -3);
						else
							Utils.showToast(RadioService.this, R.string.error_no_net);
					}
				}
				
			}else if(msg.what == MSG_WHETHER_PLAY_IN_NETWORK){
				NLog.d(TAG, "receiver handler, MSG_WHETHER_PLAY_IN_NETWORK");
				// Posted 1 s after a mobile-network change when the radio could not switch
				// offline; it raises warning 22 through the radio.
				if(radio!=null)
					radio.showWarning(22, 0);
			}
			super.handleMessage(msg);
		}
		
	};
	

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			NLog.v(TAG, "onReceive, action: " + intent.getAction());
			String action = intent.getAction();
			// Late broadcasts that arrive after a quit or after radio is nulled end here, so no
			// branch below dereferences a null radio.
			if(isFinishing || radio == null) {
				return;
			}
			if(action.equals("com.talderex.radio.intent.RADIO_COMMAND")){
					// Commands are queued rather than run inside onReceive, so they run one at a
					// time in arrival order on the handler's thread.
					Message msg = Message.obtain();
					msg.what = MSG_COMMAND_HANDLE;
					msg.obj = intent;
					broadReceiverHandler.sendMessage(msg);
				} else if(action.equals("com.talderex.radio.intent.RADIO_ERROR")){
				} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) || action.equals(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED)) {
					Message msg = Message.obtain();
					msg.what = MSG_NET_HANDLE;
					msg.obj = intent;
					// Debounce: each new connectivity broadcast drops the pending check and
					// restarts the 500 ms delay. A burst of changes therefore leads to one
					// handleNetworkChanged call, 500 ms after the last of them.
					broadReceiverHandler.removeMessages(MSG_NET_HANDLE);
					broadReceiverHandler.sendMessageDelayed(msg, 500);
				} else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
					NLog.v(TAG, "New outgoing call performed.");
					// Passes 1, the same value the call-state listener uses for ringing and
					// off-hook pauses.
					radio.pause(1);
					StatisticsUtils.recordEvent(context, "Pause", "CallOutgoing");
				} else if(action.equals(Intent.ACTION_HEADSET_PLUG)){
					NLog.v(TAG, "Headset plugged." + " Type: " + intent.getStringExtra("name"));
					// The platform sets the "state" extra to 0 on unplug, so playback pauses only
					// when the headset is removed during play; the state is pushed in either case.
					if (intent.getIntExtra("state", 0) == 0 && !radio.mRadioState.isPaused) {
						radio.pause(2);
					}
					radio.updateState();
				} else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
					// Every media-button intent toggles between pause and resume, whatever the key
					// or action in the event.
					KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
					Log.e(TAG, "ACTION_MEDIA_BUTTON keyEvent=" + keyEvent);
					if(!radio.mRadioState.isPaused){
						radio.pause(0);
					} else
						radio.resume(0);
					
				}
			}
		};

	/**
	 * Handles a CMD_QUIT message by releasing the radio, clearing isFinishing and stopping the
	 * service.
	 */
	private Handler stophandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CMD_QUIT) {
				radio.mRadioState.isStoped = false;
				radio.destroy();
				radio = null;
				isFinishing = false;
				stopSelf();
			}
		}

	};
		
	@Override
	public void onCreate() {
		super.onCreate();
		NLog.v(TAG, "onCreate start");
		// Broadcasts registered without a handler reach the receiver on the main thread, so none
		// is handled before onCreate returns and rm, cm and fmsp are assigned.
		radio = new Radio(RadioService.this, radioReceiveListener);
		
		// register receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED);
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction("com.talderex.radio.intent.RADIO_COMMAND");
		// Not exported: the commands come only from this app (its screens, widgets, notification and
		// alarms); the system's broadcasts above still arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// The overload with a flag argument exists only from API 33, hence the version branch.
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		
		// Routes hardware media-button events to DeviceEventReceiver through AudioManager;
		// onDestroy unregisters the same component.
		mRemoteControlResponder = new ComponentName(getPackageName(), DeviceEventReceiver.class.getName());
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);
		
		fmNotification = new FMNotification(RadioService.this);
		// Start of the session whose length onDestroy groups into a quit-time bucket.
		startTime = System.currentTimeMillis();

		shakeMonitor = new ShakeMonitor(this,this);
		shakeMonitor.enable();
		mFmApp = (FmApp)getApplicationContext();
		
		// init some parameter
		telephonyManager  = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The listener pauses playback on ringing or off-hook and resumes it on idle; onDestroy
		// removes it with LISTEN_NONE.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		rm = mFmApp.getRadioManager();
		cm = rm.getChannelManager();
		fmsp = rm.getSharedPreferences();
		NLog.v(TAG, "onCreate done");
		radio.updateState();

		StatisticsUtils.recordEvent(RadioService.this, "ServiceStart");
		// The lock can be null here, which is why the Wi-Fi branch of handleNetworkChanged
		// acquires it again when it is missing.
		wifiLock = NetworkHelper.acquireWifiLock(this, "radio_android");
	}

	/** every time a Activity startService, onStartCommand will receive an invoke */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		StringBuilder log = new StringBuilder();
		log.append("onStartCommand, flags:").append(flags);
		log.append(", intent:").append(intent);
		log.append(", action:").append(intent == null ? "null" : intent.getAction());
		NLog.d(TAG, log.toString());
		// Only intents that carry extras lead to playback. start() adds "start_url" only for a
		// non-null uri, so start(ctx, null) just creates the service or keeps it running.
		if(intent != null && intent.getExtras() != null) {
			String uri = (String) intent.getExtras().get("start_url");
			NLog.d(TAG, "onStartCommand, start url:" + uri);
			// For an alarm start, the next alarm is queued from "radio_alarm_extra"; -1 is passed
			// when that extra is absent.
			if (TextUtils.equals(intent.getAction(), "com.talderex.radio.intent.RADIO_START_ALARM")) {
				AlarmSet.queueNextAlarm(this, intent.getLongExtra("radio_alarm_extra", -1));
			}
			// Goes back through the RADIO_COMMAND broadcast, so the start request passes the same
			// isFinishing and radio checks as any other command.
			sendPlayStartCommand(this, CMD_PLAY_BY_START, uri);
		}
		// The system does not recreate the service after killing it; playback restarts only on the
		// next startService call.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		// Teardown mirrors onCreate: the Wi-Fi lock, database, receiver, media-button responder,
		// call listener and shake monitor are each released.
		super.onDestroy();
		NLog.v(TAG, "onDestroy start");
		if (wifiLock != null)
			wifiLock.release();
		rm.getDB().close();
		unregisterReceiver(receiver);
		mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		shakeMonitor.disable();
		// record quit time
		final int QUIT_MINUTE[] = { 0, 5, 10, 15, 20, 30, 45, 60, 120, 180 };

		// Integer division truncates, so 59 s counts as 0 minutes. For example, 12 minutes moves i
		// past 0, 5 and 10 and stops at 15 with i=3, giving the bucket 10 to 15.
		long minute = (System.currentTimeMillis() - startTime) / 1000 / 60;
		int i = 0;
		while (i < QUIT_MINUTE.length && minute > QUIT_MINUTE[i]) {
			i++;
		}
		// No event is recorded when i is 0 (a session of at most 0 minutes) or when i equals the
		// length (over 180 minutes).
		if (i > 0 && i < QUIT_MINUTE.length) {
			final String quitTime = getString(R.string.minutes, QUIT_MINUTE[i - 1], QUIT_MINUTE[i]);
			NLog.v(TAG, "quit time " + quitTime);
			StatisticsUtils.recordEvent(RadioService.this, "QuitTime", quitTime);
		}
		
		// Removes the notification posted by sendNotification.
		stopForeground(true);
		FmApp.terminate(this);
		NLog.v(TAG, "onDestroy done");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; clients control the service only through startService and
		// RADIO_COMMAND broadcasts.
		return null;
	}
	
	protected static boolean netChangeWhenPause = false;
	/**
	 * Reacts to a connectivity change, which arrives debounced through MSG_NET_HANDLE. Unless
	 * offline is forced, it acts only while the radio is not paused. Wi-Fi goes online, mobile
	 * depends on the WoFM subscription and the "pref_key_online_3g" preference, other network
	 * types go online, and no connection schedules an offline fallback.
	 */
	private void handleNetworkChanged() {
		// A new change cancels any offline fallback still waiting from an earlier one.
		broadReceiverHandler.removeMessages(MSG_TRY_OFFLINE);
		NLog.v(TAG, "HandleNetworkChanged");
		// With forced offline, only the delayed fallback is scheduled, and only when the app is
		// not already offline; no other branch runs.
		if (fmsp.getBoolean("pref_key_force_offline", false)) {
			if (!mFmApp.isOffline()) {
				NLog.v(TAG, "force offline");
				Message msg = Message.obtain();
				msg.what = MSG_TRY_OFFLINE;
				broadReceiverHandler.sendMessageDelayed(msg, 1000);
			}
			return;
		}
		if (radio == null || radio.mRadioState == null || isFinishing) {
			return;
		}
		NetworkType networkType = NetworkUtils.getNetworkType(this);
		NLog.v(TAG, "handleNetworkChanged() mRadioState=" + radio.mRadioState);
		if (!radio.mRadioState.isPaused) {
			if (radio.mRadioState.channel == null) {
				// With no current channel, getChannel(0) is tried. If that also gives null,
				// nothing below runs, not even the sync check.
				radio.mRadioState.channel = radio.mChannelManager.getChannel(0);
			}

			if (radio.mRadioState.channel != null) {
				// remove no net warning
				radio.mRadioState.errorState = 0;

				if (NetworkUtils.isConnected(this)) {
					NLog.v(TAG, "Network available.");
					if (NetworkType.WIFI.equals(networkType)) {
						NLog.v(TAG, "Network type is WIFI.");
						StatisticsUtils.recordEvent(RadioService.this, "NetworkChanged", "Wifi");

						if(wifiLock == null) {
							NLog.v(TAG, "Acquire wifilock.");
							wifiLock = NetworkHelper.acquireWifiLock(RadioService.this, "radio_android");
						}

						NLog.v(TAG, "switch radio online");
						mFmApp.closeOffline();
						// This branch is reached only when isPaused is false, so canOp is set to
						// true.
						if (radio.mRadioState.song == null && !radio.mRadioState.isPaused) {
							// A pending share start is used up once, without starting a default
							// play.
							if(mShareStartId!=null&&!mShareStartId.equals("")){
								mShareStartId =null;
							}else
								radio.play(); // offline------->online
						} else {
							radio.mRadioState.canOp = radio.mRadioState.isPaused ? false : true;
						}
						radio.updateState();

					} else if (NetworkType.MOBILE.equals(networkType)) {
						NLog.v(TAG, "Network type is MOBILE.");
						StatisticsUtils.recordEvent(RadioService.this, "NetworkChanged", "Mobile");

						// A WoFM subscriber plays online at once. The return skips the preference
						// checks below and the final sync check.
						if (mFmApp.getWoFMManager().isSubscribe()) {
							Utils.showToast(RadioService.this, R.string.start_wofm_service);
							radio.openOnline();
							if (radio.mRadioState.song == null) {
								radio.switchOnline(radio.mRadioState.channel.id);
								radio.play();
							}
							radio.updateState();
							return;
						}
						
						boolean canPlayInNetWork = fmsp.getBoolean("pref_key_online_3g", false);
						NLog.d(TAG,"canPlayInNetWork:"+canPlayInNetWork);
						// If mobile play is allowed and the radio is offline, it goes online. If
						// it is not allowed and the radio is offline, the method returns without
						// syncing. If the radio is online, a delayed fallback is scheduled
						// instead.
						if (canPlayInNetWork && radio.mRadioState.isOffline) {
							NLog.v(TAG, "handleNetworkChanged() switch online and play.");
							if (NetworkHelper.isUsingWap(this))
								Utils.showToastLonger(RadioService.this, R.string.error_using_wap);
							radio.openOnline();
						} else if (radio.mRadioState.isOffline) {
							return;
						} else {
							// Both paths wait 1 s. MSG_TRY_OFFLINE checks the network and the
							// preference again when it runs, and a newer change removes it first.
							if (!radio.canSwitchOffline()) {
								NLog.v(TAG, "handleNetworkChanged() send try MSG_WHETHER_PLAY_IN_NETWORK msg.");
								Message msg = Message.obtain();
								msg.what = MSG_WHETHER_PLAY_IN_NETWORK;
								broadReceiverHandler.sendMessageDelayed(msg, 1000);
							} else {
								NLog.v(TAG, "In MobileNetwork No network available, send try offline msg.");
								Message msg = Message.obtain();
								msg.what = MSG_TRY_OFFLINE;
								broadReceiverHandler.sendMessageDelayed(msg, 1000);
							}
						}
					} else {
						NLog.v(TAG, "Network type is Other.");
						StatisticsUtils.recordEvent(RadioService.this, "NetworkChanged", "Other");

						NLog.v(TAG, "switch radio online");						
						radio.switchOnline(radio.mRadioState.channel.id);
						radio.play();
					}
				} else if (!radio.mRadioState.isOffline) {
					NLog.v(TAG, "No network available, send try offline msg.");
					StatisticsUtils.recordEvent(RadioService.this, "NetworkChanged", "NA");
					Message msg = Message.obtain();
					msg.what = MSG_TRY_OFFLINE;
					broadReceiverHandler.sendMessageDelayed(msg, 1000);
				}else{
					mFmApp.openOffline();
				}
				// sync
				OfflineManager.getInstance().checkSync();
			}
		}
	}

	/** command received from widget and other it needed be here */
	private void command(Intent intent) {
		// The null check on radio covers commands that were queued before CMD_QUIT released it.
		if(intent == null || radio == null) {
			return;
		}

		// A missing "cmd" extra yields 0, which matches no case and is ignored.
		int command = intent.getIntExtra("cmd", 0);
		NLog.v(TAG, "command = " + command);

		switch (command) {
		case CMD_PLAY:
			NLog.v(TAG, "CMD_PLAY");
			String channelId = intent.getStringExtra("channel");
			// Play runs only from a paused state, with the "channel" extra passed through even if
			// it is null; the state is pushed in every case.
			if(radio.mRadioState!=null&&radio.mRadioState.isPaused){
				NLog.d(TAG, "CMD_PLAY_isPause:"+radio.mRadioState.isPaused);
				radio.play(channelId);
			}
			radio.updateState(true);
			break;

		case CMD_PAUSE:
			NLog.v(TAG, "CMD_PAUSE");
			radio.pause(0);
			StatisticsUtils.recordEvent(RadioService.this, "pause");
			radio.updateState(true);
			break;

		case CMD_QUIT:
			NLog.v(TAG, "CMD_QUIT");
			if (radio != null) {
				// isFinishing is set first so the receiver drops any further broadcast.
				// updateState runs after destroy, while radio is still set.
				isFinishing = true;
				radio.destroy();
				radio.updateState();
				radio.mRadioState.isStoped = false;
				radio = null;
			}
			// do not check network change when quit
			broadReceiverHandler.removeMessages(MSG_WHETHER_PLAY_IN_NETWORK);
			// Resets the sleep-clock preference so a quit does not leave a timer setting behind.
			fmsp.putString("pref_key_sleep_clock", "0");
			StatisticsUtils.recordEvent(RadioService.this, "quit");
			stopSelf();
			break;

		case CMD_LIKE:
			NLog.v(TAG, "CMD_LIKE");
			radio.like();
			radio.updateState(true);
			if(radio.mRadioState!=null){
				if (radio.mRadioState.isLike){
					mFmApp.decreaseHeart();
					StatisticsUtils.recordEvent(RadioService.this, "like");	
				}
				else{
					mFmApp.increaseHeart();
					StatisticsUtils.recordEvent(RadioService.this, "unlike");
				}
			}
			
			break;

		case CMD_HATE:
			NLog.v(TAG, "CMD_HATE");
			radio.hate();
			radio.updateState();
			StatisticsUtils.recordEvent(RadioService.this, "ban");
			break;

		case CMD_SKIP:
			NLog.v(TAG, "CMD_SKIP");
			radio.skip();
			radio.updateState();
			StatisticsUtils.recordEvent(RadioService.this, "skip");
			break;

		case CMD_CHANNEL:
			NLog.v(TAG, "CMD_CHANNEL");
			String newChannelId = intent.getStringExtra("channel");
			NLog.v(TAG, "CMD_CHANNEL:" + newChannelId);
			radio.stop();
			radio.mRadioState.errorState = 0;
			// The channel id comes from Utils.parseInt with 0 as the fallback value. Errors are
			// cleared before the switch.
			radio.switchChannel(Utils.parseInt(newChannelId, 0));
			radio.updateState();
			break;

		case CMD_STATE:
			NLog.v(TAG, "CMD_STATE radio update state");
			radio.updateState();
			break;

		case CMD_LOGOUT:
			NLog.v(TAG, "CMD_LOGOUT");
			radio.logout();
			radio.updateState();
			break;

		case CMD_PICTURE:
			NLog.v(TAG, "CMD_PICTURE");
			break;
		case CMD_SWITCH_ONLINE:
			NLog.v(TAG, "CMD_SWITCH_ONLINE try online/play");
			// Uses channel 0 when no channel is selected.
			int cid = 0;
			if (radio.mRadioState.channel != null) {
				cid = radio.mRadioState.channel.id;
			}
			radio.switchOnline(cid);
			radio.play();
			break;

		case CMD_SWITCH_OFFLINE:
			NLog.v(TAG, "CMD_SWITCH_OFFLINE try offline");
			// canOp is set even when the switch below does not happen.
			radio.mRadioState.canOp = true;
			if(radio.canSwitchOffline()){
				radio.switchOffline(radio.mRadioState.channel != null ? radio.mRadioState.channel.id : -3);
			} 
			break;
			
		case CMD_PLAY_BY_START:
			{
				// A null or empty "start" still overwrites mShareStartId, which clears a pending
				// share; only a non-empty value starts playback.
				String start = intent.getStringExtra("start");
				mShareStartId  = start;
				if(start!=null&&!start.equals("")){
					NLog.d(TAG, "key_start:"+start);
					radio.playByUrl(start);
					radio.updateState();
				}
			}
			break;
			
		case CMD_CHECK_NETWORK:
			// Lets other components request the same 500 ms debounced network check that
			// connectivity broadcasts get.
			Message msg = Message.obtain();
			msg.what = MSG_NET_HANDLE;
			msg.obj = intent;
			broadReceiverHandler.removeMessages(MSG_NET_HANDLE);
			broadReceiverHandler.sendMessageDelayed(msg, 500);
			break;

		case CMD_UPDATE_NOTIFICATION_COVER:
			NLog.v(TAG, "CMD_UPDATE_NOTIFICATION_COVER");
			// Only pushes the state again with updateState(true); the "notification_cover" extra
			// is not read here.
			radio.updateState(true);
			break;

		case CMD_TOGGLE:
			NLog.v(TAG, "CMD_TOGGLE");
			RadioState state = radio.mRadioState;
			if (state != null) {
				// A paused or stopped radio plays; anything else pauses with 0, the same value
				// CMD_PAUSE uses.
				boolean notPlay = (state.isPaused || state.isStoped);
				if (notPlay) {
					radio.play();
					radio.updateState(true);
				} else {
					radio.pause(0);
					StatisticsUtils.recordEvent(RadioService.this, "register");	
					radio.updateState(true);
				}
			}

			break;
		}
	}

	/**
	 * A null state is ignored. A stopped state removes the notification. Otherwise it is posted
	 * only when a song exists and the builder returns one, which keeps the service in the
	 * foreground.
	 */
	public void sendNotification(RadioState radioState) {
		if (radioState != null) {
			if(radioState.isStoped) {
				stopForeground(true);
			} else {
				if(radioState.song != null) {
					Notification n = fmNotification.buildNotification(RadioService.this, radioState);
					if (n != null) {
						startForeground(NOTIFICATION_PLAY, n);
					}
				}
			}
		}
	}
	
	/**
	 * Broadcasts the share result with "err" and "resource_id" extras.
	 */
	public static void sendShareDone(Context ctx, int err, int questionId) {
		NLog.v("share", "share done**" + err + "****" + questionId);
		Intent it = new Intent("fm.douban.action_share_done");
		it.putExtra("err", err);
		it.putExtra("resource_id", questionId);
		ctx.sendBroadcast(it);
	}
	
	/**
	 * Exceptions from sending are printed, not thrown back to the caller.
	 */
	public static void sendShowWoFMDialog(Context context) {
		NLog.d(TAG, "sendShowWoFMDialog");
		try {
			Intent intent = new Intent("com.talderex.radio.intent.STATUS_WOFM_SHOW_DIALOG");
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * States without a song or channel are never broadcast, so RADIO_STATE listeners always get
	 * both.
	 */
	public static void sendState(Context ctx, RadioState radioState) {
		if(radioState.song == null || radioState.channel == null) {
			return;
		}
		NLog.d(TAG, "sendState:" + radioState.song + "|channel:" + radioState.channel);
		try {
			Intent intent = new Intent("com.talderex.radio.intent.RADIO_STATE");
			intent.putExtra("state", radioState);
			ctx.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Packs progress under "radio_progress" as a Bundle; listeners must read the inner keys from
	 * that Bundle, not from the Intent.
	 */
	public void sendRadioProgress(int percent,int position,int otalSize,String currentUrl){
		Intent it = new Intent("com.talderex.radio.intent.RADIO_PROGRESS");
		Bundle bundle = new Bundle();
		bundle.putInt("radio_position", position);
		bundle.putInt("radio_percent",percent);
		bundle.putInt("radio_total_size", otalSize);
		bundle.putString("radio_url", currentUrl);
		it.putExtra("radio_progress", bundle);
		sendBroadcast(it);
	}
	/**
	 * Position and duration travel in a Bundle under "time_position".
	 */
	public static void sendRadioSongTimePosition(Context context,int position,int duration){
		Intent it = new Intent("com.talderex.radio.intent.RADIO_UPDATE_TIME_POSITION");
		Bundle bundle = new Bundle();
		bundle.putInt("song_time_position", position);
		bundle.putInt("song_time_duration", duration);
		it.putExtra("time_position", bundle);
		context.sendBroadcast(it);
	}
	
	/**
	 * The receiver registered in onCreate takes these broadcasts and queues them through
	 * MSG_COMMAND_HANDLE to command().
	 */
	public static void sendCommand(Context context, int command) {
		NLog.d(TAG, "sendCommand:" + command);
		Intent it = new Intent("com.talderex.radio.intent.RADIO_COMMAND");
		it.putExtra("cmd", command);
		context.sendBroadcast(it);
	}
	
	public static void sendCommand(Context context, int command, String channel_id) {
		NLog.d(TAG, "sendCommand:" + command + ", channel_id:" + channel_id);
		Intent it = new Intent("com.talderex.radio.intent.RADIO_COMMAND");
		it.putExtra("cmd", command);
		it.putExtra("channel", channel_id);
		context.sendBroadcast(it);
	}
	
	/**
	 * Used by onStartCommand; command() reads the URL back from the "start" extra.
	 */
	public static void sendPlayStartCommand(Context context, int command, String uri) {
		NLog.d(TAG, "sendPlayStartCommand:" + command + ", start:" + uri);
		Intent it = new Intent("com.talderex.radio.intent.RADIO_COMMAND");
		it.putExtra("cmd", command);
		it.putExtra("start", uri);
		context.sendBroadcast(it);
	}
	
	/**
	 * Sends CMD_UPDATE_NOTIFICATION_COVER with the cover URI in "notification_cover".
	 */
	public static void sendUpdateNotificationCommand(final Context context, final String coverUri) {
		NLog.d(TAG, "sendUpdateNotificationCommand, coverUri:" + coverUri);
		Intent it = new Intent("com.talderex.radio.intent.RADIO_COMMAND");
		it.putExtra("cmd", CMD_UPDATE_NOTIFICATION_COVER);
		it.putExtra("notification_cover", coverUri);
		context.sendBroadcast(it);
	}

	/**
	 * Broadcasts RADIO_ERROR with the code in "err".
	 */
	public static void sendError(Context context, int error) {
		Intent it = new Intent("com.talderex.radio.intent.RADIO_ERROR");
		it.putExtra("err", error);
		context.sendBroadcast(it);
	}
	
	/**
	 * A null uri adds no extra, so onStartCommand sends no play command.
	 */
	public static void start(Context context, final String uri) {
		NLog.v(TAG, "start service uri:" + uri);
		Intent intent = new Intent(context, RadioService.class);
		if(uri != null) {
			intent.putExtra("start_url", uri);
		}
		context.startService(intent);
	}
	
	/**
	 * Call states drive pause and resume: ringing and off-hook pause with 1, and idle resumes with
	 * 1.
	 */
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);

                // Calls can change after CMD_QUIT has nulled radio and before onDestroy removes
                // this listener.
                if (radio == null) return;
                switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                	NLog.v(TAG, "CALL_STATE_IDLE");
                	radio.resume(1);
                	StatisticsUtils.recordEvent(getBaseContext(), "callIdea");
                	break;
                case TelephonyManager.CALL_STATE_RINGING:
                	NLog.v(TAG, "CALL_STATE_RINGING");
                	radio.pause(1);
                	StatisticsUtils.recordEvent(getBaseContext(), "callRing");
                	break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                	NLog.v(TAG, "CALL_STATE_OFFHOOK");
                    radio.pause(1);
                	StatisticsUtils.recordEvent(getBaseContext(), "callOffhook");
                	break;
                }
        }
	};
	/** sensor */
	private ShakeMonitor shakeMonitor;
	/**
	 * Called by the ShakeMonitor enabled in onCreate and disabled in onDestroy.
	 */
	@Override
	public void onShake() {
		NLog.d(TAG,"onShake");
		// Acts only when "pref_key_shake_skip" is on. It skips only while playing, but records the
		// shake event even when paused.
		if(FmApp.getRadioManager(this).getSharedPreferences().getBoolean("pref_key_shake_skip", false)) {
			if(  null != radio){
				NLog.d(TAG,"startShake");
				if(!radio.mRadioState.isPaused)
				  radio.skip();
				StatisticsUtils.recordEvent(this, "shake");
			}
			
		}
		
	}
}
