/*
 * OfflineSong variant with an extra weight field that is exposed to Gson. Building from a
 * Songs.Song copies the song through OfflineSong and sets weight to 1000. Parcelling delegates to
 * OfflineSong and appends weight, and CREATOR rebuilds instances through the private Parcel
 * constructor.
 */
package com.talderex.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.radio.apimodel.ItemInfo;
import com.talderex.radio.apimodel.Songs;
import com.google.gson.annotations.Expose;

public class OfflineHeartSong extends OfflineSong {

    @Expose
    public int weight;//喜欢曲目的权重

    /**
     * Leaves weight at 0 and relies on the implicit call to OfflineSong's no-argument constructor,
     * which creates an empty ItemInfo.
     */
    public OfflineHeartSong() {

    }
    public OfflineHeartSong(Songs.Song song) {
        super(song);
        this.weight = 1000;
    }
    private OfflineHeartSong(Parcel source) {
        sid = source.readString();
        ssid = source.readString();
        album = source.readString();
        picture = source.readString();
        artist = source.readString();
        title = source.readString();
        url = source.readString();
        company = source.readString();
        ratingAvg = source.readFloat();
        length = source.readInt();
        like = source.readInt();
        publicTime = source.readString();
        subtype = source.readString();
        aid = source.readString();
        kbps = source.readString();
        albumtitle = source.readString();
        updateTime = source.readLong();
        localUrl = source.readString();
        offline = source.readInt();
        state = source.readInt();
        totalSize = source.readLong();
        downloadSize = source.readLong();
        status = source.readInt();
        // itemInfo is not read from the parcel but replaced by a new empty ItemInfo, so no parcel
        // slot is consumed for it.
        itemInfo = new ItemInfo();
        alertMessage = source.readString();
        weight = source.readInt();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // weight goes last, after everything the parent writes.
        dest.writeInt(this.weight);
    }

    public static Parcelable.Creator<OfflineHeartSong> CREATOR = new Parcelable.Creator<OfflineHeartSong>() {

        @Override
        public OfflineHeartSong createFromParcel(Parcel source) {
            return new OfflineHeartSong(source);
        }

        @Override
        public OfflineHeartSong[] newArray(int size) {
            return new OfflineHeartSong[size];
        }

    };
}
