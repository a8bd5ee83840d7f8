/*
 * Keeps the signed-in user's session and profile in memory and mirrors them to storage. The
 * session is saved, read and cleared through Session's own save/get/clear calls, and the profile
 * fields are kept in the private SharedPreferences file "account_info". The constructor loads
 * both, so the getters work straight away. The update methods first set the fields and then write
 * them. Logout removes the stored keys before it nulls the fields. The getters return cached
 * values, and only reload() reads storage again. A user counts as logged in when the session has a
 * non-empty access token.
 */
package com.talderex.radio.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talderex.fm.model.User;
import com.talderex.model.Session;
import com.talderex.radio.util.Utils;

import priberix.log.NLog;

public class AccountManager {
    private static final String TAG = AccountManager.class.getSimpleName();

    /**
     * getId returns this when no id has been stored, and it is also the value after a reset.
     */
    public static final long INVALID_ID = -1;
    private Context context;
    private SharedPreferences sp;

    private Session session;
    private long id;
    private String userId;
    private String userName;
    private String proStatus;
    private String proExpireDate;
    private String avatar;

    private static final String SP_NAME = "account_info";

    private static final String KEY_ID = "id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PRO_STATUS = "pro_status";
    private static final String KEY_PRO_EXPIRE_DATE = "pro_expire_date";
    private static final String KEY_USER_AVATAR = "user_avatar";

    public AccountManager(Context context) {
        NLog.v(TAG, "new AccountManager()");
        this.context = context;
        this.sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Fills every cached field from storage, so isLogin and the getters answer correctly
        // without an explicit reload().
        load();
    }

    private boolean isExpired() {
        return (session != null && session.isExpired());
    }

    /**
     * Uses the cached session without reading storage again, so a change made by another
     * AccountManager instance is not seen until reload().
     */
    public boolean isLogin() {
        return isAuthorized(false);
    }


    private boolean isAuthorized(boolean reloadSession) {
        if (reloadSession) {
            loadSession();
        }
        // Session expiry is not checked here: an expired session that still has a token counts as
        // authorized.
        boolean r = (session != null && !TextUtils.isEmpty(session.accessToken));
        NLog.v(TAG, "isAuthorized =" + r + " session=" + session);
        return r;
    }

    public void updateAccountInfo(Session session, User user) {
        // Both arguments must be non-null; if either is null, nothing in memory or storage
        // changes.
        if (session != null && user != null) {
            setSession(session);
            setUserInfo(user);
            save();
        }
    }

    /**
     * With a null user, setUserInfo changes nothing, but saveUserInfo still rewrites all six
     * stored keys from the current fields.
     */
    public void updateUserInfo(User user) {
        setUserInfo(user);
        saveUserInfo();
    }

    public void updateSession(Session session) {
        setSession(session);
        saveSession();
    }

    private void setSession(Session session) {
        this.session = session;
    }

    private void updateUserInfo(String userId, String userName) {
        setUserInfo(userId, userName);
        saveUserInfo();
    }

    /**
     * This is the only public path that sets the numeric id. Pro status and avatar keep their
     * values and are written again unchanged.
     */
    public void updateUserInfo(long id, String userId, String userName) {
        setUserInfo(id, userId, userName);
        saveUserInfo();
    }

    private void setUserInfo(User user) {
        if (user != null) {
            setUserInfo(user.userId, user.name);
            setProInfo(user.proStatus, user.proExpireDate);
            // The user's icon becomes the avatar that saveUserInfo stores under KEY_USER_AVATAR.
            setAvatar(user.icon);
        }
    }

    /**
     * Leaves id, pro info and avatar untouched.
     */
    private void setUserInfo(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    private void setUserInfo(long id, String userId, String userName) {
        this.id = id;
        this.userId = userId;
        this.userName = userName;
    }

    private void setProInfo(String proStatus, String proExpireDate) {
        this.proStatus = proStatus;
        this.proExpireDate = proExpireDate;
    }

    public void updateAccountInfo(String userId, String userName, String token,
            String expire) {
        NLog.v(TAG, "updateAccountInfo() userId=" + userId + " userName=" + userName
                + " expire=" + expire);
        // userId, userName and token must all be non-empty, but expire may be empty and then gets
        // the fallback below.
        if (!Utils.isNullOrEmpty(userId) && !Utils.isNullOrEmpty(userName)
                && !Utils.isNullOrEmpty(token)) {
            // Utils.parseLong is given 0 as the fallback for userId and Integer.MAX_VALUE, widened
            // to 2147483647L, for expire.
            long uid = Utils.parseLong(userId, 0);
            long dueTime = Utils.parseLong(expire, Integer.MAX_VALUE);

            Session sn = new Session();
            sn.userId = uid;
            sn.accessToken = token;
            sn.refreshToken = null;
            sn.expiresIn = dueTime;
            // create is the current wall-clock time in milliseconds, which becomes the session's
            // starting point.
            sn.create = System.currentTimeMillis();
            setSession(sn);
            // Only userId and userName change here; id, pro info and avatar keep their earlier
            // values and are saved with them.
            setUserInfo(userId, userName);

            save();
        }
    }

    private void save() {
        NLog.v(TAG, "save()");
        // The session is written first and only when it is non-null; the profile is always
        // written.
        saveSession();
        saveUserInfo();
    }

    private void saveSession() {
        NLog.v(TAG, "save() "+ session);
        if (session != null) {
            session.save(context);
        }
    }

    private void saveUserInfo() {
        NLog.v(TAG, "saveUserInfo() id=" + id + " userId=" + userId + " userName=" + userName
                + " proStatus=" + proStatus + " proExpireDate=" + proExpireDate + "icon=" + avatar);

        // commit() writes synchronously. Under SharedPreferences rules, putting a null string
        // removes that key, so a later load reads it back as null.
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_ID, id);
        editor.putString(KEY_USER_ID, userId);
        editor.putString(KEY_USER_NAME, userName);
        editor.putString(KEY_PRO_STATUS, proStatus);
        editor.putString(KEY_PRO_EXPIRE_DATE, proExpireDate);
        editor.putString(KEY_USER_AVATAR, avatar);
        editor.commit();
    }

    public void reload() {
        load();
    }

    private void load() {
        NLog.v(TAG, "load()");
        loadSession();
        loadUserInfo();
    }

    private void loadSession() {
        session = Session.get(context);
        NLog.v(TAG, "loadSession() "+ session);
    }

    private void loadUserInfo() {
        // A missing key comes back as INVALID_ID for the id and null for each string.
        id = sp.getLong(KEY_ID, INVALID_ID);
        userId = sp.getString(KEY_USER_ID, null);
        userName = sp.getString(KEY_USER_NAME, null);
        proStatus = sp.getString(KEY_PRO_STATUS, null);
        proExpireDate = sp.getString(KEY_PRO_EXPIRE_DATE, null);
        avatar = sp.getString(KEY_USER_AVATAR, null);
        NLog.v(TAG, "loadUserInfo() id=" + id + " userId=" + userId + " userName=" + userName
                + " proStatus=" + proStatus + " proExpireDate=" + proExpireDate + " avatar:" + avatar);
    }

    private void resetState() {
        // These are the same defaults loadUserInfo uses, so memory now matches what a fresh load
        // of the cleared storage would give.
        id = AccountManager.INVALID_ID;
        session = null;
        userId = null;
        userName = null;
        proStatus = null;
        proExpireDate = null;
        avatar = null;
        NLog.v(TAG, "reset account state");
    }

    private void resetSp() {
        Session.clear(context);

        SharedPreferences.Editor editor = sp.edit();
        editor.remove(KEY_ID);
        editor.remove(KEY_USER_ID);
        editor.remove(KEY_USER_NAME);
        editor.remove(KEY_PRO_STATUS);
        editor.remove(KEY_PRO_EXPIRE_DATE);
        editor.remove(KEY_USER_AVATAR);
        editor.commit();
        NLog.v(TAG, "reset account shared preferences");
    }

    private void reset() {
        NLog.v(TAG, "reset");
        // Storage is cleared before memory.
        resetSp();
        resetState();
    }

    public void logout() {
        NLog.v(TAG, "logout");
        reset();
    }

    private Session getSession(boolean reload) {
        // When reload is true, the session is read again from storage before it is returned; the
        // public getter passes false.
        if (reload) {
            loadSession();
        }
        return session;
    }

    private long getId(boolean reload) {
        if (reload) {
            // When reload is true, all six profile fields are read again, not only the one
            // returned.
            loadUserInfo();
        }
        return id;
    }

    private String getUserId(boolean reload) {
        if (reload) {
            loadUserInfo();
        }
        return userId;
    }

    private String getUserName(boolean reload) {
        if (reload) {
            loadUserInfo();
        }
        return userName;
    }

    private String getProStatus(boolean reload) {
        if (reload) {
            loadUserInfo();
        }
        return proStatus;
    }

    private String getProExpireDate(boolean reload) {
        if (reload) {
            loadUserInfo();
        }
        return proExpireDate;
    }

    public Session getSession() {
        return getSession(false);
    }

    public long getId() {
        return getId(false);
    }

    public String getUserId() {
        return getUserId(false);
    }

    public String getUserName() {
        return getUserName(false);
    }

    public String getProStatus() {
        return getProStatus(false);
    }

    public boolean isPro() {
        // Compares the cached pro status with "s", ignoring case; a null status gives false.
        return "s".equalsIgnoreCase(getProStatus());
    }

    public String getProExpireDate() {
        return getProExpireDate(false);
    }

    public String getAvatar() {
        // The avatar has no reload variant; it changes only through setUserInfo(User), load or
        // reset.
        return avatar;
    }

    private void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AccountManager{");
        sb.append("session=").append(session);
        sb.append(", id=").append(id);
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", userName='").append(userName).append('\'');
        sb.append(", proStatus='").append(proStatus).append('\'');
        sb.append(", proExpireDate='").append(proExpireDate).append('\'');
        // The avatar field is printed under the label icon.
        sb.append(", icon='").append(avatar).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
