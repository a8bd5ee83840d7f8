/*
 * Extends SimpleProgramme with the programme's songs and three fields that carry no @Expose:
 * songIds, an offline marker and an update time. Two constructors build one by copying fields one
 * by one, either from a ProgrammeCreations.ProgrammeCreation or from another SimpleProgramme. The
 * Parcel path carries the song list.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.radio.model.OfflineSong;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Programme extends SimpleProgramme {

    @Expose
    public List<OfflineSong> songs;

    public List<String> songIds;

    public int offline = 0;

    public long updateTime = -1;

    public Programme() {}

    /**
     * Copies only the fields a ProgrammeCreation has. updatedTime, count, covers and the other
     * SimpleProgramme fields stay at their defaults, and the creation's has_song and tags are not
     * carried over.
     */
    public Programme(ProgrammeCreations.ProgrammeCreation programmeCreation) {
        this.id = programmeCreation.id;
        this.type = programmeCreation.type;
        this.description = programmeCreation.description;
        this.duration = programmeCreation.duration;
        this.title = programmeCreation.title;
        this.cover = programmeCreation.cover;
        this.songsCount = programmeCreation.songsCount;
        this.collectedCount = programmeCreation.collectedCount;
        this.creator = programmeCreation.creator;
        this.isPublic = programmeCreation.isPublic;
    }

    /**
     * Field-by-field copy of the listed SimpleProgramme values. Reference fields such as creator
     * and covers point at the same objects as the source, since plain assignment does not clone
     * them. songs, songIds, offline and updateTime keep this class's defaults.
     */
    public Programme(SimpleProgramme programme) {
        this.id = programme.id;
        this.type = programme.type;
        this.description = programme.description;
        this.duration = programme.duration;
        this.updatedTime = programme.updatedTime;
        this.title = programme.title;
        this.cover = programme.cover;
        this.count = programme.count;
        this.songsCount = programme.songsCount;
        this.collectedCount = programme.collectedCount;
        this.isCollected = programme.isCollected;
        this.brandLogo = programme.brandLogo;
        this.brandBgLeft = programme.brandBgLeft;
        this.brandBgRight = programme.brandBgRight;
        this.createdTime = programme.createdTime;
        this.recReason = programme.recReason;
        this.canCollect = programme.canCollect;
        this.canPlay = programme.canPlay;
        this.showHidden = programme.showHidden;
        this.creator = programme.creator;
        this.isPublic = programme.isPublic;
        this.coverColor = programme.coverColor;
        this.coverType = programme.coverType;
        this.covers = programme.covers;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.songs);
    }

    /**
     * Mirrors writeToParcel: both lists start empty and only songs is filled from the parcel,
     * because readList appends into a list that must already exist.
     */
    private Programme(Parcel in) {
        this.songIds = new ArrayList<>();
        this.songs = new ArrayList<>();
        in.readList(this.songs, Songs.Song.class.getClassLoader());
    }

    public static Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Programme createFromParcel(Parcel source) {
            return new Programme(source);
        }

        @Override
        public Programme[] newArray(int size) {
            return new Programme[size];
        }
    };

    @Override
    public String toString() {
        return "ProgrammeInfo{" +
                super.toString() +
                "songIds='" + songIds + '\'' +
                "offline='" + offline + '\'' +
                "songs='" + songs + '\'' +
                '}';
    }
}
