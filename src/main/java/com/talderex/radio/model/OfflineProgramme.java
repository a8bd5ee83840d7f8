/*
 * Offline copy of a programme that keeps only its song ids, plus a download state and a downloaded
 * size. Both public constructors copy the programme fields and take a fresh Creator built from the
 * source's creator. They also derive songsCount from the id list and reset state to 1 and
 * downloadSize to 0. The private Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR calls it.
 */
package com.talderex.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.Songs;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OfflineProgramme extends SimpleProgramme {

    @Expose public List<String> songIds;

    @Expose
    public int state;

    @Expose
    @SerializedName("download_size")
    public int downloadSize;

    private OfflineProgramme(Parcel source) {
        id = source.readInt();
        title = source.readString();
        type = source.readInt();
        cover = source.readString();
        count = source.readInt();
        updatedTime = source.readString();
        songsCount = source.readInt();
        // The boolean travels as an int, 1 for true and 0 for false, matching writeToParcel.
        isCollected = (source.readInt() == 1);
        creator = (com.talderex.radio.apimodel.Creator) source.readParcelable(
                com.talderex.radio.apimodel.Creator.class.getClassLoader());
        collectedCount = source.readInt();
        description = source.readString();
        duration = source.readInt();
        state = source.readInt();
        downloadSize = source.readInt();
        // readList appends into the list it is given, so the list must exist before the call.
        songIds = new ArrayList<String>();
        source.readList(songIds, String.class.getClassLoader());
    }

    public OfflineProgramme(Programme programme) {
        id = programme.id;
        title = programme.title;
        cover = programme.cover;
        count = programme.count;
        type = programme.type;
        updatedTime = programme.updatedTime;
        isCollected = programme.isCollected;
        creator = new com.talderex.radio.apimodel.Creator(programme.creator);
        collectedCount = programme.collectedCount;
        duration = programme.duration;
        description = programme.description;
        songIds = new ArrayList<String>();
        // programme.songs must not be null, or the loop throws; each song adds its sid in order,
        // duplicates included, so three songs give three ids and a songsCount of 3.
        for (Songs.Song song : programme.songs) {
            songIds.add(song.sid);
        }
        // songsCount comes from the collected ids rather than being copied from the source.
        songsCount = songIds.size();

        downloadSize = 0;
        state = 1;

    }

    /**
     * Copying an OfflineProgramme keeps its metadata and ids but not its progress: state goes back
     * to 1 and downloadSize to 0.
     */
    public OfflineProgramme(OfflineProgramme programme) {
        id = programme.id;
        title = programme.title;
        cover = programme.cover;
        count = programme.count;
        type = programme.type;
        updatedTime = programme.updatedTime;
        isCollected = programme.isCollected;
        creator = new com.talderex.radio.apimodel.Creator(programme.creator);
        collectedCount = programme.collectedCount;
        duration = programme.duration;
        description = programme.description;
        // A new list is filled, so later changes to either programme's id list do not reach the
        // other.
        songIds = new ArrayList<String>();
        for (String songId : programme.songIds) {
            songIds.add(songId);
        }
        songsCount = songIds.size();

        downloadSize = 0;
        state = 1;

    }

    /**
     * Field order here must stay in step with the Parcel constructor; inserting, dropping or
     * reordering a write shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(cover);
        dest.writeInt(count);
        dest.writeString(updatedTime);
        dest.writeInt(songsCount);
        dest.writeInt(isCollected ? 1 : 0);
        dest.writeParcelable(creator, flags);
        dest.writeInt(collectedCount);
        dest.writeString(description);
        dest.writeInt(duration);
        dest.writeInt(state);
        dest.writeInt(downloadSize);
        dest.writeList(songIds);
    }

    public static Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public OfflineProgramme createFromParcel(Parcel source) {
            return new OfflineProgramme(source);
        }

        @Override
        public OfflineProgramme[] newArray(int size) {
            return new OfflineProgramme[size];
        }

    };

    @Override
    public String toString() {
        return "ProgrammeInfo{" +
                "id='" + id + '\'' +
                "description='" + description + '\'' +
                "count='" + count + '\'' +
                "collectedCount=" + collectedCount + "'" +
                "title='" + title + '\'' +
                "cover='" + cover + '\'' +
                "creator='" + creator + '\'' +
                "type='" + type + '\'' +
                "duration='" + duration + '\'' +
                "updatedTime='" + updatedTime + '\'' +
                "songs='" + songIds + '\'' +
                '}';
    }
}
