/*
 * Carries one request between processes as a Parcelable. Callers set the public fields or add
 * string pairs with putParam. writeToParcel flattens a subset of the fields, and readFromParcel,
 * reached through CREATOR or the Parcel constructor, reads them back in the same order. Only
 * action, target, the bundle, params and playStatus travel, so every other field keeps its initial
 * value on the receiving side. PlayStatus is a nested Parcelable for playback position, buffer and
 * duration.
 */
package com.tencent.qqmusic.module.common.connect;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Set;

public class RequestMsg implements Parcelable {
    private Bundle bundle;
    public String action = null;
    public String target;
    public HashMap<String, String> params;
    public String name;
    public PlayStatus playStatus = null;
    public boolean isAsync = false;
    public boolean isOneway = false;
    public long timestamp = 0;
    public boolean needRetry = false;
    public boolean isCanceled = false;
    public long timeout = 0;
    public boolean needResponse = true;
    public int priority = 2;
    public int requestId = -1;
    public int callerPid = -1;
    public RequestOptions options = RequestOptions.getDefault();
    public boolean requestLocal = false;
    public boolean standby = false;
    /** Written to its file as it arrives (not through a temporary file); not parcelled. */
    public boolean isStreaming = false;
    /** the download may go on from what the file already holds (with a Range header) */
    public boolean resumable = false;

    public RequestMsg(String action) {
        this.action = action;
    }

    public RequestMsg(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creates params lazily on the first call, so params stays null until something is put; a
     * repeated key replaces the earlier value.
     */
    public void putParam(String key, String value) {
        if (this.params == null) {
            this.params = new HashMap<String, String>();
        }
        this.params.put(key, value);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(target);
        // Marker 0 says a bundle follows and -1 says none; readFromParcel reads the bundle only
        // when it sees 0.
        if (bundle != null) {
            dest.writeInt(0);
            dest.writeBundle(bundle);
        } else {
            dest.writeInt(-1);
        }
        // Writes the entry count, then each key and its value in turn; a null map is written as
        // count -1, which the reader turns into an empty map rather than null.
        if (params != null) {
            dest.writeInt(params.size());
            Set<String> ks = params.keySet();
            for (String s : ks) {
                dest.writeString(s);
                dest.writeString(params.get(s));
            }
        } else {
            dest.writeInt(-1);
        }
        dest.writeParcelable(playStatus, flags);
    }

    public String getAction() {
        return action;
    }

    public static class PlayStatus implements Parcelable {
        public int progress;
        public int buffered;
        public boolean playing;
        public int duration;

        public PlayStatus() {

        }

        public PlayStatus(Parcel in) {
            readFromParcel(in);
        }

        /**
         * Reads in the same order writeToParcel writes: playing as 1 or 0, then progress, duration
         * and buffered; any int other than 1 reads as not playing.
         */
        public void readFromParcel(Parcel in) {
            playing = in.readInt() == 1;
            progress = in.readInt();
            duration = in.readInt();
            buffered = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (playing) {
                dest.writeInt(1);
            } else {
                dest.writeInt(0);
            }
            dest.writeInt(progress);
            dest.writeInt(duration);
            dest.writeInt(buffered);
        }

        public static final Parcelable.Creator<PlayStatus> CREATOR = new Parcelable.Creator<PlayStatus>() {

            @Override
            public PlayStatus createFromParcel(Parcel in) {
                return new PlayStatus(in);
            }

            @Override
            public PlayStatus[] newArray(int size) {
                return new PlayStatus[size];
            }

        };
    }

    public void readFromParcel(Parcel in) {
        action = in.readString();
        target = in.readString();
        // Exceptions here are swallowed, so a malformed bundle section leaves bundle as it was and
        // reading continues with the params section.
        try {
            int bundle_count = in.readInt();
            if (bundle_count == 0) {
                bundle = in.readBundle();
            }
        } catch (Exception e) {

        }
        try {
            // params is always replaced with a new map, so a count of 0 or -1 yields an empty map;
            // for example, count 2 reads key1, value1, key2, value2.
            params = new HashMap<String, String>();
            int count = in.readInt();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    String key = in.readString();
                    String value = in.readString();
                    params.put(key, value);
                }
            }
        } catch (Exception e) {

        }
        // Uses PlayStatus's class loader so its CREATOR can be found; a null written by
        // writeParcelable reads back as null.
        playStatus = in.readParcelable(PlayStatus.class
                .getClassLoader());
    }

    public static final Parcelable.Creator<RequestMsg> CREATOR = new Parcelable.Creator<RequestMsg>() {

        @Override
        public RequestMsg createFromParcel(Parcel in) {
            return new RequestMsg(in);
        }

        @Override
        public RequestMsg[] newArray(int size) {
            return new RequestMsg[size];
        }

    };
}
