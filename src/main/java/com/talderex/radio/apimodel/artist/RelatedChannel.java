/*
 * Holds the channel tied to an artist as read from JSON, with similar_artists mapped to a list of
 * SimilarArtists entries. It has getters only, so its values stay exactly as the JSON gave them.
 */
package com.talderex.radio.apimodel.artist;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An artist's channel and the artists similar to it.
 */
public class RelatedChannel extends JData {
    /**
     * A numeric id, unlike the string id the artist itself uses.
     */
    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private String intro;
    @Expose
    private String cover;
    @Expose
    @SerializedName("similar_artists")
    private List<SimilarArtists> similarArtists;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getCover() {
        return cover;
    }

    public List<SimilarArtists> getSimilarArtists() {
        return similarArtists;
    }
}
