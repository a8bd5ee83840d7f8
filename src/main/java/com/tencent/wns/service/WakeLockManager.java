package com.tencent.wns.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.tencent.base.util.WorkerThread2;

import ext.sdk.wns.log.WnsLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out timed wake-lock holds identified by integer tokens; each hold ends by release(token)
 * or by its delayed message, whichever comes first.
 */
public class WakeLockManager implements Handler.Callback {
	public static final long WAKE_LOCK_LIFE_ONE_SEC = 1000L;
	public static final int NOT_A_MSG = -1;
	public static final String TAG = "WakeLockManager";

	private static WakeLockManager instance = new WakeLockManager();
	
	private WorkerThread2 thread;

	private volatile PowerManager.WakeLock mWakeLock;

	private AtomicInteger what = new AtomicInteger(0);

	private final Set<Integer> pendingTokens = Collections.synchronizedSet(new HashSet<Integer>());

	private WakeLockManager() {
		if (this.thread == null) {
			this.thread = new WorkerThread2(TAG, false, this);
		}
	}
	
	/**
	 * Synchronized so concurrent first calls create only one WakeLock; on failure the field stays
	 * null and acquire returns NOT_A_MSG.
	 */
	private synchronized void aquireRealLock(Context context) {
		try {
			if (context != null) {
				if (mWakeLock == null) {
					PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
					mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
				}
			}
		} catch (Exception e) {
			WnsLog.e(TAG, "instance exception", e);
			mWakeLock = null;
		}
	}

	public static WakeLockManager getInstance() {
		return instance;
	}

	private void realRelease() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			try {
				mWakeLock.release();
			} catch (Exception e) {
				WnsLog.e(TAG, "wakeLock realRelease failed", e);
				mWakeLock = null;
			}
		}
	}

	/*
	 * Acquires the wake lock and schedules its automatic release after the given
	 * time. Returns a token for release(int), or NOT_A_MSG if no wake lock is available.
	 */
	public int acquire(Context context, long lifeByMilleSecond) {
		this.aquireRealLock(context);
		if (mWakeLock != null) {
			mWakeLock.acquire();

			// Tokens start at 1, so they do not collide with NOT_A_MSG (-1) until the counter
			// wraps.
			int token = what.incrementAndGet();
			pendingTokens.add(token);
			thread.getHandler().sendEmptyMessageDelayed(token,
					lifeByMilleSecond);
			WnsLog.i(TAG, "wakeLock seq=" + token + " acquired");
			return token;
		}
		return NOT_A_MSG;
	}

	public void release(int token) {
		// A token still pending means the timeout has not released this hold yet; removing it
		// first keeps the timeout from releasing the same token a second time.
		if (token != NOT_A_MSG && pendingTokens.remove(token)) {
			thread.getHandler().removeMessages(token);
			this.realRelease();
			WnsLog.i(TAG, "wakeLock seq=" + token + " released");
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what != NOT_A_MSG) {
			if (pendingTokens.remove(msg.what)) {
				realRelease();
				WnsLog.i(TAG, "wakeLock seq=" + msg.what + " released");
			}
			return true;
		}
		return false;
	}
}
