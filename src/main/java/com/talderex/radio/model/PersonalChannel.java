package com.talderex.radio.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The personal channel ("0") of the signed-in user, with the user's sign-in: the answer of the
 * login call, or the user_id, expire, token and user_name that registration hands back in its
 * link. One user at a time is kept in ChannelDatabase.
 */
public class PersonalChannel extends Channel {

    public String userId;
    public String userName;
    public String token;
    /**
     * Expiry of the token, in seconds since 1970; empty or 0 means no expiry is known.
     */
    public String expire;
    public String email;

    public PersonalChannel(String userId, String userName, String token, String expire) {
        super(PERSONAL_CHANNEL, 0, userName, userName, userName);
        this.userId = userId;
        this.userName = userName;
        this.token = token;
        this.expire = expire;
    }

    /**
     * From the login call's answer.
     */
    public PersonalChannel(JSONObject response) throws JSONException {
        this(response.getString("user_id"), response.optString("user_name"),
                response.optString("token"), response.optString("expire"));
        this.email = response.optString("email");
    }

    /**
     * Stores this user as the signed-in one, replacing any other.
     */
    public void save(ChannelDatabase db) {
        SQLiteDatabase sql = db.getWritableDatabase();
        sql.beginTransaction();
        try {
            sql.delete(ChannelDatabase.TABLE_USER, null, null);
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("user_name", userName);
            values.put("token", token);
            values.put("expire", expire);
            values.put("email", email);
            sql.insert(ChannelDatabase.TABLE_USER, null, values);
            sql.setTransactionSuccessful();
        } finally {
            sql.endTransaction();
        }
    }

    /**
     * The stored user, or null when nobody signed in.
     */
    public static PersonalChannel load(ChannelDatabase db) {
        Cursor cursor = db.getReadableDatabase().query(ChannelDatabase.TABLE_USER,
                new String[]{"user_id", "user_name", "token", "expire", "email"}, null, null, null,
                null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            PersonalChannel channel = new PersonalChannel(cursor.getString(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3));
            channel.email = cursor.getString(4);
            return channel;
        } finally {
            cursor.close();
        }
    }

    /**
     * A user has signed in on this device (the personal channel exists).
     */
    public static boolean isSignedIn(ChannelDatabase db) {
        return load(db) != null;
    }

    /**
     * The signed-in user's token is there and has not expired.
     */
    public static boolean isLoggedIn(ChannelDatabase db) {
        PersonalChannel user = load(db);
        if (user == null || user.token == null || user.token.length() == 0) {
            return false;
        }
        long expire;
        try {
            expire = Long.parseLong(user.expire);
        } catch (NumberFormatException e) {
            expire = 0;
        }
        return expire <= 0 || expire * 1000 > System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "[PersonalChannel: user_id=" + userId + ", user_name=" + userName + "]";
    }
}
