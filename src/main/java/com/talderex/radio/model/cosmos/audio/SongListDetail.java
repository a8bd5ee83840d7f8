/*
 * Gson model of a song list that also serves as a PlayList: the PlayList getters read the
 * deserialized id, title and songs, while srcId, srcType and playListType are plain fields set in
 * code. Gson fills the @Expose fields through reflection, and @SerializedName maps snake_case keys
 * such as "rec_reason"; the setters play no part in parsing. Fields missing from the JSON stay
 * null, 0 or false. Creator models the nested creator object.
 */
package com.talderex.radio.model.cosmos.audio;

import com.talderex.radio.apimodel.Songs;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SongListDetail implements PlayList {

    private int playListType = PLAYBACKLIST_TYPE_SONG_LIST;
    public String srcId;
    public String srcType;


    /**
     * Gson calls a no-argument constructor when one exists, so field initializers such as
     * playListType also run for parsed objects.
     */
    public SongListDetail() {
    }

    /**
     * Returns the same deserialized id as getId, which is 0 when the JSON had none.
     */
    @Override
    public int getPlayListId() {
        return id;
    }

    /**
     * Returns the songs list itself, the same reference that getSongs gives, so changes the caller
     * makes show up in this object; it is null when the JSON lacks "songs".
     */
    @Override
    public List<Songs.Song> getPlayListSongs() {
        return songs;
    }


    public void setSrcId(String id) {
        srcId = id;
    }

    @Override
    public String getSrcId() {
        return srcId;
    }

    @Override
    public String getSrcType() {
        return srcType;
    }

    public void setSrcType(String type) {
        srcType = type;
    }

    /**
     * Same value as getTitle.
     */
    @Override
    public String getPlayListTitle() {
        return title;
    }

    @Expose
    private String description;
    @Expose
    private int id;
    @Expose
    private String title;
    @SerializedName("rec_reason")
    @Expose
    private String recReason;
    @SerializedName("songs_count")
    @Expose
    private int songsCount;
    /**
     * count and songsCount come from separate keys, "count" and "songs_count", and neither is
     * derived from the other or from songs.size().
     */
    @Expose
    private int count;
    @Expose
    private int type;
    @Expose
    private String cover;
    @Expose
    private Creator creator;
    @SerializedName("is_collected")
    @Expose
    private boolean isCollected;
    @SerializedName("cover_type")
    @Expose
    private int coverType; // 封面图类型
    @Expose
    private List<Songs.Song> songs;
    @SerializedName("collected_count")
    @Expose
    private int collectedCount;
    @SerializedName("can_collect")
    @Expose
    private boolean canCollect;
    @SerializedName("is_public")
    @Expose
    private boolean isPublic;
    @Expose
    private int duration;
    /**
     * Times are kept as the raw strings from the JSON; nothing here parses them.
     */
    @SerializedName("created_time")
    @Expose
    private String createdTime;
    @SerializedName("updated_time")
    @Expose
    private String updatedTime;
    @SerializedName("show_not_playable")
    @Expose
    private boolean showNotPlayable;
    @SerializedName(value = "can_play")
    @Expose
    private boolean canPlay;

    /**
     * Setters only change this object; Gson does not call them, and they enforce no relation
     * between fields, such as songsCount matching songs.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setCollectedCount(int collectedCount) {
        this.collectedCount = collectedCount;
    }

    public int getCollectedCount() {
        return this.collectedCount;
    }

    public void setCreator(Creator creator) {
        this.creator = creator;
    }

    public Creator getCreator() {
        return this.creator;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getCreatedTime() {
        return this.createdTime;
    }

    public void setRecReason(String recReason) {
        this.recReason = recReason;
    }

    public String getRecReason() {
        return this.recReason;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean getIsPublic() {
        return this.isPublic;
    }

    public void setCanCollect(boolean canCollect) {
        this.canCollect = canCollect;
    }

    public boolean getCanCollect() {
        return this.canCollect;
    }

    public void setCanPlay(boolean canPlay) {
        this.canPlay = canPlay;
    }

    public boolean getCanPlay() {
        return this.canPlay;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

    public void setSongsCount(int songsCount) {
        this.songsCount = songsCount;
    }

    public int getSongsCount() {
        return this.songsCount;
    }

    public void setShowNotPlayable(boolean showNotPlayable) {
        this.showNotPlayable = showNotPlayable;
    }

    public boolean getShowNotPlayable() {
        return this.showNotPlayable;
    }

    public void setCoverType(int coverType) {
        this.coverType = coverType;
    }

    public int getCoverType() {
        return this.coverType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return this.cover;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getUpdatedTime() {
        return this.updatedTime;
    }

    public void setIsCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }

    public boolean getIsCollected() {
        return this.isCollected;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Stores the given list without copying it, which replaces what getPlayListSongs returns.
     */
    public void setSongs(List<Songs.Song> songs) {
        this.songs = songs;
    }

    public List<Songs.Song> getSongs() {
        return this.songs;
    }

    /**
     * Creator is an inner, non-static class, so code outside SongListDetail must create it through
     * an instance, as in detail.new Creator().
     */
    public class Creator {
        @Expose
        private String name;
        @Expose
        private String url;
        @Expose
        private String picture;
        @SerializedName("songlists_count")
        @Expose
        private int songlistsCount;
        /**
         * The creator's id is a String, unlike the list's int id.
         */
        @Expose
        private String id;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public String getPicture() {
            return this.picture;
        }

        public void setSonglistsCount(int songlistsCount) {
            this.songlistsCount = songlistsCount;
        }

        public int getSonglistsCount() {
            return this.songlistsCount;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return this.id;
        }
    }

    @Override
    public int getPlayListType() {
        return playListType;
    }

    /**
     * Any int is accepted; nothing checks it against the PlayList type constants.
     */
    public void setPlayListType(int type) {
        playListType = type;
    }
}
