/*
 * Chooses the streaming bitrate, either as a fixed setting or, for pro users in auto mode, as an
 * adaptive level that playStatistics steers. The user scope and the preferred quality are read
 * from FMSharedPreferences when the object is built. playStatistics is fed repeatedly with the
 * play position and download progress. When the song URL changes, it resets its per-song counters.
 * It asks the callback to lower quality when the download is empty or playback stalls, and to
 * raise it when a song downloads fast enough after a couple of songs. setLowerQuality and
 * setHigherQuality move mAutoAualityType one step, and getQualityType returns it in auto mode.
 */
package com.talderex.radio.controller;

import com.talderex.radio.FmApp;
import com.talderex.radio.model.QualityType;
import com.talderex.radio.model.UserProType;
import com.talderex.radio.model.FMSharedPreferences;
import com.talderex.radio.util.Utils;

public class QualityManager {
    public static final String TAG = QualityManager.class.getName();
    /**
     * This adaptive level counts only when mQualityType is QUALITY_AUTO and the user is
     * PRO_SERVING.
     */
    private QualityType mAutoAualityType = QualityType.QUALITY_NORMAL;
    private long mDelayTime = 0;
    private long mStartDownloadTime = 0;
    /**
     * Songs still to play before an upgrade may be considered; playStatistics lowers it by one on
     * each new song until it reaches 0.
     */
    private int mKeepSongNum;
    private int mDelayCount = 0;
    private int mPlayPosition = 0;
    private int mSpeed = 0;
    private Boolean mHasUpgrade = false;
    private Boolean mHasDegrade = false;
    private String mSongUrl = "";

    /**
     * Degrade after 8 stalled samples, or after more than 10,000 ms since the first stall. Speeds
     * are totalSize/1000 per second of download.
     */
    private final int DELAY_COUNT_LIMIT = 8;
    private final int DELAY_TIME_LIMIT = 10 * 1000;
    private final int DOWNLOAD_SUCCESS_PERCENT = 100;
    private final int QUALITY_LOW_TARGET_SPEED = 40;
    private final int QUALITY_NORMAL_TARGET_SPEED = 16;

    private UserProType mUserProType;
    private QualityType mQualityType;

    private FmApp mApp;
    private RadioManager mRadioManager;
    private FMSharedPreferences mSp;

    public QualityManager(FmApp app) {
        mKeepSongNum = 2;
        mApp = app;
        mRadioManager = app.getRadioManager();
        mSp = mRadioManager.getSharedPreferences();

        // If nothing is stored, the user counts as PRO_NOTPAY and the preferred quality is
        // QUALITY_NORMAL.
        String userScope = mSp.getString("user_scope", UserProType.PRO_NOTPAY.typeString());
        mUserProType = UserProType.from(userScope);

        String kbps = mSp.getString("pref_key_pro_setting", QualityType.QUALITY_NORMAL.text());
        mQualityType = QualityType.from(kbps);
    }

    public void init() {
        // For example, after a degrade the count goes back to 2; playStatistics then drops it to 1
        // on the new song and to 0 on the next, where upgrades become possible again.
        mKeepSongNum = mHasDegrade ? 2 : mKeepSongNum; // 临时高码率状态，记录2首不变位
        mDelayTime = 0;
        // The download timer starts at the song change, so the measured speed includes connection
        // time.
        mStartDownloadTime = System.currentTimeMillis();
        mDelayCount = 0;
        mPlayPosition = 0;
        mSpeed = 0;
        mHasDegrade = false;
        mHasUpgrade = false;
    }

    public Boolean isPro() {
        // Both login and PRO_SERVING are required.
        if (mApp.isLogin() && mUserProType == UserProType.PRO_SERVING){
            return true;
        }else{
            return false;
        }
    }

    public Boolean isAuto(){
        if(isPro() && mQualityType == QualityType.QUALITY_AUTO){
            return true;
        }else{
            return false;
        }
    }

    public UserProType getUserProType(){
        return mUserProType;
    }

    public void playStatistics(int positon, int download_percent, String songUrl, int totalSize, QualityControllerCallback callback){
        // A new song is detected when the stored URL does not end with songUrl; the initial ""
        // matches only an empty URL, so the first real URL always starts a new song.
        if(!mSongUrl.endsWith(songUrl)){
            init();
            mSongUrl = songUrl;
            // Starting from 2, the first song leaves 1 and the second leaves 0; from then on the
            // upgrade check can run.
            mKeepSongNum = (mKeepSongNum > 0) ? (mKeepSongNum - 1) : mKeepSongNum; // 2首不变位
        }

        // After one degrade request in a song, no further checks run for that song.
        if(!mHasDegrade) {
            if (download_percent <= 0 && mQualityType != QualityType.QUALITY_LOW) {
                // already at the lowest automatic quality: nothing more to do
                if(mQualityType == QualityType.QUALITY_AUTO && mAutoAualityType == QualityType.QUALITY_LOW) {
                    return;
                }
                callback.updateLowerQuality(mQualityType, mAutoAualityType);
                mHasDegrade = true;
            }

            // An unchanged position counts as one stall sample, and the first sample stamps
            // mDelayTime.
            if(positon != mPlayPosition) {
                mPlayPosition = positon; // 播放状态
            }else{
                mDelayCount++; // 卡壳状态
                mDelayTime = (mDelayCount == 1) ? System.currentTimeMillis() : mDelayTime;
                // mHasDegrade is checked again because the empty-download branch above may have
                // set it in this same call.
                if ((mDelayCount >= DELAY_COUNT_LIMIT || System.currentTimeMillis() - mDelayTime > DELAY_TIME_LIMIT) && !mHasDegrade) {
                    callback.updateLowerQuality(mQualityType, mAutoAualityType);
                    mHasDegrade = true;
                }
            }


            // An upgrade is considered at most once per song, only after the keep count reaches 0,
            // the download is complete and no speed has been measured yet.
            if(!mHasUpgrade && mKeepSongNum <= 0 && download_percent == DOWNLOAD_SUCCESS_PERCENT && mSpeed == 0){
                int download_use_time = (int)((System.currentTimeMillis() - mStartDownloadTime) / 1000);
                // A download that takes under one second gives 0 here, which leaves mSpeed at 0,
                // so a later call tries again.
                if(download_use_time > 0){
                    // Integer division: 4,000,000 bytes over 50 s gives 4000000/1000/50 = 80,
                    // which is above 40 for a low-quality song and above 16 for a normal one, so
                    // either gets an upgrade request.
                    mSpeed = totalSize / 1000 / download_use_time; // 包含了链接时间
                    QualityType songKb = Utils.getSongQuality(songUrl);

                    if((songKb == QualityType.QUALITY_NORMAL && mSpeed > QUALITY_NORMAL_TARGET_SPEED) || (songKb == QualityType.QUALITY_LOW && mSpeed > QUALITY_LOW_TARGET_SPEED)){
                        callback.updateHigherQuality(mQualityType, mAutoAualityType);
                        mHasUpgrade = true;
                    }
                }
            }
        }
    }

    // 警惕并发
    public void setLowerQuality(){
        // This only acts in auto mode and stops at QUALITY_LOW.
        if(mQualityType == QualityType.QUALITY_AUTO && mAutoAualityType != QualityType.QUALITY_LOW){
            mAutoAualityType = QualityType.getLower(mAutoAualityType);
        }
    }

    // 警惕并发
    public void setHigherQuality(){
        // This only acts in auto mode and stops at QUALITY_HIGH.
        if(mQualityType == QualityType.QUALITY_AUTO && mAutoAualityType != QualityType.QUALITY_HIGH){
            mAutoAualityType = QualityType.getHigher(mAutoAualityType);
        }
    }

    public void clear(){
        // Resets the user to non-paying and the in-memory quality to QUALITY_LOW, and writes both
        // prefs keys.
        mUserProType = UserProType.PRO_NOTPAY;
        mQualityType = QualityType.QUALITY_LOW;

        mSp.putString("user_scope", String.valueOf(UserProType.PRO_NOTPAY));
        mSp.putString("pref_key_pro_setting", String.valueOf(QualityType.QUALITY_NORMAL));
    }

    public void setUserProType(UserProType userProType){
        mUserProType = userProType;
        mSp.putString("user_scope", userProType.typeString());
    }

    public void setExpiredTime(String t){
        // The string is stored as given; getExpireTime returns "" when nothing is stored.
        mSp.putString("pro_expired", t);
    }

    public String getExpireTime(){
        return mSp.getString("pro_expired", "");
    }

    public QualityType getQualityType(){
        // Any scope other than PRO_SERVING gives QUALITY_LOW whatever the setting; unlike isPro,
        // login is not checked.
        if (mUserProType != UserProType.PRO_SERVING) {
            return QualityType.QUALITY_LOW;
        } else {
            if (mQualityType != QualityType.QUALITY_AUTO) {
                return mQualityType;
            } else {
                return mAutoAualityType;
            }
        }
    }

    public QualityType getOfflineQualityType() {
        String kbpsType = QualityType.QUALITY_LOW.text();
        // Non-pro users always get QUALITY_LOW; pro users get their stored offline choice, which
        // defaults to QUALITY_NORMAL.
        if (isPro()) {
            kbpsType = mSp.getString("pref_key_offline_quality", QualityType.QUALITY_NORMAL.text());
        }
        return QualityType.from(kbpsType);
    }

    public void setQualityType(QualityType mQualityType) {
        // Changes only the value in memory; the stored preference is not written.
        this.mQualityType = mQualityType;
    }

    /**
     * Both callback methods receive the user's quality setting and the current adaptive level.
     */
    public interface QualityControllerCallback{
        void updateLowerQuality(QualityType qualityType, QualityType autoQualityType);
        void updateHigherQuality(QualityType qualityType, QualityType autoQualityType);
    }
}
