/*
 * Plays radio songs from a network URL or an offline file with one shared Android MediaPlayer.
 * Public calls such as play, pause and stop only post messages; the matching do* methods run one
 * at a time on the "FMPlayer" HandlerThread. Each load moves the state through STOP, PREPARE and
 * PLAY, and the Radio's canOp flag is cleared and restored around it. Two Timer tasks run on their
 * own threads. One watches buffering progress for stalls, and the other samples position and
 * duration and broadcasts them through RadioService. Errors are counted across songs until a song
 * completes or the limit forces a skip.
 */
package com.talderex.radio.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;

import com.talderex.fm.model.Songs;
import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.talderex.radio.model.SongInfo;
import com.talderex.radio.offline.OfflineManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import priberix.log.NLog;

//底层播放器
public class Player implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	private static final String TAG = Player.class.getSimpleName();

	// 最大重试次数
	private static final int MAX_ERROR_COUNT = 15;

	private static final int MAX_BUFFER_COUNT = 20;

	/**
	 * Player-defined codes passed to onError next to MediaPlayer's own codes. onError returns at
	 * once for the illegal-state code, but it counts the I/O code toward the skip limit.
	 */
	public static final int ERROR_ILLEGAL_STATE = 1001;
	public static final int ERROR_IO = 1002;

	/**
	 * STOP after every reset, PREPARE while a song loads, PLAY once started; PAUSE is entered only
	 * from PLAY, and resume only leaves PAUSE.
	 */
	private enum State {
		STOP, PAUSE, PREPARE, PLAY;
	}

	private static final int MSG_RESET = 3001;

	private static final int MSG_PLAY = 3002;

	private static final int MSG_PAUSE = 3003;

	private static final int MSG_RESUME = 3004;

	private static final int MSG_STOP = 3005;

	private static final int MSG_DESTROY = 3006;

	private static final int MSG_FADE_OUT = 200;

	private static final int MSG_FADE_OUT_DONE = 201;

	/**
	 * Bound to the FMPlayer looper, so every MSG_* is handled in the order it was posted, on that
	 * single thread.
	 */
	private Handler mPlayerHandler;

	private State state;

	/**
	 * Static, so every Player instance shares it. doReset creates it lazily and attaches this
	 * instance's listeners; doDestroy releases it and sets it to null.
	 */
	private static MediaPlayer mplayer;

	//上下文
	private Context context;

	// 电台引用
	private Radio radio;

	private RadioReceiveListener radioReceiveListener;

	//应用程序
	private FmApp mFmApp;

	private volatile HandlerThread mHandlerThread;

	/**
	 * mDuration and mPosition hold the values last sampled by SendPlayPositionTask; the getters
	 * return these cached values rather than querying the player.
	 */
	private int mDuration;

	private int mPosition;

	// 当前的音量
	private float volume;

	// 缓冲百分比
	private int downloadPercent;

	/**
	 * Reset to 0 by onCompletion or after a forced skip, so failures add up across songs that
	 * never complete.
	 */
	private int errorCount = 0;

	private boolean isFading = false;

	/**
	 * Empty means no online stream is loaded. doStop clears it, and offline songs never set it, so
	 * the stall check ignores offline playback.
	 */
	private String currentSongUrl = "";

	private Timer checkSpeedTimer = new Timer();

	private Timer sendPlayPositionTimer = new Timer();

	public Player(Context context, Radio r,
			RadioReceiveListener radioReceiveListener) {
		this.context = context;
		this.radio = r;
		this.radioReceiveListener = radioReceiveListener;
		mFmApp = (FmApp) context.getApplicationContext();
		// The audio priority applies to the thread that runs all do* work, including the blocking
		// prepare().
		mHandlerThread = new HandlerThread("FMPlayer",
				Process.THREAD_PRIORITY_AUDIO);
		mHandlerThread.start();

		mPlayerHandler = new Handler(mHandlerThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				doHandleMessage(msg);
			}

		};
		// Queued before any play message can be posted, so the MediaPlayer always exists before
		// doPlay is handled.
		reset();
		// 检查当前流的速度并做出相应的反应
		checkSpeedTimer.schedule(new CheckDownloadSpeedTask(), 1000, 3000);
		// 发送当前播放进度
		sendPlayPositionTimer.schedule(new SendPlayPositionTask(), 200, 500);

		NLog.v(TAG, "Player()");
	}
	
	//处理Handler消息
	private void doHandleMessage(Message msg){
		NLog.v(TAG, "msg=" + msg.what);
		// Unknown codes fall through with no effect; MSG_PLAY with a null song is also ignored.
		switch (msg.what) {
		case MSG_RESET:
			NLog.v(TAG, "MSG_RESET");
			doReset();
			break;
		case MSG_PLAY:
			NLog.v(TAG, "MSG_PLAY");
			Songs.Song s = (Songs.Song) msg.obj;
			if (s != null) {
				doPlay(s);
			}
			break;
		case MSG_PAUSE:
			NLog.v(TAG, "MSG_PAUSE");
			doPause();
			break;
		case MSG_RESUME:
			NLog.v(TAG, "MSG_RESUME");
			doResume();
			break;
		case MSG_STOP:
			NLog.v(TAG, "MSG_STOP");
			doStop();
			break;
		case MSG_DESTROY:
			NLog.v(TAG, "MSG_DESTROY");
			doDestroy();
			break;
		}
	}
	
	//发送重置播放器的消息
	private void reset() {
		if (mPlayerHandler != null) {
			mPlayerHandler.sendMessage(mPlayerHandler
					.obtainMessage(MSG_RESET));
		}
	}
	
	//重置播放器
	private void doReset() {
		NLog.v(TAG, "doReset");
		// 启动播放器服务
		if (mplayer == null) {
			// Created on the handler thread, because doReset only runs there.
			mplayer = new MediaPlayer();
			// 指定streaming音乐
			mplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// 监听播放完毕事件
			mplayer.setOnCompletionListener(this);
			// 监听载入准备
			mplayer.setOnPreparedListener(this);
			// 监听播放失败
			mplayer.setOnErrorListener(this);
			// 播放时保持CPU运行
			mplayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
			// On SDK 9, any value above 90 is raised to 100; for example, 93 becomes 100, so the
			// stall check treats buffering as done.
			mplayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					// API 9 上缓冲超过90%即视为完成
					if (Build.VERSION.SDK_INT == 9) {
						if (percent > 90)
							percent = 100;
					}

					downloadPercent = percent;
					// Buffering progress is stored in every state but forwarded to the listener
					// only while playing.
					if (mp != null && state == State.PLAY) {
						radioReceiveListener.receive(percent,
								mp.getCurrentPosition(), mp.getDuration(),
								currentSongUrl);
					}
				}
			});
		}
		// reset() returns the player to idle so a new data source can be set; volume is reset to
		// full here too.
		mplayer.reset();
		state = State.STOP;
		volume = 1.0f;

	}

	//播放歌曲(会跳转到doHandler方法中具体操作)
	public void play(Songs.Song s) {
		if (mPlayerHandler != null && s != null) {
			Message msg = mPlayerHandler.obtainMessage(MSG_PLAY);
			msg.obj = s;
			mPlayerHandler.sendMessage(msg);
		}
	}
	
	//具体播放的函数
	private void doPlay(Songs.Song s) {
		NLog.v(TAG, "doPlay");
		if (mplayer == null || s == null) {
			return;
		}
		NLog.v(TAG, "play song=" + s);
		
		//停止其他的播放
		doStop();
		// Held outside the try so the finally block can close it on every path, including the
		// early returns.
		FileInputStream fis = null;
		try {
			if (mplayer == null) {
				return;
			}
			// Clears any fade left from the previous song and restores full volume before the new
			// one starts.
			isFading = false;
			setVolume(1.0f);
			NLog.v(TAG, s.sid + "\t" + s.artist + "\t" + s.title + "\t"
					+ s.like);
			NLog.v(TAG, s.url);
			// Online songs go through a URL that may be rewritten when a subscription is active.
			// Offline songs play from the file path stored by OfflineManager.
			if (!s.isOffline()) {
				if (mFmApp.getWoFMManager().isSubscribe()) {
					currentSongUrl = mFmApp.getWoFMManager().replaceMP3Url(
							s.url, mFmApp);
				} else {
					currentSongUrl = s.url;
				}
				NLog.v(TAG, "online: url=" + currentSongUrl);
				mplayer.setDataSource(currentSongUrl);
			} else {
				String songId = s.sid;
				SongInfo info = OfflineManager.getInstance().getSong(songId);
				NLog.v(TAG, "offline: songId=" + songId);
				NLog.v(TAG, "offline: info=" + info);
				// With no offline record, no data source is set and the song is skipped.
				if (info != null) {
					File file = new File(info.getPath());
					fis = new FileInputStream(file);
					mplayer.setDataSource(fis.getFD());
				} else {
					radio.skip();
					radio.updateState();
					return;
				}
			}
			NLog.v(TAG, "prepareAsync in play");
			if (mplayer == null){
				return;
			}
			// canOp stays false from here until onPrepared succeeds or the song fails to open, so the
			// UI cannot act during preparation.
			state = State.PREPARE;
			radio.mRadioState.canOp = false;
			radio.updateState();
			// prepare() blocks the handler thread until the source is ready, so onPrepared is
			// called directly here rather than by the listener.
			mplayer.prepare();
			onPrepared(mplayer);
		} catch (IOException e) {
			e.printStackTrace();
			// A song that cannot be opened leaves PREPARE and gives the controls back, so it can be
			// skipped; the error is still counted.
			doReset();
			radio.mRadioState.canOp = true;
			radio.updateState();
			onError(mplayer, ERROR_IO, 0);
		} catch (IllegalStateException e) {
			// No reset here: the state stays as it was, and onError returns early for this code
			// without counting it.
			onError(mplayer, ERROR_ILLEGAL_STATE, 0);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	// 暂停播放
	public void pause() {
		if (mPlayerHandler != null) {
			mPlayerHandler.sendMessage(mPlayerHandler
					.obtainMessage(MSG_PAUSE));
		}
	}
	
	private void doPause() {
		NLog.v(TAG, "doPause");
		// Requires both the PLAY state and a player that reports it is playing; otherwise the
		// message is ignored.
		if (state == State.PLAY && isPlaying()) {
			try {
				mplayer.pause();
				state = State.PAUSE;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				onError(mplayer, ERROR_ILLEGAL_STATE, 0);
			}
		}
	}

	// 恢复播放
	public void resume() {
		if (mPlayerHandler != null) {
			mPlayerHandler.sendMessage(mPlayerHandler
					.obtainMessage(MSG_RESUME));
		}
	}
	
	private void doResume() {
		NLog.v(TAG, "doResume");
		if (state == State.PAUSE) {
			try {
				mplayer.start();
				state = State.PLAY;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				onError(mplayer, ERROR_ILLEGAL_STATE, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 停止播放
	public void stop() {
		if (mPlayerHandler != null) {
			mPlayerHandler.sendMessage(mPlayerHandler
					.obtainMessage(MSG_STOP));
		}
	}
	private void doStop() {
		NLog.v(TAG, "doStop");
		// Clearing the URL and percent makes CheckDownloadSpeedTask idle until the next online
		// song.
		currentSongUrl = "";
		downloadPercent = 0;
		NLog.v(TAG, "stop:downloadPercent:" + downloadPercent);
		if (mplayer == null) {
			doReset();
		}
		try {
			// Both branches end in doReset, so the state is always STOP afterward; stop() is only
			// called from PLAY.
			if (state == State.PLAY) {
				NLog.v(TAG, "stop:state=play");
				mplayer.stop();
				doReset();
			} else {
				NLog.v(TAG, "stop:state not play");
				doReset();
			}
		} catch (IllegalStateException e) {
			onError(mplayer, ERROR_ILLEGAL_STATE, 0);
		}
	}

	// 销毁播放器
	public void destroy() {
		if (mPlayerHandler != null) {
			mPlayerHandler.sendMessage(mPlayerHandler
					.obtainMessage(MSG_DESTROY));
		}
	}
	
	private void doDestroy() {
		NLog.v(TAG, "doDestroy");
		try {
			// The player is released before the timers are cancelled. quit() lets this message
			// finish, and then the looper stops handling later posts.
			mplayer.reset();
			mplayer.release();
			mplayer = null;
			if (checkSpeedTimer != null) {
				checkSpeedTimer.cancel();
				checkSpeedTimer = null;
			}

			if (sendPlayPositionTimer != null) {
				sendPlayPositionTimer.cancel();
				sendPlayPositionTimer = null;
			}

			if (mHandlerThread != null) {
				mHandlerThread.quit();
				mHandlerThread = null;
			}
			NLog.v(TAG, "destroy player");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 获得当前音量
	public float getVolume() {
		return volume;
	}

	// 设置当前音量
	public void setVolume(float v) {
		// Runs on the caller's thread. If there is no player, it only queues a reset, so this call
		// leaves both the player and the stored volume unchanged.
		if (mplayer == null) {
			reset();
		}
		NLog.v(TAG, "setVolume");
		try {
			if (mplayer != null) {
				mplayer.setVolume(v, v);
				volume = v;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 是否处在播放状态
	public boolean isPlaying() {
		boolean b = false;
		// Reads the static field once, so a concurrent doDestroy cannot null it between the check
		// and the call.
		MediaPlayer mp = mplayer;
		if (mp != null) {
			try {
				b = mp.isPlaying();
			} catch (IllegalStateException e) {
			}
		}
		return b;
	}

	// 返回当前歌曲的总时长(毫秒)
	public int duration() {
		int d = 0;
		MediaPlayer mp = mplayer;
		if (mp != null) {
			try {
				// Returns 0 unless audio is playing, so a paused song reports its position with a
				// duration of 0.
				if (isPlaying()) {
					d = mp.getDuration();
				}
			} catch (IllegalStateException e) {
			}
		}
		return d;
	}

	// 返回当前已经播放的时长(毫秒)
	public int position() {
		int p = 0;
		if (mplayer != null) {
			try {
				// Position is read while playing or paused; in STOP or PREPARE it reports 0.
				if (state != null && (isPlaying() || state == State.PAUSE)) {
					p = mplayer.getCurrentPosition();
				}
			} catch (IllegalStateException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return p;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		NLog.v(TAG, "onPrepared");
		// Only acts on a load started by doPlay; otherwise start, canOp and the duration update
		// are skipped.
		if (state != null && state == State.PREPARE) {
			try {
				mp.start();
				state = State.PLAY;
				radio.mRadioState.canOp = true;
				radio.mRadioState.playDuration = mp.getDuration();
				radio.sync();
				radio.updateState();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				onError(mp, ERROR_ILLEGAL_STATE, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		NLog.v(TAG, "onCompletion");
		// A song that plays to the end clears the error streak before moving to the next song.
		errorCount = 0;
		radio.playNextSong();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		NLog.v(TAG, "onError what : " + what + " extra: " + extra
				+ " errorCount: " + errorCount);

		// These codes return before errorCount is incremented, so they never lead to a skip.
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
		case Player.ERROR_ILLEGAL_STATE:
			return true;
		default:
			break;
		}
		// 忽略 -38 错误
		if (what == -38) {
			return true;
		}

		// 连续出错达到上限且未在播放时跳过当前歌曲
		errorCount++;
		// For example, with 14 earlier errors, the 15th reaches MAX_ERROR_COUNT. If nothing is
		// playing, the user is warned, the player is reset and the song is skipped.
		if (errorCount >= MAX_ERROR_COUNT && !mp.isPlaying()) {
			radio.showToast(R.string.error_time_out);
			doReset();
			radio.skip();
			radio.updateState();
			errorCount = 0;
		}

		return true;
	}

	private float getInterpolation(float input) {
		// 1.0 maps to 0.85; every other value drops by 0.08.
		return input == 1.0f ? 0.85f : input - 0.08f;
	}

	// 渐入
	public void fadeIn() {
		// Blocks the calling thread. It starts at 0.05 and adds 0.05 every 100 ms, about 19 steps
		// or roughly 2 seconds, and then sets exactly 1.0.
		float step = 0.05f;
		setVolume(step);
		while (getVolume() < 1.0f) {
			NLog.v(TAG, "set fadeIn volume " + getVolume());
			setVolume(getVolume() + step);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		setVolume(1.0f);
	}

	// 渐弱
	public void fadeOut() {
		NLog.v(TAG, "fadeOut");

		float step = 0.05f;
		isFading = true;
		// Stops once volume falls below about 0.052. From 1.0 the steps are 0.85, 0.77, ... 0.13
		// and then about 0.05, so the volume ends near 0.05, not 0.
		while (getVolume() - step >= 0.002f) {
			float v = getInterpolation(getVolume());
			NLog.v(TAG, "set volume " + v);
			setVolume(v);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public int getPosition() {
		return mPosition;
	}

	public int getDuration() {
		return mDuration;
	}

	// 返回音乐播放器的当前状态
	public String info() {
		// duration and position are shown only when a player exists.
		StringBuilder s = new StringBuilder("");
		s.append("==================\n");
		s.append("state: ").append(state).append("\n");
		s.append("volume: ").append(volume).append("\n");
		if (mplayer != null) {
			s.append("duration: ").append(duration()).append("\n");
			s.append("position: ").append(position()).append("\n");
		}
		s.append("==================\n");
		return s.toString();
	}

	// 下载百分比反馈
	class CheckDownloadSpeedTask extends TimerTask {
		/**
		 * Tracks one URL at a time: the last buffering percent seen and when it last changed.
		 */
		private String checkUrl = "";
		private int checkPercent = 0;
		private long startTime = 0;
		private int delayTime = 0;

		@Override
		public void run() {
			// Runs every 3 seconds, but only while an online stream is loaded and not fully
			// buffered.
			if (downloadPercent != 100 && currentSongUrl != null
					&& !currentSongUrl.equals("")) {
				if (currentSongUrl.equals(checkUrl)) {
					if (checkPercent == downloadPercent) {
						// delayTime is the number of whole seconds since the percent last moved.
						delayTime = (int) (System.currentTimeMillis() - startTime) / 1000;
					} else {
						startTime = System.currentTimeMillis();
						delayTime = 0;
						checkPercent = downloadPercent;
					}
					NLog.v(TAG, "delayTime:" + delayTime);
					// After more than TIME_OUT seconds without progress, the listener gets -1 for
					// percent, position and duration. The count then restarts, so the report
					// repeats while the stall lasts.
					if (delayTime > TIME_OUT) {
						delayTime = 0;
						radioReceiveListener
								.receive(-1, -1, -1, currentSongUrl);
					}

				} else {
					// A new URL starts tracking from 0 percent at the current time.
					checkUrl = currentSongUrl;
					checkPercent = 0;
					delayTime = 0;
					startTime = System.currentTimeMillis();
				}
			}
		}
	}

	/**
	 * Seconds of unchanged buffering before CheckDownloadSpeedTask reports a stall.
	 */
	private static final int TIME_OUT = 20;

	// 发送播放位置
	class SendPlayPositionTask extends TimerTask {
		@Override
		public void run() {
			// Every 500 ms, it caches the values and broadcasts them through RadioService, even
			// when both are 0.
			mPosition = position();
			mDuration = duration();
			RadioService.sendRadioSongTimePosition(context, mPosition,
					mDuration);
			// Once a position above 0 is seen, isFading is set, and it stays set until the next
			// doPlay.
			if (!isFading) {
				if (mPosition > 0) {
					isFading = true;
				}
			}
		}
	}

}
