/*
 * Models a response holding a total, three counters and a list of ProgrammeCreation entries. Each
 * entry carries a cover, text, counts, visibility flags, a creator and tags. Gson fills the outer
 * counters from snake_case keys that match the field names directly, while the entry type maps
 * is_public, songs_count and collected_count through @SerializedName. Both levels write to a
 * Parcel and read back in a constructor that must agree on order, and each exposes a CREATOR for
 * Android to rebuild instances.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.talderex.radio.newview.model.SongListTagEntity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProgrammeCreations extends JData {

    @Expose
    public int total;

    @Expose
    public int collected_count;

    @Expose
    public int comments_count;

    @Expose
    public int play_count;

    @Expose
    public List<ProgrammeCreation> songlists;

    /**
     * Only the entry list crosses the parcel, matching writeToParcel below, so the four counters
     * come back as 0. readList appends into the list it is given, so an empty one is created
     * first.
     */
    private ProgrammeCreations(Parcel in) {
        this.songlists = new ArrayList<>();
        in.readList(this.songlists, SimpleProgramme.class.getClassLoader());
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.songlists);
    }

    @Override
    public String toString() {
        return "ProgrammeCreations{" +
                "total=" + total + '\'' +
                "collected_count=" + collected_count + '\'' +
                "comments_count=" + comments_count + '\'' +
                "play_count=" + play_count + '\'' +
                "songlists=" + songlists +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<ProgrammeCreations> CREATOR = new Parcelable
            .Creator<ProgrammeCreations>() {
        @Override
        public ProgrammeCreations createFromParcel(Parcel source) {
            return new ProgrammeCreations(source);
        }

        @Override
        public ProgrammeCreations[] newArray(int size) {
            return new ProgrammeCreations[size];
        }
    };

    /**
     * One entry in the list. Programme has a constructor that copies most of these fields into a
     * full Programme.
     */
    public static class ProgrammeCreation extends JData {
        @Expose
        public int id;

        @Expose
        public String cover;

        @Expose
        public String description;

        @Expose
        public int duration;

        @Expose
        public boolean has_song;

        @Expose
        @SerializedName ("is_public")
        public boolean isPublic;

        @Expose
        public int type;

        @Expose
        @SerializedName ("songs_count")
        public int songsCount;

        @Expose
        @SerializedName ("collected_count")
        public int collectedCount;

        @Expose
        public String title;

        // Fully qualified: the inherited Parcelable.Creator would shadow the package's Creator class
        @Expose
        public com.talderex.radio.apimodel.Creator creator;

        @Expose
        public List<SongListTagEntity> tags;

        @Override
        public String toString() {
            return "ProgrammeCreation{" +
                    "id='" + id + '\'' +
                    ", cover='" + cover + '\'' +
                    ", description='" + description + '\'' +
                    ", duration='" + duration + '\'' +
                    ", has_song='" + has_song + '\'' +
                    ", isPublic='" + isPublic + '\'' +
                    ", type='" + type + '\'' +
                    ", songsCount='" + songsCount + '\'' +
                    ", collectedCount='" + collectedCount + '\'' +
                    ", title='" + title + '\'' +
                    '}';
        }

        public ProgrammeCreation() {}

        /**
         * Parcel order is collectedCount, isPublic, cover, description, duration, has_song, type,
         * id, songsCount, title, creator, tags. Each boolean is written as one byte, 1 for true
         * and 0 for false.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.collectedCount);
            dest.writeByte(this.isPublic ? (byte) 1 : (byte) 0);
            dest.writeString(this.cover);
            dest.writeString(this.description);
            dest.writeInt(this.duration);
            dest.writeByte(this.has_song ? (byte) 1 : (byte) 0);
            dest.writeInt(this.type);
            dest.writeInt(this.id);
            dest.writeInt(this.songsCount);
            dest.writeString(this.title);
            dest.writeParcelable(this.creator, flags);
            dest.writeList(this.tags);
        }

        /**
         * Passes the parcel to the JData constructor first, then reads the fields in the writer's
         * order. A boolean is true for any nonzero byte, so a written 1 reads back as true and 0
         * as false.
         */
        protected ProgrammeCreation(Parcel in) {
            super(in);
            this.collectedCount = in.readInt();
            this.isPublic = in.readByte() != 0;
            this.cover = in.readString();
            this.description = in.readString();
            this.duration = in.readInt();
            this.has_song = in.readByte() != 0;
            this.type = in.readInt();
            this.id = in.readInt();
            this.songsCount = in.readInt();
            this.title = in.readString();
            // readParcelable reads the class name stored by writeParcelable and finds that class's
            // static CREATOR through the given class loader.
            this.creator = in.readParcelable(com.talderex.radio.apimodel.Creator.class.getClassLoader());
            this.tags = new ArrayList<SongListTagEntity>();
            in.readList(this.tags, SongListTagEntity.class.getClassLoader());
        }

        public static final Parcelable.Creator<ProgrammeCreation> CREATOR = new Parcelable.Creator<ProgrammeCreation>() {
            @Override
            public ProgrammeCreation createFromParcel(final Parcel source) {
                return new ProgrammeCreation(source);
            }

            @Override
            public ProgrammeCreation[] newArray(final int size) {
                return new ProgrammeCreation[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
