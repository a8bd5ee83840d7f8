/*
 * Holds one song list that contains a song, read from JSON with collected_count and songs_count
 * mapped to int fields. It has only getters; a missing count key leaves that field at 0.
 */
package com.talderex.radio.apimodel.song;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A song list that holds a song.
 */
public class RelatedSonglists extends JData {
    @Expose
    private int id;
    @Expose
    private String title;
    @Expose
    private String cover;
    @Expose
    @SerializedName("collected_count")
    private int collectedCount;
    @Expose
    @SerializedName("songs_count")
    private int songsCount;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public int getCollectedCount() {
        return collectedCount;
    }

    public int getSongsCount() {
        return songsCount;
    }
}
