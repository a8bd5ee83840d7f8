/*
 * Holds a playlist response. Songs carries version_max, kind and a list of Song items that Gson
 * fills from JSON and that also travel through Android Parcels. Song adds helpers over the raw
 * fields: like and offline are ints where 1 means true. pictureUrl derives small or large artwork
 * addresses by rewriting "mpic" in the picture address. Each Parcel constructor reads its fields
 * in the exact order its writeToParcel writes them.
 */
package com.talderex.fm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Songs extends JData {
    @Expose
    @SerializedName("version_max")
    public String versionMax;
    @Expose
    public String kind;
    @Expose
    public List<Song> song;

    public Songs() {
    }

    /**
     * Reads versionMax, kind and then the song list, as writeToParcel writes them. The list is
     * created empty first because readList fills it.
     */
    public Songs(Parcel source) {
        versionMax = source.readString();
        kind = source.readString();
        song = new ArrayList<Song>();
        source.readList(song, Song.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "Songs{" +
                "versionMax='" + versionMax + '\'' +
                ", song=" + song +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versionMax);
        dest.writeString(kind);
        dest.writeList(song);
    }

    public static Parcelable.Creator<Songs> CREATOR = new Parcelable.Creator<Songs>() {
        public Songs createFromParcel(Parcel source) {
            return new Songs(source);
        }

        public Songs[] newArray(int size) {
            return new Songs[size];
        }
    };

    public static class Song extends JData {

        /**
         * Quality codes for pictureUrl(int). SPIC and LPIC rewrite the address, while MPIC or any
         * other value returns picture unchanged.
         */
        public static final int SPIC = 0;
        public static final int MPIC = 1;
        public static final int LPIC = 2;


        @Expose
        public String album;
        @Expose
        public String picture;
        @Expose
        public String ssid;
        @Expose
        public String artist;
        @Expose
        public String url;
        @Expose
        public String company;
        @Expose
        public String title;
        @Expose
        @SerializedName("rating_avg")
        public float ratingAvg;
        @Expose
        public int length;
        @Expose
        public String subtype;
        @Expose
        @SerializedName("public_time")
        public String publicTime;
        @Expose
        public String sid;
        @Expose
        public String aid;
        @Expose
        public String kbps;
        @Expose
        public String albumtitle;
        /**
         * Kept as an int to match the JSON. Only 1 counts as liked: isLike treats 0, 2 or any
         * other value as not liked.
         */
        @Expose
        public int like;

        // need persist but not in json response
        public int offline;

        public boolean isLike() {
            return like == 1;
        }

        public boolean isOffline() {
            return offline == 1;
        }

        /**
         * Stores only 1 or 0, so a value set here always reads back through isLike as the same
         * boolean.
         */
        public void setLike(boolean like) {
            this.like = like ? 1 : 0;
        }

        public Song() {
        }

        /**
         * Reads thirteen strings in a fixed order, then like, offline and length as ints, and
         * ratingAvg last as a float. This must match writeToParcel exactly.
         */
        public Song(Parcel source) {
            album = source.readString();
            picture = source.readString();
            ssid = source.readString();
            artist = source.readString();
            url = source.readString();
            company = source.readString();
            title = source.readString();
            subtype = source.readString();
            publicTime = source.readString();
            sid = source.readString();
            aid = source.readString();
            kbps = source.readString();
            albumtitle = source.readString();
            like = source.readInt();
            offline = source.readInt();
            length = source.readInt();
            ratingAvg = source.readFloat();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(album);
            dest.writeString(picture);
            dest.writeString(ssid);
            dest.writeString(artist);
            dest.writeString(url);
            dest.writeString(company);
            dest.writeString(title);
            dest.writeString(subtype);
            dest.writeString(publicTime);
            dest.writeString(sid);
            dest.writeString(aid);
            dest.writeString(kbps);
            dest.writeString(albumtitle);
            dest.writeInt(like);
            dest.writeInt(offline);
            dest.writeInt(length);
            dest.writeFloat(ratingAvg);
        }

        public static Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
            public Song createFromParcel(Parcel source) {
                return new Song(source);
            }

            public Song[] newArray(int size) {
                return new Song[size];
            }
        };

        /**
         * Returns null when picture is null. Otherwise it starts from picture and replaces every
         * "mpic" for the requested size. For example, "img/mpic/a.jpg" gives "img/spic/a.jpg" for
         * SPIC and "img/lpic/a.jpg" for LPIC, while MPIC or an unknown code returns
         * "img/mpic/a.jpg" unchanged. An address without "mpic" comes back unchanged for every
         * code.
         */
        public String pictureUrl(int quality) {
            String pictureUrl = null;
            if (picture != null) {
                pictureUrl = picture;
                switch (quality) {
                    case LPIC:
                        pictureUrl = pictureUrl();
                        break;
                    case SPIC:
                        pictureUrl = picture.replace("mpic", "spic");
                        break;
                }
            }
            return pictureUrl;
        }

        /**
         * Expects picture to be non-null; pictureUrl(int) checks this before calling it for LPIC.
         */
        public String pictureUrl() {
            return picture.replace("mpic", "lpic");
        }

        @Override
        public String toString() {
            return "Song{" +
                    "album='" + album + '\'' +
                    ", picture='" + picture + '\'' +
                    ", ssid='" + ssid + '\'' +
                    ", artist='" + artist + '\'' +
                    ", url='" + url + '\'' +
                    ", company='" + company + '\'' +
                    ", title='" + title + '\'' +
                    ", ratingAvg=" + ratingAvg +
                    ", length=" + length +
                    ", subtype='" + subtype + '\'' +
                    ", publicTime='" + publicTime + '\'' +
                    ", sid='" + sid + '\'' +
                    ", aid='" + aid + '\'' +
                    ", kbps='" + kbps + '\'' +
                    ", albumtitle='" + albumtitle + '\'' +
                    ", like='" + like + '\'' +
                    '}';
        }
    }
}
