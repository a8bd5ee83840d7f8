/*
 * Keeps the signed-in account's session and profile in memory, and mirrors the profile into the
 * private preferences file named by SP_NAME. The constructor loads every stored field. saveAccount
 * replaces both session and profile and writes them with a blocking commit. updateUser replaces
 * only the profile, writes it with apply and posts a played-count bus event. clearAccount removes
 * the stored keys and the stored session before zeroing the fields. requestAndUpdateUserInfo
 * fetches the profile in a task whose success path runs updateUser, posts a refresh event, and
 * then switches personal channels on or off from the guide state.
 */
package com.talderex.radio.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talderex.model.Session;
import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.User;
import com.talderex.radio.newdb.DownloaderManagerMHz;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.utils.FMBus;

public class AccountManager {

    private static final String TAG = "AccountManager";

    public static final String SP_NAME = "account_info";
    private static final String KEY_ID = "id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    public static final String KEY_PLAYED_NUM = "played_num";
    private static final String KEY_LIKE_NUM = "likedNum";
    private static final String KEY_PRO_STATUS = "pro_status";
    private static final String KEY_PRO_EXPIRE_DATE = "pro_expire_date";
    private static final String KEY_USER_AVATAR = "user_avatar";
    /**
     * The guide state is stored under this key as one of the GUIDE_ ints, not as a boolean.
     */
    private static final String KEY_IS_PERSONAL_SERVICE_ENABLED = "is_personal_service_enabled";
    private static final String KEY_CAN_SHARE_TO_DOUBAN = "can_share_to_douban";
    private static final String KEY_ALBUM_COLLECTED_COUNT = "albumCollectedCount";
    private static final String KEY_PROGRAMME_COLLECTED_NUM = "programmeCollectedNum";
    private static final String KEY_FAV_ARTIST_COUNT = "favArtistCount";
    private static final String KEY_SHARE_COUNT = "shareCount";
    private static final String KEY_CHANNEL_COLLECTED_NUM = "channelCollectedNum";

    public static final String LOGIN_STATE_CHANGE = "com.talderex.radio.login.state.change";
    public static final String EXTRA_IS_LOGIN = "extra_is_login";

    /**
     * Value id holds before any stored value exists and again after clearAccount.
     */
    private static final long INVALID_ID = -1;

    private final Context context;
    private final SharedPreferences sp;

    /**
     * Set from Session.get in init, replaced by saveAccount and set to null by clearAccount;
     * isLogin and getToken treat null as signed out.
     */
    private Session session;

    private long id;
    private String userId;
    private String userName;

    private int playedNum;
    public int likedNum;
    public int albumCollectedCount; // 专辑收藏数
    public int programmeCollectedNum; // 节目收藏数
    public int favArtistCount; // 关注的艺人数
    public int shareCount; // 分享统计数
    public int channelCollectedNum; // 喜欢的兆赫数
    private String proStatus; // pro 用户状态
    private String proExpireDate; // pro 到期日期
    private String avatar;
    private boolean canShareToDouban;
    /**
     * Holds one of the GUIDE_ constants. It is derived from the user's personal-service flag:
     * GUIDE_NO_NEED when the flag is enabled and GUIDE_NEED when it is not. It is GUIDE_NO_VALUE
     * only when nothing was stored or after a reset.
     */
    private int guideStateValue;

    public static final int GUIDE_NO_VALUE = 0;
    public static final int GUIDE_NEED = 1;
    public static final int GUIDE_NO_NEED = 2;

    /**
     * Loads every stored field once; the fields are not refreshed from the file afterwards.
     */
    public AccountManager(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

        init();
    }

    private void init() {
        // The session is kept through Session's own storage, not in this preferences file.
        session = Session.get(context);
        id = sp.getLong(KEY_ID, INVALID_ID);
        userId = sp.getString(KEY_USER_ID, null);
        userName = sp.getString(KEY_USER_NAME, null);
        playedNum = sp.getInt(KEY_PLAYED_NUM, 0);
        likedNum = sp.getInt(KEY_LIKE_NUM, 0);
        albumCollectedCount = sp.getInt(KEY_ALBUM_COLLECTED_COUNT, 0);
        programmeCollectedNum = sp.getInt(KEY_PROGRAMME_COLLECTED_NUM, 0);
        favArtistCount = sp.getInt(KEY_FAV_ARTIST_COUNT, 0);
        shareCount = sp.getInt(KEY_SHARE_COUNT, 0);
        channelCollectedNum = sp.getInt(KEY_CHANNEL_COLLECTED_NUM, 0);
        proStatus = sp.getString(KEY_PRO_STATUS, null);
        proExpireDate = sp.getString(KEY_PRO_EXPIRE_DATE, null);
        avatar = sp.getString(KEY_USER_AVATAR, null);
        // Assigned only when the key exists, so an absent key leaves the field at its default
        // false; containShareToDouban lets callers tell the two cases apart.
        if (sp.contains(KEY_CAN_SHARE_TO_DOUBAN)) {
            canShareToDouban = sp.getBoolean(KEY_CAN_SHARE_TO_DOUBAN, false);
        }
        // A missing key yields 0, which is GUIDE_NO_VALUE.
        guideStateValue = sp.getInt(KEY_IS_PERSONAL_SERVICE_ENABLED, 0);
    }

    /**
     * Does nothing if either argument is null. The fields are set before save() so the commit
     * writes the new values; the session goes through Session.save and the profile through a
     * blocking commit.
     */
    public void saveAccount(Session session, User user, boolean canShareToDouban) {
        if (session == null || user == null) {
            return;
        }

        this.canShareToDouban = canShareToDouban;
        setSession(session);
        setUserInfo(user);

        save();
    }

    /**
     * Unlike saveAccount, it keeps the session and share flag and writes with apply. It posts
     * BUS_ID_PLAYED_NUM_CHANGED on every call, whether or not the count changed.
     */
    public void updateUser(User user) {
        if (user == null) {
            return;
        }

        setUserInfo(user);

        saveUserAsync();
    }

    public void clearAccount() {
        reset();
    }

    /**
     * Logged in means a non-null session with a non-empty access token; a session whose token is
     * "" counts as logged out.
     */
    public boolean isLogin() {
        return session != null && !TextUtils.isEmpty(session.accessToken);
    }

    public boolean isCanShareToDouban() {
        return canShareToDouban;
    }

    /**
     * True once the flag has been written by updateCanShareToDouban or a save, and false again
     * after clearAccount removes it.
     */
    public boolean containShareToDouban() {
        return sp.contains(KEY_CAN_SHARE_TO_DOUBAN);
    }

    /**
     * Writes only this key with a blocking commit and leaves the rest of the stored profile as is.
     */
    public void updateCanShareToDouban(boolean canShareToDouban) {
        this.canShareToDouban = canShareToDouban;
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_CAN_SHARE_TO_DOUBAN, canShareToDouban);
        editor.commit();
    }

    public int getGuideStateValue() {
        return guideStateValue;
    }

    /**
     * Changes only the field; the stored value follows on the next save or updateUser.
     */
    public void setGuideStateValueToNoNeed() {
        guideStateValue = GUIDE_NO_NEED;
    }

    public Session getSession() {
        return session;
    }

    public long getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getProStatus() {
        return proStatus;
    }

    /**
     * True only for "s" in any case, such as "S"; null or any other status gives false.
     * isProExpired matches "e" the same way, so both return false for any other status.
     */
    public boolean isPro() {
        if (proStatus == null) {
            return false;
        }

        return "s".equalsIgnoreCase(proStatus);
    }

    public boolean isProExpired() {
        return "e".equalsIgnoreCase(proStatus);
    }

    public String getProExpireDate() {
        return proExpireDate;
    }


    public String getAvatar() {
        return avatar;
    }

    private void setSession(Session session) {
        this.session = session;
    }

    /**
     * Copies every profile field from the user and leaves the share flag, id and session alone.
     * guideStateValue is derived: an enabled personal service gives GUIDE_NO_NEED, a disabled one
     * gives GUIDE_NEED.
     */
    private void setUserInfo(User user) {
        if (user == null) {
            return;
        }

        this.userId = user.userId;
        this.userName = user.name;
        this.playedNum = user.playedNum;
        this.likedNum = user.likedNum;
        this.albumCollectedCount = user.albumCollectedCount;
        this.programmeCollectedNum = user.programmeCollectedNum;
        this.favArtistCount = user.favArtistCount;
        this.shareCount = user.shareCount;
        this.channelCollectedNum = user.channelCollectedNum;
        this.proStatus = user.proStatus;
        this.proExpireDate = user.proExpireDate;
        this.avatar = user.icon;
        this.guideStateValue = user.isPersonalServiceEnabled ? GUIDE_NO_NEED : GUIDE_NEED;
    }

    /**
     * Builds a fresh User from the cached fields, the reverse of setUserInfo.
     * isPersonalServiceEnabled is true only for GUIDE_NO_NEED, so GUIDE_NO_VALUE and GUIDE_NEED
     * both map to false.
     */
    public User getUserInfo() {
        User user = new User();
        user.userId = userId;
        user.name = userName;
        user.playedNum = playedNum;
        user.likedNum = likedNum;
        user.albumCollectedCount = albumCollectedCount;
        user.programmeCollectedNum = programmeCollectedNum;
        user.favArtistCount = favArtistCount;
        user.shareCount = shareCount;
        user.channelCollectedNum = channelCollectedNum;
        user.proStatus = proStatus;
        user.proExpireDate = proExpireDate;
        user.icon = avatar;
        user.isPersonalServiceEnabled = guideStateValue == GUIDE_NO_NEED;

        return user;
    }

    /**
     * Writes the session first, then every cached field including the share flag and guide state,
     * with commit so the write finishes before returning.
     */
    private void save() {
        if (session != null) {
            session.save(context);
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_ID, id);
        editor.putString(KEY_USER_ID, userId);
        editor.putString(KEY_USER_NAME, userName);
        editor.putInt(KEY_PLAYED_NUM, playedNum);
        editor.putInt(KEY_LIKE_NUM, likedNum);
        editor.putInt(KEY_ALBUM_COLLECTED_COUNT, albumCollectedCount);
        editor.putInt(KEY_PROGRAMME_COLLECTED_NUM, programmeCollectedNum);
        editor.putInt(KEY_FAV_ARTIST_COUNT, favArtistCount);
        editor.putInt(KEY_SHARE_COUNT, shareCount);
        editor.putInt(KEY_CHANNEL_COLLECTED_NUM, channelCollectedNum);
        editor.putString(KEY_PRO_STATUS, proStatus);
        editor.putString(KEY_PRO_EXPIRE_DATE, proExpireDate);
        editor.putString(KEY_USER_AVATAR, avatar);
        editor.putBoolean(KEY_CAN_SHARE_TO_DOUBAN, canShareToDouban);
        editor.putInt(KEY_IS_PERSONAL_SERVICE_ENABLED, guideStateValue);
        editor.commit();
    }

    /**
     * Writes the same keys as save but not the session. apply returns before the disk write ends,
     * and the bus event is posted right after the write is queued.
     */
    private void saveUserAsync() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_ID, id);
        editor.putString(KEY_USER_ID, userId);
        editor.putString(KEY_USER_NAME, userName);
        editor.putInt(KEY_PLAYED_NUM, playedNum);
        editor.putInt(KEY_LIKE_NUM, likedNum);
        editor.putInt(KEY_ALBUM_COLLECTED_COUNT, albumCollectedCount);
        editor.putInt(KEY_PROGRAMME_COLLECTED_NUM, programmeCollectedNum);
        editor.putInt(KEY_FAV_ARTIST_COUNT, favArtistCount);
        editor.putInt(KEY_SHARE_COUNT, shareCount);
        editor.putInt(KEY_CHANNEL_COLLECTED_NUM, channelCollectedNum);
        editor.putString(KEY_PRO_STATUS, proStatus);
        editor.putString(KEY_PRO_EXPIRE_DATE, proExpireDate);
        editor.putString(KEY_USER_AVATAR, avatar);
        editor.putBoolean(KEY_CAN_SHARE_TO_DOUBAN, canShareToDouban);
        editor.putInt(KEY_IS_PERSONAL_SERVICE_ENABLED, guideStateValue);
        editor.apply();
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PLAYED_NUM_CHANGED));
    }

    /**
     * Stored data is cleared before in-memory state, both on the calling thread.
     */
    private void reset() {
        resetSharedPreference();
        resetState();
    }

    private void resetState() {
        id = INVALID_ID;
        session = null;
        userId = null;
        userName = null;
        playedNum = 0;
        likedNum = 0;
        albumCollectedCount = 0;
        programmeCollectedNum = 0;
        favArtistCount = 0;
        shareCount = 0;
        channelCollectedNum = 0;
        proStatus = null;
        proExpireDate = null;
        avatar = null;
        canShareToDouban = false;
        guideStateValue = GUIDE_NO_VALUE;
    }

    private void resetSharedPreference() {
        // Removes the stored session along with this file's keys.
        Session.clear(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(KEY_ID);
        editor.remove(KEY_USER_ID);
        editor.remove(KEY_USER_NAME);
        editor.remove(KEY_PLAYED_NUM);
        editor.remove(KEY_LIKE_NUM);
        editor.remove(KEY_ALBUM_COLLECTED_COUNT);
        editor.remove(KEY_PROGRAMME_COLLECTED_NUM);
        editor.remove(KEY_FAV_ARTIST_COUNT);
        editor.remove(KEY_SHARE_COUNT);
        editor.remove(KEY_CHANNEL_COLLECTED_NUM);
        editor.remove(KEY_PRO_STATUS);
        editor.remove(KEY_PRO_EXPIRE_DATE);
        editor.remove(KEY_USER_AVATAR);
        editor.remove(KEY_CAN_SHARE_TO_DOUBAN);
        editor.remove(KEY_IS_PERSONAL_SERVICE_ENABLED);
        editor.commit();
    }

    @Override
    public String toString() {
        return "AccountManager{" +
                "session=" + session +
                ", id=" + id +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", playedNum='" + playedNum + '\'' +
                ", likedNum='" + likedNum + '\'' +
                ", proStatus='" + proStatus + '\'' +
                ", proExpireDate='" + proExpireDate + '\'' +
                ", icon='" + avatar + '\'' +
                ", guideStateValue='" + guideStateValue + '\'' +
                ", albumCollectedCount='" + albumCollectedCount + '\'' +
                ", programmeCollectedNum='" + programmeCollectedNum + '\'' +
                ", favArtistCount='" + favArtistCount + '\'' +
                ", shareCount='" + shareCount + '\'' +
                ", channelCollectedNum='" + channelCollectedNum + '\'' +
                "}";
    }

    /**
     * call() fetches the profile from the app's API, and onSuccess receives that result.
     */
    private class UpdateUserTask extends SafeAsyncTask<User> {
        @Override
        public User call() throws Exception {
            return FMApp.getFMApp().getFmApi().getUserInfo();
        }

        @Override
        protected void onSuccess(User user) throws Exception {
            // updateUser runs first so that guideStateValue already reflects the fetched user when
            // updatePersonalMhzState reads it. A null user leaves the cached profile unchanged,
            // but the event and the downloader update still happen.
            updateUser(user);
            FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_USER_INFO_REFRESHED));
            updatePersonalMhzState();
        }
    }

    public void requestAndUpdateUserInfo() {
        new UpdateUserTask().execute();
    }

    /**
     * Does nothing when the app has no downloader. GUIDE_NO_NEED enables personal channels and
     * calls checkAndUpdate; any other state disables them.
     */
    private void updatePersonalMhzState() {
        DownloaderManagerMHz mhzDownloadManager = FMApp.getFMApp().getDownloaderManagerMHz();
        if (mhzDownloadManager != null) {
            if (guideStateValue == GUIDE_NO_NEED) {
                mhzDownloadManager.enablePersonalMhz(true);
                mhzDownloadManager.checkAndUpdate();
            } else {
                mhzDownloadManager.enablePersonalMhz(false);
            }
        }
    }

    /**
     * Returns "" when there is no session. Otherwise it returns the token as is, which may itself
     * be null or empty.
     */
    public String getToken() {
        if (session == null) return "";
        return session.accessToken;
    }

}
