/*
 * Adjusts streaming quality from periodic playback reports. playStatistics keeps per-song
 * counters, which init resets whenever the song URL changes. For each song it calls back at most
 * once to lower quality, when nothing has downloaded or playback stalls, and at most once to raise
 * it, when a fully downloaded song arrived fast enough. The auto level moves one step at a time
 * through setLowerQuality and setHigherQuality, and only while the chosen quality is auto. The
 * constructor loads membership and the quality choice from shared preferences, and getQualityType
 * combines them into the level to request.
 */
package fm.douban.controller;

import fm.douban.FmApp;
import com.talderex.radio.model.QualityType;
import com.talderex.radio.model.UserProType;
import com.talderex.radio.model.FMSharedPreferences;
import fm.douban.model.Token;
import com.talderex.radio.util.DBLog;
import com.talderex.radio.util.Utils;

public class QualityManager {
	public static final String TAG = QualityManager.class.getName();

	private RadioManager mRadioManager;
	private FMSharedPreferences mSp;

	private UserProType mUserProType;

	private QualityType mQualityType;
	/**
	 * Current level in auto mode; it starts at normal and the two setters step it.
	 */
	private QualityType mAutoAualityType = QualityType.QUALITY_NORMAL;

	public interface QualityControllerCallback {
		public void updateHigherQuality(QualityType quality,
				QualityType autoQuality);

		public void updateLowerQuality(QualityType quality,
				QualityType autoQuality);
	}

	private long mDelayTime = 0;
	private long mStartDownloadTime = 0;
	private int mDelayCount = 0;
	private int mPlayPosition = 0;
	private int mSpeed = 0;
	private Boolean mHasUpgrade = false;
	private Boolean mHasDegrade = false;
	private String mSongUrl = "";

	private final int QUALITY_LOW_TARGET_SPEED = 40;
	private final int QUALITY_NORMAL_TARGET_SPEED = 16;
	/**
	 * Songs that must start before the download speed is measured; with the initial 2, the second
	 * song can already be measured.
	 */
	private int mKeepSongNum = 2;
	private final int DELAY_COUNT_LIMIT = 8;
	private final int DELAY_TIME_LIMIT = 10000;
	private final int DOWNLOAD_SUCCESS_PERCENT = 100;

	public QualityManager(FmApp app) {
		mRadioManager = app.getRadioManager();
		mSp = mRadioManager.getSharedPreferences();

		mUserProType = UserProType.valueOf(mSp.getInt("user_scope",
				UserProType.PRO_NOTPAY.toInt()));

		mQualityType = QualityType.valueOf(mSp.getInt("quality",
				QualityType.QUALITY_NORMAL.toInt()));
	}

	public void init() {
		// After a song that degraded, the count goes back to 2, so the next song lowers it to 1
		// and only the song after that may upgrade.
		mKeepSongNum = mHasDegrade ? 2 : mKeepSongNum;
		mDelayTime = 0;
		// Download timing starts at the first report for a new URL.
		mStartDownloadTime = System.currentTimeMillis();
		mDelayCount = 0;
		mPlayPosition = 0;
		mSpeed = 0;
		mHasDegrade = false;
		mHasUpgrade = false;
	}

	public Boolean isPro() {
		return Token.isLogin(mRadioManager)
				&& mUserProType == UserProType.PRO_SERVING;
	}

	public Boolean isAuto() {
		return isPro() && mQualityType == QualityType.QUALITY_AUTO;
	}

	public UserProType getUserProType() {
		return this.mUserProType;
	}

	// do quality control here
	public void playStatistics(int positon, int download_percent,
			String songUrl, int totalSize, QualityControllerCallback callback) {

		// Any URL that the stored one does not end with starts a new song; the initial empty
		// string never matches a non-empty URL.
		if (mSongUrl.endsWith(songUrl) == false) {
			init();
			mSongUrl = songUrl;

			if (mKeepSongNum > 0) {
				--mKeepSongNum;
			}
		}

		// After one downgrade the rest of the song is ignored, including the speed check.
		if (mHasDegrade) {
			return;
		}

		// Nothing downloaded yet: quality not fit
		if (download_percent <= 0
				&& mQualityType != QualityType.QUALITY_LOW) {

			// In auto mode already at low there is nothing to lower, so the call returns before
			// the stall check.
			if (mQualityType == QualityType.QUALITY_AUTO
					&& mAutoAualityType == QualityType.QUALITY_LOW) {
				return;
			}

			// Change quality tmp
			callback.updateLowerQuality(mQualityType, mAutoAualityType);

			mHasDegrade = true;
		}

		// Playback stalled: quality not fit
		if (positon != mPlayPosition) {
			mPlayPosition = positon;
		} else {
			// The count adds up over the whole song and is not reset when the position moves
			// again; the time window starts at the first unchanged report.
			++mDelayCount;
			mDelayTime = mDelayCount == 1 ? System.currentTimeMillis() : mDelayTime;

			// Eight unchanged reports, or more than 10 seconds since the first one, trigger the
			// downgrade; the !mHasDegrade test prevents a second callback when the empty-download
			// branch already fired in the same call.
			if ((mDelayCount >= DELAY_COUNT_LIMIT || System.currentTimeMillis()
					- mDelayTime > DELAY_TIME_LIMIT)
					&& !mHasDegrade) {
				// Change quality tmp
				callback.updateLowerQuality(mQualityType, mAutoAualityType);

				mHasDegrade = true;
			}
		}

		// Get download speed
		if (mHasUpgrade == false
				&& (mKeepSongNum <= 0)
				&& download_percent == DOWNLOAD_SUCCESS_PERCENT
				&& mSpeed == 0) {

			// Whole seconds; under one second mSpeed stays 0, so the measurement waits for a later
			// report.
			int download_time = (int) ((System.currentTimeMillis() - mStartDownloadTime) / 1000);

			if (download_time > 0) {
				int totalSizeK = totalSize / 1000;
				// For example, totalSize 4,000,000 over 50 seconds gives 4000 / 50 = 80, which is
				// above both thresholds.
				mSpeed = totalSizeK / download_time;
				DBLog.d(TAG, "download_speed:" + mSpeed);

				// Decide quality
				final QualityType quality = Utils.getSongQuality(songUrl);
				// && binds before ||, so normal songs need more than 16 and low songs more than
				// 40; songs of any other quality never upgrade.
				if (quality == QualityType.QUALITY_NORMAL
						&& mSpeed > QUALITY_NORMAL_TARGET_SPEED
						|| quality == QualityType.QUALITY_LOW
						&& mSpeed > QUALITY_LOW_TARGET_SPEED) {
					// Change quality tmp
					callback.updateHigherQuality(mQualityType, mAutoAualityType);

					mHasUpgrade = true;
				}
			}
		}
	}

	public void setLowerQuality() {
		if (mQualityType == QualityType.QUALITY_AUTO
				&& mAutoAualityType != QualityType.QUALITY_LOW) {
			// Steps through neighbouring integer values of QualityType, stopping at low here and
			// at high in setHigherQuality.
			mAutoAualityType = QualityType.valueOf(mAutoAualityType.toInt() - 1);
		}
	}

	public void setHigherQuality() {
		if (mQualityType == QualityType.QUALITY_AUTO
				&& mAutoAualityType != QualityType.QUALITY_HIGH) {
			mAutoAualityType = QualityType.valueOf(mAutoAualityType.toInt() + 1);
		}
	}

	public void clear() {
		// Resets membership and quality in memory and stores the non-paying scope.
		mUserProType = UserProType.PRO_NOTPAY;
		mQualityType = QualityType.QUALITY_LOW;
		mSp.putInt("user_scope", UserProType.PRO_NOTPAY.toInt());
		mSp.getInt("quality", QualityType.QUALITY_NORMAL.toInt());
	}

	// Setter and getter
	public void setUserProType(UserProType u) {
		mUserProType = u;
		mSp.putInt("user_scope", u.toInt());
	}

	public void setExpiredTime(String t) {
		mSp.putString("pro_expired", t);
	}

	public String getExpireTime() {
		return mSp.getString("pro_expired", "");
	}

	public QualityType getQualityType() {
		// Users not in PRO_SERVING always get low, whatever is stored.
		if (mUserProType != UserProType.PRO_SERVING) {
			return QualityType.QUALITY_LOW;
		} else {
			if (mQualityType == QualityType.QUALITY_AUTO) {
				return mAutoAualityType;
			} else {
				return mQualityType;
			}
		}
	}

	public void setQualityType(QualityType mQualityType) {
		// Changes only the in-memory choice; nothing is written to preferences here.
		this.mQualityType = mQualityType;
	}

}
