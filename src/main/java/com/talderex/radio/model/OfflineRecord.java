/*
 * Holds one history record (song id, action type, time, channel id and an extra data string) and
 * converts it to and from a Parcel, a database Cursor row and ContentValues for insertion. The
 * Cursor constructor and getContentValues use the same five column names, so a record stored from
 * ContentValues reads back through the Cursor constructor. getRecordString joins four of the
 * fields with commas.
 */
package com.talderex.radio.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.radio.util.DBUtils;
import com.talderex.radio.util.MiscUtils;

public class OfflineRecord implements Parcelable {

    public OfflineRecord(Parcel source) {
        this.songId = source.readString();
        this.type = source.readString();
        this.time = source.readString();
        this.cid = source.readString();
        this.data = source.readString();
    }

    public OfflineRecord(Cursor cursor) {
        this.songId = DBUtils.getString(cursor, "song_id");
        this.type = DBUtils.getString(cursor, "type");
        this.time = DBUtils.getString(cursor, "created_at");
        this.cid = DBUtils.getString(cursor, "channel_id");
        this.data = DBUtils.getString(cursor, "data");
    }
    
    /**
     * time comes from MiscUtils.formatRecordDate(), and data is left null.
     */
    public OfflineRecord(String songId, String type, String cid) {
        this.songId = songId;
        this.type = type;
        this.cid = cid;
        this.time = MiscUtils.formatRecordDate();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: songId, type, time, cid, data.
        dest.writeString(songId);
        dest.writeString(type);
        dest.writeString(time);
        dest.writeString(cid);
        dest.writeString(data);
    }

    public static final Parcelable.Creator<OfflineRecord> CREATOR = new Parcelable.Creator<OfflineRecord>() {
        @Override
        public OfflineRecord createFromParcel(Parcel source) {
            return new OfflineRecord(source);
        }

        @Override
        public OfflineRecord[] newArray(int size) {
            return new OfflineRecord[size];
        }
    };

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("song_id", songId);
        values.put("type", type);
        values.put("created_at", time);
        values.put("channel_id", cid);
        values.put("data", data);
        return values;
    }
    
    /**
     * The fields go in the order songId, type, cid, time, and data is left out. For example, song
     * 12, type p and channel 3 give "12,p,3," followed by the time, and a null field appears as
     * the text null.
     */
    public String getRecordString() {
        StringBuilder sb = new StringBuilder();
        sb.append(songId).append(",");
        sb.append(type).append(",");
        sb.append(cid).append(",");
        sb.append(time);
        return sb.toString();
    }

    public final String songId;
    public final String type;
    public final String time;
    /**
     * Unlike the first three fields, cid and data can be changed after construction.
     */
    public String cid;
    public String data;
}
