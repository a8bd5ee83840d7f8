/*
 * SQLite store for the first player's channel list, signed-in user and sign-in addresses, one
 * table each. Channel and PersonalChannel, in the same package, read and write the channel and
 * user tables through saveChannels, queryChannels, countChannels and the package-visible table
 * names. The e-mail table is used only by saveEmail and getEmails. The channel list is always
 * replaced as a whole inside one transaction, so a failed write leaves the previous list in place.
 */
package com.talderex.radio.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The first player's store: the channel list as last fetched, the signed-in user of the
 * personal channel, and the e-mail addresses used to sign in (for the login field's
 * suggestions).
 */
public class ChannelDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "channels.db";
    private static final int DB_VERSION = 1;

    static final String TABLE_CHANNEL = "channel";
    static final String TABLE_USER = "user";
    private static final String TABLE_EMAIL = "email";

    public ChannelDatabase(Context context) {
        // The helper keeps the application context rather than the caller's, so it holds no
        // reference to a shorter-lived context such as an activity.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // channel_id is the key, so with CONFLICT_REPLACE in saveChannels a channel id that
        // appears twice in one list keeps only its last row.
        db.execSQL("CREATE TABLE " + TABLE_CHANNEL + " (channel_id TEXT PRIMARY KEY, seq_id INTEGER,"
                + " name TEXT, name_en TEXT, abbr_en TEXT)");
        // PersonalChannel.save deletes every row before inserting, so this table holds at most one
        // user.
        db.execSQL("CREATE TABLE " + TABLE_USER + " (user_id TEXT PRIMARY KEY, user_name TEXT,"
                + " token TEXT, expire TEXT, email TEXT)");
        // With email as the key, saving an address again updates its time instead of adding a
        // second row.
        db.execSQL("CREATE TABLE " + TABLE_EMAIL + " (email TEXT PRIMARY KEY, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Remembers an address used to sign in; the latest comes first in getEmails().
     */
    public void saveEmail(String email) {
        if (email == null || email.length() == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("email", email);
        values.put("time", System.currentTimeMillis());
        // Replacing on conflict gives an existing address a fresh time. For example, if b was
        // saved after a, saving a again puts a first in getEmails.
        getWritableDatabase().insertWithOnConflict(TABLE_EMAIL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The remembered addresses, latest first; null when there are none.
     */
    public String[] getEmails() {
        Cursor cursor = getReadableDatabase().query(TABLE_EMAIL, new String[]{"email"}, null, null,
                null, null, "time DESC");
        try {
            // An empty table yields null rather than an empty array, so callers must check for
            // null.
            if (cursor.getCount() == 0) {
                return null;
            }
            // The array is sized from the row count, and each row fills the next slot in time
            // order.
            String[] emails = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                emails[i++] = cursor.getString(0);
            }
            return emails;
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces the stored channel list.
     */
    void saveChannels(List<Channel> channels) {
        SQLiteDatabase db = getWritableDatabase();
        // If any delete or insert throws, endTransaction runs without setTransactionSuccessful and
        // rolls everything back, so the old list stays. Channel.fetch never passes an empty list
        // here.
        db.beginTransaction();
        try {
            db.delete(TABLE_CHANNEL, null, null);
            for (Channel c : channels) {
                ContentValues values = new ContentValues();
                values.put("channel_id", c.id);
                values.put("seq_id", c.seqId);
                values.put("name", c.name);
                values.put("name_en", c.englishName);
                values.put("abbr_en", c.altName);
                db.insertWithOnConflict(TABLE_CHANNEL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The stored channels in their list order; with an id, only that channel.
     */
    List<Channel> queryChannels(String id) {
        List<Channel> result = new ArrayList<Channel>();
        // A null id means no where clause, so every row is returned. Otherwise the id is bound to
        // the ? placeholder. Rows come sorted by seq_id, so Channel.loadCurrent's last fallback
        // picks the lowest seq_id.
        Cursor cursor = getReadableDatabase().query(TABLE_CHANNEL,
                new String[]{"channel_id", "seq_id", "name", "name_en", "abbr_en"},
                id == null ? null : "channel_id = ?", id == null ? null : new String[]{id},
                null, null, "seq_id ASC");
        try {
            while (cursor.moveToNext()) {
                // The Channel constructor derives isPublic from the id. Channel.fetch never stores
                // "0", so channels read here are public.
                result.add(new Channel(cursor.getString(0), cursor.getInt(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    int countChannels() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_CHANNEL, null);
        try {
            // COUNT(*) always yields one row; the 0 covers a cursor that cannot move to it.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
