/*
 * Holds a parsed song-list response: two status ints, ret and subRet, a message, and a list of
 * SongInfo entries with album, singer, play-URL and size fields. Gson fills the @Expose fields
 * from JSON, and an Android Parcel can carry the same objects, which are rebuilt through the
 * CREATOR fields. The outer class and SongInfo each write and read their fields in one fixed
 * order. The outer list stores each SongInfo tagged with its class name, so reading it back goes
 * through SongInfo.CREATOR.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QQSongListInfo extends JData {

    @Expose
    public int ret;
    @Expose
    @SerializedName("sub_ret")
    public int subRet;
    @Expose
    public String msg;
    /**
     * In a Parcel round trip a null list is written as length -1 and comes back as an empty list,
     * because the reading constructor allocates a fresh ArrayList before calling readList.
     */
    @Expose
    public ArrayList<SongInfo> songlist;

    public QQSongListInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: int ret, int subRet, string msg, then the
     * list. Swapping two reads would, for example, put subRet's value into ret and throw off every
     * later read.
     */
    public QQSongListInfo(Parcel in) {
        ret = in.readInt();
        subRet = in.readInt();
        msg = in.readString();
        songlist = new ArrayList<>();
        // writeList stored each element's class name, and this class loader resolves that name so
        // the element is rebuilt through that class's CREATOR.
        in.readList(songlist, SongInfo.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name when it unparcels a QQSongListInfo, both directly
     * and when one sits inside a list written with writeList.
     */
    public static Creator<QQSongListInfo> CREATOR = new Parcelable
            .Creator<QQSongListInfo>() {

        @Override
        public QQSongListInfo createFromParcel(Parcel in) {
            return new QQSongListInfo(in);
        }

        @Override
        public QQSongListInfo[] newArray(int size) {
            return new QQSongListInfo[size];
        }
    };

    /**
     * The field order here is the wire format the Parcel constructor expects, and the flags
     * argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(ret);
        parcel.writeInt(subRet);
        parcel.writeString(msg);
        parcel.writeList(songlist);
    }

    /**
     * Prints ret, msg and the list, with each SongInfo rendered through its own toString.
     */
    @Override
    public String toString() {
        return "QQSongListInfo{" +
                "ret=" + ret +
                ", msg='" + msg + '\'' +
                ", songlist=" + songlist +
                '}';
    }

    /**
     * Zero reports that the parcelled form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static class SongInfo extends JData {
        @Expose
        public int album_id;
        @Expose
        public String album_mid;
        @Expose
        public String album_name;
        @Expose
        public String album_pic;
        @Expose
        public String album_title;
        @Expose
        public int copyright;
        @Expose
        public String genre;
        @Expose
        public int hot;
        @Expose
        public int isonly;
        @Expose
        public int k_song_id;
        @Expose
        public String k_song_mid;
        @Expose
        public String language;
        @Expose
        public int mv_id;
        @Expose
        public int playable;
        @Expose
        public String public_time;
        @Expose
        public int singer_id;
        @Expose
        public String singer_mid;
        @Expose
        public String singer_name;
        @Expose
        public String singer_pic;
        @Expose
        public String singer_title;
        @Expose
        public String song_h5_url;
        @Expose
        public int song_id;
        @Expose
        public String song_mid;
        @Expose
        public String song_name;
        @Expose
        public int song_play_time;
        @Expose
        public String song_play_url;
        @Expose
        public String song_play_url_hq;
        @Expose
        public String song_play_url_sq;
        @Expose
        public String song_play_url_standard;
        @Expose
        public int song_size;
        @Expose
        public int song_size_hq;
        @Expose
        public int song_size_sq;
        @Expose
        public int song_size_standard;
        @Expose
        public String song_title;
        @Expose
        public int unplayable_code;
        @Expose
        public String unplayable_msg;
        @Expose
        public int user_own_rule;
        /**
         * The element type is left open. In a Parcel the list goes through writeList and
         * readArrayList, so each element must be a type that Parcel.writeValue accepts. A null
         * list stays null after the round trip because readArrayList returns null for a written
         * length of -1.
         */
        @Expose
        public List<?> other_singer_list;


        /**
         * Used when a SongInfo is read directly and when the outer songlist is read back:
         * writeList tags each element with its class name, and the reader finds this field on that
         * class.
         */
        public static Creator<SongInfo> CREATOR = new Parcelable
                .Creator<SongInfo>() {

            @Override
            public SongInfo createFromParcel(Parcel in) {
                return new SongInfo(in);
            }

            @Override
            public SongInfo[] newArray(int size) {
                return new SongInfo[size];
            }
        };

        public SongInfo() {
        }

        /**
         * These 38 reads mirror writeToParcel one for one. Ints and strings alternate irregularly,
         * so one moved or missing line shifts every value after it.
         */
        public SongInfo(Parcel in) {
            album_id = in.readInt();
            album_mid = in.readString();
            album_name = in.readString();
            album_pic = in.readString();
            album_title = in.readString();
            copyright = in.readInt();
            genre = in.readString();
            hot = in.readInt();
            isonly = in.readInt();
            k_song_id = in.readInt();
            k_song_mid = in.readString();
            language = in.readString();
            mv_id = in.readInt();
            playable = in.readInt();
            public_time = in.readString();
            singer_id = in.readInt();
            singer_mid = in.readString();
            singer_name = in.readString();
            singer_pic = in.readString();
            singer_title = in.readString();
            song_h5_url = in.readString();
            song_id = in.readInt();
            song_mid = in.readString();
            song_name = in.readString();
            song_play_time = in.readInt();
            song_play_url = in.readString();
            song_play_url_hq = in.readString();
            song_play_url_sq = in.readString();
            song_play_url_standard = in.readString();
            song_size = in.readInt();
            song_size_hq = in.readInt();
            song_size_sq = in.readInt();
            song_size_standard = in.readInt();
            song_title = in.readString();
            unplayable_code = in.readInt();
            unplayable_msg = in.readString();
            user_own_rule = in.readInt();
            // The loader resolves any Parcelable class names stored for the elements. Strings and
            // boxed numbers need no lookup.
            other_singer_list = in.readArrayList(SongInfo.class.getClassLoader());
        }

        /**
         * Zero reports that no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * A new field must go here and into SongInfo(Parcel) at the same position with matching
         * kinds, writeInt paired with readInt and writeString with readString.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(album_id);
            parcel.writeString(album_mid);
            parcel.writeString(album_name);
            parcel.writeString(album_pic);
            parcel.writeString(album_title);
            parcel.writeInt(copyright);
            parcel.writeString(genre);
            parcel.writeInt(hot);
            parcel.writeInt(isonly);
            parcel.writeInt(k_song_id);
            parcel.writeString(k_song_mid);
            parcel.writeString(language);
            parcel.writeInt(mv_id);
            parcel.writeInt(playable);
            parcel.writeString(public_time);
            parcel.writeInt(singer_id);
            parcel.writeString(singer_mid);
            parcel.writeString(singer_name);
            parcel.writeString(singer_pic);
            parcel.writeString(singer_title);
            parcel.writeString(song_h5_url);
            parcel.writeInt(song_id);
            parcel.writeString(song_mid);
            parcel.writeString(song_name);
            parcel.writeInt(song_play_time);
            parcel.writeString(song_play_url);
            parcel.writeString(song_play_url_hq);
            parcel.writeString(song_play_url_sq);
            parcel.writeString(song_play_url_standard);
            parcel.writeInt(song_size);
            parcel.writeInt(song_size_hq);
            parcel.writeInt(song_size_sq);
            parcel.writeInt(song_size_standard);
            parcel.writeString(song_title);
            parcel.writeInt(unplayable_code);
            parcel.writeString(unplayable_msg);
            parcel.writeInt(user_own_rule);
            parcel.writeList(other_singer_list);
        }

        /**
         * Prints every field in declaration order. String values are wrapped in single quotes, so
         * a null string shows as 'null'.
         */
        @Override
        public String toString() {
            return "SongInfo{" +
                    "album_id=" + album_id +
                    ", album_mid='" + album_mid + '\'' +
                    ", album_name='" + album_name + '\'' +
                    ", album_pic='" + album_pic + '\'' +
                    ", album_title='" + album_title + '\'' +
                    ", copyright=" + copyright +
                    ", genre='" + genre + '\'' +
                    ", hot=" + hot +
                    ", isonly=" + isonly +
                    ", k_song_id=" + k_song_id +
                    ", k_song_mid='" + k_song_mid + '\'' +
                    ", language='" + language + '\'' +
                    ", mv_id=" + mv_id +
                    ", playable=" + playable +
                    ", public_time='" + public_time + '\'' +
                    ", singer_id=" + singer_id +
                    ", singer_mid='" + singer_mid + '\'' +
                    ", singer_name='" + singer_name + '\'' +
                    ", singer_pic='" + singer_pic + '\'' +
                    ", singer_title='" + singer_title + '\'' +
                    ", song_h5_url='" + song_h5_url + '\'' +
                    ", song_id=" + song_id +
                    ", song_mid='" + song_mid + '\'' +
                    ", song_name='" + song_name + '\'' +
                    ", song_play_time=" + song_play_time +
                    ", song_play_url='" + song_play_url + '\'' +
                    ", song_play_url_hq='" + song_play_url_hq + '\'' +
                    ", song_play_url_sq='" + song_play_url_sq + '\'' +
                    ", song_play_url_standard='" + song_play_url_standard + '\'' +
                    ", song_size=" + song_size +
                    ", song_size_hq=" + song_size_hq +
                    ", song_size_sq=" + song_size_sq +
                    ", song_size_standard=" + song_size_standard +
                    ", song_title='" + song_title + '\'' +
                    ", unplayable_code=" + unplayable_code +
                    ", unplayable_msg='" + unplayable_msg + '\'' +
                    ", user_own_rule=" + user_own_rule +
                    ", other_singer_list=" + other_singer_list +
                    '}';
        }
    }
}
