/*
 * Asks a connected mySPIN head unit for the announcement audio channel on a repeating timer while
 * announcing is switched on. onStartCommand looks up the playback service and registers for
 * connection and audio-focus callbacks. The binder's startAnnouncing and stopAnnouncing set the
 * shared isAnnouncingActive flag and start or stop the timer. Connection changes restart
 * announcing or stop it and vibrate. Audio-focus results decide whether reading starts or
 * ServiceUtils.stop() is called. onDestroy removes both listeners, stops announcing and stops
 * playback.
 */
package com.talderex.radio.ui.fragment.myspin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.util.Log;

import com.bosch.myspin.serversdk.AudioFocusListener;
import com.bosch.myspin.serversdk.MySpinException;
import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.bosch.myspin.serversdk.audiomanagement.AudioRequestResult;
import com.bosch.myspin.serversdk.audiomanagement.AudioStatus;
import com.bosch.myspin.serversdk.audiomanagement.AudioType;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.utils.ServiceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AnnouncementService extends Service implements
		MySpinServerSDK.ConnectionStateListener, AudioFocusListener {
	private static final String TAG = AnnouncementService.class
			.getSimpleName();

	/**
	 * Its announcing methods are package-private, so only code in this package can drive
	 * announcing.
	 */
	public class AnnouncementsBinder extends Binder {
		void startAnnouncing() {
			// The SDK's current connection state is passed in, so starting while disconnected only
			// sets the flag.
			AnnouncementService.this.startAnnouncing(MySpinServerSDK
					.sharedInstance().isConnected());
		}

		void stopAnnouncing() {
			AnnouncementService.this.stopAnnouncing();
		}

		boolean isAnnouncingActive() {
			return isAnnouncingActive;
		}

		public AnnouncementsBinder getService() {
			return this;
		}
	}

	/**
	 * Seconds: the first request comes after 5 s, and then one comes every 10 s.
	 */
	private static final int TIME_INTERVAL = 5;
	private AnnouncementsBinder binder = new AnnouncementsBinder();
	private Timer timer;
	/**
	 * Binder calls and SDK callbacks both read this flag; startAnnouncing sets it, and
	 * stopAnnouncing clears it.
	 */
	private boolean isAnnouncingActive;
	private MediaPlaybackService mediaPlayer;

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		Log.d(TAG, "onStartCommand");
		super.onStartCommand(intent, flags, startId);
		prepareMediaPlayer();
		MySpinServerSDK.sharedInstance().registerConnectionStateListener(this);
		MySpinServerSDK.sharedInstance().addAudioFocusListener(this);
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// new start intents are pending.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		MySpinServerSDK.sharedInstance().unregisterConnectionStateListener(this);
		MySpinServerSDK.sharedInstance().removeAudioFocusListener(this);
		stopAnnouncing();
		releaseMediaPlayer();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		Log.d(TAG, "onBind");
		return binder;
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		Log.d(TAG, "onBind");
		return super.onUnbind(intent);
	}

	@Override
	public void onConnectionStateChanged(final boolean isConnected) {
		Log.d(TAG, "onConnectionStateChanged, connected = " + isConnected);
		// Connection changes are ignored unless announcing was requested.
		if (isAnnouncingActive) {
			if (isConnected) {
				startAnnouncing(true);
			} else {
				stopAnnouncing();
				vibrate();
			}
			// stopAnnouncing cleared the flag, so it is set again to keep announcing requested,
			// and the next connected callback calls startAnnouncing(true).
			isAnnouncingActive = true;
		}
	}

	private void vibrate() {
		final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(2000);
	}

	@Override
	public void onAudioFocusChanged(AudioType audioType,
			AudioStatus audioStatus,
			AudioRequestResult audioRequestResult) {
		Log.d(TAG, "onAudioFocusChanged audioType = " + audioType.toString()
				+ " audioStatus = " + audioStatus.toString() + "  audioRequestResult = "
				+ audioRequestResult.toString());
		// Reading starts only on an error-free grant of the open announcement channel; an error-free
		// grant of the main channel changes nothing. Any other focus change calls ServiceUtils.stop().
		if (audioRequestResult == AudioRequestResult.NoError
				&& audioStatus == AudioStatus.Open) {
			if (audioType == AudioType.Announcement) {
				startReadingMessage();
			}
		} else {
			ServiceUtils.stop();
		}
	}

	/**
	 * Kept so stopReadingMessage can pause playback and releaseMediaPlayer can stop it.
	 */
	private void prepareMediaPlayer() {
		mediaPlayer = ServiceUtils.getPlaybackService();
	}

	private void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		mediaPlayer = null;
	}

	private void startAnnouncing(final boolean isConnected) {
		Log.d(TAG, "startAnnouncing");
		// The flag is set even when disconnected or lacking audio capability, so a later
		// connection restarts the timer.
		isAnnouncingActive = true;
		boolean canHandleAudio = false;
		try {
			if (isConnected) {
				canHandleAudio = MySpinServerSDK.sharedInstance().hasAudioHandlingCapability();
				if (canHandleAudio) {
					// Stopping first ensures that repeated starts never leave two timers
					// scheduling requests.
					stopTimer();
					startTimer();
				}
			}
			if (!isConnected) {
				Log.d(TAG, "Not connected to IVI, will reactivate the service by the next connection session");
			} else if (!canHandleAudio) {
				Log.d(TAG, "Current IVI does not have the audio handling capability");
			}
		} catch (final MySpinException e) {
			e.printStackTrace();
		}
	}

	private void stopAnnouncing() {
		Log.d(TAG, "stopAnnouncing");
		isAnnouncingActive = false;
		stopTimer();
		stopReadingMessage();
	}

	private void startTimer() {
		Log.d(TAG, "startTimer");
		timer = new Timer("announcements");
		// The task runs on the Timer's own background thread, not the main thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendAnnouncement();
			}
		}, TIME_INTERVAL * DateUtils.SECOND_IN_MILLIS,
				TIME_INTERVAL * 2 * DateUtils.SECOND_IN_MILLIS);
	}

	private void stopTimer() {
		Log.d(TAG, "stopTimer");
		if (timer != null) {
			// cancel drops every scheduled run, and nulling the field makes a later stopTimer a
			// no-op.
			timer.purge();
			timer.cancel();
			timer = null;
		}
	}

	private void sendAnnouncement() {
		Log.d(TAG, "sendAnnouncement");
		try {
			// The outcome of this request is handled in onAudioFocusChanged above.
			MySpinServerSDK
					.sharedInstance()
					.requestAudioFocus(AudioType.Announcement, 0);
		} catch (final MySpinException e) {
			e.printStackTrace();
		}
	}

	private void startReadingMessage() {
		Log.d(TAG, "startReadingMessage");
	}

	private void stopReadingMessage() {
		Log.d(TAG, "Stop stopReadingMessage");
		// Playback is paused only when the playback service exists and is currently playing.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}
	}
}
