/*
 * Holds the channel catalogue read from FileCache and looks up channels by id. When a user is
 * logged in, the member list under "channel_list" is used; otherwise, or if that list is missing,
 * the list under "channel_anonymity_list" is used. Both are parsed with lenient Gson. saveChannels
 * writes the list that matches the current login state and then calls init() to parse it again.
 * getChannel searches the catalogue groups first, then collected channels in memory, and then a
 * per-channel cache entry keyed by the id. The last played channel id is kept under
 * "current_channel".
 */
package com.talderex.radio.controller;

import android.content.Context;

import com.talderex.fm.model.Channels;
import com.talderex.fm.model.Channels.Channel;
import com.talderex.fm.model.Channels.Group;
import com.talderex.radio.FmApp;
import com.talderex.radio.util.StringUtils;
import com.talderex.radio.util.Utils;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;

import priberix.io.FileCache;
import priberix.log.NLog;

import org.json.JSONObject;

/**
 * 频道管理:
 */
public class ChannelManager {
    private static final String TAG = ChannelManager.class.getSimpleName();
    private Channels mChannelList;
    private Context mContext;
    private FmApp mFmApp;

    /**
     * Collected channels are appended each time one is saved or loaded from its own cache entry.
     */
    private ArrayList<Channel> mCollectChannels;

    public ChannelManager(Context context) {
        mCollectChannels = new ArrayList<Channel>();
        mContext = context;
        mFmApp = FmApp.getInstance();
        init();
    }

    public void init() {
        mChannelList = getChannels(mContext);
    }

    public Channel getChannel(int cid) {
        try {
            // A missing or empty catalogue returns null straight away, before collected channels
            // are searched.
            if (mChannelList == null || mChannelList.groups.size() == 0) {
                return null;
            }

            NLog.d(TAG, "channel_list:" + mChannelList.toString());
            for (Group group : mChannelList.groups) {
                for (Channel chl : group.chls) {
                    if (cid == chl.id) {
                        return chl;
                    }
                }
            }

            for (Channel channel : mCollectChannels) {
                if (channel.id == cid) {
                    return channel;
                }
            }

            return getCollectChannel(cid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Channels getChannels(Context context) {
        // A logged-in user whose member list is absent or unparsable falls back to the anonymous
        // list.
        if (mFmApp.isLogin() && getMemberChannels(context) != null) {
            return getMemberChannels(context);
        } else {
            return getAnonymityChannels(context);
        }
    }

    private Channels getMemberChannels(Context context) {
        String members = FileCache.getString(context , "channel_list");
        return transitionToChannel(members);
    }

    private Channels getAnonymityChannels(Context context) {
        String anonymities = FileCache.getString(context , "channel_anonymity_list");
        return transitionToChannel(anonymities);
    }

    private Channels transitionToChannel(String anonymities) {
        Channels anonymityChannels = null;
        // A null or empty string gives null, and malformed JSON is printed and also gives null.
        if (Utils.isNotEmpty(anonymities)) {
            JsonReader jsonReader = new JsonReader(new StringReader(anonymities));
            jsonReader.setLenient( true );
            try {
                anonymityChannels = mFmApp.getDoubanApi().getGson().fromJson(jsonReader, Channels.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JsonIOException e) {
                e.printStackTrace();
            }
        }
        return anonymityChannels;
    }

    public void saveChannels(String json){
        // Null or empty JSON is ignored. The target key depends on the login state at the moment
        // of saving.
        if (json != null && !json.equals("")) {
            if (mFmApp.isLogin()) {
                saveMemberChannels(json);
            } else {
                saveAnonymityChannels(json);
            }
        }
    }

    public Channel getCollectChannel(int cid) {
        Channel channel = null;
        // The cache key is the decimal text of the id, so channel 42 is read from "42", the same
        // key saveCollectChannel writes.
        JSONObject jsonObject = FileCache.get(mContext, String.valueOf(cid));
        if (jsonObject != null) {
            String collectString = jsonObject.toString();
            if (StringUtils.isNotEmpty(collectString)) {
                JsonReader jsonReader = new JsonReader(new StringReader(collectString));
                jsonReader.setLenient( true );
                channel = mFmApp.getDoubanApi().getGson().fromJson(jsonReader, Channel.class);
                // Adding the channel to the list lets the next getChannel for this id find it in
                // memory without reading the cache.
                mCollectChannels.add(channel);
            }
        }
        return channel;
    }

    public void saveCollectChannel(Channel chls) {
        if (chls != null) {
            mCollectChannels.add(chls);
            FileCache.set(mContext , String.valueOf(chls.id), chls.jsonString());
        }
    }

    private void saveMemberChannels(String jsonString) {
        FileCache.set(mContext , "channel_list", jsonString);
        // init() picks the list by the current login state, so the catalogue in memory reflects
        // the JSON just saved.
        init();
    }

    private void saveAnonymityChannels(String jsonString) {
        FileCache.set(mContext , "channel_anonymity_list", jsonString);
        init();
    }

    public Channels.Channel getLastChannel() {
        String lastChannelID = FileCache.getString(mContext , "current_channel");
        Channel lastChannel = null;

        // With no stored id, null is returned without a fallback.
        if ((lastChannelID != null && !lastChannelID.trim().equals(""))) {
            try {
                // A non-numeric stored id, such as "abc", is printed and leaves lastChannel null,
                // so the id-0 lookup below is tried.
                lastChannel = getChannel(Integer.valueOf(lastChannelID));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (lastChannel == null) {
                lastChannel = getChannel(0);
            }
        }
        return lastChannel;
    }

    public void saveLastChannel(int channelID){
        FileCache.set(mContext , "current_channel", String.valueOf(channelID));
        // Reads the value back only to log what was stored.
        NLog.d(TAG, "saveid:" + FileCache.getString(mContext , "current_channel"));
    }
}
