/*
 * Carries one offline channel (id, name, type, last-sync time and its songs) and passes it between
 * components as a Parcelable. valueOf returns null for a null or empty id or a null name, while
 * the public constructor accepts any values and sets lastSync to the current clock. writeToParcel
 * and the Parcel constructor must keep the same field order: id, name, type, lastSync, then the
 * song list.
 */
package com.talderex.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OfflineChannel implements Parcelable {

    public OfflineChannel(Parcel source) {
        this.id = source.readString();
        this.name = source.readString();
        this.type = source.readInt();
        this.lastSync = source.readLong();
        // songs is already an empty list here because field initializers run before the
        // constructor body, so readList fills it; SongInfo's class loader lets the entries be
        // rebuilt.
        source.readList(songs, SongInfo.class.getClassLoader());
    }
    
    public OfflineChannel(String id, String name, int type, List<SongInfo> songs) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.lastSync = System.currentTimeMillis();

        if (songs != null) {
            // Copies the caller's entries into the owned list, so later changes to the caller's
            // list don't show here; a null list leaves songs empty.
            this.songs.addAll(songs);
        }
    }
    
    public static OfflineChannel valueOf(String id, String name, int type, List<SongInfo> songs) {
        if (id == null || id.length() == 0 || name == null) {
            return null;
        }
        return new OfflineChannel(id, name, type, songs);
    }

    /**
     * The reference is final, but the list itself can still be changed.
     */
    public final List<SongInfo> songs = new ArrayList<SongInfo>();
    public final String id;
    public final String name;
    public final int type;
    public final long lastSync;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeLong(lastSync);
        dest.writeList(songs);
    }

    public static final Parcelable.Creator<OfflineChannel> CREATOR = new Parcelable.Creator<OfflineChannel>() {
        @Override
        public OfflineChannel createFromParcel(Parcel source) {
            return new OfflineChannel(source);
        }
        
        @Override
        public OfflineChannel[] newArray(int size) {
            return new OfflineChannel[size];
        }
    };
}
