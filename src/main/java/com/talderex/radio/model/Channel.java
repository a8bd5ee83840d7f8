package com.talderex.radio.model;

import android.content.SharedPreferences;

import com.talderex.lib.net.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A channel of the first player: fetched from the channel list call, kept in ChannelDatabase.
 * Channel "0" is the signed-in user's personal channel (PersonalChannel); the others are public.
 * The current channel's id is kept in the player's preferences.
 */
public class Channel {

    public static final String PERSONAL_CHANNEL = "0";
    public static final String DEFAULT_CHANNEL = "1";
    static final String CHANNEL_PATH = "/j/app/radio/channels";
    static final String KEY_CURRENT = "last_channel";

    public String id;
    public int seqId;
    public String name;
    public String englishName;
    /**
     * The short English name, shown by the channel switcher in English.
     */
    public String altName;
    public boolean isPublic;

    public Channel(String id, int seqId, String name, String englishName, String altName) {
        this.id = id;
        this.seqId = seqId;
        this.name = name;
        this.englishName = englishName;
        this.altName = altName;
        this.isPublic = !PERSONAL_CHANNEL.equals(id);
    }

    /**
     * Fetches the channel list and replaces the stored one with its public channels.
     */
    public static void fetch(ApiClient client, ChannelDatabase db) throws IOException, JSONException {
        JSONObject response = client.get(CHANNEL_PATH);
        JSONArray array = response.getJSONArray("channels");
        List<Channel> channels = new ArrayList<Channel>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            String id = o.optString("channel_id");
            if (id.length() == 0 || PERSONAL_CHANNEL.equals(id)) {
                continue;
            }
            channels.add(new Channel(id, o.optInt("seq_id"), o.optString("name"),
                    o.optString("name_en"), o.optString("abbr_en")));
        }
        if (channels.isEmpty()) {
            throw new JSONException("no channels in the answer");
        }
        db.saveChannels(channels);
    }

    /**
     * The stored public channels in list order.
     */
    public static Channel[] loadAll(ChannelDatabase db) {
        List<Channel> channels = db.queryChannels(null);
        return channels.toArray(new Channel[channels.size()]);
    }

    /**
     * The channel with this id: the personal channel for "0" (null when nobody signed in), a
     * stored channel, or null.
     */
    public static Channel find(ChannelDatabase db, String id) {
        if (id == null) {
            return null;
        }
        if (PERSONAL_CHANNEL.equals(id)) {
            return PersonalChannel.load(db);
        }
        List<Channel> found = db.queryChannels(id);
        return found.isEmpty() ? null : found.get(0);
    }

    public static void saveCurrent(SharedPreferences prefs, String id) {
        prefs.edit().putString(KEY_CURRENT, id).apply();
    }

    /**
     * The channel saved as current; the default channel, or else the first stored one, when that
     * one is gone.
     */
    public static Channel loadCurrent(ChannelDatabase db, SharedPreferences prefs) {
        Channel channel = find(db, prefs.getString(KEY_CURRENT, DEFAULT_CHANNEL));
        if (channel == null) {
            channel = find(db, DEFAULT_CHANNEL);
        }
        if (channel == null) {
            Channel[] all = loadAll(db);
            channel = all.length > 0 ? all[0] : null;
        }
        return channel;
    }

    /**
     * True once a channel list has been fetched and stored.
     */
    public static boolean isDownloaded(ChannelDatabase db, SharedPreferences prefs) {
        return db.countChannels() > 0;
    }

    /**
     * True when the player can start at once: the channel list is stored and a current channel
     * has been chosen.
     */
    public static boolean isStored(ChannelDatabase db, SharedPreferences prefs) {
        return isDownloaded(db, prefs) && prefs.contains(KEY_CURRENT);
    }

    @Override
    public String toString() {
        return "[Channel: id=" + id + ", name=" + name + ", seq_id=" + seqId + "]";
    }
}
