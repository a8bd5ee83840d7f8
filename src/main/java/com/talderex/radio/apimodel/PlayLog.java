/*
 * Describes one play event: source, sid, time, type, pid and play mode, with Gson mapping
 * play_source and play_mode onto camel-case fields. writeToParcel and the private Parcel
 * constructor share one field order, and CREATOR connects them for Android.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlayLog extends JData {
    @Expose
    @SerializedName ("play_source")
    public String playSource;

    @Expose
    public String sid;

    @Expose
    public String time;

    @Expose
    public String type;

    @Expose
    public int pid;

    @Expose
    @SerializedName ("play_mode")
    public String playMode;

    public PlayLog() {
    }

    /**
     * The parcel order here is sid, type, time, playMode, playSource, then pid, which differs from
     * the declaration order. The reading constructor must follow this order, not the field list.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sid);
        dest.writeString(this.type);
        dest.writeString(this.time);
        dest.writeString(this.playMode);
        dest.writeString(this.playSource);
        dest.writeInt(this.pid);
    }

    private PlayLog(Parcel in) {
        this.sid = in.readString();
        this.type = in.readString();
        this.time = in.readString();
        this.playMode = in.readString();
        this.playSource = in.readString();
        this.pid = in.readInt();

    }

    public static final Parcelable.Creator<PlayLog> CREATOR = new Parcelable.Creator<PlayLog>() {
        @Override
        public PlayLog createFromParcel(Parcel source) {
            return new PlayLog(source);
        }

        @Override
        public PlayLog[] newArray(int size) {
            return new PlayLog[size];
        }
    };
}
