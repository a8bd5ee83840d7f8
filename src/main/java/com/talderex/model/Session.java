/*
 * Keeps login tokens for several users in one private SharedPreferences file. Each user's values
 * sit under keys prefixed with the user id, built by getCurrentKey. A comma-separated id list
 * under "douban_user_ids" indexes the users, and "douban_current_user_id" selects the active one.
 * save writes a session and registers its id, get and getSessions rebuild sessions from those
 * keys, and delete and clear remove them. upgradeFromOld acts only while the stored "version" is
 * below 1, so it must run before the first save, because save stamps version 1.
 */
package com.talderex.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.Set;

public class Session extends JData implements Parcelable {

    @Expose
    @SerializedName("douban_user_id")
    public long userId;

    @Expose
    @SerializedName("access_token")
    public String accessToken;

    @Expose
    @SerializedName("refresh_token")
    public String refreshToken;

    /**
     * Lifetime in seconds, as isExpired multiplies it by 1000 before adding it to create.
     */
    @Expose
    @SerializedName("expires_in")
    public long expiresIn;

    /**
     * Epoch milliseconds at which the session started; isExpired measures the lifetime from here.
     */
    @Expose
    public long create;

    /**
     * save stores this under "version", and upgradeFromOld skips migration once the stored value
     * is 1 or more.
     */
    private static final int VERSION = 1;

    /**
     * Stamps the current time; if Gson builds the object through this constructor and the JSON has
     * no create key, this timestamp stays.
     */
    public Session() {
        create = System.currentTimeMillis();
    }

    /**
     * Returns null when the id list key is absent, but an empty set when the key exists with no
     * ids, e.g. "" after the last id is removed. Blank pieces from stray commas are skipped.
     * Unlike get, sessions with an empty access token are included. Missing per-user keys default
     * to "" and 0.
     */
    public static Set<Session> getSessions(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("douban_session", Context.MODE_PRIVATE);
        String ids_t = sharedPreferences.getString("douban_user_ids", null);
        Set<Session> result = null;
        if (ids_t != null) {
            result = new HashSet<Session>();
            String[] ids = ids_t.split(",");
            for (String id : ids) {
                if (id.trim().equals("")) {
                    continue;
                }
                long userid = Long.parseLong(id);
                result.add(new Session(userid,
                        sharedPreferences.getString(getCurrentKey(userid, "access_token"), ""),
                        sharedPreferences.getString(getCurrentKey(userid, "refresh_token"), ""),
                        sharedPreferences.getLong(getCurrentKey(userid, "expires_in"), 0L),
                        sharedPreferences.getLong(getCurrentKey(userid, "create"), 0L)));
            }
        }
        return result;
    }

    /**
     * Yields null when no current id is stored (the 0 default) or when the lookup by id rejects
     * the user.
     */
    public static Session get(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("douban_session", Context.MODE_PRIVATE);
        long userId = sharedPreferences.getLong("douban_current_user_id", 0L);
        if (userId > 0) {
            return get(context, userId);
        }
        return null;
    }

    /**
     * Returns a session only if the id is in the id list and its stored access token is non-empty;
     * a missing token defaults to "" and so gives null. A null userId throws NullPointerException
     * when it is unboxed for isUserIdExists.
     */
    public static Session get(Context context, Long userId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("douban_session", Context.MODE_PRIVATE);
        if (isUserIdExists(context, userId)) {
            Session session = new Session(userId, sharedPreferences.getString(getCurrentKey(userId, "access_token"), ""),
                    sharedPreferences.getString(getCurrentKey(userId, "refresh_token"), ""),
                    sharedPreferences.getLong(getCurrentKey(userId, "expires_in"), 0L),
                    sharedPreferences.getLong(getCurrentKey(userId, "create"), 0L));
            if (!session.accessToken.equals("")) {
                return session;
            }
        }
        return null;
    }

    /**
     * Unlike getSessions, this always returns a non-null set, which is empty when the list key is
     * absent.
     */
    public static Set<Long> getUserIds(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("douban_session", Context.MODE_PRIVATE);
        String ids_t = sharedPreferences.getString("douban_user_ids", null);
        Set<Long> result = new HashSet<Long>();
        if (ids_t != null) {
            String[] ids = ids_t.split(",");
            for (String id : ids) {
                if (id.trim().equals("")) {
                    continue;
                }
                result.add(Long.parseLong(id));
            }
        }
        return result;
    }

    private static boolean isUserIdExists(Context context, long userId) {
        Set<Long> userIds = getUserIds(context);
        return userIds.contains(userId);
    }

    /**
     * Rewrites the list with a comma after every remaining id, e.g. {5, 7} becomes "5,7," in
     * HashSet order; the trailing comma is harmless because readers skip blank pieces. It commits
     * through its own editor at once, separately from any editor the caller holds.
     */
    private static Set<Long> deleteUserid(Context context, long userId) {
        Set<Long> userIds = getUserIds(context);
        userIds.remove(userId);
        StringBuilder ids_t = new StringBuilder();
        for (Long id : userIds) {
            ids_t.append(id).append(",");
        }
        String temp = ids_t.toString();
        SharedPreferences.Editor editor = context.getSharedPreferences("douban_session", Context.MODE_PRIVATE).edit();
        editor.putString("douban_user_ids", temp);
        editor.commit();
        return userIds;
    }
    
    /**
     * Wipes every key in the file: all users, the current id and "version". Afterwards
     * upgradeFromOld sees version 0 but no old user id, so it does nothing.
     */
    public static void clear(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("douban_session", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
    }

    /**
     * All writes go through one editor committed at the end. The id is appended only if it is not
     * already listed, e.g. list "5" plus user 7 gives "5,7", while saving 5 again leaves "5". The
     * current pointer moves only when current is true.
     */
    public void save(Context context, boolean current) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("douban_session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getCurrentKey(userId, "access_token"), accessToken);
        editor.putString(getCurrentKey(userId, "refresh_token"), refreshToken);
        editor.putLong(getCurrentKey(userId, "expires_in"), expiresIn);
        editor.putLong(getCurrentKey(userId, "create"), create);
        editor.putInt("version", VERSION);
        String ids_t = sharedPreferences.getString("douban_user_ids", "");
        boolean exists = false;
        if (!ids_t.equals("")) {
            for (String id_t : ids_t.split(",")) {
                // The ids are digit strings, so ignoring case compares the same way equals would.
                if (id_t.equalsIgnoreCase(String.valueOf(userId))) {
                    exists = true;
                    break;
                }
            }
        }
        if (!exists) {
            ids_t = ids_t.equals("") ? String.valueOf(userId) : ids_t + "," + userId;
            editor.putString("douban_user_ids", ids_t);
        }
        if(current)
        editor.putLong("douban_current_user_id", userId);
        editor.commit();
    }
    public void save(Context context) {
        save(context, true);
    }

    /**
     * The id list change is committed inside deleteUserid before this editor commits the key
     * removals, so the two updates reach storage separately.
     */
    public void delete(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("douban_session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(getCurrentKey(userId, "access_token"));
        editor.remove(getCurrentKey(userId, "refresh_token"));
        editor.remove(getCurrentKey(userId, "expires_in"));
        editor.remove(getCurrentKey(userId, "create"));
        // Clears the pointer only when it names this user, so another user's selection survives.
        if(sharedPreferences.getLong("douban_current_user_id", 0L) == userId){
            editor.remove("douban_current_user_id");
        }
        deleteUserid(context, userId);
        editor.commit();
    }

    /**
     * Example: with create 1,000,000 ms and expiresIn 3600, expiry falls at 4,600,000 ms. A
     * session rebuilt from missing keys has create and expiresIn both 0, so it always reads as
     * expired.
     */
    public boolean isExpired() {
        // The lifetime in seconds is converted to milliseconds and compared with the current time.
        return (create + expiresIn * 1000L) < System.currentTimeMillis();
    }

    /**
     * Used by the readers so a rebuilt session keeps its stored create time instead of the current
     * time.
     */
    private Session(long userId, String accessToken, String refreshToken, long expires_in, long create) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expires_in;
        this.create = create;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Session{");
        sb.append("userId=").append(userId);
        sb.append(", accessToken='").append(accessToken).append('\'');
        sb.append(", refreshToken='").append(refreshToken).append('\'');
        sb.append(", expiresIn=").append(expiresIn);
        sb.append(", create=").append(create);
        sb.append('}');
        return sb.toString();
    }

    /**
     * The read order userId, accessToken, refreshToken, expiresIn, create must match
     * writeToParcel.
     */
    public Session(Parcel source) {
        userId = source.readLong();
        accessToken = source.readString();
        refreshToken = source.readString();
        expiresIn = source.readLong();
        create = source.readLong();
    }

    /**
     * For example, user 42 and "access_token" give "42_access_token".
     */
    private static String getCurrentKey(long userId, String key) {
        return String.format("%d_%s", userId, key);
    }

    /**
     * Throws IllegalArgumentException for an id that is not in the list. It moves only the pointer
     * and does not check that the user has a token.
     */
    public static void setCurrentUser(Context context, long userId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("douban_session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Set<Long> ids = getUserIds(context);
        if (!ids.contains(userId)) {
            throw new IllegalArgumentException("it's not contain use " + userId);
        }
        editor.putLong("douban_current_user_id", userId);
        editor.commit();
    }

    /**
     * Removes the same keys as delete, but here the token removals are committed before the id
     * list is rewritten.
     */
    public static void clear(Context context, long userId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("douban_session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(sharedPreferences.getLong("douban_current_user_id", 0L) == userId){
            editor.remove("douban_current_user_id");
        }
        editor.remove(getCurrentKey(userId, "access_token"));
        editor.remove(getCurrentKey(userId, "refresh_token"));
        editor.remove(getCurrentKey(userId, "expires_in"));
        editor.remove(getCurrentKey(userId, "create"));
        editor.commit();
        deleteUserid(context, userId);
    }

    /**
     * Moves a single-user layout with unprefixed keys to the per-user layout in one commit: it
     * copies the values under prefixed keys, makes the id current and removes the old keys. It
     * never writes "version", so later calls repeat the check, but they find no old user id and
     * change nothing.
     */
    public static void upgradeFromOld(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("douban_session", Context.MODE_PRIVATE);
        int version = sharedPreferences.getInt("version", 0);
        if (version < 1) {
            long userId = sharedPreferences.getLong("douban_user_id", 0L);
            if (userId > 0) {
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // Sets the list to just this id, replacing any existing list rather than appending
                // to it.
                editor.putString("douban_user_ids", String.valueOf(userId));

                editor.putString(getCurrentKey(userId, "access_token"),
                        sharedPreferences.getString("access_token", ""));
                editor.putString(getCurrentKey(userId, "refresh_token"),
                        sharedPreferences.getString("refresh_token", ""));
                editor.putLong(getCurrentKey(userId, "expires_in"),
                        sharedPreferences.getLong("expires_in", 0L));
                editor.putLong(getCurrentKey(userId, "create"),
                        sharedPreferences.getLong("create", 0L));
                editor.putLong("douban_current_user_id", userId);

                editor.remove("douban_user_id");
                editor.remove("access_token");
                editor.remove("refresh_token");
                editor.remove("expires_in");
                editor.remove("create");
                editor.commit();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(accessToken);
        dest.writeString(refreshToken);
        dest.writeLong(expiresIn);
        dest.writeLong(create);
    }

    public static final Creator<Session> CREATOR = new Creator<Session>() {
        public Session createFromParcel(Parcel source) {
            return new Session(source);
        }

        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    public static boolean DEBUG = false;


}
