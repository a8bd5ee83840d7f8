/*
 * Carries the same album fields, Gson mappings and helpers as Album, and can also be flattened
 * into an Android Parcel. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. rating and
 * relatedAlbums are never written, so a rebuilt copy has both null, while the local-only
 * offlineSongs, singerJson, songIds and updateTime are written.
 */
package com.talderex.radio.apimodel.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.model.OfflineSong;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlbumParcelable implements Parcelable {
    @SerializedName("collect_count")
    @Expose
    public String collectCount;
    @Expose
    public String picture;
    @SerializedName("reviews_count")
    @Expose
    public String reviewsCount;
    @Expose
    public Rating rating;
    @SerializedName("reviews_url")
    @Expose
    public String reviewsUrl;
    @SerializedName("public_time")
    @Expose
    public String publicTime;
    @Expose
    public String intro;
    @Expose
    public String link;
    @SerializedName("related_albums")
    @Expose
    public List<AlbumItem> relatedAlbums;
    @Expose
    public List<Singer> singers;
    @Expose
    public String id;
    @Expose
    public String publisher;
    @Expose
    public String ssid;
    @Expose
    public String title;
    @Expose
    public String media;
    @Expose
    public String ean;
    @Expose
    public String discs;
    //该专辑是否已被喜欢
    @Expose
    public boolean collected;
    @SerializedName("release_type")
    @Expose
    public String releaseType;
    @Expose
    @SerializedName("songs")
    public List<Songs.Song> songList;
    //专辑内相关离线歌曲信息
    public List<OfflineSong> offlineSongs;

    /**
     * Composite key: id "12" and ssid "3" give "12g3"; a null id throws.
     */
    public String getRealId(){
        return new StringBuilder(id).append("g").append(ssid).toString();
    }

    public String singerJson;

    /**
     * Serializes singers with the Gson instance held by FMApp.
     */
    public String singersToJson() {
        return FMApp.getFMApp().getGson().toJson(singers);
    }

    /**
     * A null or empty singerJson yields null rather than an empty list.
     */
    public List<Singer> getSingersFromJson() {
        if (singerJson == null || singerJson.isEmpty()) return null;
        Type collectionType = new TypeToken<List<Singer>>() {
        }.getType();
        return FMApp.getFMApp().getGson().fromJson(singerJson, collectionType);
    }

    /**
     * Comma-joins song sids, for example "7,9", dropping the trailing comma that each loop pass
     * leaves; an empty or null songList gives "".
     */
    public String getIds() {
        if (songList == null || songList.isEmpty()) return "";
        StringBuilder temp = new StringBuilder();
        for (Songs.Song song : songList) {
            temp.append(song.sid);
            temp.append(",");
        }
        if ((temp.length() != 0) && (temp.toString().endsWith(","))) {
            return temp.substring(0, temp.length() - 1);
        }
        return "";
    }

    /**
     * A new modifiable list of sids in songList order; it is empty when there are no songs.
     */
    public List<String> getIdList() {
        List<String> idList = new ArrayList<String>();
        if (songList == null || songList.isEmpty()) {
            return idList;
        } else {
            for (Songs.Song song : songList) {
                idList.add(song.sid);
            }
            return idList;
        }
    }

    public String songIds;

    /**
     * The result of Arrays.asList is fixed-size. A trailing comma yields no extra element, but an
     * empty songIds yields one empty string.
     */
    public List<String> getIdListByIdStr() {
        List<String> idList = new ArrayList<String>();
        if (songIds == null) {
            return idList;
        } else {
            String[] songIdStr = songIds.split(",");
            idList = Arrays.asList(songIdStr);
            return idList;
        }
    }

    @Override
    public String toString() {
        return "Album{" +
                "collectCount='" + collectCount + '\'' +
                ", picture='" + picture + '\'' +
                ", reviewsCount='" + reviewsCount + '\'' +
                ", rating=" + rating +
                ", reviewsUrl='" + reviewsUrl + '\'' +
                ", publicTime='" + publicTime + '\'' +
                ", intro='" + intro + '\'' +
                ", link='" + link + '\'' +
                ", relatedAlbums=" + relatedAlbums +
                ", singers=" + singers +
                ", id='" + id + '\'' +
                ", publisher='" + publisher + '\'' +
                ", ssid='" + ssid + '\'' +
                ", title='" + title + '\'' +
                ", media='" + media + '\'' +
                ", ean='" + ean + '\'' +
                ", discs='" + discs + '\'' +
                ", collected='" + collected + '\'' +
                ", releaseType='" + releaseType + '\'' +
                ", songList=" + songList +
                '}';
    }

    public long updateTime;

    /**
     * Reads in exactly writeToParcel's order, which is not declaration order (collectCount comes
     * after ean). Reordering either side alone makes later reads take the wrong values.
     */
    protected AlbumParcelable(Parcel in) {
        picture = in.readString();
        reviewsCount = in.readString();
        reviewsUrl = in.readString();
        publicTime = in.readString();
        intro = in.readString();
        link = in.readString();
        // createTypedArrayList builds elements through Singer.CREATOR and gives null when a null
        // list was written.
        singers = in.createTypedArrayList(Singer.CREATOR);
        id = in.readString();
        publisher = in.readString();
        ssid = in.readString();
        title = in.readString();
        media = in.readString();
        ean = in.readString();
        collectCount = in.readString();
        discs = in.readString();
        // collected travels as one byte, where nonzero means true.
        collected = in.readByte() != 0;
        releaseType = in.readString();
        songList = in.createTypedArrayList(Songs.Song.CREATOR);
        offlineSongs = in.createTypedArrayList(OfflineSong.CREATOR);
        singerJson = in.readString();
        songIds = in.readString();
        updateTime = in.readLong();
    }

    /**
     * Android calls createFromParcel to rebuild an instance from a Parcel and newArray to allocate
     * typed arrays.
     */
    public static final Creator<AlbumParcelable> CREATOR = new Creator<AlbumParcelable>() {
        @Override
        public AlbumParcelable createFromParcel(Parcel in) {
            return new AlbumParcelable(in);
        }

        @Override
        public AlbumParcelable[] newArray(int size) {
            return new AlbumParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * This sequence, with picture first and updateTime last, is the contract the Parcel
     * constructor reads against.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picture);
        dest.writeString(reviewsCount);
        dest.writeString(reviewsUrl);
        dest.writeString(publicTime);
        dest.writeString(intro);
        dest.writeString(link);
        // writeTypedList marks a null list so the reader recreates null instead of an empty list.
        dest.writeTypedList(singers);
        dest.writeString(id);
        dest.writeString(publisher);
        dest.writeString(ssid);
        dest.writeString(title);
        dest.writeString(media);
        dest.writeString(ean);
        dest.writeString(collectCount);
        dest.writeString(discs);
        // Booleans are stored as a byte, 1 or 0.
        dest.writeByte((byte) (collected ? 1 : 0));
        dest.writeString(releaseType);
        dest.writeTypedList(songList);
        dest.writeTypedList(offlineSongs);
        dest.writeString(singerJson);
        dest.writeString(songIds);
        dest.writeLong(updateTime);
    }
}
