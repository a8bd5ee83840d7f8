package com.talderex.radio.apimodel.song;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;

/**
 * The outcome for one song of a batch add to (or delete from) a song list.
 */
public class AddSongsResult extends JData {
    @Expose
    public String sid;
    @Expose
    public boolean success;
    @Expose
    public String msg;

    public AddSongsResult() {
    }

    protected AddSongsResult(Parcel in) {
        sid = in.readString();
        success = in.readByte() != 0;
        msg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sid);
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(msg);
    }

    public static final Parcelable.Creator<AddSongsResult> CREATOR = new Parcelable.Creator<AddSongsResult>() {
        @Override
        public AddSongsResult createFromParcel(Parcel source) {
            return new AddSongsResult(source);
        }

        @Override
        public AddSongsResult[] newArray(int size) {
            return new AddSongsResult[size];
        }
    };
}
