/*
 * PlayList built from a song list plus a title and source fields that callers set. Only songs is
 * @Expose, so Gson handles that field alone.
 */
package com.talderex.radio.model.cosmos;

import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.model.cosmos.audio.PlayList;
import com.google.gson.annotations.Expose;

import java.util.List;

public class CosmosRedHeartSongList implements PlayList {

    public String srcType;

    public String srcId;

    @Expose
    private List<Songs.Song> songs;

    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getPlayListTitle() {
        return title;
    }

    /**
     * Always returns 0; no id is taken from the data.
     */
    @Override
    public int getPlayListId() {
        return 0;
    }

    @Override
    public String getSrcType() {
        return srcType;
    }

    @Override
    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public void setSrcType(String srcType) {
        this.srcType = srcType;
    }

    @Override
    public List<Songs.Song> getPlayListSongs() {
        // Returns the held list itself, which is null if Gson never filled it.
        return songs;
    }

    @Override
    public int getPlayListType() {
        // Fixed type code 10, the same for every instance.
        return 10;
    }

}
