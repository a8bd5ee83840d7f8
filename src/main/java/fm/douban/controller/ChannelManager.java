/*
 * Keeps the channel list in a local SQLite table named channel and answers lookups from it, while
 * the Api refreshes the list over the network and shared preferences remember the chosen channel.
 * The constructor takes the database, the Api and the preferences from the app's RadioManager. Ids
 * "0" and "-3" are handled as private channels: getPublicChannels excludes them, and
 * getLastChannel refuses them when the user is not logged in. The default channel is the single
 * row with seq_id 1, and getLastChannel always returns a channel because it ends on a hardcoded
 * fallback.
 */
package fm.douban.controller;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.loopj.android.http.AsyncHttpResponseHandler;

import fm.douban.FmApp;
import fm.douban.api.Api;
import com.talderex.radio.model.Channel;
import com.talderex.radio.model.FMSharedPreferences;
import fm.douban.model.RadioDB;
import fm.douban.model.Token;
import com.talderex.radio.util.DBLog;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelManager {

    private static final String TAG = "ChannelController";
    private Context context;
    private RadioManager rm;
    private RadioDB radioDB;
    private Api api;
    private FMSharedPreferences fmsp;

    public ChannelManager(Context context) {
        this.context = context;
        rm = FmApp.getRadioManager(this.context);
        radioDB = rm.getDB();
        api = rm.getApi();
        fmsp = rm.getSharedPreferences();
    }

    // check the channelId is a valid channel id
    public boolean isValidChannelId(String channelId) {
        SQLiteDatabase db = radioDB.getDB(true);
        Cursor cursor = null;
        try {
            String[] existedCID = { channelId };
            // The id is bound as a parameter rather than concatenated into the SQL.
            cursor = db.rawQuery("select 1 from channel where id=?",
                    existedCID);
            // Only exactly one matching row counts as valid; no row, duplicate rows or an SQLite
            // error all give false.
            if (cursor.getCount() == 1) {
                return true;
            } else {
                return false;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public Channel getChannel(String channelId) {
        Channel c = null;
        // A null id returns the default channel, which can itself be null.
        if (channelId == null) {
            c = getDefaultChannel();
        } else {
            SQLiteDatabase db = radioDB.getDB(true);
            Cursor cursor = null;
            try {
                String[] existedCID = new String[] { channelId };
                // The concatenated string is only logged; the query below binds the id.
                DBLog.d(TAG, "select seq_id, name, name_en, abbr_en from channel where id="
                                + existedCID[0]);

                cursor = db.rawQuery(
                        "select seq_id, name, name_en, abbr_en from channel where id=?",
                        existedCID);
                // Any result other than exactly one row leaves c null, and so does an SQLite
                // error.
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    c = new Channel(channelId, cursor.getInt(0),
                            cursor.getString(1), cursor.getString(2),
                            cursor.getString(3));
                }
            } catch (SQLiteException e) {
                return c;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return c;
    }

    public Channel[] getPrivateChannels() {
        // Always two entries in this order; either one is null when its row is absent.
        return new Channel[] { getChannel("-3"), getChannel("0") };
    }

    public Channel[] getPublicChannels() {
        Channel[] privateChannels = null;
        SQLiteDatabase db = radioDB.getDB(true);
        Cursor cursor = null;

        try {
            String[] nameFields = new String[] { "0", "-3" };
            // Excludes both private ids and orders the rows by ascending seq_id.
            cursor = db.rawQuery("select id, seq_id, name, name_en, abbr_en from channel where id!=? and id!=? order by seq_id", nameFields);
            int count = cursor.getCount();

            // No rows or an SQLite error gives null rather than an empty array, so callers must
            // check for null.
            if (count > 0) {
                privateChannels = new Channel[count];
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    // The id column is read as an int and then turned back into a string.
                    privateChannels[i] = new Channel(Integer.toString(cursor.getInt(0)),
                            cursor.getInt(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4));
                    cursor.moveToNext();
                }
            }
        } catch (SQLiteException e) {
            return privateChannels;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return privateChannels;        
    }

    public void save(Channel c) {
        SQLiteDatabase db = radioDB.getDB(false);
        // SQLite errors are silently dropped, but a null channel still throws NullPointerException
        // because only SQLiteException is caught.
        try {
            Object[] bindArgs = new Object[] { c.channel_id, c.seq_id, c.name,
                    c.name_en, c.abbr_en };
            // REPLACE removes any row that conflicts on a unique key before it inserts the new
            // one.
            db.execSQL("REPLACE INTO channel(id,seq_id,name,name_en,abbr_en) values(?,?,?,?,?)",
                            bindArgs);
        } catch (SQLiteException e) {
        }
    }

    public void checkChannels(AsyncHttpResponseHandler handler)
            throws Exception {

        // With no handler given, a default one passes the response to saveChannels on success; a
        // caller's own handler must save the response itself, or the table is left unchanged.
        if (handler == null) {
            handler = new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    DBLog.d(TAG, "check channel");
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(String response) {
                    saveChannels(response);
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    super.onFailure(e, response);
                }
            };
        }
        // The request runs asynchronously, so the table has not been updated yet when this method
        // returns.
        api.getChannels(handler);
    }

    public void saveChannels(String response) {
        DBLog.d(TAG, "check channels:" + response);
        try {
            // The whole body is parsed before anything is deleted, so a malformed top-level
            // response leaves the table untouched.
            JSONArray channels = (JSONArray) new JSONObject(response).get("channels");
            // Deletes every row with seq_id above 0 and keeps the rows at 0 or below; the steps do
            // not run in one transaction, so a bad entry midway leaves only the channels inserted
            // before it.
            removeExtraChannels("0");
            for (int i = 0; i < channels.length(); i++) {
                Channel c = new Channel(channels.getJSONObject(i));
                radioDB.getDB(false).execSQL(
                        "REPLACE INTO channel(id,seq_id,name,name_en,abbr_en) values(?,?,?,?,?)",
                        new Object[] { c.channel_id, c.seq_id, c.name, c.name_en, c.abbr_en });
            }
            // Day of the year, 1 to 366, stored only after every channel is written; any exception
            // skips it.
            int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            fmsp.putInt("channel_last_check", day);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Channel getLastChannel() {
        Channel channel = null;
        String channel_id = fmsp.getString("last_channel", "");
        if (channel_id.equals("")) {
            channel = getDefaultChannel();
        } else {
            // Private ids fall back to the default channel for users who are not logged in.
            if ( (channel_id.equalsIgnoreCase("0") || channel_id.equalsIgnoreCase("-3"))
                    && !Token.isLogin(rm))
                channel = getDefaultChannel();
            else
                channel = getChannel(channel_id);
        }
        // Covers an empty table or a stored id that no longer has a row.
        if (channel == null) {
            channel = new Channel("1", 0, "华语", "Chinese", "CH");
        }
        return channel;
    }

    public Channel getDefaultChannel() {
        Channel ret = null;
        SQLiteDatabase db = radioDB.getDB(true);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    "select id, name, name_en, abbr_en from channel where seq_id=1",
                    null);
            // If two rows have seq_id 1 the count is not 1, and null is returned.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                ret = new Channel(cursor.getString(0), 1, cursor.getString(1),
                        cursor.getString(2), cursor.getString(3));
            }
        } catch (SQLiteException e) {
            return ret;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ret;
    }

    public void saveLastChannelId(String channel_id) {
        fmsp.putString("last_channel", channel_id);
    }

    public void removeExtraChannels(String channelSeqId) {
        SQLiteDatabase db = radioDB.getDB();
        String[] args = { channelSeqId };
        // Removes the rows whose seq_id is greater than the argument; "0" removes every positive
        // seq_id.
        db.delete("channel", "seq_id > ?", args);
    }

    public void removeAllChannels() {
        SQLiteDatabase db = radioDB.getDB();
        // A null where clause deletes every row.
        db.delete("channel", null, null);
    }
}
