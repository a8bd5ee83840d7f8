/*
 * Download record for a SongInfo, identified by a hash and carrying a state and total and
 * downloaded byte counts, exposed to Gson under snake_case names. It is Parcelable through the
 * public Parcel constructor, writeToParcel and CREATOR.
 */
package com.talderex.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.talderex.radio.mediaplayer.SongInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OfflineSongInfo extends JData {

    @Expose
    public long hash;

    @Expose
    @SerializedName("song_info")
    public SongInfo songInfo;

    @Expose
    public int state;

    @Expose
    @SerializedName("total_size")
    public long totalSize;

    @Expose
    @SerializedName("download_size")
    public long downloadSize;

    public OfflineSongInfo() {

    }

    /**
     * Order must match writeToParcel: hash, state, downloadSize, totalSize, then songInfo;
     * downloadSize comes before totalSize here although the fields are declared the other way
     * round.
     */
    public OfflineSongInfo(Parcel source) {
        hash = source.readLong();
        state = source.readInt();
        downloadSize = source.readLong();
        totalSize = source.readLong();
        // songInfo is read with SongInfo's class loader and comes back null if null was written.
        songInfo = source.readParcelable(SongInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(hash);
        dest.writeInt(state);
        dest.writeLong(downloadSize);
        dest.writeLong(totalSize);
        dest.writeParcelable(songInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<OfflineSongInfo> CREATOR = new Parcelable.Creator<OfflineSongInfo>() {

        @Override
        public OfflineSongInfo createFromParcel(Parcel source) {
            return new OfflineSongInfo(source);
        }

        @Override
        public OfflineSongInfo[] newArray(int size) {
            return new OfflineSongInfo[size];
        }
    };

    @Override
    public String toString() {
        // The hash is printed under the label "id".
        return new StringBuilder()
                .append("OfflineSongInfo {")
                .append("id:")
                .append(hash)
                .append(", downloadSize:")
                .append(downloadSize)
                .append(", totalSize:")
                .append(totalSize)
                .append(", song:")
                .append(songInfo)
                .append("}")
                .toString();
    }
}
