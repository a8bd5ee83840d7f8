/*
 * Holds a song's full detail as read from JSON; SerializedName maps the snake_case keys and
 * renames singers, songlists and interest to singer, relatedSonglists and ownRating. Nested
 * objects arrive as Singer, Release, RelatedChannel, RelatedSonglists, AllPlaySource and
 * PartnerSource entries, and the two ratings as Songs beans. Only likedCount and tasteStatus have
 * setters, so a like or unlike can update the shown state in place while everything else stays as
 * read; partnerSources, rating and ownRating are public and have no getters.
 */
package com.talderex.radio.apimodel.song;

import com.talderex.model.JData;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.Songs;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A song with what relates to it: its release, singers, channel, the song lists holding it, its
 * rating and the user's own rating and like (tasteStatus 1 liked, 0 not).
 */
public class SongRelateInfo extends JData {
    @Expose
    private String sid;
    @Expose
    private String ssid;
    @Expose
    private String title;
    @Expose
    private String artist;
    @Expose
    private String album;
    @Expose
    private String albumtitle;
    @Expose
    private String picture;
    @Expose
    private String url;
    @Expose
    private int length;
    @Expose
    @SerializedName("public_time")
    private String publicTime;
    @Expose
    private String subtype;
    @Expose
    private String aid;
    /**
     * Kept as a string, not a number, so callers must parse it themselves to do arithmetic.
     */
    @Expose
    private String kbps;
    @Expose
    private int status;
    @Expose
    @SerializedName("alert_msg")
    private String alertMsg;
    @Expose
    @SerializedName("file_ext")
    private String fileExt;
    @Expose
    private String sha256;
    /**
     * The lyric arrives here as a plain string, not as a Lyric object.
     */
    @Expose
    private String lyric;
    @Expose
    @SerializedName("liked_count")
    private int likedCount;
    /**
     * 1 means the user liked the song and 0 means not. setTasteStatus leaves likedCount unchanged,
     * so callers must update both values.
     */
    @Expose
    @SerializedName("taste_status")
    private int tasteStatus;
    /**
     * The JSON key is singers, while the field and its getter use the singular name.
     */
    @Expose
    @SerializedName("singers")
    private List<Singer> singer;
    @Expose
    private Release release;
    @Expose
    @SerializedName("related_channel")
    private RelatedChannel relatedChannel;
    /**
     * Filled from the key songlists; it stays null when that key is absent.
     */
    @Expose
    @SerializedName("songlists")
    private List<RelatedSonglists> relatedSonglists;
    @Expose
    @SerializedName("all_play_sources")
    private List<AllPlaySource> allPlaySources;
    /**
     * Public and without a getter, unlike the private lists above it.
     */
    @Expose
    @SerializedName("partner_sources")
    public List<PartnerSource> partnerSources;
    @Expose
    public Songs.RatingBean rating;
    /**
     * Read from the JSON key interest into the user's own rating bean.
     */
    @Expose
    @SerializedName("interest")
    public Songs.OwnRatingBean ownRating;

    public String getSid() {
        return sid;
    }

    public String getSsid() {
        return ssid;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbumtitle() {
        return albumtitle;
    }

    public String getPicture() {
        return picture;
    }

    public String getUrl() {
        return url;
    }

    public int getLength() {
        return length;
    }

    public String getPublicTime() {
        return publicTime;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getAid() {
        return aid;
    }

    public String getKbps() {
        return kbps;
    }

    public int getStatus() {
        return status;
    }

    public String getAlertMsg() {
        return alertMsg;
    }

    public String getFileExt() {
        return fileExt;
    }

    public String getSha256() {
        return sha256;
    }

    public String getLyric() {
        return lyric;
    }

    public int getLikedCount() {
        return likedCount;
    }

    /**
     * Stores the value as given, with no range check.
     */
    public void setLikedCount(int likedCount) {
        this.likedCount = likedCount;
    }

    public int getTasteStatus() {
        return tasteStatus;
    }

    public void setTasteStatus(int tasteStatus) {
        this.tasteStatus = tasteStatus;
    }

    public List<Singer> getSinger() {
        return singer;
    }

    public Release getRelease() {
        return release;
    }

    public RelatedChannel getRelatedChannel() {
        return relatedChannel;
    }

    public List<RelatedSonglists> getRelatedSonglists() {
        return relatedSonglists;
    }

    public List<AllPlaySource> getAllPlaySources() {
        return allPlaySources;
    }
}
