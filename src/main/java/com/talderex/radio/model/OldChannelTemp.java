/*
 * Describes a channel by id, sequence number and names, plus a category derived from the sequence
 * number. It can be built from plain values, from a JSON object or from a Parcel. Sequence numbers
 * -1 and 0 give a private category and any other value gives public; isPublic tests that result.
 * Because the JSON constructor uses opt getters, a missing seq_id reads as 0 and so yields a
 * private channel.
 */
package com.talderex.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class OldChannelTemp implements Parcelable {

    public OldChannelTemp(String channelId, int seqid, String name, String nameEn,
            String abbrEn) {
        this.channel_id = channelId;
        this.seq_id = seqid;
        this.name = name;
        this.name_en = nameEn;
        this.abbr_en = abbrEn;
        // The category is computed once here, so changing seq_id later does not update it.
        this.category = generateCategory(seqid);
    }

    public boolean isPublic() {
        return category == CATEGORY_PUBLIC;
    }

    /**
     * For example, seqid 5 gives CATEGORY_PUBLIC (2), while -1 or 0 give CATEGORY_PRIVATE (1);
     * CATEGORY_DJ is never produced by this method.
     */
    private int generateCategory(int seqid) {
        int category = CATEGORY_PRIVATE;
        switch (seqid) {
            case -1:
            case 0:    // in case seq_id returns 0
                category = CATEGORY_PRIVATE;
                break;
            default:
                category = CATEGORY_PUBLIC;
        }
        return category;
    }

    public int category;
    public String channel_id;
    public int seq_id;
    public String name;
    public String name_en;
    public String abbr_en;

    public static final int PRIVATE_CHANNEL_COUNT = 2;
    public static final int CATEGORY_PRIVATE = 1;
    public static final int CATEGORY_PUBLIC = 2;
    public static final int CATEGORY_DJ = 3;
    public static final String LAST_CHANNEL = "last_channel";
    public static final String CHANNEL_ID = "channel_id";
    public static final String NAME_EN = "name_en";
    public static final String NAME = "name";
    public static final String ABBR_EN = "abbr_en";
    public static final String SEQ_ID = "seq_id";

    public static final String DEFAULT_CHANNEL = "1";
    public static final String HEART_CHANNEL = "-3";
    public static final String PERSONAL_CHANNEL = "0";
    public static final String CHANNEL_PATH = "/j/app/radio/channels";

    private static final String TAG = "DB_Channel";

    public OldChannelTemp(JSONObject channel) throws JSONException {
        // optString returns an empty string and optInt returns 0 for a missing key, so absent
        // fields become defaults instead of causing an exception.
        this(channel.optString(CHANNEL_ID), channel.optInt(SEQ_ID), channel.optString(NAME), channel
                .optString(NAME_EN), channel.optString(ABBR_EN));
    }

    @Override
    public String toString() {
        return "[Channel: " + "id=" + this.channel_id + ", name=" + this.name + ", seq_id=" + this.seq_id
                + "]";
    }

    public OldChannelTemp(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(channel_id);
        out.writeInt(seq_id);
        out.writeString(name);
        out.writeString(name_en);
        out.writeString(abbr_en);
        // category is written too, so a parcelled copy keeps its stored category instead of
        // recomputing it from seq_id.
        out.writeInt(category);
    }

    /**
     * Reads in the same order writeToParcel writes; the two methods must change together.
     */
    public void readFromParcel(Parcel in) {
        channel_id = in.readString();
        seq_id = in.readInt();
        name = in.readString();
        name_en = in.readString();
        abbr_en = in.readString();
        category = in.readInt();
    }

    @Override
    public int describeContents() {
        return 2;
    }

    public static final Parcelable.Creator<OldChannelTemp> CREATOR = new Parcelable.Creator<OldChannelTemp>() {
        @Override
        public OldChannelTemp createFromParcel(Parcel source) {
            return new OldChannelTemp(source);
        }

        @Override
        public OldChannelTemp[] newArray(int size) {
            return new OldChannelTemp[size];
        }
    };
}
