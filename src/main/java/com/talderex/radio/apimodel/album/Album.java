/*
 * Models an album from the radio API, with Gson mapping snake_case keys, plus fields kept only
 * locally: offline songs, a singer JSON cache, a comma-joined song id string and an update time.
 * The helpers build a composite key, move singers to and from JSON with the app-wide Gson, and
 * build song id lists from either songList or songIds.
 */
package com.talderex.radio.apimodel.album;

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

public class Album {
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
     * The key is id, then g, then ssid, so id "12" and ssid "3" give "12g3". A null id throws from
     * the StringBuilder constructor.
     */
    public String getRealId(){
        return new StringBuilder(id).append("g").append(ssid).toString();
    }

    public String singerJson;

    public String singersToJson() {
        return FMApp.getFMApp().getGson().toJson(singers);
    }

    /**
     * Returns null, not an empty list, for a null or empty singerJson; the TypeToken keeps the
     * List<Singer> type that erasure would otherwise drop.
     */
    public List<Singer> getSingersFromJson() {
        if (singerJson == null || singerJson.isEmpty()) return null;
        Type collectionType = new TypeToken<List<Singer>>() {}.getType();
        return FMApp.getFMApp().getGson().fromJson(singerJson, collectionType);
    }

    /**
     * Sids 7 and 9 give "7,9": each pass adds a trailing comma, which the substring then drops. A
     * null or empty songList gives "".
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
     * Returns a new modifiable list in songList order, empty when songList is null or empty.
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
     * Splits songIds on commas: "7,9," gives [7, 9] because split drops trailing empty strings,
     * but "" gives one empty element. Arrays.asList makes the list fixed-size, unlike the
     * modifiable empty list returned for null.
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

    /**
     * Omits offlineSongs, singerJson, songIds and updateTime.
     */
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
}
